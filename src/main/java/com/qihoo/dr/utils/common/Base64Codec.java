package com.qihoo.dr.utils.common;

import android.util.Base64;

import java.nio.charset.Charset;

/**
 * Base64 over android.util.Base64; flags are its flags (0 is DEFAULT). The charset forms turn the
 * result (or the decoded bytes) into text.
 */
public class Base64Codec {

    public static byte[] encode(byte[] input, int flags) {
        return Base64.encode(input, flags);
    }

    public static byte[] decode(byte[] input, int flags) {
        return Base64.decode(input, flags);
    }

    public static String encode(byte[] input, int flags, String charset) {
        return new String(encode(input, flags), Charset.forName(charset));
    }

    public static String decode(byte[] input, int flags, String charset) {
        return new String(decode(input, flags), Charset.forName(charset));
    }
}
