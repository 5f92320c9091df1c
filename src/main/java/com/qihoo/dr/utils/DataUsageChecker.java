/*
 * Detects a navigation bar by comparing the real screen size with the usable size along the
 * current orientation: heights in portrait, widths in any other orientation.
 */
package com.qihoo.dr.utils;

import android.content.Context;
import android.content.res.Configuration;

public class DataUsageChecker {

    public static boolean hasNavigationBar(Context context) {
        return checkNavigationBar(context);
    }

    private static boolean checkNavigationBar(Context context) {
        boolean rst = false;
        if (ScreenUtils.getOrientation(context) == Configuration.ORIENTATION_PORTRAIT) {
            // Any positive difference counts as a bar.
            if (ScreenUtils.getRealScreenHeight(context) - ScreenUtils.getScreenHeight(context) > 0) {
                rst = true;
            }
        } else {
            if (ScreenUtils.getRealScreenWidth(context) - ScreenUtils.getScreenWidth(context) > 0) {
                rst = true;
            }
        }
        return rst;
    }
}
