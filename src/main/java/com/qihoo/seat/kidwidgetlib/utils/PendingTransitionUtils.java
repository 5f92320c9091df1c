/*
 * Applies an enter/exit transition animation. The Context overload does nothing unless the context
 * is an Activity, while the Activity overload calls it directly.
 */
package com.qihoo.seat.kidwidgetlib.utils;

import android.app.Activity;
import android.content.Context;

public class PendingTransitionUtils {

    public static void overridePendingTransition(Context context, int enterAnim, int exitAnim) {
        if (context instanceof Activity) {
            ((Activity) context).overridePendingTransition(enterAnim, exitAnim);
        }
    }

    public static void overridePendingTransition(Activity activity, int enterAnim, int exitAnim) {
        activity.overridePendingTransition(enterAnim, exitAnim);
    }
}
