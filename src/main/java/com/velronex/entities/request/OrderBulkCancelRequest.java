/*
 * Plain bean that fastjson writes as the bulk-cancel body; ids "12" and "0" give
 * {"orderIds":["12","0"]}. The setter keeps the caller's list itself, so later changes to that
 * list show up in the body.
 */
package com.velronex.entities.request;

import java.util.List;

/**
 * Body for cancelling several orders by their order ids in one request. The server answers for
 * each id.
 */
public class OrderBulkCancelRequest {

    private List<String> orderIds;

    public List<String> getOrderIds() {
        return orderIds;
    }

    public void setOrderIds(List<String> orderIds) {
        this.orderIds = orderIds;
    }

    @Override
    public String toString() {
        return "OrderBulkCancelRequest{" +
                "orderIds=" + orderIds +
                '}';
    }
}
