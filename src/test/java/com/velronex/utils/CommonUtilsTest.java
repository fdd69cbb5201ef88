/*
 * Unit tests of the signing and formatting helpers, checked with VenueServer's key and verify
 * functions instead of over the network. They pin down what gets signed. ECCService signs the raw
 * text. genSignData signs the hex SHA-256 of timestamp, method, path and body joined together.
 */
package com.velronex.utils;

import com.velronex.entities.request.OrderCancelByLocalIdRequest;
import com.velronex.entities.request.OrderCancelRequest;
import com.velronex.services.ECCService;
import com.velronex.stub.VenueServer;
import org.junit.Test;

import java.security.KeyPair;

import static java.nio.charset.StandardCharsets.UTF_8;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

public class CommonUtilsTest {

    @Test
    public void signaturesVerifyOnlyForTheSignedDataAndKey() throws Exception {
        KeyPair pair = VenueServer.newKeyPair(), other = VenueServer.newKeyPair();
        String key = VenueServer.privateKeyHex(pair);
        String signed = ECCService.signData("hello", key);
        assertTrue(VenueServer.verifies(pair.getPublic(), "hello".getBytes(UTF_8), signed));
        assertFalse(VenueServer.verifies(other.getPublic(), "hello".getBytes(UTF_8), signed));

        // The arguments come in the order path, timestamp, method, body, but the signed text joins
        // them as timestamp, method, path, body. The two failing checks show that a one-character
        // change in the body breaks verification, and so does another public key.
        String request = CommonUtils.genSignData("/v1/order/create", "1765756800000", "POST", "{\"orderId\":\"7\"}", key);
        assertTrue(VenueServer.verifies(pair.getPublic(), VenueServer.signedBytes("1765756800000POST/v1/order/create{\"orderId\":\"7\"}"), request));
        assertFalse(VenueServer.verifies(pair.getPublic(), VenueServer.signedBytes("1765756800000POST/v1/order/create{\"orderId\":\"8\"}"), request));
        assertFalse(VenueServer.verifies(other.getPublic(), VenueServer.signedBytes("1765756800000POST/v1/order/create{\"orderId\":\"7\"}"), request));
    }

    @Test
    public void requestStringsAreJsonArraysOfTheBeans() throws Exception {
        OrderCancelRequest bean = new OrderCancelRequest("7");
        assertEquals("{\"orderId\":\"7\"}", CommonUtils.Bean2String(bean));
        assertEquals("[{\"orderId\":\"7\"}]", CommonUtils.formatRequestString(bean));
        assertEquals("[{\"orderId\":\"7\"},{\"orderLocalId\":\"a1\"}]",
                CommonUtils.formatRequestString(bean, new OrderCancelByLocalIdRequest("a1")));
        // A null bean stays in the array as a null element rather than being dropped.
        assertEquals("[{\"orderId\":\"7\"},null]", CommonUtils.formatRequestString(bean, null));
    }

    @Test
    public void ipIsTakenFromUrlOrEmpty() {
        assertEquals("10.1.2.3", CommonUtils.getIPFromURL("http://10.1.2.3:8080/v1/account"));
        // A host given by name yields an empty string, not a lookup of its address.
        assertEquals("", CommonUtils.getIPFromURL("https://api.venue.test/v1/account"));
    }
}
