/*
 * A TextView whose text is painted with a moving gradient driven by a GradientManager; the
 * constructors that receive attributes also apply the custom font. Resizing restarts the gradient,
 * and changes in view, window or screen visibility start or stop it.
 */
package com.RenroDex;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

public class RenroDex extends TextView {
    GradientManager gradientManager;

    public RenroDex(Context context) {
        super(context);

        this.gradientManager = new GradientManager(this);
    }

    public RenroDex(Context context, AttributeSet attrs) {
        super(context, attrs);

        this.gradientManager = new GradientManager(this, attrs);
        FontHelper.applyCustomFont(this, attrs);
    }

    public RenroDex(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        this.gradientManager = new GradientManager(this, attrs);
        FontHelper.applyCustomFont(this, attrs);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);

        // The gradient end points and sweep range come from the current size, so a resize restarts
        // the animation with new values.
        gradientManager.stop();
        gradientManager.start();
    }

    @Override
    protected void onVisibilityChanged(View changedView, int visibility) {
        super.onVisibilityChanged(changedView, visibility);
        // Returns early if this runs before the constructor body has assigned gradientManager.
        if (gradientManager == null) {
            return;
        }

        if (visibility == VISIBLE) {
            // A zero scale on either axis leaves the gradient stopped.
            if (this.getScaleX() != 0f && this.getScaleY() != 0f) {
                gradientManager.start();
            }
        } else {
            gradientManager.stop();
        }
    }

    @Override
    protected void onWindowVisibilityChanged(int visibility) {
        super.onWindowVisibilityChanged(visibility);

        if (visibility == VISIBLE) {
            if (this.getScaleX() != 0f && this.getScaleY() != 0f) {
                gradientManager.start();
            }
        } else {
            gradientManager.stop();
        }
    }

    @Override
    public void onScreenStateChanged(int screenState) {
        super.onScreenStateChanged(screenState);

        // Screen states other than on and off leave the animation as it is.
        if (screenState == SCREEN_STATE_OFF) {
            gradientManager.stop();
        } else if (screenState == SCREEN_STATE_ON) {
            gradientManager.start();
        }
    }
}
