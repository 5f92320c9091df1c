/*
 * Zooms an ImageView by pinching: a ScaleGestureDetector turns pinches into a running scale kept
 * between 1 and MAX_SCALE, applied to zoomMatrix about the pinch focus, and onDraw draws the image
 * through that matrix. While zoomed, or while more than one finger is down, the parent is asked
 * not to intercept touches; setZoomable(false) turns this off and resets the zoom.
 */
package com.qihoo.dr.utils.ui.photoview;

import android.content.Context;
import android.graphics.Matrix;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.widget.ImageView;

/**
 * An ImageView the user can zoom with two fingers, between the fitted size and a few times it.
 * While zoomed in, the parent (a pager) does not take the touches.
 */
public class PhotoViewBase extends ImageView {
    private static final float MAX_SCALE = 3.0f;

    private final Matrix zoomMatrix = new Matrix();
    private ScaleGestureDetector scaleDetector;
    private boolean zoomable = true;
    private float scale = 1.0f;

    public PhotoViewBase(Context context) {
        this(context, null);
    }

    public PhotoViewBase(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public PhotoViewBase(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        scaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                // Clamping first and then scaling by newScale/scale keeps the matrix in step with
                // scale: at scale 2.5 a factor of 1.5 would give 3.75, which is clamped to 3, and
                // the matrix is scaled by 1.2.
                float newScale = Math.max(1.0f, Math.min(MAX_SCALE, scale * detector.getScaleFactor()));
                float factor = newScale / scale;
                scale = newScale;
                zoomMatrix.postScale(factor, factor, detector.getFocusX(), detector.getFocusY());
                if (scale == 1.0f) {
                    // Resetting at scale 1 drops any offset left by scaling about different focus
                    // points.
                    zoomMatrix.reset();
                }
                invalidate();
                return true;
            }
        });
    }

    public void setZoomable(boolean zoomable) {
        this.zoomable = zoomable;
        if (!zoomable) {
            scale = 1.0f;
            zoomMatrix.reset();
            invalidate();
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!zoomable) {
            return super.onTouchEvent(event);
        }
        scaleDetector.onTouchEvent(event);
        if (getParent() != null) {
            getParent().requestDisallowInterceptTouchEvent(scale > 1.0f || event.getPointerCount() > 1);
        }
        // Returning true keeps the rest of the gesture coming to this view.
        return true;
    }

    @Override
    protected void onDraw(android.graphics.Canvas canvas) {
        int saved = canvas.save();
        canvas.concat(zoomMatrix);
        super.onDraw(canvas);
        canvas.restoreToCount(saved);
    }
}
