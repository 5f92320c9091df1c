/*
 * Static logging facade over AppLog: info messages go out at warn level, errors through
 * AppLog.error, and exceptions through AppLog.warnWithTrace with their stack trace.
 */
package com.qihoo.dr.utils.common;

import android.util.SparseArray;

import com.qihoo.dr.utils.AppLog;

public class Logger2 {

    private static SparseArray<String> cache;

    public static void logInfo(String tags, String msg) {
        AppLog.warn(tags, msg);
    }

    public static void logError(String tags, String msg) {
        AppLog.error(tags, msg);
    }

    public static void logException(String tags, String msg, Exception e) {
        AppLog.warnWithTrace(tags, msg, e);
    }

}
