/*
 * Reads instrument details and level-2 data through signed GET requests. The constructor fetches
 * the server-minus-local clock offset once for this class. Each call adds that offset to local
 * time to build the timestamp, which is hashed with the method and path, signed with the private
 * key and sent with the key id.
 */
package com.velronex.services;

import com.alibaba.fastjson.JSON;
import com.velronex.utils.ECCUtils;
import com.velronex.utils.HttpClient;

import java.util.Date;
import java.util.List;

public class MarketDataService {

    private String baseUrl;

    private String keyId;

    private String privateKey;

    private static final String LEVEL2 = "/v1/marketData/level2";

    private static final String LIST_INSTRUMENT = "/v1/marketData/instrument";

    private static final String TIME = "/v1/marketData/time";

    private static Long TIME_DIFF = 0L;

    public MarketDataService(String baseUrl, String keyId, String privateKey) throws Exception {
        this.baseUrl = baseUrl;
        this.keyId = keyId;
        this.privateKey = privateKey;

        // offset between server clock and local clock, fetched once
        if(TIME_DIFF == 0){
            synchronized (MarketDataService.class){
                // The check is repeated under the class lock so that constructors running together
                // fetch the offset once. An offset that comes out as exactly zero leaves the check
                // true, so the next constructor fetches it again.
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

    public String getInstrument(List<String> instrumentIds) throws Exception {
        String timeStamp = String.valueOf((new Date()).getTime()+TIME_DIFF);
        // Only the path is signed; the instrumentId query parameters appended below are not part
        // of the signed string.
        String originData = timeStamp + "GET" + LIST_INSTRUMENT;
        originData = ECCUtils.SHA256(originData);
        String signData = ECCUtils.signData(originData.getBytes(), privateKey);
        String url = baseUrl + LIST_INSTRUMENT;
        // A null or empty list sends no query string. Ids A and B give
        // ?instrumentId=A&instrumentId=B, with each id as its own parameter and no trailing
        // ampersand.
        if (instrumentIds != null && instrumentIds.size() > 0) {
            url = url + "?";
            int size = instrumentIds.size();
            for (int i = 0; i < size; i++) {
                if (i != size - 1) {
                    url = url + "instrumentId=" + instrumentIds.get(i) + "&";
                } else {
                    url = url + "instrumentId=" + instrumentIds.get(i);
                }
            }
        }
        return HttpClient.sendGet(url, keyId, signData, timeStamp);
    }

    public String getLevel2(String instrumentId) throws Exception {
        String timeStamp = String.valueOf((new Date()).getTime()+TIME_DIFF);
        String originData = timeStamp + "GET" + LEVEL2;
        originData = ECCUtils.SHA256(originData);
        String signData = ECCUtils.signData(originData.getBytes(), privateKey);
        String url = baseUrl + LEVEL2;
        // With a null id the request goes out with no query string; otherwise the id is appended
        // exactly as given.
        if (instrumentId != null) {
            url = url + "?instrumentId=" + instrumentId;
        }
        return HttpClient.sendGet(url, keyId, signData, timeStamp);
    }


}
