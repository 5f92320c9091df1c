/*
 * Turns a dp value into pixels using the screen density.
 */
package com.qihoo.dr.utils;

import android.content.Context;

public class DensityUtils {


    public static float dp2px(Context ctx, final float scale) {
        final float densityScale = ctx.getResources().getDisplayMetrics().density;
        // The result is dp times density plus 0.5 and is not truncated, so 10 dp at density 2.0
        // gives 20.5.
        return (scale * densityScale) + 0.5f;

    }
}
