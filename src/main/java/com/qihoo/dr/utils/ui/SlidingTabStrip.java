/*
 * LinearLayout of tab views that draws a selection indicator, a bottom border and separators
 * beneath its children. onPageScrolled stores the pager position and offset and moves the selected
 * state between tab views at the halfway point. onDraw then interpolates the indicator's edges and
 * color between the current tab and the next one. Colors come from a custom TabColorizer when one
 * is set, otherwise from the built-in SimpleTabColorizer; setting indicator or divider colors
 * drops the custom one.
 */
package com.qihoo.dr.utils.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.widget.LinearLayout;

import com.qihoo.dr.utils.AppLog;

public class SlidingTabStrip extends LinearLayout {
    /**
     * Alpha given to the theme foreground color for the bottom border; 0x26 is 38 out of 255.
     */
    private static final byte DEFAULT_BOTTOM_BORDER_COLOR_ALPHA = 0x26;

    /**
     * Converted with the display density in the constructor; for example, 2 dp at density 3 gives
     * a 6 px bar.
     */
    private static final int SELECTED_INDICATOR_THICKNESS_DIPS = 2;
    private static final int DEFAULT_SELECTED_INDICATOR_COLOR = 0xFF33b5e5;
    /**
     * Used as the bottom border color; the indicator takes its color from the colorizer.
     */
    private final int defaultIndicatorColor;
    private static final byte DEFAULT_DIVIDER_COLOR_ALPHA = 0x20;
    /**
     * Fraction of the strip height used for separators; 0 makes dividerHeightPx 0.
     */
    private static final float DEFAULT_DIVIDER_HEIGHT = 0.0f;
    /**
     * Zero, so the bottom border rect has no height and the divider stroke width is 0.
     */
    private static final int DEFAULT_BOTTOM_BORDER_THICKNESS_DIPS = 0;
    private final int bottomBorderThickness;
    private final Paint bottomBorderPaint;
    private final int indicatorThickness;
    private final Paint indicatorPaint;
    private final float dividerHeightFraction;
    private final Paint dividerPaint;
    private final SimpleTabColorizer defaultColors;
    private Drawable indicatorDrawable;
    /**
     * -1 until updateSelection first selects an existing child.
     */
    protected int selectedIndex = -1;
    /**
     * Tab the indicator starts from; positionOffset is how far, from 0 to 1, it has moved toward
     * the next tab. Only onPageScrolled sets either one.
     */
    private int position;
    private float positionOffset;
    /**
     * 0 draws a bar along the bottom; 1 draws a pill that fills the full height.
     */
    private int indicatorStyle = 0x0;
    private SlidingTabLayout.TabColorizer customTabColorizer;
    protected int tabViewId;
    private OnSizeChangedListener mSizeChagnedListener;

    public SlidingTabStrip(final Context context) {
        this(context, null);
    }

