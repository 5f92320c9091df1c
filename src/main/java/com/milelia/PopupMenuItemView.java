/*
 * A tile showing an icon above a label, both centered, filled from a PopupMenuItem. Pressing
 * scales the tile to 1.2, and release or cancel scales it back to 1; the touch listener returns
 * false, so the event still reaches the click listener that PopupMenu sets.
 */
package com.milelia;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.qihoo.dr.utils.AppResources;
import com.qihoo.dr.utils.DensityUtils;

public class PopupMenuItemView extends LinearLayout {

    private ImageView icon;

    private TextView label;

    public PopupMenuItemView(Context context) {
        // Every constructor chains to the three-argument one, so each tile gets its children built
        // by initView.
        this(context, null);
    }

    public PopupMenuItemView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public PopupMenuItemView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initView(context);
    }

    private void initView(Context context) {
        setGravity(Gravity.CENTER);
        setOrientation(LinearLayout.VERTICAL);
        icon = new ImageView(context);
        icon.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
        addView(icon, new LayoutParams(LayoutParams.WRAP_CONTENT,
                LayoutParams.WRAP_CONTENT));
        label = new TextView(context);
        LayoutParams labelParams = new LayoutParams(LayoutParams.WRAP_CONTENT,
                LayoutParams.WRAP_CONTENT);
        labelParams.topMargin = (int) DensityUtils.dp2px(context, 9.6f);
        addView(label, labelParams);
        label.setTextColor(getResources().getColor(AppResources.color.gray_202020));
        // The dimension is already in pixels, so the size is set with COMPLEX_UNIT_PX to keep it
        // from being scaled twice.
        label.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimensionPixelSize(AppResources.dimen.common_text_size_13_4));
        setOnTouchListener(
                new View.OnTouchListener() {
                    @Override
                    public boolean onTouch(View v, MotionEvent event) {
                        switch (event.getAction()) {
                            case MotionEvent.ACTION_DOWN:
                                animateScale(PopupMenuItemView.this, 1.2f);
                                break;
                            case MotionEvent.ACTION_UP:
                            case MotionEvent.ACTION_CANCEL:
                                animateScale(PopupMenuItemView.this, 1f);
                                break;
                        }

                        return false;
                    }
                }
        );
    }

    public void setPopMenuItem(PopupMenuItem item) {
        // A null item leaves the icon and label unchanged.
        if (item == null) {
            return;
        }
        icon.setImageDrawable(item.getIcon());
        label.setText(item.getTitle());
    }

    private void animateScale(View view, float scale) {
        // Both axes animate together over 80 ms from the current scale, so a quick release shrinks
        // the tile from wherever the growth had reached.
        view.animate().scaleX(scale).scaleY(scale).setDuration(80).start();
    }
}
