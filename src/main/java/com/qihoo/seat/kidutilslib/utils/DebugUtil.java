/*
 * Reports whether the app is built debuggable by testing the FLAG_DEBUGGABLE bit of its
 * application info flags.
 */
package com.qihoo.seat.kidutilslib.utils;

import android.content.Context;
import android.content.pm.ApplicationInfo;

public class DebugUtil {
    //获得当前的应用是否处于debug状态
    public static boolean isDebug(Context context) {
        return (context.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
    }
}
