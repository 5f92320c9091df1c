package com.qihoo.livecloud.utils;

import android.util.Log;

import com.qihoo.livecloud.tools.Logger;

/**
 * Log lines of the video-cloud player code; written only while Logger is enabled.
 */
public class PlayerLogger {

    public static void v(String tag, String msg) {
        if (Logger.LOG_ENABLE) {
            Log.v(tag, msg);
        }
    }

    public static void d(String tag, String msg) {
        if (Logger.LOG_ENABLE) {
            Log.d(tag, msg);
        }
    }

    public static void i(String tag, String msg) {
        if (Logger.LOG_ENABLE) {
            Log.i(tag, msg);
        }
    }

    /** A line tagged with the player it is about. */
    public static void i(String tag, long playerId, String msg) {
        if (Logger.LOG_ENABLE) {
            Log.i(tag, "[" + playerId + "] " + msg);
        }
    }

    public static void w(String tag, String msg) {
        if (Logger.LOG_ENABLE) {
            Log.w(tag, msg);
        }
    }

    public static void e(String tag, String msg) {
        if (Logger.LOG_ENABLE) {
            Log.e(tag, msg);
        }
    }
}
