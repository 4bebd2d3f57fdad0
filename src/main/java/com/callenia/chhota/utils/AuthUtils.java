/*
 * Produces the auth signature for the stats params, independent of the map's iteration order.
 */
package com.callenia.chhota.utils;

import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Map;
import java.util.TreeSet;

public final class AuthUtils {

    private AuthUtils() {
    }

    /**
     * Signs the params with the key: MD5 hex of the {@code name=value&} pairs sorted by name, then the key.
     */
    public static String sign(String key, Map params) {
        final StringBuilder text = new StringBuilder();
        // Names must be mutually comparable and non-null for the TreeSet; a null value is written
        // as the text null.
        for (Object name : new TreeSet<Object>(params.keySet())) {
            text.append(name).append('=').append(params.get(name)).append('&');
        }
        text.append(key);
        try {
            final byte[] digest = MessageDigest.getInstance("MD5").digest(text.toString().getBytes(StandardCharsets.UTF_8));
            // Signum 1 keeps the number positive, and %032x restores the leading zeros BigInteger
            // drops, so the result is always 32 lowercase hex digits.
            return String.format("%032x", new BigInteger(1, digest));
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}
