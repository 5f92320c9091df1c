/*
 * Decodes Base64 text with the default flags, returning null for null input instead of throwing.
 */
package com.qihoo.seat.kidutilslib.utils;

import android.util.Base64;

public class DecodeBase64 {
    public DecodeBase64() {
    }

    public byte[] decode(String data) {
        return data == null ? null : Base64.decode(data.getBytes(), Base64.DEFAULT);
    }
}
