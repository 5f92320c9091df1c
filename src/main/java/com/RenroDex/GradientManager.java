package com.RenroDex;

import android.animation.ValueAnimator;
import android.content.res.TypedArray;
import android.graphics.LinearGradient;
import android.graphics.Point;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.TextView;

import com.qihoo.dr.utils.AppLog;
import com.qihoo.dr.utils.AppResources;

/**
 * Animates a LinearGradient shader on the view's paint by sliding it horizontally back and forth.
 */
public class GradientManager {
    private ValueAnimator animator;
    private final TextView view;

    private int[] colors;
    private int angle;
    private int duration;
    private Point[] points;
    private float offset = 0.0f;

    private ValueAnimator.AnimatorUpdateListener updateListener = new ValueAnimator.AnimatorUpdateListener() {
        @Override
        public void onAnimationUpdate(ValueAnimator animation) {
            // The animated value runs from -width to +width.
            offset = Float.parseFloat(animation.getAnimatedValue().toString());

            // Shifting both x coordinates by the same offset moves the gradient sideways without
            // changing its angle.
            Shader shader = new LinearGradient(points[0].x + offset, points[0].y, points[1].x + offset,
                    points[1].y, colors, null,
                    Shader.TileMode.CLAMP);

            view.getPaint().setShader(shader);
            // postInvalidate also works when called off the UI thread.
            view.postInvalidate();
        }
    };

    public GradientManager(TextView view) {
        this.view = view;
        this.setDefaults();
    }

    /**
     * colors fall back to the defaults unless the colors attribute names an integer array resource.
     */
    public GradientManager(TextView view, AttributeSet attrs) {
        this.view = view;
        this.setDefaults();
        this.readAttributes(attrs);
    }

    private void readAttributes(AttributeSet attrs) {
        final int[] styleable = {
                AppResources.attr.colors,
                AppResources.attr.angle,
                AppResources.attr.duration
        };

        TypedArray a = view.getContext().obtainStyledAttributes(attrs, styleable);
        int id = a.getResourceId(0, Integer.MIN_VALUE);

        if (id != Integer.MIN_VALUE) {
            // the colors come from an integer array resource
            this.colors = view.getResources().getIntArray(id);
        }

        // Integer.MIN_VALUE marks a missing attribute, so an explicit value of MIN_VALUE is also
        // replaced by the default.
        this.angle = a.getInt(1, Integer.MIN_VALUE);
        this.duration = a.getInt(2, Integer.MIN_VALUE);

        // Setting unassigned values to their defaults
        if (this.angle == Integer.MIN_VALUE)
            this.angle = 45;

        // This path defaults to 1000 ms, while setDefaults uses 2000 ms.
        if (this.duration == Integer.MIN_VALUE)
            this.duration = 1000;

        a.recycle();
    }

    private void setDefaults() {
        this.colors = new int[]{0xFF0000FF, 0xFFFF0000, 0xFF00FF00};
        this.angle = 45;
        this.duration = 2000;
    }

    public void stop() {
        synchronized (this) {
            stopAnimation();
        }
    }

    /**
     * Nothing starts before layout gives a positive size; onSizeChanged starts it later.
     */
    public void start() {
        synchronized (this) {
            int width = this.view.getWidth();
            int height = this.view.getHeight();

            if (width > 0 && height > 0) {
                this.points = computePoints(width, height);
                startAnimation();
            }
        }
    }

    public void stopAnimation() {
        AppLog.warn("GradientManager", "stopAnimator");
        if (animator != null) {
            animator.cancel();
            animator.removeUpdateListener(updateListener);
        }
    }

    /**
     * The previous animator is stopped first, so only one animator drives the shared listener.
     */
    public void startAnimation() {
        AppLog.warn("GradientManager", "startAnimator");
        stopAnimation();

        animator = ValueAnimator.ofFloat(-view.getWidth(), view.getWidth());
        animator.setDuration(duration);
        animator.addUpdateListener(updateListener);
        // Repeats forever in restart mode, so the gradient jumps back to -width at each cycle.
        animator.setRepeatCount(ValueAnimator.INFINITE);
        animator.setInterpolator(new AccelerateDecelerateInterpolator());
        animator.start();
    }

    /**
     * Example: a 200x100 view at 45 degrees has its center at (100,50), p1 at (-41,-91) and p2 at
     * (241,191).
     */
    private Point[] computePoints(int width, int height) {
        double radAngle = Math.toRadians(angle);

        // The center of the View
        Point center = new Point(width / 2, height / 2);

        // coordinates of the end points of the line that passes through the center and has
        // an inclination rad angle; both offsets are scaled by the width
        Point p1 = new Point((int) (center.x - (width * Math.cos(radAngle))), (int) (center.y - (width * Math.sin(radAngle))));
        Point p2 = new Point((int) (center.x + (width * Math.cos(radAngle))), (int) (center.y + (width * Math.sin(radAngle))));

        Point p3, p4;

        // checking for an intersection with the top of the View
        p3 = LineIntersector.intersect(p1, p2, new Point(0, 0), new Point(width, 0));
        // The edges are treated as infinite lines, so the left edge is tried only when the line is
        // parallel to the top, e.g. at 0 degrees.
        if (p3 == null) {
            // No intersection with the top, checking the left of the View
            p3 = LineIntersector.intersect(p1, p2, new Point(0, 0), new Point(0, height));
        }

        // checking for an intersection with the bottom of the View
        p4 = LineIntersector.intersect(p1, p2, new Point(0, height), new Point(width, height));
        if (p4 == null) {
            // No intersection with the bottom, checking the right of the View
            p4 = LineIntersector.intersect(p1, p2, new Point(width, 0), new Point(width, height));
        }

        return new Point[]{p3, p4};
    }


}
