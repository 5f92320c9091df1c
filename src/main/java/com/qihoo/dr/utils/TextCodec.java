/*
 * Converts between bytes or text and Base64 text, using UTF-8 for the string forms and returning a
 * fallback value instead of throwing.
 */
package com.qihoo.dr.utils;

import android.util.Base64;

import com.qihoo.dr.utils.common.Base64Codec;

public class TextCodec {

    public static String encode(byte[] input) {
        try {
            byte[] b = Base64Codec.encode(input, Base64.DEFAULT);
            return new String(b, "utf-8");
        } catch (Throwable t) {
            AppLog.warnWithTrace("Base64Utils", "encode", t);
            return null;
        }
    }

    public static byte[] decodeToBytes(String in) {
        try {
            // getBytes uses the platform default charset. Bad input or a null string returns null.
            return Base64Codec.decode(in.getBytes(), Base64.DEFAULT);
        } catch (Throwable t) {
            AppLog.warnWithTrace("Base64Utils", "decode2Byte", t);
            return null;
        }
    }

    public static String decode(String in) {
        try {
            return new String(Base64Codec.decode(in.getBytes(), Base64.DEFAULT), "utf-8");
        } catch (Throwable e) {
            AppLog.warnWithTrace("Base64Utils", "decode", e);
            // On failure, including bad Base64, the input is returned unchanged, so callers cannot
            // tell decoded text apart from a failed decode.
            return in;
        }
    }
}
