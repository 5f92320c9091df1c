package com.qihoo.seat.childseatlib.ota.util;

/**
 * Packet sizes for the seat's OTA transfer.
 */
public class ProfileUtils {
    /** BLE: the ATT header (3 bytes) and the packet's command byte come out of the MTU. */
    private static final int BLE_OVERHEAD = 3 + 1;
    /** SPP: the command byte and the two length bytes come out of the MTU. */
    private static final int SPP_OVERHEAD = 1 + 2;
    /** Payload of one packet in the older SPP profile. */
    private static final int SPP_PACKET_PAYLOAD = 256;
    /** One CRC group per percent of the image. */
    private static final int CRC_GROUPS = 100;

    public static int calculateBLESinglePacketLen(int imgSize, int mtu, boolean isBle) {
        int payload = mtu - (isBle ? BLE_OVERHEAD : SPP_OVERHEAD);
        return Math.max(1, Math.min(payload, Math.max(1, imgSize)));
    }

    /** The bytes in one percent of the image, rounded up. */
    public static int calculateBLEOnePercentBytes(int imgSize) {
        return Math.max(1, (imgSize + CRC_GROUPS - 1) / CRC_GROUPS);
    }

    public static int calculateSppSinglePacketLen(int imgSize) {
        return Math.max(1, Math.min(SPP_PACKET_PAYLOAD, imgSize));
    }

    public static int calculateSppTotalPacketCount(int imgSize) {
        int payload = calculateSppSinglePacketLen(imgSize);
        return (imgSize + payload - 1) / payload;
    }

    /** One CRC group per percent, but never more groups than packets. */
    public static int calculateSppTotalCrcCount(int imgSize) {
        return Math.max(1, Math.min(CRC_GROUPS, calculateSppTotalPacketCount(imgSize)));
    }
}
