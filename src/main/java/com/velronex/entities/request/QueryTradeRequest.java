/*
 * Bean for the trade query, filled through its setters. fastjson leaves a null instrumentId out of
 * the body, and that absence is what selects all instruments. The date is matched as text, so pass
 * it in the form a create answer returns, as Example does.
 */
package com.velronex.entities.request;

/**
 * Body for listing the account's trades on a date (yyyy-MM-dd), of one instrument when
 * instrumentId is set, else of all.
 */
public class QueryTradeRequest {

    private String date;
    private String instrumentId;

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public String getInstrumentId() {
        return instrumentId;
    }

    public void setInstrumentId(String instrumentId) {
        this.instrumentId = instrumentId;
    }

    @Override
    public String toString() {
        return "QueryTradeRequest{" +
                "date='" + date + '\'' +
                ", instrumentId='" + instrumentId + '\'' +
                '}';
    }
}
