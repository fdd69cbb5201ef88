/*
 * Integration tests that start one VenueServer on a free port with its clock an hour ahead, then
 * drive every service over real HTTP and check the parsed answers. Orders placed by one test stay
 * on the books for the rest. The buys at price 1 lie far below the sells at 100 that cross places,
 * so they never trade. Most tests make fresh accounts so balances start known. Tests that share
 * the orders account give each order its own local id, because ids are unique per account.
 */
package com.velronex.services;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.velronex.entities.request.OrderBulkCancelRequest;
import com.velronex.entities.request.OrderCancelByLocalIdRequest;
import com.velronex.entities.request.OrderCancelRequest;
import com.velronex.entities.request.OrderInsertRequest;
import com.velronex.entities.request.QueryOrderByLocalIdRequest;
import com.velronex.entities.request.QueryOrderRequest;
import com.velronex.entities.request.QueryTradeRequest;
import com.velronex.stub.VenueServer;
import org.junit.BeforeClass;
import org.junit.Test;

import java.math.BigDecimal;
import java.util.Arrays;
import java.util.Collections;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** Against one server replacement an hour ahead, so only the services' clock offset lets them in. */
public class ServicesTest {

    /**
     * One hour in milliseconds, far beyond the server's 30 second timestamp tolerance.
     */
    private static final long HOUR = 3_600_000;
    /** A second instance's base URL, where nothing listens. */
    private static final String ELSEWHERE = "http://127.0.0.1:1";
    private static VenueServer server;
    private static String baseUrl;
    private static AccountService account;
    private static MarketDataService market;
    private static OrderService orders;
    private static TradeService trades;

    @BeforeClass
    public static void start() throws Exception {
        // Port 0 lets the system pick a free port, read back through baseUrl. Two instruments
        // exist so instrument queries can tell "all" apart from "named".
        server = new VenueServer(0, HOUR, "BTC-USDT", "ETH-USDT");
        baseUrl = server.baseUrl();
        String[] key = newAccount();
        account = new AccountService(baseUrl, key[0], key[1]);
        market = new MarketDataService(baseUrl, key[0], key[1]);
        orders = new OrderService(baseUrl, key[0], key[1]);
        trades = new TradeService(baseUrl, key[0], key[1]);
    }

    private static String[] newAccount() throws Exception {
        // Every account starts with 10 BTC and 100000 USDT, and the exact-balance assertions below
        // rely on these numbers.
        return server.addAccount(Map.of("BTC", BigDecimal.TEN, "USDT", new BigDecimal("100000")));
    }

    private static JSONObject place(OrderService service, String instrumentId, String localId, String direction,
                                    int price, int volume) throws Exception {
        OrderInsertRequest request = new OrderInsertRequest();
        request.setInstrumentId(instrumentId);
        request.setOrderLocalId(localId);
        request.setDirection(direction);
        request.setPrice(BigDecimal.valueOf(price));
        request.setVolume(BigDecimal.valueOf(volume));
        return JSON.parseObject(service.createOrder(request));
    }

    /** The seller rests 2 at 100; the buyer's 2 at 101 crosses it. Returns the buyer's order. */
    private static JSONObject cross(String[] seller, String[] buyer) throws Exception {
        // The local ids "s" and "b" repeat on every call, so each call needs two accounts that
        // have not placed orders yet.
        place(new OrderService(baseUrl, seller[0], seller[1]), "BTC-USDT", "s", "sell", 100, 2);
        return place(new OrderService(baseUrl, buyer[0], buyer[1]), "BTC-USDT", "b", "buy", 101, 2);
    }

    private static String error(String response) {
        return JSON.parseObject(response).getString("error");
    }

    @Test
    public void everyServiceSendsItsTimestampInServerTime() throws Exception {
        // A service that does not shift its timestamp to server time gets the 401 text about the
        // clock. Other errors are allowed, such as the lookup failure from the empty order query.
        for (String response : Arrays.asList(account.funds(), market.getInstrument(null),
                orders.getOrder(new QueryOrderRequest()), trades.getTrade(new QueryTradeRequest()))) {
            assertFalse(response, response.contains("off the server's clock"));
        }
    }

    @Test
    public void timeIsTheServersClock() throws Exception {
        String[] key = newAccount();
        TimeService service = new TimeService(baseUrl, key[0], key[1]);
        // This instance is only created, to check that pointing one at an address where nothing
        // listens neither throws nor changes what the first one returns.
        new TimeService(ELSEWHERE, key[0], key[1]);
        String time = service.getTime();
        // The 5 s tolerance covers request time. An answer in local time would be off by a full
        // hour, 3600000 ms.
        assertEquals(System.currentTimeMillis() + HOUR, JSON.parseObject(time).getLongValue("timestamp"), 5_000);
    }

    @Test
    public void fundsAreTheAccountsBalances() throws Exception {
        String[] key = newAccount();
        // Keys come out in name order, BTC before USDT, and BigDecimal.TEN prints as 10.
        assertEquals("{\"BTC\":10,\"USDT\":100000}", new AccountService(baseUrl, key[0], key[1]).funds());
    }

    @Test
    public void instrumentsAreAllOrThoseNamed() throws Exception {
        assertEquals(2, JSON.parseArray(market.getInstrument(null)).size());
        // An empty list behaves like null, and both give every instrument.
        assertEquals(2, JSON.parseArray(market.getInstrument(Collections.emptyList())).size());
        JSONArray named = JSON.parseArray(market.getInstrument(Arrays.asList("ETH-USDT")));
        assertEquals(1, named.size());
        assertEquals("ETH", named.getJSONObject(0).getString("baseCurrency"));
    }

