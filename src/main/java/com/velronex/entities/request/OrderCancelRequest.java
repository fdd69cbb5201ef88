/*
 * Plain bean for one cancel call, so new OrderCancelRequest("7") serializes as {"orderId":"7"}.
 * With orderId left null, fastjson by default omits the field instead of writing null.
 */
package com.velronex.entities.request;

/**
 * Body for cancelling an order by its order id. Its fastjson output is sent as the request body
 * and is also part of the signed string.
 */
public class OrderCancelRequest {

    private String orderId;

    public OrderCancelRequest() {
    }

    public OrderCancelRequest(String orderId) {
        this.orderId = orderId;
    }

    public String getOrderId() {
        return orderId;
    }

    public void setOrderId(String orderId) {
        this.orderId = orderId;
    }

    @Override
    public String toString() {
        return "OrderCancelRequest{" +
                "orderId='" + orderId + '\'' +
                '}';
    }
}
