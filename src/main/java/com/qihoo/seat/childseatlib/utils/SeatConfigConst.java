/*
 * Defines the keys and two-digit coded values used to store and exchange seat settings: serial,
 * version, standby, light color and level, volume, temperature and wind speed. The values are
 * zero-padded strings such as "01", not integers, so they must be compared as strings and written
 * with the leading zero.
 */
package com.qihoo.seat.childseatlib.utils;

public interface SeatConfigConst {

    // 儿童座椅SN key value
    public static final String KEY_SEAT_SN = "seat_sn";

    // 儿童座椅其他配置信息key value
    public static final String KEY_SEAT_VERSION = "seat_version";
    /**
     * 儿童座椅待机状态 不传此参数或值为00时，使用默认值true;值为01时，关闭此功能，设置值为false;
     */
    public static final String KEY_SEAT_STAND_BY_STATUS = "seat_standby_status";
    public static final String VALUE_SEAT_NOT_IN_STAND_BY_STATUS = "01";
    public static final String VALUE_SEAT_IN_STAND_BY_STATUS = "00";

    public static final String KEY_SEAT_LIGHT_COLOR = "seat_light_color";
    /**
     * There are seven light colors, coded "01" to "07", and no "00" color.
     */
    public static final String VALUE_SEAT_LIGHT_COLOR_1 = "01";
    public static final String VALUE_SEAT_LIGHT_COLOR_2 = "02";
    public static final String VALUE_SEAT_LIGHT_COLOR_3 = "03";
    public static final String VALUE_SEAT_LIGHT_COLOR_4 = "04";
    public static final String VALUE_SEAT_LIGHT_COLOR_5 = "05";
    public static final String VALUE_SEAT_LIGHT_COLOR_6 = "06";
    public static final String VALUE_SEAT_LIGHT_COLOR_7 = "07";

    public static final String KEY_SEAT_LIGHT_LEVEL = "seat_light_level";
    /**
     * Apart from "00", a higher code means a dimmer light.
     */
    public static final String VALUE_SEAT_LIGHT_LEVEL_0 = "00";  // 关闭模式
    public static final String VALUE_SEAT_LIGHT_LEVEL_1 = "01";  // 最亮模式
    public static final String VALUE_SEAT_LIGHT_LEVEL_2 = "02";
    public static final String VALUE_SEAT_LIGHT_LEVEL_3 = "03";  // 最暗模式

    public static final String KEY_SEAT_VOLUME_LEVEL = "seat_volume_level"; //0-11

    public static final String KEY_SEAT_TEMPERATURE_LEVEL = "seat_temperature_level";
    /**
     * Three temperature levels, "01" to "03"; no off value is defined.
     */
    public static final String VALUE_SEAT_TEMPERATURE_LEVEL_1 = "01";
    public static final String VALUE_SEAT_TEMPERATURE_LEVEL_2 = "02";
    public static final String VALUE_SEAT_TEMPERATURE_LEVEL_3 = "03";

    public static final String KEY_SEAT_WIND_LEVEL = "seat_wind_level";   //风速level 0-46
    /**
     * There is one color key per light level, first, second and third.
     */
    public static final String KEY_SEAT_LIGHT_COLOR_FIRST_LEVEL="seat_light_color_first_level";
    public static final String KEY_SEAT_LIGHT_COLOR_SECOND_LEVEL="seat_light_color_second_level";
    public static final String KEY_SEAT_LIGHT_COLOR_THREE_LEVEL="seat_light_color_three_level";
}
