/*
 * Draws a dark filled disc in the centre of the view, with a red ring around it whose stroke width
 * and alpha pulse between a thin, faint state and a thick, stronger one. The inner RingAnimation
 * owns a ValueAnimator that swings both values back and forth every 600 ms. On each tick it
 * updates its fields and passes the tick to the hook installed by init(), which calls invalidate()
 * so draw() repaints. In only-draw mode that hook is removed, and the caller feeds frame times
 * through setCurrentFrameTime. draw() then seeks the animator to currentFrameTime minus startTime
 * before painting. show() controls whether anything is drawn, and onDetachedFromWindow cancels the
 * animator.
 */
package com.qihoo.dr.utils.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import android.animation.PropertyValuesHolder;
import android.animation.ValueAnimator;
import com.qihoo.dr.utils.AppLog;
import com.qihoo.dr.utils.DensityUtils;

public class OverSpeedAnimationView extends View {

    /**
     * Created once in init() by each constructor; start, stop and draw still null-check it before
     * use.
     */
    private RingAnimation ring;

    /**
     * When true, draw() places the animator by elapsed frame time instead of showing wherever its
     * own ticking left it.
     */
    private boolean onlyDrawMode;
    /**
     * Base time recorded by show(); elapsed play time is currentFrameTime minus this. Both must be
     * in milliseconds to line up with the 600 ms half-cycle in setCurrentPlayTime.
     */
    private long startTime;
    private long currentFrameTime;
    /**
     * Checked by draw() before painting the ring; set only by show().
     */
    private boolean showing;

    public OverSpeedAnimationView(Context context) {
        super(context);
        init();
    }

