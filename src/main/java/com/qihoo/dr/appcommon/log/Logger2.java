/*
 * Writes Android error and info logs only if debug was on when this class loaded, prefixing each
 * message with the caller's line number. Each call takes its stack trace outside the lock. Then,
 * under the class lock, it stores the caller's file, method and line in static fields and reads
 * them back, so concurrent calls never pick up another call's caller. The untagged variants use
 * the caller's file name as the tag.
 */
package com.qihoo.dr.appcommon.log;

import android.util.Log;

import com.qihoo.dr.appcommon.Config;
import com.qihoo.dr.appcommon.GsonUtils;

/**
 * 简化的Logger。
 */
public class Logger2 {

    /**
     * Read once at class initialization, so later changes to Config.debug have no effect here.
     */
    public static final boolean debugEnabled = Config.debug;

    public static boolean isEnabled() {
        return debugEnabled;
    }

    static String callerFile;
    static String callerMethod;
    static int callerLine;

    private static String formatMessage(String message) {
        return callerLine + ":" + message;
    }

    private static void updateCaller(StackTraceElement[] stackTrace) {
        // Element 0 is the public logging method that created the Throwable, so element 1 is its
        // caller. Capturing the trace one call deeper would shift this index.
        callerFile = stackTrace[1].getFileName();
        callerMethod = stackTrace[1].getMethodName();
        callerLine = stackTrace[1].getLineNumber();
    }


    public static void logError(String message) {
        if (!Logger2.isEnabled()) {
            return;
        }

        StackTraceElement[] stackTrace = new Throwable().getStackTrace();

        synchronized (Logger2.class) {
            updateCaller(stackTrace);

            Log.e(callerFile, formatMessage(message));
        }
    }


    public static void logError(String message, Throwable tr) {
        if (!Logger2.isEnabled()) {
            return;
        }

        StackTraceElement[] stackTrace = new Throwable().getStackTrace();
        synchronized (Logger2.class) {
            updateCaller(stackTrace);

            Log.e(callerFile, formatMessage(message), tr);
        }
    }

    public static void logErrorWithTag(String tag, String message) {
        if (!Logger2.isEnabled()) {
            return;
        }

        StackTraceElement[] stackTrace = new Throwable().getStackTrace();
        synchronized (Logger2.class) {
            updateCaller(stackTrace);

            Log.e(tag, formatMessage(message));
        }
    }

    public static void logInfoWithTag(String tag, String message) {
        if (!Logger2.isEnabled()) {
            return;
        }

        StackTraceElement[] stackTrace = new Throwable().getStackTrace();
        synchronized (Logger2.class) {
            updateCaller(stackTrace);

            Log.i(tag, formatMessage(message));
        }
    }

    public static void logError2(String message) {
        if (!Logger2.isEnabled()) {
            return;
        }
        StackTraceElement[] stackTrace = new Throwable().getStackTrace();
        synchronized (Logger2.class) {
            updateCaller(stackTrace);
            Log.e(callerFile, formatMessage(message));
        }
    }

    public static void logErrorWithTag2(String tag, String message) {
        if (!Logger2.isEnabled()) {
            return;
        }

        StackTraceElement[] stackTrace = new Throwable().getStackTrace();
        synchronized (Logger2.class) {
            updateCaller(stackTrace);

            Log.e(tag, formatMessage(message));
        }
    }

    public static String toDebugString(Object obj) {
        return isEnabled() ? GsonUtils.toJson(obj) : "";
    }



}
