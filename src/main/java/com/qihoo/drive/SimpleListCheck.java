/*
 * Builds a list row with an icon, a label, a bottom divider line and an on/off slider made of a
 * background pill and a sliding knob. The checked state is changed only through
 * setCheckedAnimated, which recolors both slider parts and moves the knob. It moves the knob
 * either with a translate animation or by setting its left margin directly. A click anywhere on
 * the row toggles the state, and a fling on the slider sets it by direction; both then notify the
 * OnCheckChangeListener. The attribute constructor reads styled values before initViews builds the
 * children, so the initial state and colors can come from XML.
 */
package com.qihoo.drive;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.qihoo.dr.utils.AnimationUtil;

public class SimpleListCheck extends RelativeLayout {

    private boolean checked = false;

    private int enableColor = 0xFF0000;

    private int disableColor = Color.LTGRAY;

    private String text = "";

    private int textColor = Color.BLACK;

    private float textSize = 14f;

    /**
     * Default of 10, which is passed through dpToPx when applied as the label's start padding.
     */
    private int textPaddingStart = 10;

    private int textPaddingEnd = 0;

    private FrameLayout lineView;

    private int lineHeight = 1;

    private int lineColor = Color.BLACK;

    public TextView label;

    public ImageView iconView;

    private CircleView switchCircle;

    private CircleBorderView switchBackground;

    private float density;

    /**
     * Used only by setDisableSwitch. setGrayColor stores it without repainting, so set it before
     * disabling.
     */
    private int grayColor = Color.BLACK;

    private boolean disableSwitch;

    View.OnClickListener clickListener = new OnClickListener() {

        @Override
        public void onClick(View v) {

            // Goes through setChecked, so the change animates; the listener then receives the new
            // state.
            setChecked(!checked);

            if (null != changeListener)
                changeListener.onCheckChanged(checked);
        }
    };

    private GestureDetector.OnGestureListener gestureListener = new GestureDetector.SimpleOnGestureListener() {
        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {

            float diffX = e2.getX() - e1.getX();

            // A leftward fling (negative x distance) checks the switch and a rightward one
            // unchecks it. A fling with no horizontal distance leaves isLeft false and so
            // unchecks.
            boolean isLeft = false;

            if (diffX > 0) {
                isLeft = false;
            } else if (diffX < 0) {
                isLeft = true;
            }

            setChecked(isLeft);

            // Notifies even when setChecked changed nothing; for example, a left fling on an
            // already checked switch still reports true.
            if (null != changeListener)
                changeListener.onCheckChanged(isLeft);

            return true;
        }
    };

    private GestureDetector gestureDetector;

    public SimpleListCheck(Context context) {
        super(context);
        initViews();
    }

    public SimpleListCheck(Context context, AttributeSet attrs) {
        super(context, attrs);

        // Attributes are read by index into the List_Check styleable, each falling back to the
        // field's current default. recycle releases the array. initViews runs last so the child
        // views are built from these values.
        TypedArray arr = context.obtainStyledAttributes(attrs, AppResources.Styleable.List_Check);

        text = arr.getString(5);

        textColor = arr.getColor(6, textColor);

        textSize = arr.getDimension(8, textSize);

        textPaddingStart = (int) arr.getDimension(7, textPaddingStart);

        lineHeight = (int) arr.getDimension(4, lineHeight);

        lineColor = arr.getColor(3, lineColor);

        disableColor = arr.getColor(1, disableColor);

        enableColor = arr.getColor(2, enableColor);

        checked = arr.getBoolean(0, checked);

        arr.recycle();

        initViews();

    }

    public void setText(int resId) {
        label.setText(resId);
    }