    public OverSpeedAnimationView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public OverSpeedAnimationView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    /**
     * Connects each animator tick to invalidate(), so in live mode every frame schedules a redraw
     * that reads the freshly updated width and alpha.
     */
    private void init() {
        ring = new RingAnimation(getContext());
        ring.setUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                AppLog.warn("OverSpeedAnimationView", "setAnimatorUpdateListener onAnimationUpdate ");
                invalidate();
            }
        });
    }

    /**
     * Only the redraw hook is removed; RingAnimation's own listener keeps updating width and
     * alpha.
     */
    private void clearUpdateListener() {
        if (ring != null) {
            ring.setUpdateListener(null);
        }
    }

    public void start() {
        if (ring != null) {
            ring.start();
        }
    }

    public void stop() {
        if (ring != null) {
            ring.stop();
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // The animator repeats forever, so it is cancelled here to stop it ticking after the view
        // leaves the window.
        stop();
    }

    @Override
    public void draw(Canvas canvas) {
        super.draw(canvas);

        if (showing && ring != null) {
            if (onlyDrawMode) {
                // Example: startTime 1000 and currentFrameTime 1900 give a play time of 900, which
                // setCurrentPlayTime folds back to 300 ms, the midpoint of the pulse.
                ring.setCurrentPlayTime(currentFrameTime - startTime);
            }
            ring.draw2(canvas);
        }
    }

    /**
     * Starts the animator only when the onlyDrawMode argument is true; hiding both sets GONE and
     * cancels the animator.
     */
    public void show(boolean show, boolean onlyDrawMode, long startTime) {
        showing = show;
        if (show) {
            setVisibility(VISIBLE);
            this.startTime = startTime;
            if (onlyDrawMode) {
                start();
            }
        } else {
            setVisibility(GONE);
            stop();
        }

    }

    /**
     * Turning the mode on removes the redraw hook. Turning it off does not reinstall it, because
     * only init() sets the hook.
     */
    public void setOnlyDrawMode(boolean onlyDrawMode) {
        this.onlyDrawMode = onlyDrawMode;
        if (this.onlyDrawMode) {
            clearUpdateListener();
        }
    }

    public void setCurrentFrameTime(long time) {
        this.currentFrameTime = time;
    }

    /**
     * Not static, because draw2 reads the outer view's width and height to centre its circles.
     */
    public class RingAnimation {

        /**
         * Stroke width in pixels, moved by the animator between minRingWidth and maxRingWidth.
         */
        private int ringWidthCurrent;
        private int minRingWidth;
        private int maxRingWidth;
        private int ringColor = Color.parseColor("#ff2727");
        private int radius;

        /**
         * Alpha as a 0 to 1 fraction; draw2 scales it to the 0 to 255 range of Paint.
         */
        private float ringAlphaCurrent;
        private float minAlpha;
        private float maxAlpha;


        private int fillColor = Color.parseColor("#b24f0000");

        private ValueAnimator animator;

        private Paint paint;
        private Context context;

        private ValueAnimator.AnimatorUpdateListener updateListener;

        public RingAnimation(Context context) {
            this.context = context;
            init();
        }

        public void setUpdateListener(ValueAnimator.AnimatorUpdateListener listener) {
            this.updateListener = listener;
        }

        private Context getContext3() {
            return context;
        }

        /**
         * Converts dp sizes to pixels for the current density. It must run before initAnimator,
         * because the value holders are built from these ranges.
         */
        private void initSizes() {
            minRingWidth = (int) DensityUtils.dp2px(getContext3(), 1.6f);
            maxRingWidth = (int) DensityUtils.dp2px(getContext3(), 5.3f);

            minAlpha = 0.5f;
            maxAlpha = 0.7f;

            // Starts at the thin, faint end, so a draw before the first tick shows the minimum
            // ring.
            ringWidthCurrent = minRingWidth;
            ringAlphaCurrent = minAlpha;

            radius = (int) DensityUtils.dp2px(getContext3(), 15.6f);
        }

        private void initAnimator() {
            animator = new ValueAnimator();
            animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    // Values are looked up by the property names given to the holders below; the
                    // casts match ofInt and ofFloat.
                    ringWidthCurrent = (Integer) animation.getAnimatedValue("VALUE_TYPE_RING_WIDTH");
                    ringAlphaCurrent = (Float) animation.getAnimatedValue("VALUE_TYPE_RING_ALPHA");

                    AppLog.warn("OverSpeedAnimation", "2217 onAnimationUpdate mRingWidthCurrent = "
                            + ringWidthCurrent + " mRingAlphaCurrent = " + ringAlphaCurrent);

                    if (updateListener != null) {
                        updateListener.onAnimationUpdate(animation);
                    }
                }
            });

            // One 600 ms pass goes from min to max, and REVERSE plays it back, so a full
            // thin-thick-thin pulse takes 1200 ms. setCurrentPlayTime relies on the same 600.
            animator.setDuration(600L);
            animator.setRepeatMode(ValueAnimator.REVERSE);
            animator.setRepeatCount(ValueAnimator.INFINITE);

            values = new PropertyValuesHolder[]{
                    PropertyValuesHolder.ofInt("VALUE_TYPE_RING_WIDTH", new int[]{minRingWidth, maxRingWidth}),
                    PropertyValuesHolder.ofFloat("VALUE_TYPE_RING_ALPHA", new float[]{minAlpha, maxAlpha})
            };

            animator.setValues(values);
        }

        PropertyValuesHolder values[];

        private void initPaint() {
            paint = new Paint();
            paint.setAntiAlias(true);
        }

        /**
         * Order matters: paint and sizes must exist before the animator's value ranges are built.
         */
        private void init() {
            initPaint();
            initSizes();
            initAnimator();
        }

        /**
         * Paints the fill first, so the ring is drawn over it. The stroke is centred on its path,
         * so radius + width/2 puts the ring's inner edge on the disc edge. Example: width 10 and
         * radius 40 stroke at 45, covering 40 to 50.
         */
        public void draw2(Canvas canvas) {
            int centerX = (OverSpeedAnimationView.this.getWidth() / 2);
            int centerY = (OverSpeedAnimationView.this.getHeight() / 2);
            AppLog.warn("OverSpeedAnimation", "draw centerX = " + centerX + " centerY = " + centerY);

            // setColor also resets alpha from the colour, so the ring alpha set below never
            // carries over to the next frame's fill.
            paint.setColor(fillColor);
            paint.setStyle(Paint.Style.FILL);
            canvas.drawCircle(centerX, centerY, radius, paint);

            paint.setColor(ringColor);
            paint.setStyle(Paint.Style.STROKE);
            paint.setStrokeWidth(ringWidthCurrent);
            // Alpha fractions 0.5 to 0.7 become 127 to 178, replacing the full alpha of the ring
            // colour.
            paint.setAlpha((int) (255 * ringAlphaCurrent));
            canvas.drawCircle(centerX, centerY, radius + ringWidthCurrent / 2, paint);
        }

        public void start() {
            if (animator != null) {
                animator.start();
            }
        }

        public void stop() {
            if (animator != null) {
                animator.cancel();
            }
        }

        public void setCurrentPlayTime(long playTime) {
            if (animator != null) {
                AppLog.warn("OverSpeedAnimation", "setCurrentPlayTime playTime = " + playTime);
                // Map the time onto one forward-and-back cycle of the ring
                long d = playTime % (600 * 2);
                // The second half of each 1200 ms cycle is mirrored to match REVERSE. Example: 900
                // becomes 300, while 600 stays 600 and gives the full width.
                if (d > 600) {
                    d = (600 * 2 - d);
                }
                AppLog.warn("OverSpeedAnimation", "2217 setCurrentPlayTime playTime = " + playTime + " d = " + d);
                // The fraction lies between 0 and 1; for example, d = 300 gives 0.5. Seeking runs
                // the update listener, which sets ringWidthCurrent and ringAlphaCurrent for that
                // point.
                animator.setCurrentFraction(d / 600f);
            }
        }
    }
}
