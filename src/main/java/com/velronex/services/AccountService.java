/*
 * Fetches the account's funds with a signed GET. The constructor measures the gap between the
 * server clock from TimeService and the local clock, once per class. funds then stamps the request
 * with local time plus that gap, hashes the timestamp, method and path, signs the hash with the
 * private key and sends it with the key id.
 */
package com.velronex.services;

import com.alibaba.fastjson.JSON;
import com.velronex.utils.ECCUtils;
import com.velronex.utils.HttpClient;

import java.util.Date;

public class AccountService {


    private String baseUrl;

    private String keyId;

    private String privateKey;

    private static final String LIST_PART_ACCOUNT = "/v1/account";

    /**
     * Shared by every AccountService instance but separate from the same-named fields of the other
     * services, so each service class fetches its own offset.
     */
    private static Long TIME_DIFF = 0L;

    public AccountService(String baseUrl, String keyId, String privateKey) throws Exception {
        this.baseUrl = baseUrl;
        this.keyId = keyId;
        this.privateKey = privateKey;

        // offset between server clock and local clock, fetched once
        if(TIME_DIFF==0) {
            synchronized (AccountService.class) {
                if (TIME_DIFF==0) {
                    TimeService timeService = new TimeService(baseUrl, keyId, privateKey);
                    long localTime = (new Date()).getTime();
                    String timeStr = timeService.getTime();
                    long timeMs = JSON.parseObject(timeStr).getLong("timestamp");
                    TIME_DIFF = timeMs - localTime;
                }
            }
        }
    }

    public String funds() throws Exception {
        // Local time 1000 and server time 1500 give TIME_DIFF 500, so a later local time of 2000
        // is sent as timestamp "2500".
        String timeStamp = String.valueOf((new Date()).getTime()+TIME_DIFF);
        String originData = timeStamp + "GET" + LIST_PART_ACCOUNT;
        originData = ECCUtils.SHA256(originData);
        String signData = ECCUtils.signData(originData.getBytes(), privateKey);
        String url = baseUrl + LIST_PART_ACCOUNT;
        return HttpClient.sendGet(url, keyId, signData, timeStamp);
    }

}
