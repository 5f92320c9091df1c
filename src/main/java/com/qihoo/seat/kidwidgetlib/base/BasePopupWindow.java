/*
 * Base popup that defaults to full width, content-driven height, a set animation style, focus and
 * dismissal on outside touch. The stored background is applied only while outside touch is
 * enabled, and setting either one re-runs that rule. Any content view is measured, made focusable
 * and given a back-key listener that dismisses the popup. Two private animators can fade the host
 * window's alpha between 1.0 and mShowAlpha, which needs the constructor's context to be an
 * Activity.
 */
package com.qihoo.seat.kidwidgetlib.base;

import android.animation.ValueAnimator;
import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.PopupWindow;

import com.qihoo.seat.kidwidgetlib.R;

/**
 * 弹窗基类
 */
public class BasePopupWindow extends PopupWindow {

    /**
     * Background kept here even while outside touch is off, so it can be applied again when
     * outside touch is turned back on.
     */
    private Drawable mBackgroundDrawable;
    private Context mContext;
    /**
     * Lower end of the window fade: the show animator goes from 1.0 down to this value, and the
     * dismiss animator goes back up.
     */
    private float mShowAlpha = 0.88f;   //popupwindow弹出时，窗口要转化成的alpha值。

    public BasePopupWindow(Context context) {
        this.mContext = context;
        // Runs after mContext is set, so the defaults below are in place before any content is
        // added.
        initStoryBasePopupWindow();
    }

    /**
     * 初始化弹窗
     */
    private void initStoryBasePopupWindow() {
        setAnimationStyle(R.style.popwindow_anim_style);
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        setOutsideTouchable(true);
        // Focus lets the popup receive key events, which the back-key listener on the content view
        // depends on.
        setFocusable(true);
    }

    @Override
    public void setContentView(View contentView) {
        super.setContentView(contentView);
        if (contentView != null) {
            // Zero equals MeasureSpec.UNSPECIFIED for both dimensions, so the view measures at its
            // natural size and its measured width and height are available before it is shown.
            contentView.measure(0, 0);
            super.setContentView(contentView);
            addKeyListener(contentView);
        }
    }

    @Override
    public void setBackgroundDrawable(Drawable background) {
        mBackgroundDrawable = background;
        // Re-applies the current touchable flag so that the new background goes through the rule
        // in setOutsideTouchable rather than being set directly.
        setOutsideTouchable(isOutsideTouchable());
    }

    @Override
    public void setOutsideTouchable(boolean touchable) {
        super.setOutsideTouchable(touchable);
        if (touchable) {
            if (mBackgroundDrawable == null) {
                // If no background was ever given, a fully transparent color is used, so a
                // non-null background is always present while outside touch is enabled.
                mBackgroundDrawable = new ColorDrawable(0x0);
            }
            super.setBackgroundDrawable(mBackgroundDrawable);
        } else {
            // Only the window's background is cleared; mBackgroundDrawable keeps its value.
            super.setBackgroundDrawable(null);
        }
    }

    @Override
    public void showAtLocation(View parent, int gravity, int x, int y) {
        super.showAtLocation(parent, gravity, x, y);
    }

    @Override
    public void showAsDropDown(View anchor) {
        super.showAsDropDown(anchor);
    }

    @Override
    public void showAsDropDown(View anchor, int xoff, int yoff) {
        super.showAsDropDown(anchor, xoff, yoff);
    }

    @Override
    public void showAsDropDown(View anchor, int xoff, int yoff, int gravity) {
        super.showAsDropDown(anchor, xoff, yoff, gravity);
    }

    @Override
    public void dismiss() {
        super.dismiss();
    }

    /**
     * Fades the host window from fully opaque down to mShowAlpha over 360 ms; each frame passes
     * the current value to setWindowBackgroundAlpha.
     */
    private ValueAnimator showAnimator() {
        ValueAnimator va = ValueAnimator.ofFloat(1.0f, mShowAlpha);
        va.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float alpha = (float) animation.getAnimatedValue();
                setWindowBackgroundAlpha(alpha);
            }
        });
        va.setDuration(360);
        return va;
    }

    /**
     * Reverse fade from mShowAlpha back to 1.0 over 320 ms.
     */
    private ValueAnimator dismissAnimator() {
        ValueAnimator va = ValueAnimator.ofFloat(mShowAlpha, 1.0f);
        va.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float alpha = (float) animation.getAnimatedValue();
                setWindowBackgroundAlpha(alpha);
            }
        });
        va.setDuration(320);
        return va;
    }

    private void addKeyListener(View v) {
        if (v != null) {
            // The view must be focusable in touch mode as well, or it will not receive key events
            // when it is touched.
            v.setFocusable(true);
            v.setFocusableInTouchMode(true);
            v.setOnKeyListener(new View.OnKeyListener() {
                @Override
                public boolean onKey(View v, int keyCode, KeyEvent event) {
                    switch (keyCode) {
                        case KeyEvent.KEYCODE_BACK:
                            dismiss();
                            // Returning true consumes the back key, so the host activity does not
                            // handle it too; other keys return false and pass through.
                            return true;
                    }
                    return false;
                }
            });
        }
    }


    public Context getContext() {
        return mContext;
    }

    private void setWindowBackgroundAlpha(float alpha) {
        // The cast requires that the context given to the constructor be an Activity, or it throws
        // ClassCastException.
        Window window = ((Activity) getContext()).getWindow();
        WindowManager.LayoutParams wlp = window.getAttributes();
        wlp.alpha = alpha;
        window.setAttributes(wlp);
    }
}
