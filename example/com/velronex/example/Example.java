/*
 * Exercises each service once against a running server, using the key given on the command line,
 * and prints every raw response. It places a sell of 2 and then a buy of 3, both BTC-USDT at 100,
 * so the buy can meet the resting sell. It then reads the book and looks the buy up by its local
 * id and the date from its create answer. Last it lists that date's trades and the account's
 * funds.
 */
package com.velronex.example;

import com.alibaba.fastjson.JSON;
import com.velronex.entities.request.OrderInsertRequest;
import com.velronex.entities.request.QueryOrderByLocalIdRequest;
import com.velronex.entities.request.QueryTradeRequest;
import com.velronex.services.AccountService;
import com.velronex.services.MarketDataService;
import com.velronex.services.OrderService;
import com.velronex.services.TimeService;
import com.velronex.services.TradeService;

import java.math.BigDecimal;

/**
 * Uses the library as a caller does. Arguments: base URL, key id, private key in hex.
 */
public class Example {

    public static void main(String[] args) throws Exception {
        String baseUrl = args[0], keyId = args[1], privateKey = args[2];
        MarketDataService market = new MarketDataService(baseUrl, keyId, privateKey);
        OrderService orders = new OrderService(baseUrl, keyId, privateKey);
        System.out.println("time: " + new TimeService(baseUrl, keyId, privateKey).getTime());
        System.out.println("instruments: " + market.getInstrument(null));

        // The millisecond suffix gives each run fresh local ids, since an id may be used only once
        // per account. The "-sell" and "-buy" endings keep the two orders of one run apart.
        String localId = "example-" + System.currentTimeMillis();
        System.out.println("sell: " + orders.createOrder(order(localId + "-sell", "sell", "2")));
        String buy = orders.createOrder(order(localId + "-buy", "buy", "3"));
        System.out.println("buy: " + buy);
        System.out.println("order book: " + market.getLevel2("BTC-USDT"));

        QueryOrderByLocalIdRequest lookup = new QueryOrderByLocalIdRequest();
        lookup.setOrderLocalId(localId + "-buy");
        // Looking an order up by local id needs the order's date, which is taken from the buy's
        // create answer. If that answer has no date field, getString gives null.
        lookup.setDate(JSON.parseObject(buy).getString("date"));
        System.out.println("order: " + orders.getOrderByLocalId(lookup));

        QueryTradeRequest trades = new QueryTradeRequest();
        trades.setDate(lookup.getDate());
        System.out.println("trades: " + new TradeService(baseUrl, keyId, privateKey).getTrade(trades));
        System.out.println("funds: " + new AccountService(baseUrl, keyId, privateKey).funds());
    }

    private static OrderInsertRequest order(String localId, String direction, String volume) {
        OrderInsertRequest request = new OrderInsertRequest();
        request.setInstrumentId("BTC-USDT");
        request.setOrderLocalId(localId);
        request.setDirection(direction);
        request.setPrice(new BigDecimal("100"));
        request.setVolume(new BigDecimal(volume));
        return request;
    }
}
