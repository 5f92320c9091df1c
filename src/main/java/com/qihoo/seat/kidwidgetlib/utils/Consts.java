/*
 * Shared constants: an int code, a bundle key and three cookie prefixes, each ending in '='.
 */
package com.qihoo.seat.kidwidgetlib.utils;

public class Consts {
    public static final int SETTING_REFRESH_REQUEST = 0x67;

    public static final String BUNDLE_KEY_DEVICE_LIST = "device_list";
    public static final String COOKIE_KEY_Q = "Q=";
    public static final String COOKIE_KEY_T = "T=";
    public static final String COOKIE_KEY_UUID = "UUID=";
}
