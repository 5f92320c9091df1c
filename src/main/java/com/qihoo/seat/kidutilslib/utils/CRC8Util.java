package com.qihoo.seat.kidutilslib.utils;

/**
 * Checksums and byte helpers for the seat's BLE frames and OTA packets.
 */
public class CRC8Util {

    /**
     * CRC-8 (reflected polynomial 0x8C, initial value 0) over all bytes of data.
     */
    public static byte calc_crc8(byte[] data) {
        int crc = 0;
        for (byte b : data) {
            crc ^= b & 0xff;
            for (int i = 0; i < 8; i++) {
                crc = (crc & 0x01) != 0 ? (crc >>> 1) ^ 0x8C : crc >>> 1;
            }
        }
        return (byte) crc;
    }

    /**
     * Big-endian: element 0 holds the highest byte, element 3 the lowest.
     */
    public static byte[] intToByteArray(int value) {
        return new byte[]{(byte) (value >> 24), (byte) (value >> 16), (byte) (value >> 8), (byte) value};
    }
}
