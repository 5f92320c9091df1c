package com.qihoo.sdk.report;

import android.content.Context;

/**
 * Stand-in for the maker's analytics SDK settings (see QHStatAgent). A plain stand-in: it keeps
 * the debug flag and reports no performance level.
 */
public class QHConfig {
    private static boolean debugMode;

    public static void setDebugMode(Context context, boolean debug) {
        debugMode = debug;
    }

    public static boolean isPerformanceLevel(int level) {
        return false;
    }
}
