/*
 * Colours or hides the status bar using a placeholder view, status_bar, in the activity layout.
 * From 4.4 the bar is made translucent, and the placeholder, sized to the status bar height, shows
 * the colour. From 5.0 the window's own status-bar colour is also set.
 */
package com.qihoo.dr.utils;

import android.app.Activity;
import android.graphics.Color;
import android.os.Build;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

/**
 * 状态栏兼容性设置
 */
public class StatusBarCompat {
    private final static int BLACK  = Color.parseColor("#FF000000");

    public static void setStatusBarColor2(Activity activity, int color) {
        try {
            View statusBar = activity.findViewById(AppResources.IdRes.status_bar);
            if (activity == null) {
                return;
            }
            // Runs on 4.4 and every later version, 5.0 included, so content draws under the bar
            // there too.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                Window window = activity.getWindow();
                window.setFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS, WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            }
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) { // 5.0之后才支持
                // On 5.0 and later, -1 skips all colouring; -1 is also the int value of opaque
                // white (0xFFFFFFFF), so white is never applied there.
                if (color != -1) {
                    if (statusBar != null) {
                        ViewGroup.LayoutParams params = statusBar.getLayoutParams();
                        // The placeholder takes the status bar's height so that layout content
                        // starts below the translucent bar.
                        params.height = CommonUtils.getStatusBarHeight(activity);
                        statusBar.setLayoutParams(params);
                        statusBar.setBackgroundColor(color);
                    }
                    activity.getWindow().setStatusBarColor(color);
                }
            } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT && Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) { // 4.4到5.0
                if (statusBar != null) {
                    ViewGroup.LayoutParams params = statusBar.getLayoutParams();
                    params.height = CommonUtils.getStatusBarHeight(activity);
                    statusBar.setLayoutParams(params);
                    statusBar.setBackgroundColor(color);
                }
            }
        } catch (Throwable tx) {
            // Any failure, such as a placeholder without layout params, is logged, and the
            // remaining steps are skipped.
            AppLog.warnWithTrace("StatusBarCompat", "compat", tx);
        }
    }

    /**
     * 状态栏是否显示，只支持4.4之后版本
     */
    public static void setStatusBarVisible(Activity activity, boolean visible) {
        if (activity == null) {
            return;
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            View statusBar = activity.findViewById(AppResources.IdRes.status_bar);
            if (statusBar != null) {
                // GONE rather than INVISIBLE, so the hidden placeholder takes no space and the
                // content moves up.
                statusBar.setVisibility(visible ? View.VISIBLE : View.GONE);
            }
        }
    }
}
