/*
 * Stand-in for the venue's REST server, which cannot be reached here; test sources only, never in
 * the library's jar. It checks each request's key id, signature and timestamp, keeps accounts,
 * orders and trades in memory, matches crossing orders and answers from that state.
 */
package com.velronex.stub;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.sun.net.httpserver.Headers;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.velronex.constant.Constant;
import com.velronex.utils.HttpClient;
import org.bouncycastle.jce.provider.BouncyCastleProvider;
import org.bouncycastle.util.encoders.Hex;

import java.io.IOException;
import java.math.BigDecimal;
import java.net.InetSocketAddress;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.MessageDigest;
import java.security.PublicKey;
import java.security.Signature;
import java.security.interfaces.ECPrivateKey;
import java.security.spec.ECGenParameterSpec;
import java.time.Instant;
import java.time.ZoneOffset;
import java.util.*;
import java.util.function.Function;
import java.util.stream.Stream;

import static java.nio.charset.StandardCharsets.UTF_8;

public class VenueServer {

    /** An order as kept and answered; fastjson reads and writes its public fields. */
    public static class Order {
        public String orderId, orderLocalId, keyId, instrumentId, direction, status, date;
        public BigDecimal price, volume, filledVolume;

        boolean resting() {
            return status.equals("new") || status.equals("partiallyFilled");
        }

        BigDecimal left() {
            return volume.subtract(filledVolume);
        }
    }

    private static final BouncyCastleProvider PROVIDER = new BouncyCastleProvider();
    private final HttpServer server;
    private final long clockAheadMs;
    private final Map<String, JSONObject> instruments = new LinkedHashMap<>();
    private final Map<String, PublicKey> keys = new HashMap<>();
    private final Map<String, Map<String, BigDecimal>> balances = new HashMap<>();
    private final List<Order> orders = new ArrayList<>();
    private final List<JSONObject> trades = new ArrayList<>();
    private long nextId = 1;

