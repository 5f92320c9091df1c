/*
 * Slides a view in or out by animating its bottom margin, and requests a layout on each frame.
 */
package com.drarenex.library;

import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.Transformation;

import com.qihoo.dr.utils.view.MeasureLinearLayout;

/**
 * Slides a view open (type 0) or shut (type 1) by moving its bottom margin between minus its
 * height and 0; a shut view ends GONE.
 */
class SlideAnimation extends Animation {
    private final View target;
    private final int type;
    private final int height;
    private final ViewGroup.MarginLayoutParams params;

    SlideAnimation(View target, int type) {
        this.target = target;
        this.type = type;
        this.height = MeasureLinearLayout.getRealHeight(target);
        this.params = (ViewGroup.MarginLayoutParams) target.getLayoutParams();
        // The start margin and VISIBLE are set at construction. An opening view therefore starts
        // fully hidden, and a shutting view stays visible while it moves.
        params.bottomMargin = type == 0 ? -height : 0;
        target.setVisibility(View.VISIBLE);
    }

    @Override
    protected void applyTransformation(float interpolatedTime, Transformation t) {
        super.applyTransformation(interpolatedTime, t);
        if (interpolatedTime < 1.0f) {
            // Example: height 200, opening, time 0.25 gives shown 50 and margin -150.
            int shown = (int) (height * (type == 0 ? interpolatedTime : 1.0f - interpolatedTime));
            params.bottomMargin = shown - height;
        } else if (type == 0) {
            params.bottomMargin = 0;
        } else {
            params.bottomMargin = -height;
            target.setVisibility(View.GONE);
        }
        target.requestLayout();
    }
}
