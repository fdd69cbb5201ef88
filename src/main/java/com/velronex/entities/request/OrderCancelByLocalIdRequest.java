/*
 * Holds the local order id that OrderService.cancelByLocalId posts as its JSON body. Fastjson
 * serializes it through the getter, so the body's only key is orderLocalId.
 */
package com.velronex.entities.request;

public class OrderCancelByLocalIdRequest {

    private String orderLocalId;

    /**
     * The no-argument constructor lets a caller build the request first and fill it through the
     * setter.
     */
    public OrderCancelByLocalIdRequest() {
    }

    public OrderCancelByLocalIdRequest(String orderLocalId) {
        this.orderLocalId = orderLocalId;
    }

    public String getOrderLocalId() {
        return orderLocalId;
    }

    public void setOrderLocalId(String orderLocalId) {
        this.orderLocalId = orderLocalId;
    }

    @Override
    public String toString() {
        return "OrderCancelByLocalIdRequest{" +
                "orderLocalId='" + orderLocalId + '\'' +
                '}';
    }
}
