/*
 * A horizontally scrollable row of tabs bound to a ViewPager. setViewPager builds one tab view per
 * adapter page inside a SlidingTabStrip, and indicator and divider settings are forwarded to that
 * strip. Page events go from the pager through InternalPageChangeListener to the strip and to an
 * optional external listener. Tab clicks go to an optional ITabOnClickListener and then call
 * setCurrentItem on the pager. When autoAdjust is on, tab widths are recomputed after layout so
 * the tabs fill the screen width or scroll when they overflow it.
 */
package com.qihoo.dr.utils.ui;

import android.content.Context;
import android.graphics.Typeface;
import android.os.Build;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.qihoo.dr.utils.AppLog;

public class SlidingTabLayout extends HorizontalScrollView {
    private static final String TAG = "SlidingTabLayout";

    /**
     * Allows complete control over the colors drawn in the tab layout. Set with
     * {@link #setCustomTabColorizer(TabColorizer)}.
     */
    public static interface TabColorizer {

        /**
         * @return return the color of the indicator used when {@code position}
         *         is selected.
         */
        public int getIndicatorColor(int position);

        /**
         * @return return the color of the divider drawn to the right of
         *         {@code position}.
         */
        public int getDividerColor(int position);

    }

    private static final int TITLE_OFFSET_DIPS = 24;

    /**
     * scrollMode starts as MODE_CENTER; any other value makes selectTab call scrollToChildVisible
     * instead.
     */
    private static final int MODE_CENTER = 1;

    private int scrollMode = MODE_CENTER;
    /**
     * Starts at -1 so the first selectTab call, even for position 0, is not skipped as a repeat.
     */
    private int mSelectedPosition = -1;

    /**
     * Holds one child per tab in adapter order. A page whose tab has no TextView gets no child, so
     * child indices match page indices only when every page produced a tab.
     */
    private final SlidingTabStrip tabStrip;
    private ViewPager viewPager;
    private ViewPager.OnPageChangeListener pageChangeListener;
    private int tabLayoutId;
    private int tabTextViewId;
    private int tabMinWidth;

    private boolean autoAdjust = false;

    private InternalPageChangeListener internalPageListener = new InternalPageChangeListener();

    public SlidingTabLayout(Context context) {
        this(context, null);
    }

    public SlidingTabLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SlidingTabLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        // Disable the Scroll Bar
        setHorizontalScrollBarEnabled(false);
        // Make sure that the Tab Strips fills this View
        setFillViewport(true);

