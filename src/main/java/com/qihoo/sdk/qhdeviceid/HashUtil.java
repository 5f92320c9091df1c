package com.qihoo.sdk.qhdeviceid;

import java.security.MessageDigest;

/**
 * Ids are kept as the lower-case hex MD5 of the raw hardware value.
 */
class HashUtil {

    static String hash(String value) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(value.getBytes("UTF-8"));
            StringBuilder sb = new StringBuilder(digest.length * 2);
            for (byte b : digest) {
                sb.append(Character.forDigit((b >> 4) & 0xf, 16)).append(Character.forDigit(b & 0xf, 16));
            }
            return sb.toString();
        } catch (Exception e) {
            return value;
        }
    }
}
