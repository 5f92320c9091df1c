/*
 * Keeps a running sum of measured child heights in realHeight after each measure pass.
 * getRealHeight reads that sum for this type and forces a measure when it is still unset. It falls
 * back to the view's own measured height for other views or when no positive sum is found.
 */
package com.qihoo.dr.utils.view;

import android.content.Context;
import android.view.View;
import android.widget.LinearLayout;

import com.qihoo.dr.utils.AppLog;

/**
 * 记录子视图测量高度之和（含上下内边距）的 LinearLayout.
 */
public class MeasureLinearLayout extends LinearLayout {

    public int realHeight;

    @Override
    protected void onMeasure(final int widthMeasureSpec, final int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        try {
            // Reset on every pass. Child margins and dividers are not counted: children of 40 and
            // 60 px with 8 px of padding on each side give 116.
            realHeight = 0;
            for (int i = 0; i < getChildCount(); i++) {
                View child = getChildAt(i);
                realHeight += child.getMeasuredHeight();
            }
            realHeight = realHeight + getPaddingTop() + getPaddingBottom();
            AppLog.warn("MeasureLinearlayout", "onMeasure realHeight = " + realHeight);
        } catch (Throwable tr) {
            AppLog.warnWithTrace("MeasureLinearlayout", "onMeasure", tr);
        }
    }

    /**
     * Returns -1 for null. For any other view, if no positive realHeight is found, the result is
     * getMeasuredHeight, which can be 0 for a view that was never measured.
     */
    public static int getRealHeight(View view) {
        int height = -1;
        if (view == null) {
            return height;
        }
        try {
            if (view instanceof MeasureLinearLayout) {
                height = ((MeasureLinearLayout)view).realHeight;
                if (height <= 0) {
                    // not measured yet, measure now
                    int width = view.getWidth();
                    // Uses the laid-out width exactly when it is known and an unspecified width
                    // otherwise. The height is unspecified so that children report their full
                    // height.
                    int measureSpecW = width > 0
                            ? MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY)
                            : MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
                    int measureSpecH = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
                    view.measure(measureSpecW, measureSpecH);
                    height = ((MeasureLinearLayout)view).realHeight;
                }
            }
        } catch (Throwable tr) {
            AppLog.warnWithTrace("MeasureLinearlayout", "getRealHeight", tr);
        }
        if (height <= 0) {
            height = view.getMeasuredHeight();
        }
        return height;
    }

    protected MeasureLinearLayout(Context context) {
        super(context);
    }
}
