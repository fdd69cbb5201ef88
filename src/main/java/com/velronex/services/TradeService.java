/*
 * Queries trades by posting a QueryTradeRequest as JSON. As in the other services, the constructor
 * stores the server-minus-local clock offset once per class, and getTrade stamps the request with
 * the offset-adjusted local time. Signing is handed to CommonUtils.genSignData, which receives the
 * path, timestamp, method, body and private key.
 */
package com.velronex.services;

import com.alibaba.fastjson.JSON;
import com.velronex.entities.request.QueryTradeRequest;
import com.velronex.utils.CommonUtils;
import com.velronex.utils.HttpClient;

import java.util.Date;

public class TradeService {


    private String baseUrl;

    private String keyId;

    private String privateKey;

    private static final String GET_TRADES = "/v1/trade/getTrade";

    /**
     * Static and private to this class, so TradeService fetches its offset separately from the
     * other services, on its first construction.
     */
    private static Long TIME_DIFF = 0L;

    public TradeService(String baseUrl, String keyId, String privateKey) throws Exception {
        this.baseUrl = baseUrl;
        this.keyId = keyId;
        this.privateKey = privateKey;

        // offset between server clock and local clock, fetched once
        if(TIME_DIFF == 0){
            synchronized (TradeService.class){
                if(TIME_DIFF == 0){
                    TimeService timeService = new TimeService(baseUrl, keyId, privateKey);
                    long localTime = (new Date()).getTime();
                    String timeStr = timeService.getTime();
                    long timeMs = JSON.parseObject(timeStr).getLong("timestamp");
                    TIME_DIFF = timeMs - localTime;
                }
            }
        }
    }

    public String getTrade(QueryTradeRequest getTradeRequest) throws Exception {
        String jsonData = JSON.toJSONString(getTradeRequest);
        String timeStamp = String.valueOf((new Date()).getTime()+TIME_DIFF);
        // The same jsonData and timeStamp strings go both to the signer and to sendPost, so the
        // body and header sent are the ones that were signed over.
        String signData = CommonUtils.genSignData(GET_TRADES, timeStamp, "POST", jsonData, privateKey);
        return HttpClient.sendPost(baseUrl + GET_TRADES, keyId, signData, timeStamp, jsonData);
    }

}
