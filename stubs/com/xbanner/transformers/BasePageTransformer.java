package com.xbanner.transformers;

import android.support.v4.view.ViewPager;
import android.view.View;

/**
 * Stand-in for the XBanner library's page transformer base (served by no registry): a page left
 * of the centre (-1..0), right of it (0..1], or out of sight goes to the matching handler.
 */
public class BasePageTransformer implements ViewPager.PageTransformer {

    @Override
    public void transformPage(View view, float position) {
        if (position < -1.0f || position > 1.0f) {
            handleInvisiblePage(view, position);
        } else if (position <= 0.0f) {
            handleLeftPage(view, position);
        } else {
            handleRightPage(view, position);
        }
    }

    public void handleInvisiblePage(View view, float position) {
    }

    public void handleLeftPage(View view, float position) {
    }

    public void handleRightPage(View view, float position) {
    }
}
