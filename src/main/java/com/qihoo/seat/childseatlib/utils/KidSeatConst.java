/*
 * Shared constants for the seat screens: preference keys for the OTA update state, two temperature
 * thresholds, pixel positions and sizes for the wind, volume and light tips and their animations,
 * and a message code for closing a popup. The layout values are plain static ints rather than
 * finals, so any code can reassign them at run time and later readers will see the new values.
 */
package com.qihoo.seat.childseatlib.utils;

public class KidSeatConst {
    public static final String KEY_SEAT_OTA_UPDATE_HAS_DOWNLOAD = "KEY_SEAT_OTA_UPDATE_HAS_DOWNLOAD";
    public static final String KEY_SEAT_OTA_UPDATE_CHECK_RESULT = "KEY_SEAT_OTA_UPDATE_CHECK_RESULT";

    public static final int SEAT_TEMPERATURE_LEVEL_2_MIN = 25;
    public static final int SEAT_TEMPERATURE_LEVEL_3_MIN = 35;


    /**
     * Not final: these positions can be overwritten at run time, and every reader shares the
     * single copy.
     */
    public static int SEAT_WIND_TIP_MARGIN_LEFT = 120;
    public static int SEAT_WIND_TIP_MARGIN_TOP = 330;
    public static int SEAT_WIND_TIP_WIDTH = 184;
    public static int SEAT_WIND_TIP_HEIGHT = 52;


    public static int SEAT_WIND_ANIMATION_MARGIN_LEFT = 177;
    public static int SEAT_WIND_ANIMATION_MARGIN_TOP = 231;

    public static int SEAT_VOLUME_TIP_MARGIN_LEFT = 760;
    public static int SEAT_VOLUME_TIP_MARGIN_TOP = 279;
    public static int SEAT_VOLUME_TIP_WIDTH = 167;
    public static int SEAT_VOLUME_TIP_HEIGHT = 51;


    public static int SEAT_VOLUME_ANIMATION_MARGIN_LEFT = 642;
    public static int SEAT_VOLUME_ANIMATION_MARGIN_TOP = 198;

    public static int SEAT_LIGHT_TIP_MARGIN_LEFT = 517;
    public static int SEAT_LIGHT_TIP_MARGIN_TOP = 456;
    public static int SEAT_LIGHT_TIP_WIDTH = 222;
    public static int SEAT_LIGHT_TIP_HEIGHT = 52;

    public static final int CLOSE_POPUP_WINDOW = 1;
}
