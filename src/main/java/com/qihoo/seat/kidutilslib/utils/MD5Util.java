/*
 * Hashes the UTF-8 bytes with MD5 and writes each digest byte as two lowercase hex digits;
 * getMD5code only forwards to encode. A null text throws NullPointerException.
 */
package com.qihoo.seat.kidutilslib.utils;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * MD5 of a string's UTF-8 bytes as 32 lowercase hex digits.
 */
public class MD5Util {

    public static String encode(String text) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8));
            StringBuilder sb = new StringBuilder(32);
            for (byte b : digest) {
                // The mask and %02x keep every byte at two digits: -1 gives "ff" and 10 gives
                // "0a".
                sb.append(String.format("%02x", b & 0xff));
            }
            return sb.toString();
        } catch (NoSuchAlgorithmException e) {
            // Every Java platform must provide MD5, so this is wrapped as an unchecked exception.
            throw new IllegalStateException(e);
        }
    }

    public static String getMD5code(String text) {
        return encode(text);
    }
}
