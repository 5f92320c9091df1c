/*
 * Reads display sizes, orientation and navigation-bar height for layout code. Width and height
 * come from the app resources' DisplayMetrics. The "real" variants ask the default Display, found
 * through getDefaultDisplay, for its full metrics.
 */
package com.qihoo.dr.utils;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.WindowManager;

/**
 * 屏幕参数工具类
 */
public class ScreenUtils {
    /**
     * 获取窗口尺寸和缩放属性显示区域的宽度
     */
    public static int getScreenWidth(Context context) {
        // Resource metrics describe the area given to the app and can be smaller than the physical
        // screen, for example without the navigation bar; the real variants give the full panel.
        DisplayMetrics metrics = getDisplayMetrics2(context);
        return metrics.widthPixels;
    }

    public static int getScreenHeight(Context context) {
        DisplayMetrics metrics = getDisplayMetrics2(context);
        return metrics.heightPixels;
    }

    public static int getRealScreenHeight(Context context) {
        Display display = getDefaultDisplay(context);
        // With no WindowManager there is no Display, and 0 is returned instead of a size.
        if (display == null) {
            return 0;
        }
        DisplayMetrics metrics = new DisplayMetrics();
        display.getRealMetrics(metrics);
        return metrics.heightPixels;
    }

    public static int getRealScreenWidth(Context context) {
        Display display = getDefaultDisplay(context);
        if (display == null) {
            return 0;
        }
        DisplayMetrics metrics = new DisplayMetrics();
        display.getRealMetrics(metrics);
        return metrics.widthPixels;
    }

    /**
     * 获取手机当前方向,水平或者垂直
     */
    public static int getOrientation(Context context) {
        Resources resources = context.getResources();
        Configuration configuration = resources.getConfiguration();
        // Returns ORIENTATION_PORTRAIT or ORIENTATION_LANDSCAPE, or ORIENTATION_UNDEFINED when the
        // configuration does not say.
        return configuration.orientation;
    }

    /**
     *  获取屏幕虚拟按键的 高度
     */
    public static int getNavigationBarHeight(Context context) {
        Resources resources = context.getResources();
        int id = 0;
        // Reads the framework dimension for the current orientation. It is the configured size
        // whether or not the bar is shown. An undefined orientation or a missing resource (id 0)
        // gives 0.
        if (getOrientation(context) == Configuration.ORIENTATION_PORTRAIT) {
            id = resources.getIdentifier("navigation_bar_height", "dimen",
                    "android");
        } else if (getOrientation(context) == Configuration.ORIENTATION_LANDSCAPE) {
            id = resources.getIdentifier("navigation_bar_height_landscape",
                    "dimen", "android");
        }
        if (id > 0) {
            return resources.getDimensionPixelSize(id);
        }
        return 0;
    }

    public static Display getDefaultDisplay(Context context) {
        Display display = null;
        WindowManager wm = null;
        // An Activity's own WindowManager is used; any other context falls back to the
        // WINDOW_SERVICE system service.
        if (context instanceof Activity) {
            wm = ((Activity) context).getWindowManager();
        } else {
            wm = (WindowManager) context
                    .getSystemService(Context.WINDOW_SERVICE);
        }
        if (wm != null)
            display = wm.getDefaultDisplay();
        return display;
    }

    private static DisplayMetrics getDisplayMetrics2(Context context) {
        return context.getResources().getDisplayMetrics();
    }
}
