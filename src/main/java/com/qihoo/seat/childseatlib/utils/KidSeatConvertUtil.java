/*
 * Converts between hex text, raw bytes and UTF-8 strings for the BLE frames, and strips leading
 * zeros from numeric text. hexStringToByte reads only uppercase hex, while bytesToHexString always
 * writes uppercase, so the two round-trip.
 */
package com.qihoo.seat.childseatlib.utils;

public class KidSeatConvertUtil {
    /**
     * Packs each pair of characters into one byte, high digit first, so "AA05" becomes {0xAA,
     * 0x05}. A trailing odd character is dropped because len rounds down.
     */
    public static byte[] hexStringToByte(String hex) {
        int len = hex.length() / 2;
        byte[] result = new byte[len];
        char[] achar = hex.toCharArray();
        for (int i = 0; i < len; i++) {
            int pos = i * 2;
            result[i] = (byte) (toByte(achar[pos]) << 4 | toByte(achar[pos + 1]));
        }
        return result;
    }

    private static byte toByte(char c) {
        // A character outside 0-9 and A-F, including a lowercase letter, gives -1. When ORed into
        // a byte, that -1 turns the whole byte into 0xFF; for example "0a" becomes 0xFF.
        return (byte) "0123456789ABCDEF".indexOf(c);
    }

    /**
     * Returns null for null or empty input. Each byte is masked to 0-255 before formatting so
     * negative bytes are not sign-extended: -1 becomes "ff", then "FF". Single digits get a
     * leading zero, so 5 becomes "05".
     */
    public static String bytesToHexString(byte[] src){
        StringBuilder stringBuilder = new StringBuilder("");
        if (src == null || src.length <= 0) {
            return null;
        }
        for (int i = 0; i < src.length; i++) {
            int v = src[i] & 0xFF;
            String hv = Integer.toHexString(v);
            if (hv.length() < 2) {
                stringBuilder.append(0);
            }
            stringBuilder.append(hv);
        }
        return stringBuilder.toString().toUpperCase();
    }

    /**
     * Removes spaces, parses each pair of hex digits into a byte, and decodes the result as UTF-8;
     * for example "48 69" gives "Hi". A pair that fails to parse leaves a zero byte and the loop
     * continues, and an odd trailing digit is ignored. Null or empty input returns null.
     */
    public static String hexStringToString(String s) {
        if (s == null || s.equals("")) {
            return null;
        }
        s = s.replace(" ", "");
        byte[] baKeyword = new byte[s.length() / 2];
        for (int i = 0; i < baKeyword.length; i++) {
            try {
                baKeyword[i] = (byte) (0xff & Integer
                        .parseInt(s.substring(i * 2, i * 2 + 2), 16));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        try {
            s = new String(baKeyword, "UTF-8");
            new String();
        } catch (Exception e1) {
            e1.printStackTrace();
        }
        return s;
    }

    /**
     * Removes all leading '0' characters, so "0005" gives "5" and "000" gives an empty string.
     * Null and empty input are returned unchanged.
     */
    public static String convertStringWithNoZero(String input) {
        if(input != null && input.length() > 0) {
            while(input.startsWith("0")) {
                input = input.substring(1, input.length());
            }
        }
        return input;
    }
}
