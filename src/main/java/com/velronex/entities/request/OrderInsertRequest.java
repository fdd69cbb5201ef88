/*
 * Plain bean for the create-order body. All five fields are set through setters before the call,
 * and fastjson writes each non-null one from its getter.
 */
package com.velronex.entities.request;

import java.math.BigDecimal;

/**
 * Body for placing a limit order. direction is "buy" or "sell"; orderLocalId is the caller's own
 * id for the order, unique per account.
 */
public class OrderInsertRequest {

    private String instrumentId;
    private String orderLocalId;
    private String direction;
    /**
     * BigDecimal keeps a decimal exactly as given, so a price built from "100" or a volume from
     * "2" reaches the server without binary rounding. A field left null is omitted from the JSON
     * rather than sent as null.
     */
    private BigDecimal price;
    private BigDecimal volume;

    public String getInstrumentId() {
        return instrumentId;
    }

    public void setInstrumentId(String instrumentId) {
        this.instrumentId = instrumentId;
    }

    public String getOrderLocalId() {
        return orderLocalId;
    }

    public void setOrderLocalId(String orderLocalId) {
        this.orderLocalId = orderLocalId;
    }

    public String getDirection() {
        return direction;
    }

    public void setDirection(String direction) {
        this.direction = direction;
    }

    public BigDecimal getPrice() {
        return price;
    }

    public void setPrice(BigDecimal price) {
        this.price = price;
    }

    public BigDecimal getVolume() {
        return volume;
    }

    public void setVolume(BigDecimal volume) {
        this.volume = volume;
    }

    @Override
    public String toString() {
        return "OrderInsertRequest{" +
                "instrumentId='" + instrumentId + '\'' +
                ", orderLocalId='" + orderLocalId + '\'' +
                ", direction='" + direction + '\'' +
                ", price=" + price +
                ", volume=" + volume +
                '}';
    }
}
