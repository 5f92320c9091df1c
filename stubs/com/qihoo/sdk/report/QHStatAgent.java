package com.qihoo.sdk.report;

import android.content.Context;

import java.util.HashMap;

/**
 * Stand-in for the maker's analytics SDK (event and page statistics sent to its servers, not part
 * of the project). A plain stand-in: it takes every call and sends nothing.
 */
public class QHStatAgent {

    public static void init(Context context) {
    }

    public static void openActivityDurationTrack(Context context, boolean open) {
    }

    public static void setLoggingEnabled(boolean enabled) {
    }

    public static void onResume(Context context) {
    }

    public static void onPause(Context context) {
    }

    public static void onPageStart(Context context, String page) {
    }

    public static void onPageEnd(Context context, String page) {
    }

    public static void onPushEvent(Context context, String messageId, long action, String extra) {
    }

    public static void onEvent(Context context, String eventId) {
    }

    public static void onEvent(Context context, String eventId, HashMap<String, String> props) {
    }

    public static void onError(Context context, String error, String tag) {
    }

    public static void setUploadFailed(boolean failed) {
    }
}
