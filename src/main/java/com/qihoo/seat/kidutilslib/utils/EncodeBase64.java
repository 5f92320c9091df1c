/*
 * Encodes a string's default-charset bytes as line-wrapped Base64 with the default flags; null
 * input returns null.
 */
package com.qihoo.seat.kidutilslib.utils;

import android.util.Base64;

public class EncodeBase64 {
    public EncodeBase64() {
    }

    public String encode(String data) {
        return data == null ? null : Base64.encodeToString(data.getBytes(), Base64.DEFAULT);
    }
}
