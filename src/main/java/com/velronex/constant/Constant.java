/*
 * Holds the API endpoint paths, relative to a base URL, and the two HTTP method names. The
 * services keep their own copies of these path literals for both the URL and the signed string, so
 * editing a value here changes neither.
 */
package com.velronex.constant;

public class Constant {

    public static final String ACCOUNT_PATH = "/v1/account";
    public static final String ORDER_GETORDER_PATH = "/v1/order/getOrder";
    public static final String ORDER_GETORDERByLOCALID_PATH = "/v1/order/getOrderByLocalId";
    public static final String ORDER_CREATE_PATH = "/v1/order/create";
    public static final String ORDER_CANCEL_PATH = "/v1/order/cancel";
    public static final String ORDER_CANCELBYLOCAL_PATH = "/v1/order/cancelByLocalId";
    public static final String ORDER_BULKCANCEL_PATH = "/v1/order/bulkCancel";
    public static final String MARKET_INSTRUMENT_PATH = "/v1/marketData/instrument";
    public static final String MARKET_LEVEL2_PATH = "/v1/marketData/level2";
    public static final String MARKET_TIME_PATH = "/v1/marketData/time";
    public static final String GET_METHOD = "GET";
    public static final String POST_METHOD = "POST";
}