        // 24 dp converted to pixels; at density 2.0 this gives 48 px.
        tabMinWidth = (int) (TITLE_OFFSET_DIPS * getResources()
                .getDisplayMetrics().density);
        // An overridable factory, called from the constructor, so a subclass override runs before
        // that subclass's fields are set.
        tabStrip = createTabStrip(context);
        // Clipping is turned off so that the strip and its children may draw outside their own
        // bounds.
        tabStrip.setClipChildren(false);
        tabStrip.setClipToPadding(false);
        addView(tabStrip, FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.MATCH_PARENT);
    }

    public SlidingTabStrip createTabStrip(Context context) {
        return new SlidingTabStrip(context);
    }

    /**
     * Set the custom {@link TabColorizer} to be used.
     */
    public void setCustomTabColorizer(TabColorizer tabColorizer) {
        tabStrip.setCustomTabColorizer(tabColorizer);
    }

    public void setSelectedIndicatorColors(int... colors) {
        tabStrip.setSelectedIndicatorColors(colors);
    }

    public void setSelectedIndicatorStyle(int style) {
        tabStrip.setSelectedIndicatorStyle(style);
    }

    public void setSelectedIndicatorDrawableResid(int resid) {
        tabStrip.setmIndicatorDrawableResid(resid);
    }

    public void setDividerColors(int... colors) {
        tabStrip.setDividerColors(colors);
    }

    public void setOnPageChangeListener(
            ViewPager.OnPageChangeListener listener) {
        this.pageChangeListener = listener;
    }

    /**
     * A tabLayoutId of 0 means default TextView tabs. Call this before setViewPager, because tabs
     * are built only there.
     */
    public void setTabViewIds(int tabLayoutId, int tabTextViewId) {
        this.tabLayoutId = tabLayoutId;
        this.tabTextViewId = tabTextViewId;
        if (tabStrip != null) {
            tabStrip.setTabViewTextViewId(tabTextViewId);
        }
    }

    /**
     * Sets the associated view pager. Note that the assumption here is that the
     * pager content (number of tabs and tab titles) does not change after this
     * call has been made.
     */
    public void setViewPager(ViewPager viewPager) {
        // Old tabs and the old pager's listener are removed first. The remove before the add on
        // the new pager prevents registering the listener twice on the same pager.
        tabStrip.removeAllViews();

        if (this.viewPager != null) {
            this.viewPager.removeOnPageChangeListener(internalPageListener);
        }
        this.viewPager = viewPager;
        if (viewPager != null) {
            AppLog.warn(TAG, "setViewPager");
            viewPager.removeOnPageChangeListener(internalPageListener);
            viewPager.addOnPageChangeListener(internalPageListener);
            // The pager must already have an adapter; populateTabStrip calls
            // getAdapter().getCount() without a null check.
            populateTabStrip();
        }
    }

    /**
     * Create a default view to be used for tabs. This is called if a custom tab
     * view is not set via {@link #setTabViewIds(int, int)}.
     */
    protected TextView createDefaultTabView(Context context) {
        TextView textView = new TextView(context);
        textView.setGravity(Gravity.CENTER);
        textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
        textView.setTypeface(Typeface.DEFAULT_BOLD);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            // If we're running on Honeycomb or newer, then we can use the
            // Theme's
            // selectableItemBackground to ensure that the View has a pressed
            // state
            TypedValue outValue = new TypedValue();
            getContext().getTheme().resolveAttribute(
                    android.R.attr.selectableItemBackground, outValue, true);
            textView.setBackgroundResource(outValue.resourceId);
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
            // If we're running on ICS or newer, enable all-caps to match the
            // Action Bar tab style
            textView.setAllCaps(true);
        }
        // 16 dp of padding on every side; at density 3.0 this is 48 px.
        int padding = (int) (16 * getResources().getDisplayMetrics().density);
        textView.setPadding(padding, padding, padding, padding);

        return textView;
    }

    /**
     * Hook so subclasses can style or transform the title; it is called only for non-null page
     * titles.
     */
    protected void setTabTitle(TextView tabTitleView, CharSequence title) {
        tabTitleView.setText(title);
    }

    /**
     * For each page, the tab view is inflated from tabLayoutId if one is set, or created as a
     * default TextView otherwise. Its title view is the view with tabTextViewId, or the tab itself
     * if it is a TextView. One click listener instance is shared by all tabs.
     */
    private void populateTabStrip() {
        final PagerAdapter adapter = viewPager.getAdapter();
        final View.OnClickListener tabClickListener = new TabViewClickListener();

        for (int i = 0; i < adapter.getCount(); i++) {
            View tabView = null;
            TextView tabTitleView = null;

            if (tabLayoutId != 0) {
                // If there is a custom tab view layout id set, try and inflate
                // it
                tabView = LayoutInflater.from(getContext()).inflate(
                        tabLayoutId, tabStrip, false);
                tabTitleView = (TextView) tabView.findViewById(tabTextViewId);
            }

            if (tabView == null) {
                tabView = createDefaultTabView(getContext());
            }

            // Also covers a custom layout that lacks tabTextViewId but whose root is itself a
            // TextView.
            if (tabTitleView == null && TextView.class.isInstance(tabView)) {
                tabTitleView = (TextView) tabView;
            }

            // Only tabs with a title view are given the click listener and added to the strip; the
            // others are dropped.
            if (tabTitleView != null) {
                CharSequence title = adapter.getPageTitle(i);
                if (title != null) {
                    setTabTitle(tabTitleView, title);
                }
                tabView.setOnClickListener(tabClickListener);
                tabStrip.addView(tabView);
            }
        }

        AppLog.warn(TAG, "populateTabStrip autoAdjust = " + autoAdjust);
        if (autoAdjust) {
            scheduleAdjustTabs();
        }
    }

    public void scheduleAdjustTabs() {
        if (tabStrip == null) {
            return;
        }
        // Posted so that adjustTabs runs later on the UI thread, after the tabs just added have
        // been attached.
        tabStrip.post(new Runnable() {
            @Override
            public void run() {
                adjustTabs();
            }
        });
    }

    public void setAutoAdjust(boolean value) {
        autoAdjust = value;
    }

    /**
     * Makes the tabs fill the available width, which is the screen width minus this view's
     * horizontal padding. Each tab is measured at its natural width, and the loop stops as soon as
     * the running total exceeds that width. For example, with width 1080 and tabs of 200, 300 and
     * 250: the total is 750 and the widest is 300. Since 1080/3 = 360 is at least 300, all tabs
     * get weight 1 and about 360 px each. The layout params must be LinearLayout.LayoutParams.
     */
    private void adjustTabs() {
        int width = getResources().getDisplayMetrics().widthPixels
                - getPaddingLeft() - getPaddingRight();
        int childrenWidthTotal = 0;
        int theWidest = 0;
        for (int i = 0; i < tabStrip.getChildCount(); i++) {
            View child = tabStrip.getChildAt(i);
            // An UNSPECIFIED width gives each tab its natural width; only the measured width is
            // used here.
            int wMes = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
            int hMes = MeasureSpec.makeMeasureSpec(0, MeasureSpec.EXACTLY);
            child.measure(wMes, hMes);
            int wiethChild = child.getMeasuredWidth();

            if (wiethChild > theWidest)
                theWidest = wiethChild;
            childrenWidthTotal += wiethChild;
            AppLog.warn(TAG, "adjust " + "childrenWidthTotal = "
                    + childrenWidthTotal + " " + "width = " + width + " "
                    + "wiethChild = " + wiethChild);
            // Once the total passes the width, measuring more tabs cannot change which branch runs
            // below.
            if (childrenWidthTotal > width) {
                break;
            }
        }
        int childCount = tabStrip.getChildCount();
        AppLog.warn(TAG, "adjust theWidest = " + theWidest + " "
                + "childCount = " + childCount);

        if (childrenWidthTotal > 0 && childrenWidthTotal < width
                && childCount > 0) {
            // 如果总共讲钱宽度比行中的tab多，则设置宽度为父类宽度1/n。
            if (width / childCount >= theWidest) {
                for (int i = 0; i < tabStrip.getChildCount(); i++) {
                    View child = tabStrip.getChildAt(i);
                    LinearLayout.LayoutParams param = (LinearLayout.LayoutParams) child
                            .getLayoutParams();
                    param.width = 0;
                    param.weight = 1.0f;
                    child.setLayoutParams(param);
                }
            } else {
                // The free space is shared equally on top of each natural width. For example, with
                // width 1080 and tabs of 100, 100 and 500, the total is 700, so w = 126 and the
                // widths become 226, 226 and 626. The remainder of the integer division stays
                // unused.
                int w = (width - childrenWidthTotal) / childCount;
                AppLog.warn(TAG, "adjust w = " + w);
                if (w > 0) {
                    for (int i = 0; i < tabStrip.getChildCount(); i++) {
                        View child = tabStrip.getChildAt(i);
                        int childWidth = child.getMeasuredWidth();
                        // Relies on the measurement taken in the first loop; a tab that measured 0
                        // keeps its current params.
                        if (childWidth > 0) {
                            LinearLayout.LayoutParams param = (LinearLayout.LayoutParams) child
                                    .getLayoutParams();
                            param.width = childWidth + w;
                            child.setLayoutParams(param);
                        }
                    }
                }
            }

            tabStrip.requestLayout();
        } else if (childrenWidthTotal > width) {
            for (int i = 0; i < tabStrip.getChildCount(); i++) {
                View child = tabStrip.getChildAt(i);
                int wMes = MeasureSpec.makeMeasureSpec(0,
                        MeasureSpec.UNSPECIFIED);
                int hMes = MeasureSpec.makeMeasureSpec(0, MeasureSpec.EXACTLY);
                child.measure(wMes, hMes);
                int wiethChild = child.getMeasuredWidth();
                AppLog.warn(TAG, "adjust "
                        + "childrenWidthTotal > width wiethChild = "
                        + wiethChild);

                LinearLayout.LayoutParams param = (LinearLayout.LayoutParams) child
                        .getLayoutParams();
                param.width = wiethChild;
                child.setLayoutParams(param);
            }
        }
    }

    public View getTabAt(int position) {
        return tabStrip == null ? null : tabStrip.getChildAt(position);
    }

    /**
     * Brings the pager's current page into view once this view is attached; mSelectedPosition
     * stops a repeated scroll for the same page.
     */
    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (viewPager != null) {
            selectTab(viewPager.getCurrentItem());
        }
    }

    /**
     * Ignores a repeat of the current position and any position outside 0 to tabCount-1.
     */
    private void selectTab(int position) {
        if (mSelectedPosition == position) {
            return;
        }

        final int tabCount = tabStrip.getChildCount();
        if (tabCount == 0 || position < 0 || position >= tabCount) {
            return;
        }

        final View selectedChild = tabStrip.getChildAt(position);
        if (selectedChild != null) {
            mSelectedPosition = position;
            switch (scrollMode) {
                case MODE_CENTER: {
                    scrollToChildCenter(selectedChild);
                    break;
                }
                default: {
                    scrollToChildVisible(selectedChild);
                    break;
                }
            }
        }
    }

    /**
     * x is the margin that would centre the tab on the screen width. For example, with screen
     * width 1080, tab width 200 and left 1500, x = 440 and the scroll target is 1060;
     * smoothScrollTo clamps the target to the scroll range.
     */
    private void scrollToChildCenter(View child) {
        int left = child.getLeft();
        int width = child.getWidth();
        int swidth = getResources().getDisplayMetrics().widthPixels;
        int x = (swidth - width) / 2;
        smoothScrollTo(left - x, 0);
    }

    /**
     * Scrolls to the tab's left edge when it starts before this view's left, or by half this
     * view's width when it ends past this view's right.
     */
    private void scrollToChildVisible(View child) {
        int left = child.getLeft();
        int right = child.getRight();
        int scrollX = getScrollX();
        if (left - scrollX < getLeft()) {
            smoothScrollTo(left, 0);
        } else if (right - scrollX > getRight()) {
            scrollBy((getWidth() / 2), 0);
        }
    }

    private class InternalPageChangeListener implements
            ViewPager.OnPageChangeListener {
        private int scrollState;

        @Override
        public void onPageScrolled(int position, float positionOffset,
                int positionOffsetPixels) {
            AppLog.warn(TAG, "2050onPageScrolled" + " position = " + position
                    + " positionOffset = " + positionOffset);
            // Offsets for positions with no tab are dropped, and the external listener is not
            // called for them either.
            final int tabCount = tabStrip.getChildCount();
            if (tabCount == 0 || position < 0 || position >= tabCount) {
                return;
            }

            tabStrip.onPageScrolled(position, positionOffset);

            if (pageChangeListener != null) {
                pageChangeListener.onPageScrolled(position, positionOffset,
                        positionOffsetPixels);
            }
        }

        @Override
        public void onPageScrollStateChanged(int state) {
            // Stored because onPageSelected needs to know whether a drag or settle is still in
            // progress.
            scrollState = state;

            if (pageChangeListener != null) {
                pageChangeListener.onPageScrollStateChanged(state);
            }
            // When scrolling stops, the strip is told the pager's final page.
            if (scrollState == ViewPager.SCROLL_STATE_IDLE
                    && viewPager != null) {
                tabStrip.onPageSelected(viewPager.getCurrentItem());
            }
        }

        @Override
        public void onPageSelected(int position) {
            AppLog.warn(TAG, "2050onPageSelected" + " position = " + position
                    + " mScrollState = " + scrollState);
            // Only while idle, the strip is pinned to the new page with zero offset; during a
            // scroll, onPageScrolled keeps it in step instead.
            if (scrollState == ViewPager.SCROLL_STATE_IDLE) {
                tabStrip.onPageScrolled(position, 0.0f);
            }
            selectTab(position);
            if (pageChangeListener != null) {
                pageChangeListener.onPageSelected(position);
            }
        }

    }

    /**
     * Finds the clicked tab's index by identity, notifies the tab listener, then switches the
     * pager to that index. A view that is not a tab child is ignored.
     */
    private class TabViewClickListener implements OnClickListener {
        @Override
        public void onClick(View v) {
            for (int i = 0; i < tabStrip.getChildCount(); i++) {
                if (v == tabStrip.getChildAt(i)) {
                    if (tabClickListener != null) {
                        tabClickListener.onTabClick(v, i);
                    }

                    viewPager.setCurrentItem(i);
                    return;
                }
            }

        }
    }

    public static interface ITabOnClickListener {
        public void onTabClick(View v, int position);
    }

    /**
     * Optional listener; it is called before the pager switches page, and null disables it.
     */
    private ITabOnClickListener tabClickListener;

    public void setITabOnClickListener(ITabOnClickListener listener) {
        tabClickListener = listener;
    }
}
