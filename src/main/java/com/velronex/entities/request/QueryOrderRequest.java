/*
 * Bean for fetching one order by its id. Set both fields before the call, taking the date from the
 * order's create answer as the services test does.
 */
package com.velronex.entities.request;

/**
 * Body for looking up an order by order id and date (yyyy-MM-dd). fastjson builds the JSON from
 * the getters, so renaming one changes both the wire format and the signature.
 */
public class QueryOrderRequest {

    /**
     * Compared as text against the order's stored date, so it must have exactly the form the
     * create answer gives.
     */
    private String date;
    private String orderId;

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public String getOrderId() {
        return orderId;
    }

    public void setOrderId(String orderId) {
        this.orderId = orderId;
    }

    @Override
    public String toString() {
        return "QueryOrderRequest{" +
                "date='" + date + '\'' +
                ", orderId='" + orderId + '\'' +
                '}';
    }
}