    public SlidingTabStrip(final Context context, final AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SlidingTabStrip(final Context context, final AttributeSet attrs, final int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // ViewGroups skip onDraw by default; this enables it so the indicator gets painted.
        setWillNotDraw(false);

        final float density = getResources().getDisplayMetrics().density;

        final TypedValue outValue = new TypedValue();
        // Both the border color and the divider color are this theme color with its alpha
        // replaced.
        context.getTheme().resolveAttribute(android.R.attr.colorForeground, outValue, true);
        final int themeForegroundColor = outValue.data;

        defaultIndicatorColor = SlidingTabStrip.withAlpha(themeForegroundColor,
                DEFAULT_BOTTOM_BORDER_COLOR_ALPHA);

        defaultColors = new SimpleTabColorizer();
        defaultColors.setIndicatorColors(DEFAULT_SELECTED_INDICATOR_COLOR);
        defaultColors.setDividerColors2(
                SlidingTabStrip.withAlpha(themeForegroundColor, DEFAULT_DIVIDER_COLOR_ALPHA));

        bottomBorderThickness = (int) (DEFAULT_BOTTOM_BORDER_THICKNESS_DIPS * density);
        bottomBorderPaint = new Paint();
        bottomBorderPaint.setColor(defaultIndicatorColor);

        indicatorThickness = (int) (SELECTED_INDICATOR_THICKNESS_DIPS * density);
        indicatorPaint = new Paint();

        dividerHeightFraction = DEFAULT_DIVIDER_HEIGHT;
        dividerPaint = new Paint();
        // The divider stroke follows the bottom border thickness, which is 0 px with the defaults.
        dividerPaint.setStrokeWidth(bottomBorderThickness);
    }


    public void setOnSizeChagnedListener(OnSizeChangedListener listener) {
        this.mSizeChagnedListener = listener;
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        AppLog.warn("SlidingTabStrip", "onSizeChanged w = " + w + " h = " + h + " oldw = " + oldw + " oldh = " + oldh);
        if (mSizeChagnedListener != null) {
            // The listener receives no sizes and must read them from the view.
            mSizeChagnedListener.onSizeChanged2();
        }
    }

    public void setmIndicatorDrawableResid(int mIndicatorDrawableResid) {
        // Drawn at its intrinsic size, centered under the current indicator, on top of the bar or
        // pill.
        indicatorDrawable = getResources().getDrawable(mIndicatorDrawableResid);
    }

    public void setTabViewTextViewId(int tabViewId) {
        this.tabViewId = tabViewId;
    }

    void setCustomTabColorizer(final SlidingTabLayout.TabColorizer customTabColorizer) {
        this.customTabColorizer = customTabColorizer;
        invalidate();
    }

    void setSelectedIndicatorColors(final int... colors) {
        // Make sure that the custom colorizer is removed
        customTabColorizer = null;
        defaultColors.setIndicatorColors(colors);
        invalidate();
    }

    void setDividerColors(final int... colors) {
        // Make sure that the custom colorizer is removed
        customTabColorizer = null;
        defaultColors.setDividerColors2(colors);
        invalidate();
    }

    protected void onPageSelected(final int position) {
    }

    /**
     * At rest (offset 0) the stored selection is cleared and position is selected. While moving,
     * the nearer tab is selected: position 2 with offset 0.7 selects 3 and clears 2, and with
     * offset 0.3 it selects 2 and clears 3. An offset of exactly 0.5 selects position.
     */
    protected void onPageScrolled(final int position, final float positionOffset) {
        int midSelecdIndex = 0;
        int midPositionIndex = 0;
        if (positionOffset == 0f) {
            midSelecdIndex = selectedIndex;
            midPositionIndex = position;
        } else {
            if (positionOffset > 0.5) {
                midSelecdIndex = position;
                midPositionIndex = position + 1;
            } else {
                midSelecdIndex = position + 1;
                midPositionIndex = position;
            }
        }
        updateSelection(midSelecdIndex, midPositionIndex);
        this.position = position;
        this.positionOffset = positionOffset;
        // Redraws so that onDraw picks up the new position and offset.
        invalidate();
    }

    protected void updateSelection(int previousIndex, int newIndex) {
        // Clears an old selection that is neither of the two tabs, for example after a jump across
        // several tabs, so only one tab stays selected.
        if ((selectedIndex != newIndex) && (selectedIndex != previousIndex) && selectedIndex >= 0
                && selectedIndex < getChildCount()) {
            setTabSelected(getChildAt(selectedIndex), false);
        }
        if (previousIndex >= 0 && previousIndex < getChildCount())
            setTabSelected(getChildAt(previousIndex), false);
        // The previous tab is deselected before this runs, so when both indices are equal the tab
        // ends up selected. An out-of-range newIndex leaves selectedIndex unchanged.
        if (newIndex >= 0 && newIndex < getChildCount()) {
            setTabSelected(getChildAt(newIndex), true);
            selectedIndex = newIndex;
            AppLog.info("SlidingTabStrip", "setSelected " + previousIndex + "--->" + newIndex);
        }
    }

    protected void setTabSelected(View tabView, boolean selected) {
        if (null != tabView)
            tabView.setSelected(selected);
    }

    @Override
    protected void onDraw(final Canvas canvas) {
        final int height = getHeight();
        final int childCount = getChildCount();
        // The fraction is clamped to 0..1 before scaling; for example, 0.5 on a 48 px strip gives
        // 24 px separators.
        final int dividerHeightPx = (int) (Math.min(Math.max(0f, dividerHeightFraction), 1f) * height);
        final SlidingTabLayout.TabColorizer tabColorizer = customTabColorizer != null ? customTabColorizer : defaultColors;

        // Thick colored underline below the current selection
        if (childCount > 0) {
            // position must index an existing child here, because getChildAt returns null
            // otherwise.
            final View selectedTitle = getChildAt(position);
            int left = selectedTitle.getLeft();
            int right = selectedTitle.getRight();
            int color = tabColorizer.getIndicatorColor(position);

            // On the last tab there is no next one, so nothing is interpolated.
            if (positionOffset > 0f && position < (getChildCount() - 1)) {
                final int nextColor = tabColorizer.getIndicatorColor(position + 1);
                if (color != nextColor) {
                    // blendColors weights its first argument by positionOffset, so the color moves
                    // toward the next tab's color as the offset grows.
                    color = blendColors(nextColor, color, positionOffset);
                }

                // Draw the selection partway between the tabs
                final View nextTitle = getChildAt(position + 1);
                // Each edge is interpolated linearly: tab 1 at 100..200, tab 2 at 200..320 and
                // offset 0.25 give 125..230.
                left = (int) (positionOffset * nextTitle.getLeft() + (1.0f - positionOffset) * left);
                right = (int) (positionOffset * nextTitle.getRight() + (1.0f - positionOffset) * right);
            }

            indicatorPaint.setColor(color);
            if (1 == indicatorStyle) {
                indicatorPaint.setAntiAlias(true);
                indicatorPaint.setFilterBitmap(true);
                // Two end circles of radius height / 2 plus the rect between their centers make
                // the pill span exactly from left to right. With height 40, the circle centers sit
                // 20 px inside each edge.
                int r = height / 2;
                float cxl = left + r, cxr = right - r;
                float cy = r;
                canvas.drawCircle(cxl, cy, r, indicatorPaint);
                canvas.drawCircle(cxr, cy, r, indicatorPaint);
                canvas.drawRect(cxl, 0, cxr, height, indicatorPaint);
            } else {
                canvas.drawRect(left, height - indicatorThickness, right, height, indicatorPaint);
            }
            if (null != indicatorDrawable) {
                // Aligned to the bottom and centered horizontally over the indicator span.
                int t = height - indicatorDrawable.getIntrinsicHeight();
                int l = left + (right - left - indicatorDrawable.getIntrinsicWidth()) / 2;
                indicatorDrawable.setBounds(l, t, l + indicatorDrawable.getIntrinsicWidth(),
                        t + indicatorDrawable.getIntrinsicHeight());
                indicatorDrawable.draw(canvas);
            }

        }

        // Thin underline along the entire bottom edge
        canvas.drawRect(0, height - bottomBorderThickness, getWidth(), height, bottomBorderPaint);

        // Vertical separators between the titles
        final int separatorTop = (height - dividerHeightPx) / 2;
        // One separator at the right edge of each child except the last, colored by that child's
        // index.
        for (int i = 0; i < childCount - 1; i++) {
            final View child = getChildAt(i);
            dividerPaint.setColor(tabColorizer.getDividerColor(i));
            canvas.drawLine(child.getRight(), separatorTop, child.getRight(), separatorTop + dividerHeightPx,
                    dividerPaint);
        }
    }

    /**
     * Set the alpha value of the {@code color} to be the given {@code alpha} value.
     */
    private static int withAlpha(final int color, final byte alpha) {
        // Keeps the RGB of color and takes the alpha from the byte; the constants passed here are
        // below 0x80, so widening the byte keeps the value positive.
        return Color.argb(alpha, Color.red(color), Color.green(color), Color.blue(color));
    }

    /**
     * Blend {@code color1} and {@code color2} using the given ratio.
     *
     * @param ratio of which to blend. 1.0 will return {@code color1}, 0.5 will give an even blend, 0.0
     *              will return {@code color2}.
     */
    private static int blendColors(final int color1, final int color2, final float ratio) {
        // Works per channel: ratio 0.25 with red 200 in color1 and 100 in color2 gives 0.25*200 +
        // 0.75*100 = 125. Fractions are truncated, and Color.rgb makes the result fully opaque.
        final float inverseRatio = 1f - ratio;
        float r = (Color.red(color1) * ratio) + (Color.red(color2) * inverseRatio);
        float g = (Color.green(color1) * ratio) + (Color.green(color2) * inverseRatio);
        float b = (Color.blue(color1) * ratio) + (Color.blue(color2) * inverseRatio);
        return Color.rgb((int) r, (int) g, (int) b);
    }

    public void setSelectedIndicatorStyle(int style) {
        // Takes effect on the next draw; this method does not invalidate.
        indicatorStyle = style;
    }

    public interface OnSizeChangedListener {
        void onSizeChanged2();
    }

    private static class SimpleTabColorizer implements SlidingTabLayout.TabColorizer {
        private int[] indicatorColors;
        private int[] dividerColors;

        @Override
        public final int getIndicatorColor(final int position) {
            // Cycles through the colors: with two colors, position 3 uses index 1. The array must
            // not be empty, or the modulo throws, so calling the color setters with no arguments
            // breaks drawing.
            return indicatorColors[position % indicatorColors.length];
        }

        @Override
        public final int getDividerColor(final int position) {
            // Same cycling for separators, indexed by the child to the left of each line.
            return dividerColors[position % dividerColors.length];
        }

        void setIndicatorColors(final int... colors) {
            indicatorColors = colors;
        }

        void setDividerColors2(final int... colors) {
            dividerColors = colors;
        }
    }
}
