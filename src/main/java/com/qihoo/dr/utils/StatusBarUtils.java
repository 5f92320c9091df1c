package com.qihoo.dr.utils;

import android.app.Activity;
import android.view.WindowManager;

/**
 * Shows or hides the status bar of an activity (full-screen playback hides it).
 */
public class StatusBarUtils {

    public static void setStatusBarVisible(Activity activity, boolean visible) {
        if (visible) {
            activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        } else {
            activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }
    }
}
