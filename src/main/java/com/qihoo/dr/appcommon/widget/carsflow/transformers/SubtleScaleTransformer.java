/*
 * Page transformer that ignores position and sets each page's horizontal scale just under one.
 * instance is a shared, ready-made copy.
 */
package com.qihoo.dr.appcommon.widget.carsflow.transformers;

import android.support.v4.view.ViewPager;
import android.view.View;

public class SubtleScaleTransformer implements ViewPager.PageTransformer {

    public static final ViewPager.PageTransformer instance = new SubtleScaleTransformer();

    @Override
    public void transformPage(View page, float position) {
        page.setScaleX(0.999f);
    }
}
