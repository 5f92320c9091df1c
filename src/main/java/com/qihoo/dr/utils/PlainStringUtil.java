/*
 * Identity helper: passThrough hands back its argument unchanged, null included.
 */
package com.qihoo.dr.utils;

public class PlainStringUtil {
    public static String passThrough(String str) {
        return str;
    }
}