    /** Serves on 127.0.0.1 with its clock clockAheadMs ahead. Instruments are named BASE-QUOTE. */
    public VenueServer(int port, long clockAheadMs, String... instrumentIds) throws IOException {
        this.clockAheadMs = clockAheadMs;
        for (String id : instrumentIds) {
            String[] currencies = id.split("-");
            instruments.put(id, new JSONObject(true).fluentPut("instrumentId", id)
                    .fluentPut("baseCurrency", currencies[0]).fluentPut("quoteCurrency", currencies[1]));
        }
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    public String baseUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    /** Makes an account with a new key pair and these funds; returns its key id and private key hex. */
    public synchronized String[] addAccount(Map<String, BigDecimal> funds) throws Exception {
        KeyPair pair = newKeyPair();
        String keyId = "key-" + nextId++;
        keys.put(keyId, pair.getPublic());
        balances.put(keyId, new TreeMap<>(funds));
        return new String[]{keyId, privateKeyHex(pair)};
    }

    public static KeyPair newKeyPair() throws Exception {
        KeyPairGenerator generator = KeyPairGenerator.getInstance("EC", PROVIDER);
        generator.initialize(new ECGenParameterSpec("secp256k1"));
        return generator.generateKeyPair();
    }

    public static String privateKeyHex(KeyPair pair) {
        return String.format("%064x", ((ECPrivateKey) pair.getPrivate()).getS());
    }

    /** What a request's signature covers: the lowercase hex of the text's SHA-256, as UTF-8 bytes. */
    public static byte[] signedBytes(String text) throws Exception {
        return Hex.toHexString(MessageDigest.getInstance("SHA-256").digest(text.getBytes(UTF_8))).getBytes(UTF_8);
    }

    public static boolean verifies(PublicKey key, byte[] data, String signatureHex) {
        try {
            Signature signature = Signature.getInstance("SHA256withECDSA", PROVIDER);
            signature.initVerify(key);
            signature.update(data);
            return signature.verify(Hex.decode(signatureHex));
        } catch (Exception e) {
            return false;
        }
    }

    private synchronized void handle(HttpExchange exchange) throws IOException {
        int status = 200;
        Object answer;
        try {
            answer = answer(exchange);
        } catch (Exception e) {
            status = e instanceof SecurityException ? 401 : 400;
            answer = Map.of("error", String.valueOf(e.getMessage()));
        }
        byte[] out = JSON.toJSONString(answer).getBytes(UTF_8);
        exchange.sendResponseHeaders(status, out.length);
        exchange.getResponseBody().write(out);
        exchange.close();
    }

    private Object answer(HttpExchange exchange) throws Exception {
        Headers headers = exchange.getRequestHeaders();
        String keyId = headers.getFirst(HttpClient.KEY_ID_HEADER), timeStamp = headers.getFirst(HttpClient.TIMESTAMP_HEADER);
        String method = exchange.getRequestMethod(), path = exchange.getRequestURI().getPath();
        String body = new String(exchange.getRequestBody().readAllBytes(), UTF_8);
        if (!keys.containsKey(keyId) || !verifies(keys.get(keyId), signedBytes(timeStamp + method + path + body),
                headers.getFirst(HttpClient.SIGNATURE_HEADER))) {
            throw new SecurityException("unknown key id, or the signature does not verify");
        }
        if (!path.equals(Constant.MARKET_TIME_PATH) && Math.abs(Long.parseLong(timeStamp) - now()) > 30_000) {
            throw new SecurityException("timestamp is more than 30 s off the server's clock");
        }
        JSONObject request = body.isEmpty() ? new JSONObject() : JSON.parseObject(body);
        String query = exchange.getRequestURI().getQuery(), date = request.getString("date");
        List<String> ids = Stream.of(query == null ? new String[0] : query.split("&"))
                .filter(p -> p.startsWith("instrumentId=")).map(p -> p.substring(13)).toList();
        switch (method + path) {
            case Constant.GET_METHOD + Constant.MARKET_TIME_PATH:
                return Map.of("timestamp", now());
            case Constant.GET_METHOD + Constant.MARKET_INSTRUMENT_PATH:
                return ids.isEmpty() ? instruments.values() : ids.stream().map(this::instrument).toList();
            case Constant.GET_METHOD + Constant.MARKET_LEVEL2_PATH:
                return ids.isEmpty() ? instruments.keySet().stream().map(this::level2).toList() : level2(ids.get(0));
            case Constant.GET_METHOD + Constant.ACCOUNT_PATH:
                return balances.get(keyId);
            case Constant.POST_METHOD + Constant.ORDER_CREATE_PATH:
                return create(keyId, request.toJavaObject(Order.class));
            case Constant.POST_METHOD + Constant.ORDER_GETORDER_PATH:
                return find(keyId, o -> o.orderId, request.getString("orderId"), date);
            case Constant.POST_METHOD + Constant.ORDER_GETORDERByLOCALID_PATH:
                return find(keyId, o -> o.orderLocalId, request.getString("orderLocalId"), date);
            case Constant.POST_METHOD + Constant.ORDER_CANCEL_PATH:
                return cancel(find(keyId, o -> o.orderId, request.getString("orderId"), null));
            case Constant.POST_METHOD + Constant.ORDER_CANCELBYLOCAL_PATH:
                return cancel(find(keyId, o -> o.orderLocalId, request.getString("orderLocalId"), null));
            case Constant.POST_METHOD + Constant.ORDER_BULKCANCEL_PATH:
                List<Object> answers = new ArrayList<>();
                for (String orderId : request.getJSONArray("orderIds").toJavaList(String.class)) {
                    try {
                        answers.add(cancel(find(keyId, o -> o.orderId, orderId, null)));
                    } catch (IllegalArgumentException e) {
                        answers.add(Map.of("orderId", orderId, "error", e.getMessage()));
                    }
                }
                return answers;
            case Constant.POST_METHOD + "/v1/trade/getTrade":
                String instrumentId = request.getString("instrumentId");
                return trades.stream().filter(t -> t.get("keyId").equals(keyId) && t.get("date").equals(date)
                        && (instrumentId == null || t.get("instrumentId").equals(instrumentId))).toList();
            default:
                throw new IllegalArgumentException("no such route: " + method + " " + path);
        }
    }

    private long now() {
        return System.currentTimeMillis() + clockAheadMs;
    }

    private JSONObject instrument(String id) {
        return Optional.ofNullable(instruments.get(id))
                .orElseThrow(() -> new IllegalArgumentException("unknown instrument: " + id));
    }

    /** Resting orders of one side of an instrument's book, oldest first. */
    private Stream<Order> book(String instrumentId, String direction) {
        return orders.stream().filter(o -> o.resting() && o.instrumentId.equals(instrumentId) && o.direction.equals(direction));
    }

    private JSONObject level2(String instrumentId) {
        JSONObject level2 = new JSONObject(true).fluentPut("instrumentId", instrument(instrumentId).get("instrumentId"));
        for (String direction : List.of("buy", "sell")) {
            Map<BigDecimal, BigDecimal> levels = new TreeMap<>(direction.equals("buy") ? Comparator.reverseOrder() : null);
            book(instrumentId, direction).forEach(o -> levels.merge(o.price, o.left(), BigDecimal::add));
            level2.put(direction.equals("buy") ? "bids" : "asks",
                    levels.entrySet().stream().map(e -> List.of(e.getKey(), e.getValue())).toList());
        }
        return level2;
    }

    private Order create(String keyId, Order order) {
        JSONObject instrument = instrument(order.instrumentId);
        if (!List.of("buy", "sell").contains(order.direction) || order.price == null || order.price.signum() <= 0
                || order.volume == null || order.volume.signum() <= 0) {
            throw new IllegalArgumentException("direction must be buy or sell, price and volume positive");
        }
        if (order.orderLocalId != null && orders.stream().anyMatch(o -> o.keyId.equals(keyId)
                && order.orderLocalId.equals(o.orderLocalId))) {
            throw new IllegalArgumentException("orderLocalId already used: " + order.orderLocalId);
        }
        order.orderId = String.valueOf(nextId++);
        order.keyId = keyId;
        order.status = "new";
        order.filledVolume = BigDecimal.ZERO;
        order.date = Instant.ofEpochMilli(now()).atZone(ZoneOffset.UTC).toLocalDate().toString();
        boolean buy = order.direction.equals("buy");
        Comparator<Order> byPrice = Comparator.comparing(o -> o.price);
        List<Order> crossing = book(order.instrumentId, buy ? "sell" : "buy")
                .filter(o -> o.price.compareTo(order.price) * (buy ? 1 : -1) <= 0)
                .sorted(buy ? byPrice : byPrice.reversed()).toList();
        for (Order maker : crossing) {
            BigDecimal traded = order.left().min(maker.left());
            String tradeId = String.valueOf(nextId++);
            for (Order side : List.of(order, maker)) {
                side.filledVolume = side.filledVolume.add(traded);
                side.status = side.left().signum() == 0 ? "filled" : "partiallyFilled";
                JSONObject trade = (JSONObject) JSON.toJSON(side);
                trade.keySet().removeAll(List.of("status", "filledVolume"));
                trades.add(trade.fluentPut("tradeId", tradeId).fluentPut("price", maker.price)
                        .fluentPut("volume", traded).fluentPut("date", order.date));
                BigDecimal bought = side.direction.equals("buy") ? traded : traded.negate();
                Map<String, BigDecimal> funds = balances.get(side.keyId);
                funds.merge(instrument.getString("baseCurrency"), bought, BigDecimal::add);
                funds.merge(instrument.getString("quoteCurrency"), bought.multiply(maker.price).negate(), BigDecimal::add);
            }
            if (!order.resting()) {
                break;
            }
        }
        orders.add(order);
        return order;
    }

    private Order find(String keyId, Function<Order, String> field, String value, String date) {
        return orders.stream().filter(o -> o.keyId.equals(keyId) && value != null && value.equals(field.apply(o))
                && (date == null || date.equals(o.date))).findFirst()
                .orElseThrow(() -> new IllegalArgumentException("no such order: " + value));
    }

    private static Order cancel(Order order) {
        if (!order.resting()) {
            throw new IllegalArgumentException("order " + order.orderId + " is already " + order.status);
        }
        order.status = "canceled";
        return order;
    }

    /** Serves on the port in args[0] (8080 by default) with one new funded account. */
    public static void main(String[] args) throws Exception {
        VenueServer venue = new VenueServer(args.length > 0 ? Integer.parseInt(args[0]) : 8080, 0, "BTC-USDT", "ETH-USDT");
        String[] account = venue.addAccount(Map.of("BTC", BigDecimal.TEN, "ETH", BigDecimal.TEN, "USDT", new BigDecimal("100000")));
        System.out.println("base URL: " + venue.baseUrl() + "\nkey id: " + account[0] + "\nprivate key: " + account[1]);
    }
}