    private void initViews() {

        // density must be set first because every dpToPx call below depends on it.
        density = getResources().getDisplayMetrics().density;

        textPaddingEnd = dpToPx(70);

        iconView = new ImageView(getContext());
        // A fixed id lets the label be placed RIGHT_OF the icon in this RelativeLayout.
        iconView.setId(0x90001);
        LayoutParams iconParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        iconParams.addRule(ALIGN_PARENT_LEFT);
        iconParams.addRule(CENTER_VERTICAL);
        iconParams.leftMargin = dpToPx(10);
        addView(iconView, iconParams);

        label = new TextView(getContext());
        label.setText(text);
        label.setTextColor(textColor);
        label.setPadding(dpToPx(textPaddingStart), 0, textPaddingEnd, 0);
        // Dimensions from TypedArray.getDimension are already pixels, so the size is applied with
        // COMPLEX_UNIT_PX.
        label.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
        LayoutParams tvParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        tvParams.addRule(CENTER_VERTICAL);
        tvParams.addRule(RIGHT_OF, iconView.getId());
        addView(label, tvParams);

        lineView = new FrameLayout(getContext());
        lineView.setBackgroundColor(lineColor);
        LayoutParams lineParams = new LayoutParams(LayoutParams.MATCH_PARENT, lineHeight);
        lineParams.addRule(ALIGN_PARENT_BOTTOM);
        addView(lineView, lineParams);

        RelativeLayout rightSlider = new RelativeLayout(getContext());

        // The slider box is 60 by 30 dp, exactly two knob widths across, giving the knob its left
        // and right positions.
        LayoutParams rsParams = new LayoutParams(dpToPx(60), dpToPx(30));
        rsParams.addRule(CENTER_VERTICAL);
        rsParams.addRule(ALIGN_PARENT_RIGHT);
        rsParams.rightMargin = dpToPx(12);
        addView(rightSlider, rsParams);

        // 定义小圆的半径
        float radius = 15;

        switchBackground = new CircleBorderView(getContext());
        switchBackground.setRadius(dpToPx((int) radius));
        // With radius 15 the pill is 58 by 28 dp, 2 dp smaller than the slider box on each axis.
        LayoutParams basrParams = new LayoutParams(dpToPx((int) (radius * 4 - 2)), dpToPx((int) (radius * 2 - 2)));
        basrParams.addRule(CENTER_VERTICAL);

        switchCircle = new CircleView(getContext());
        switchCircle.setBorderWidth(2);
        switchCircle.setCircleColor(Color.WHITE);
        LayoutParams scParams = new LayoutParams(dpToPx((int) (radius * 2)), dpToPx((int) (radius * 2)));
        scParams.addRule(ALIGN_PARENT_LEFT);

        if (checked) {
            switchBackground.setCircleColor(enableColor);// 选定背景颜色
            switchCircle.setBorderColor(enableColor);// 选定外框颜色
            // A checked knob sits 30 dp from the left, so its 30 dp width fills the right half of
            // the 60 dp slider; unchecked, it sits at the left edge.
            scParams.leftMargin = dpToPx((int) (radius * 2));
        } else {
            switchBackground.setCircleColor(disableColor);// 没选定背景颜色
            switchCircle.setBorderColor(disableColor);// 没选定外框颜色
            scParams.leftMargin = 0;
        }

        rightSlider.addView(switchBackground, basrParams);

        rightSlider.addView(switchCircle, scParams);

        // A click anywhere on the row toggles the state, while touches on the slider are first
        // offered to the gesture detector below.
        setOnClickListener(clickListener);

        gestureDetector = new GestureDetector(getContext(), gestureListener);

        rightSlider.setOnTouchListener(new OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {

                // Stops ancestors such as a scrolling list from taking over the gesture, so
                // horizontal movement on the slider reaches the fling detector.
                v.getParent().requestDisallowInterceptTouchEvent(true);

                return gestureDetector.onTouchEvent(event);
            }
        });

    }

    public void setGrayColor(int color) {
        this.grayColor = color;
    }

    public void setDisableColor(int color) {
        // Recolors immediately only when unchecked, because the checked state shows enableColor.
        // Otherwise the new color is used on the next change to unchecked.
        disableColor = color;
        if (!checked) {
            switchBackground.setCircleColor(disableColor);// 没选定背景颜色
            switchCircle.setBorderColor(disableColor);// 没选定外框颜色
        }
    }

    public void setEnableColor(int color) {
        // Same rule in reverse: repaints now only if checked, otherwise on the next change to
        // checked.
        enableColor = color;
        if (checked) {
            switchBackground.setCircleColor(enableColor);// 选定背景颜色
            switchCircle.setBorderColor(enableColor);// 选定外框颜色
        }
    }

    public void setLineColor(int color) {
        lineColor = color;
        lineView.setBackgroundColor(lineColor);
    }

    private int dpToPx(int dp) {
        // Rounds to the nearest pixel: at density 2.75, 15 dp gives 41.25 + 0.5 = 41.75, truncated
        // to 41.
        return (int) (dp * density + 0.5f);
    }

    public void setChecked(boolean checked) {
        // Passes animate as true; call setCheckedAnimated with false to place the knob without
        // animation.
        setCheckedAnimated(checked, true);
    }

    public void setDisableSwitch(boolean disable) {

        disableSwitch = disable;

        // Disabling paints both slider parts gray whatever the state; enabling restores the color
        // that matches checked.
        if (disable) {
            switchBackground.setCircleColor(grayColor);// 选定背景颜色
            switchCircle.setBorderColor(grayColor);// 选定外框颜色
        } else {
            if (checked) {
                switchBackground.setCircleColor(enableColor);// 选定背景颜色
                switchCircle.setBorderColor(enableColor);// 选定外框颜色
            } else {
                switchBackground.setCircleColor(disableColor);// 没选定背景颜色
                switchCircle.setBorderColor(disableColor);// 没选定外框颜色
            }
        }
        switchBackground.initScreenMetrics();
        switchCircle.recalculate();
    }

    public boolean isDisableSwitch() {
        return disableSwitch;
    }

    public void setCheckedAnimated(boolean checked, final boolean animate) {

        // The early return means repeated calls with the same value neither recolor nor move the
        // knob.
        if (this.checked == checked)
            return;

        this.checked = checked;

        if (animate) {
            AnimationSet as = new AnimationSet(false);
            if (this.checked) {
                switchBackground.setCircleColor(enableColor);// 选定背景颜色
                switchCircle.setBorderColor(enableColor);// 选定外框颜色
                // The knob is translated 30 dp right when checked, or 30 dp left when unchecked,
                // matching the 0 versus 30 dp margin difference applied when the animation ends.
                as.addAnimation(AnimationUtil.createTranslateAnimation(0, dpToPx((int) (15 * 2)), 200));
            } else {
                switchBackground.setCircleColor(disableColor);// 没选定背景颜色
                switchCircle.setBorderColor(disableColor);// 没选定外框颜色
                as.addAnimation(AnimationUtil.createTranslateAnimation(0, dpToPx(-(int) (15 * 2)), 200));
            }
            switchBackground.initScreenMetrics();
            switchCircle.recalculate();
            switchCircle.clearAnimation();

            // fillAfter keeps the knob drawn at its end offset until onAnimationEnd replaces the
            // transform with a real margin. Without it, the knob would snap back to its old spot
            // when the animation finishes.
            as.setFillAfter(true);

            as.setAnimationListener(new Animation.AnimationListener() {

                public void onAnimationStart(Animation animation) {
                }

                public void onAnimationRepeat(Animation animation) {

                }

                public void onAnimationEnd(Animation animation) {
                    // The animation is cleared before the margin is set, so the translation is not
                    // added on top of the new position. checked is read at end time, so the final
                    // margin follows the latest state.
                    switchCircle.clearAnimation();
                    LayoutParams scParams = new LayoutParams(dpToPx((int) (15 * 2)), dpToPx((int) (15 * 2)));

                    if (SimpleListCheck.this.checked) {
                        scParams.leftMargin = dpToPx((int) (15 * 2));
                    } else {
                        scParams.leftMargin = 0;
                    }

                    switchCircle.setLayoutParams(scParams);
                }
            });

            switchCircle.startAnimation(as);
        } else {

            // Non-animated path: the same recoloring, then the knob is placed directly with the
            // same 0 or 30 dp margin used after an animation.
            if (this.checked) {
                switchBackground.setCircleColor(enableColor);// 选定背景颜色
                switchCircle.setBorderColor(enableColor);// 选定外框颜色
            } else {
                switchBackground.setCircleColor(disableColor);// 没选定背景颜色
                switchCircle.setBorderColor(disableColor);// 没选定外框颜色
            }

            switchBackground.initScreenMetrics();
            switchCircle.recalculate();
            LayoutParams scParams = new LayoutParams(dpToPx((int) (15 * 2)), dpToPx((int) (15 * 2)));

            if (this.checked) {
                scParams.leftMargin = dpToPx((int) (15 * 2));
            } else {
                scParams.leftMargin = 0;
            }

            switchCircle.setLayoutParams(scParams);

        }
    }

    public boolean getChecked() {
        return checked;
    }

    private OnCheckChangeListener changeListener;

    public void setOnChangeListener(OnCheckChangeListener listener) {
        changeListener = listener;
    }

    public interface OnCheckChangeListener {
        void onCheckChanged(boolean checked);
    }
}
