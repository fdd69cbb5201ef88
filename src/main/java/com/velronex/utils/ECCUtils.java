/*
 * Two static helpers that share nothing but one provider instance. SHA256 turns text into a hex
 * digest, and signData signs bytes with a private key given as a hex number. Checked JCA errors
 * are rethrown as unchecked exceptions, so callers need no throws clause.
 */
package com.velronex.utils;

import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.KeyFactory;
import java.security.MessageDigest;
import java.security.PrivateKey;
import java.security.Signature;

import org.bouncycastle.jce.ECNamedCurveTable;
import org.bouncycastle.jce.provider.BouncyCastleProvider;
import org.bouncycastle.jce.spec.ECPrivateKeySpec;
import org.bouncycastle.util.encoders.Hex;

/**
 * Hashing and ECDSA signing over the secp256k1 curve, which the JDK no longer carries, so
 * BouncyCastle provides it.
 */
public class ECCUtils {

    /**
     * The provider is handed straight to each getInstance call and is never registered with
     * Security.addProvider. So no global state changes, and the EC algorithms resolve without a
     * system-wide install.
     */
    private static final BouncyCastleProvider PROVIDER = new BouncyCastleProvider();

    /**
     * SHA-256 of the string's UTF-8 bytes, as lowercase hex. The callers sign this hex text.
     */
    public static String SHA256(String data) {
        try {
            MessageDigest digest = MessageDigest.getInstance("SHA-256");
            return Hex.toHexString(digest.digest(data.getBytes(StandardCharsets.UTF_8)));
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * Signs data with SHA256withECDSA on secp256k1. The private key is the hex of its number and
     * the result is the hex of the DER-encoded signature.
     */
    public static String signData(byte[] data, String privateKeyHex) {
        try {
            // The key is parsed as a base-16 number, so leading zeros make no difference. Text
            // that is not hex throws NumberFormatException from BigInteger, which this catch does
            // not wrap.
            ECPrivateKeySpec keySpec = new ECPrivateKeySpec(new BigInteger(privateKeyHex, 16),
                    ECNamedCurveTable.getParameterSpec("secp256k1"));
            PrivateKey privateKey = KeyFactory.getInstance("EC", PROVIDER).generatePrivate(keySpec);
            Signature signature = Signature.getInstance("SHA256withECDSA", PROVIDER);
            signature.initSign(privateKey);
            signature.update(data);
            return Hex.toHexString(signature.sign());
        } catch (GeneralSecurityException e) {
            throw new IllegalArgumentException("cannot sign with this private key", e);
        }
    }
}
