/*
 * Carries a date and a local order id as the POST body for OrderService.getOrderByLocalId.
 * Fastjson serializes through the getters, so both become JSON keys of the same names, and by
 * default it leaves out null fields.
 */
package com.velronex.entities.request;

public class QueryOrderByLocalIdRequest {

    private String date;
    private String orderLocalId;

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public String getOrderLocalId() {
        return orderLocalId;
    }

    public void setOrderLocalId(String orderLocalId) {
        this.orderLocalId = orderLocalId;
    }

    @Override
    public String toString() {
        return "QueryOrderByLocalIdRequest{" +
                "date='" + date + '\'' +
                ", orderLocalId='" + orderLocalId + '\'' +
                '}';
    }
}
