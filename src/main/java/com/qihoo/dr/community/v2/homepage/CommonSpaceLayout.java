/*
 * Sizes a RelativeLayout to the combined height of its banner wrapper, tools space and tab layout
 * children. After the normal measure pass it writes that sum into its own layout params, so the
 * new height applies on the next layout pass.
 */
package com.qihoo.dr.community.v2.homepage;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.qihoo.dr.community.AppResources;
import com.qihoo.dr.utils.AppLog;

public class CommonSpaceLayout extends RelativeLayout {

    public CommonSpaceLayout(Context context) {
        super(context);
    }

    public CommonSpaceLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CommonSpaceLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Children must be measured first, because the height below is built from their measured
        // heights.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        try {
            View bannerWrapper = findViewById(AppResources.ViewIds.banner_wrapper);
            View toolsSpace = findViewById(AppResources.ViewIds.tools_space);
            View tabLayout = findViewById(AppResources.ViewIds.tab_layout);
            ViewGroup.LayoutParams params = getLayoutParams();
            // For example, a 300 px banner, 180 px tools space and 120 px tab layout give a 600 px
            // height. Writing layout params from inside onMeasure requests another layout, which
            // measures again with that height.
            params.height = bannerWrapper.getMeasuredHeight() + toolsSpace.getMeasuredHeight() + tabLayout.getMeasuredHeight();
            setLayoutParams(params);
        } catch (Throwable e) {
            AppLog.warnWithTrace("CommonSpaceLayout", "onMeasure", e);
        }
    }
}
