package com.qihoo.seat.kidutilslib.utils;

import android.view.Window;
import android.view.WindowManager;

public class WindowManagerUtil {

    /**
     * Dims (or restores) the screen behind a popup: 1.0 is full brightness.
     */
    public static void setBackgroundBright(Window window, float alpha) {
        if (window == null) {
            return;
        }
        WindowManager.LayoutParams lp = window.getAttributes();
        lp.alpha = alpha;
        window.setAttributes(lp);
    }
}
