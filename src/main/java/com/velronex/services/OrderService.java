/*
 * Sends signed POST requests that query, create and cancel orders. The constructor records, once
 * per class, the offset between the server clock reported by TimeService and the local clock. Each
 * method serializes its request object to JSON with fastjson and joins the timestamp, POST, path
 * and that JSON. It hashes and signs the result with the private key, then posts the same JSON
 * with the key id, signature and timestamp.
 */
package com.velronex.services;

import com.alibaba.fastjson.JSON;
import com.velronex.entities.request.OrderBulkCancelRequest;
import com.velronex.entities.request.OrderCancelByLocalIdRequest;
import com.velronex.entities.request.OrderCancelRequest;
import com.velronex.entities.request.OrderInsertRequest;
import com.velronex.entities.request.QueryOrderByLocalIdRequest;
import com.velronex.entities.request.QueryOrderRequest;
import com.velronex.utils.ECCUtils;
import com.velronex.utils.HttpClient;

import java.util.Date;

public class OrderService {


    private String baseUrl;

    private String keyId;

    private String privateKey;

    private static final String GET_ORDER = "/v1/order/getOrder";

    private static final String INSERT_ORDER = "/v1/order/create";

    private static final String ORDER_ACTION = "/v1/order/cancel";

    private static final String ORDER_ACTION_BYLOCAL = "/v1/order/cancelByLocalId";

    private static final String BATCH_ORDER_ACTION = "/v1/order/bulkCancel";

    private static final String ORDER_BY_LOCALID = "/v1/order/getOrderByLocalId";

    /**
     * Static, so every OrderService instance shares one offset, filled by the first constructor;
     * the other service classes keep their own.
     */
    private static Long TIME_DIFF = 0L;

    public OrderService(String baseUrl, String keyId, String privateKey) throws Exception {
        this.baseUrl = baseUrl;
        this.keyId = keyId;
        this.privateKey = privateKey;

        // offset between server clock and local clock, fetched once
        if(TIME_DIFF == 0){
            synchronized (OrderService.class){
                // This second check inside the lock stops threads that passed the first check
                // together from each calling the time endpoint.
                if(TIME_DIFF == 0){
                    TimeService timeService = new TimeService(baseUrl, keyId, privateKey);
                    // Local time is read before the server call, so any delay until the server
                    // stamps its time is counted into the offset.
                    long localTime = (new Date()).getTime();
                    String timeStr = timeService.getTime();
                    long timeMs = JSON.parseObject(timeStr).getLong("timestamp");
                    TIME_DIFF = timeMs - localTime;
                }
            }
        }

    }

    public String getOrder(QueryOrderRequest getOrderRequest) throws Exception {
        // This is server-adjusted time: for example, TIME_DIFF -200 and local time 10000 give
        // "9800", used both in the signed string and as the sent timestamp.
        String timeStamp = String.valueOf((new Date()).getTime()+TIME_DIFF);
        // The request is serialized once and reused both in the signed string and as the body, so
        // the two match.
        String jsonData = JSON.toJSONString(getOrderRequest);
        String originData = timeStamp + "POST" + GET_ORDER + jsonData;
        // The parts are joined with no separators, as in 9800POST/v1/order/getOrder{...}. The hash
        // of that string, not the raw text, is what gets signed.
        originData = ECCUtils.SHA256(originData);
        String signData = ECCUtils.signData(originData.getBytes(), privateKey);
        return HttpClient.sendPost(baseUrl + GET_ORDER, keyId, signData, timeStamp, jsonData);
    }

    /**
     * The body is the QueryOrderByLocalIdRequest JSON with date and orderLocalId keys; null fields
     * are dropped and so are also absent from the signed string.
     */
    public String getOrderByLocalId(QueryOrderByLocalIdRequest getOrderRequest) throws Exception {
        String timeStamp = String.valueOf((new Date()).getTime()+TIME_DIFF);
        String jsonData = JSON.toJSONString(getOrderRequest);
        String originData = timeStamp + "POST" + ORDER_BY_LOCALID + jsonData;
        // This is the only method here that prints the unhashed string to be signed, to standard
        // output.
        System.out.println(originData);
        originData = ECCUtils.SHA256(originData);
        String signData = ECCUtils.signData(originData.getBytes(), privateKey);
        return HttpClient.sendPost(baseUrl + ORDER_BY_LOCALID, keyId, signData, timeStamp, jsonData);
    }

    /**
     * Creating, cancelling and bulk cancelling follow the same signing steps as getOrder and
     * differ only in path and request type.
     */
    public String createOrder(OrderInsertRequest orderInsertRequest) throws Exception {
        String timeStamp = String.valueOf((new Date()).getTime()+TIME_DIFF);
        String jsonData = JSON.toJSONString(orderInsertRequest);
        String originData = timeStamp + "POST" + INSERT_ORDER + jsonData;
        originData = ECCUtils.SHA256(originData);
        String signData = ECCUtils.signData(originData.getBytes(), privateKey);
        return HttpClient.sendPost(baseUrl + INSERT_ORDER, keyId, signData, timeStamp, jsonData);
    }

    public String cancelOrder(OrderCancelRequest orderCancelRequest) throws Exception {
        String timeStamp = String.valueOf((new Date()).getTime()+TIME_DIFF);
        String jsonData = JSON.toJSONString(orderCancelRequest);
        String originData = timeStamp + "POST" + ORDER_ACTION + jsonData;
        originData = ECCUtils.SHA256(originData);
        String signData = ECCUtils.signData(originData.getBytes(), privateKey);
        return HttpClient.sendPost(baseUrl + ORDER_ACTION, keyId, signData, timeStamp, jsonData);
    }

    /**
     * Posts an OrderCancelByLocalIdRequest, whose JSON carries only orderLocalId, to the
     * cancel-by-local-id path.
     */
    public String cancelByLocalId(OrderCancelByLocalIdRequest orderCancelRequest) throws Exception {
        String timeStamp = String.valueOf((new Date()).getTime()+TIME_DIFF);
        String jsonData = JSON.toJSONString(orderCancelRequest);
        String originData = timeStamp + "POST" + ORDER_ACTION_BYLOCAL + jsonData;
        originData = ECCUtils.SHA256(originData);
        String signData = ECCUtils.signData(originData.getBytes(), privateKey);
        return HttpClient.sendPost(baseUrl + ORDER_ACTION_BYLOCAL, keyId, signData, timeStamp, jsonData);
    }

    public String bulkCancelOrder(OrderBulkCancelRequest orderBulkCancelRequest) throws Exception {
        String timeStamp = String.valueOf((new Date()).getTime()+TIME_DIFF);
        String jsonData = JSON.toJSONString(orderBulkCancelRequest);
        String originData = timeStamp + "POST" + BATCH_ORDER_ACTION + jsonData;
        originData = ECCUtils.SHA256(originData);
        String signData = ECCUtils.signData(originData.getBytes(), privateKey);
        return HttpClient.sendPost(baseUrl + BATCH_ORDER_ACTION, keyId, signData, timeStamp, jsonData);
    }

}
