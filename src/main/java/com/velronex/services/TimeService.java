/*
 * Asks the server for its current time with a signed GET on the time path. The other services call
 * it in their constructors and read a numeric timestamp field from the JSON it returns.
 */
package com.velronex.services;

import com.velronex.utils.ECCUtils;
import com.velronex.utils.HttpClient;

import java.util.Date;

public class TimeService {


    private String baseUrl;

    private String keyId;

    private String privateKey;

    private static final String TIME = "/v1/marketData/time";

    public TimeService(String baseUrl, String keyId, String privateKey) {
        this.baseUrl = baseUrl;
        this.keyId = keyId;
        this.privateKey = privateKey;
    }

    public String getTime() throws Exception {
        // Uses plain local time with no offset, because this call is what the offset is computed
        // from.
        String timeStamp = String.valueOf(new Date().getTime());
        String originData = timeStamp + "GET" + TIME;
        originData = ECCUtils.SHA256(originData);
        String signData = ECCUtils.signData(originData.getBytes(), privateKey);
        String url = baseUrl + TIME;
        return HttpClient.sendGet(url, keyId, signData, timeStamp);
    }
}