    @Test
    public void level2SumsVolumePerPriceBestFirst() throws Exception {
        // No other test uses ETH-USDT, so this book holds only these orders. The sell at 20 is
        // above every bid, so it rests.
        place(orders, "ETH-USDT", "l1", "buy", 10, 1);
        place(orders, "ETH-USDT", "l2", "buy", 11, 1);
        place(orders, "ETH-USDT", "l3", "buy", 10, 2);
        place(orders, "ETH-USDT", "l4", "sell", 20, 1);
        // The two bids at 10 merge into one level of 1+2=3. Bids run highest first, so 11 comes
        // before 10.
        assertEquals("{\"instrumentId\":\"ETH-USDT\",\"bids\":[[11,1],[10,3]],\"asks\":[[20,1]]}",
                market.getLevel2("ETH-USDT"));
    }

    @Test
    public void crossingOrderTradesAndMovesFunds() throws Exception {
        String[] seller = newAccount(), buyer = newAccount();
        // The buy at 101 fills at the resting sell's price of 100. The buyer gains 2 BTC and pays
        // 2*100=200 USDT (100000-200=99800), and the seller gets the reverse.
        assertEquals("filled", cross(seller, buyer).getString("status"));
        assertEquals("{\"BTC\":12,\"USDT\":99800}", new AccountService(baseUrl, buyer[0], buyer[1]).funds());
        assertEquals("{\"BTC\":8,\"USDT\":100200}", new AccountService(baseUrl, seller[0], seller[1]).funds());
    }

    @Test
    public void tradesAreTheCallersOnThatDateAndInstrument() throws Exception {
        String[] seller = newAccount(), buyer = newAccount();
        QueryTradeRequest query = new QueryTradeRequest();
        query.setDate(cross(seller, buyer).getString("date"));
        query.setInstrumentId("BTC-USDT");
        TradeService service = new TradeService(baseUrl, buyer[0], buyer[1]);
        new TradeService(ELSEWHERE, buyer[0], buyer[1]);
        // The buyer's key sees only its own side of the cross. Its price is the maker's 100, not
        // the 101 it bid.
        JSONObject trade = JSON.parseArray(service.getTrade(query)).getJSONObject(0);
        assertEquals("buy", trade.getString("direction"));
        assertEquals(100, trade.getIntValue("price"));
        query.setInstrumentId("ETH-USDT");
        // The date is the same but the instrument differs, so the filter empties the list.
        assertEquals("[]", service.getTrade(query));
    }

    @Test
    public void orderIsFoundByIdAndDateOrErrors() throws Exception {
        new OrderService(ELSEWHERE, "", "");
        JSONObject placed = place(orders, "BTC-USDT", "find-1", "buy", 1, 1);
        QueryOrderRequest query = new QueryOrderRequest();
        query.setDate(placed.getString("date"));
        query.setOrderId(placed.getString("orderId"));
        assertEquals("find-1", JSON.parseObject(orders.getOrder(query)).getString("orderLocalId"));
        // Order ids are numbered from 1, so 0 never matches, and the answer carries an error field
        // instead of an order.
        query.setOrderId("0");
        assertEquals("no such order: 0", error(orders.getOrder(query)));
    }

    @Test
    public void orderIsFoundByLocalIdAndDate() throws Exception {
        JSONObject placed = place(orders, "BTC-USDT", "find-2", "buy", 1, 1);
        QueryOrderByLocalIdRequest query = new QueryOrderByLocalIdRequest();
        query.setDate(placed.getString("date"));
        query.setOrderLocalId("find-2");
        // This compares whole objects, so the lookup must return exactly the fields the create
        // call answered. The resting order at price 1 has not changed since then.
        assertEquals(placed, JSON.parseObject(orders.getOrderByLocalId(query)));
    }

    @Test
    public void cancelByIdOnceThenErrors() throws Exception {
        OrderCancelRequest cancel = new OrderCancelRequest(place(orders, "BTC-USDT", "cancel-1", "buy", 1, 1).getString("orderId"));
        assertEquals("canceled", JSON.parseObject(orders.cancelOrder(cancel)).getString("status"));
        // The second cancel finds the order no longer resting, and the error text ends with its
        // status.
        assertTrue(error(orders.cancelOrder(cancel)).endsWith("is already canceled"));
    }

    @Test
    public void cancelByLocalId() throws Exception {
        place(orders, "BTC-USDT", "cancel-2", "buy", 1, 1);
        String canceled = orders.cancelByLocalId(new OrderCancelByLocalIdRequest("cancel-2"));
        assertEquals("canceled", JSON.parseObject(canceled).getString("status"));
    }

    @Test
    public void bulkCancelAnswersForEachId() throws Exception {
        OrderBulkCancelRequest request = new OrderBulkCancelRequest();
        // A real order id is followed by one that cannot exist, and the answers come back in this
        // same order.
        request.setOrderIds(Arrays.asList(place(orders, "BTC-USDT", "bulk-1", "buy", 1, 1).getString("orderId"), "0"));
        JSONArray answers = JSON.parseArray(orders.bulkCancelOrder(request));
        assertEquals("canceled", answers.getJSONObject(0).getString("status"));
        assertEquals("no such order: 0", answers.getJSONObject(1).getString("error"));
    }

    @Test
    public void requestSignedWithAnotherKeyIsRefused() throws Exception {
        String[] key = newAccount(), other = newAccount();
        // This pairs one account's key id with another account's private key, so the signature
        // fails against the registered public key.
        assertTrue(error(new AccountService(baseUrl, key[0], other[1]).funds()).contains("signature"));
    }
}
