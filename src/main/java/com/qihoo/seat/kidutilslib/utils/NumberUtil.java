package com.qihoo.seat.kidutilslib.utils;

/**
 * Numbers as hex digits for the seat's command payloads.
 */
public class NumberUtil {

    public static String convertToHex(int value) {
        return Integer.toHexString(value);
    }

    /**
     * At least two hex digits, upper case: 10 gives "0A".
     */
    public static String convertToHexWithDoubleDigit(int value) {
        return String.format("%02X", value);
    }
}
