/*
 * A global switch that gates debug, info and error lines to android.util.Log. It is off by
 * default, and while it is off the calls do nothing.
 */
package com.qihoo.livecloud.tools;

import android.util.Log;

/**
 * Log switch and facade of the video-cloud SDK code.
 */
public class Logger {

    /**
     * Because this field is public and mutable, other code such as PlayerLogger reads it directly,
     * and it can be set without calling enable.
     */
    public static boolean LOG_ENABLE = false;

    public static boolean LOG_WRITE_FILE_LOG_ENABLE = false;

    public static void enable() {
        LOG_ENABLE = true;
    }

    public static void disable() {
        LOG_ENABLE = false;
    }

    public static void d(String tag, String msg) {
        if (LOG_ENABLE) {
            Log.d(tag, msg);
        }
    }

    public static void i(String tag, String msg) {
        if (LOG_ENABLE) {
            Log.i(tag, msg);
        }
    }

    public static void e(String tag, String msg) {
        if (LOG_ENABLE) {
            Log.e(tag, msg);
        }
    }
}
