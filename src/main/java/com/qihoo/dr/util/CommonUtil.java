/*
 * Strips a leading UTF-8 byte order mark from a byte array.
 */
package com.qihoo.dr.util;

public class CommonUtil {
    public static byte[] removeUTF8Bom(byte[] data) {
        byte[] bomPrefix = new byte[] {(byte) 0xEF, (byte) 0xBB, (byte) 0xBF};

        // Arrays shorter than three bytes, or lacking the mark, are returned unchanged.
        if (data.length >= bomPrefix.length && data[0] == bomPrefix[0] && data[1] == bomPrefix[1] && data[2] == bomPrefix[2]) {
            byte[] tmp = new byte[data.length - bomPrefix.length];
            System.arraycopy(data, bomPrefix.length, tmp, 0, tmp.length);
            data = tmp;
        }

        return data;
    }
}
