package com.qihoo.dr.utils;

import android.util.Base64;

import java.nio.charset.StandardCharsets;

/**
 * Keeps a text in preferences as URL-safe Base64 of its UTF-8 bytes, and reads it back.
 */
public class PathUtils {

    public static String encode(String text) {
        return Base64.encodeToString(text.getBytes(StandardCharsets.UTF_8), Base64.URL_SAFE | Base64.NO_WRAP);
    }

    /** null when the text is not such an encoding. */
    public static String decode(String encoded) {
        try {
            return new String(Base64.decode(encoded, Base64.URL_SAFE | Base64.NO_WRAP), StandardCharsets.UTF_8);
        } catch (IllegalArgumentException e) {
            return null;
        }
    }
}
