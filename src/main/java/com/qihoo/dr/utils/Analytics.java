package com.qihoo.dr.utils;

import android.content.Context;

/**
 * The app's analytics entry: Analytics.StatAgentHelper is the stat agent helper of
 * dr.utils.analytics under the name its callers use.
 */
public class Analytics {

    public static class StatAgentHelper extends com.qihoo.dr.utils.analytics.StatAgentHelper {
    }

    public static void onEventWithParam(Context context, String eventID, String key, String value) {
        StatAgentHelper.onEventWithParam(context, eventID, key, value);
    }
}
