/*
 * ImageView that plays a frame animation by itself. Construction starts the AnimationDrawable
 * found in the background, or in the image when no background is set. setImageResource stops the
 * current animation and starts whichever drawable is then in place. Errors, such as a drawable
 * that is not an AnimationDrawable, are logged rather than thrown.
 */
package com.qihoo.dr.utils.ui;

import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.Log;
import android.widget.ImageView;

public class AnimationLoading extends ImageView {
    private boolean autoPlay = true;
    private boolean initialized = false;

    public AnimationLoading(Context context) {
        super(context);
        init();
    }

    public AnimationLoading(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public AnimationLoading(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    public AnimationLoading(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init();
    }


    private void init() {
        // The flag limits the start logic to a single run per instance.
        if (initialized) {
            return;
        }
        initialized = true;
        // Skipped in the layout editor preview, where isInEditMode is true.
        if (autoPlay && !isInEditMode()) {
            startAnimation();
        }
    }


    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    private void startAnimation() {
        try {
            final Drawable drawable = getBackground();
            final AnimationDrawable anim = (AnimationDrawable) (drawable == null ? getDrawable() : drawable);
            if (anim == null)
                return;
            if (!anim.isRunning()) {
                anim.start();
            }
        } catch (Throwable t) {
           Log.e("AnimationLoading", "startPlay", t);
        }
    }

    private void stopAnimation() {
        try {
            // Stops only a background animation; a null or non-animation background ends in an
            // exception that the catch logs.
            final AnimationDrawable anim = (AnimationDrawable) getBackground();
            if (anim.isRunning()) {
                anim.stop();
            }
        } catch (Throwable t) {
            Log.e("AnimationLoading", "stopPlay", t);
        }
    }

    @Override
    public void setImageResource(int resId) {
        stopAnimation();
        super.setImageResource(resId);
        startAnimation();
    }

}
