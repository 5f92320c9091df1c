/*
 * Declares numbered music name constants in an interface so that implementing classes can use them
 * without qualification.
 */
package com.qihoo.seat.childseatlib.utils;

/**
 * Interface fields are implicitly public, static and final, so these repeated modifiers change
 * nothing; implementing the interface, as KidSeatMusicUtil does, brings the names into scope.
 */
public interface KidSeatMusicConst {
    public static final String MUSIC_0 = "";
    public static final String MUSIC_1 = "";
    public static final String MUSIC_3 = "";
    public static final String MUSIC_4 = "";
    public static final String MUSIC_5 = "";
    public static final String MUSIC_6 = "";
    public static final String MUSIC_7 = "";
    public static final String MUSIC_8 = "";
    public static final String MUSIC_9 = "";
    public static final String MUSIC_10 = "";
    public static final String MUSIC_11 = "";
    public static final String MUSIC_12 = "";
    public static final String MUSIC_13 = "";
    public static final String MUSIC_14 = "";
    public static final String MUSIC_15 = "";
    public static final String MUSIC_16 = "";
    public static final String MUSIC_17 = "";
    public static final String MUSIC_18 = "";
    public static final String MUSIC_19 = "";
    public static final String MUSIC_20 = "";
    public static final String MUSIC_21 = "";
    public static final String MUSIC_22 = "";
    public static final String MUSIC_23 = "";
    public static final String MUSIC_24 = "";
    public static final String MUSIC_25 = "";
    public static final String MUSIC_26 = "";
    public static final String MUSIC_27 = "";
    public static final String MUSIC_28 = "";
    public static final String MUSIC_29 = "";
    public static final String MUSIC_30 = "";
    public static final String MUSIC_31 = "";
    public static final String MUSIC_32 = "";
    public static final String MUSIC_33 = "";
    public static final String MUSIC_34 = "";
    public static final String MUSIC_35 = "";
    public static final String MUSIC_36 = "";
    public static final String MUSIC_37 = "";
    public static final String MUSIC_38 = "";
    public static final String MUSIC_39 = "";
    public static final String MUSIC_40 = "";
}
