/*
 * Reads the default display's width in pixels, overwrites a view's layout width and height, and
 * scales its left and top margins by a rate. Each setter edits the params already attached to the
 * view and then reassigns them, so the new values take effect.
 */
package com.qihoo.seat.kidutilslib.utils;

import android.content.Context;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;

/**
 * Sizes and places the seat screen's views in proportion to the window width.
 */
public class ViewUtils {

    public static int getViewWidthSize(Context context, Window window) {
        DisplayMetrics metrics = new DisplayMetrics();
        window.getWindowManager().getDefaultDisplay().getMetrics(metrics);
        return metrics.widthPixels;
    }

    /**
     * Same effect as resizeRelativeLayoutViewSize: both go through resize whatever the parent
     * layout is.
     */
    public static void resizeLinearLayoutViewSize(View view, int width, int height) {
        resize(view, width, height);
    }

    public static void resizeRelativeLayoutViewSize(View view, int width, int height) {
        resize(view, width, height);
    }

    private static void resize(View view, int width, int height) {
        ViewGroup.LayoutParams lp = view.getLayoutParams();
        // A view with no layout params, such as one not yet added to a parent, is left unchanged
        // without any error.
        if (lp == null) {
            return;
        }
        lp.width = width;
        lp.height = height;
        // Reassigning the edited params requests a new layout; editing the fields alone would not.
        view.setLayoutParams(lp);
    }

    /**
     * Sets the left and top margins to the design values scaled by rate.
     */
    public static void moveRelateLayout(float rate, int marginLeft, int marginTop, View view) {
        // Params without margins are left untouched rather than cast.
        if (!(view.getLayoutParams() instanceof ViewGroup.MarginLayoutParams)) {
            return;
        }
        ViewGroup.MarginLayoutParams lp = (ViewGroup.MarginLayoutParams) view.getLayoutParams();
        // The product is cut toward zero, so rate 0.5 with marginLeft 101 gives 50.
        lp.leftMargin = (int) (marginLeft * rate);
        lp.topMargin = (int) (marginTop * rate);
        view.setLayoutParams(lp);
    }
}
