/*
 * Both public methods go through send, which opens one HttpURLConnection and sets the three auth
 * headers. It writes a body only when one is given, as for POST, and reads the whole answer as
 * UTF-8 text. Status codes are never interpreted here, and only transport failures surface, as
 * IOException.
 */
package com.velronex.utils;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

/**
 * Sends signed requests with the key id, signature and timestamp as headers. The response body is
 * returned whatever the status, so the server's error text reaches the caller.
 */
public class HttpClient {

    public static final String KEY_ID_HEADER = "X-Key-Id";
    public static final String SIGNATURE_HEADER = "X-Signature";
    public static final String TIMESTAMP_HEADER = "X-Timestamp";

    public static String sendGet(String url, String keyId, String signData, String timeStamp) throws IOException {
        return send(url, "GET", keyId, signData, timeStamp, null);
    }

    /** Posts jsonData exactly as given, since that text was signed. */
    public static String sendPost(String url, String keyId, String signData, String timeStamp, String jsonData)
            throws IOException {
        return send(url, "POST", keyId, signData, timeStamp, jsonData);
    }

    private static String send(String url, String method, String keyId, String signData, String timeStamp,
                               String jsonData) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        connection.setRequestMethod(method);
        // Headers must be set before the body is written or the response code is read. Either of
        // those connects, and HttpURLConnection then refuses changes to request properties.
        connection.setRequestProperty(KEY_ID_HEADER, keyId);
        connection.setRequestProperty(SIGNATURE_HEADER, signData);
        connection.setRequestProperty(TIMESTAMP_HEADER, timeStamp);
        if (jsonData != null) {
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", "application/json; charset=UTF-8");
            try (OutputStream out = connection.getOutputStream()) {
                out.write(jsonData.getBytes(StandardCharsets.UTF_8));
            }
        }
        // getResponseCode sends the request and waits for the reply. At 400 and above,
        // getInputStream would throw, so the error stream is read instead. That stream can be null
        // when the reply has no body, which gives an empty string.
        InputStream in = connection.getResponseCode() < 400 ? connection.getInputStream() : connection.getErrorStream();
        if (in == null) {
            return "";
        }
        try (in) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }
}
