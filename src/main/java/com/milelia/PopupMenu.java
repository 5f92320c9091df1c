/*
 * Shows a full-screen overlay inside a parent view of the activity, holding a grid of item tiles
 * and a close button; the tiles slide in, and everything fades out on dismiss. The Builder gathers
 * the activity, items, columns, margins, parent id and listener, and the constructor copies them
 * and reads the display size once. Each show drops the earlier overlay and builds new views from
 * the item list, and dismiss removes the overlay from its parent when the fade ends. While
 * PluginSwitch.isEnabled() is true, taps never dismiss the menu and the close button finishes the
 * activity instead.
 */
package com.milelia;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.app.Activity;
import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.view.animation.OvershootInterpolator;
import android.view.animation.RotateAnimation;
import android.view.animation.TranslateAnimation;
import android.widget.FrameLayout;
import android.widget.GridLayout;
import android.widget.ImageView;

import com.facebook.rebound.SpringSystem;
import com.qihoo.dr.plugin.PluginSwitch;
import com.qihoo.dr.utils.AppResources;
import com.qihoo.dr.utils.CommonUtils;

import java.util.ArrayList;
import java.util.List;

public class PopupMenu {
    protected Activity activity;
    private int duration;
    private double offsetX;
    private double offsetY;
    private FrameLayout overlay;
    private GridLayout menuGrid;

    private ImageView closeButton;
    private List<PopupMenuItem> items = new ArrayList<PopupMenuItem>();
    private int columns;
    private int horizontalMargin;
    private int verticalMargin;
    /**
     * Id of the ViewGroup in the activity that receives the overlay; it is looked up again on
     * every show and dismiss.
     */
    private int parentId;
    /**
     * True from show until dismiss starts; item taps and dismiss both check it.
     */
    private boolean shown = false;
    private SpringSystem springSystem = SpringSystem.create();
    private OnPopupMenuListener listener;
    private int screenWidth;
    private int screenHeight;
    /**
     * The builder's item list is copied, so items added to the builder afterward do not reach this
     * menu; a builder without an activity throws NullPointerException here.
     */
    protected PopupMenu(Builder builder) {
        activity = builder.activity;
        items.clear();
        items.addAll(builder.items);
        columns = builder.columns;
        duration = builder.duration;
        offsetX = builder.offsetX;
        offsetY = builder.offsetY;
        horizontalMargin = builder.horizontalMargin;
        verticalMargin = builder.verticalMargin;
        listener = builder.listener;
        parentId = builder.parentId;
        screenWidth = activity.getResources().getDisplayMetrics().widthPixels;
        screenHeight = activity.getResources().getDisplayMetrics().heightPixels;
    }

    public void show(boolean animate) {

        // The overlay from an earlier show is detached first, because buildMenu replaces the field
        // and the old overlay would otherwise stay in the parent.
        if (overlay != null && overlay.getParent() != null)
            ((ViewGroup) overlay.getParent()).removeView(overlay);
        buildMenu();

        if (overlay.getParent() != null)
            ((ViewGroup) overlay.getParent()).removeView(overlay);
        // parentId must resolve to a ViewGroup in the activity; otherwise the cast or addView
        // throws.
        final ViewGroup parent = (ViewGroup) activity.findViewById(parentId);
        ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT);
        parent.addView(overlay, params);

        overlay.clearAnimation();

        if(animate){
            AlphaAnimation animation = new AlphaAnimation(0.0f, 1.0f);
            animation.setDuration(500);
            animation.setFillAfter(true);
            overlay.startAnimation(animation);
        }

        overlay.requestLayout();
        // Posting runs animateIn on a later turn of the main thread, not inside show.
        menuGrid.post(new Runnable() {
            @Override
            public void run() {

                animateIn(menuGrid, animate);
            }
        });

        shown = true;
    }

    public void dismiss() {
        // The listener hears onDismiss before the shown check, so it is called even when the menu
        // is not showing, including on repeated calls.
        if (listener != null) {
            listener.onDismiss();
        }
        if (!shown || menuGrid == null) {
            return;
        }

        // A reference to this overlay is kept so the end callback removes it even if a later show
        // has replaced the field.
        final FrameLayout fadingOverlay = overlay;
        animateOut(menuGrid, new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                ((ViewGroup) activity.findViewById(parentId)).removeView(fadingOverlay);
            }
        });
        // shown is cleared at once, so taps on tiles during the fade-out are ignored.
        shown = false;
    }

    public boolean isShowing() {
        return shown;
    }

    private void buildMenu() {
        overlay = new FrameLayout(activity);
        overlay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!PluginSwitch.isEnabled()) {
                    dismiss();
                }
            }
        });

        menuGrid = new GridLayout(activity);
        menuGrid.setColumnCount(columns);

        menuGrid.setBackgroundColor(ContextCompat.getColor(activity, AppResources.color.popup_menu_bk));

        final int paddingLeft = dpToPx(activity, 20);
        final int paddingRight = dpToPx(activity, 20);
        final int horizontalMarginPx = dpToPx(activity, horizontalMargin);
        final int verticalMarginPx = dpToPx(activity, verticalMargin);
        // Splits the width left after padding and column margins evenly: with a 1080 px screen,
        // density 3, 3 columns and 40 dp margins, (1080 − 120 × 4 − 60 − 60) / 3 = 160 px. Columns
        // must be positive, or this division throws ArithmeticException.
        final int childWidth = (screenWidth - horizontalMarginPx * (columns + 1) - paddingLeft - paddingRight) / columns;
        // The number of items divided by the column count, rounded up; for example, 7 items in 3
        // columns give 3 rows.
        final int row = (items.size() % columns == 0) ? items.size() / columns : items.size() / columns + 1;
        // The first row's top margin is the screen height, minus one tile width plus vertical
        // margin per row, plus one margin, minus these 257 dp, which leaves that height below
        // square tiles. At 1920 px tall with 3 rows of 160 px, 45 px margins and 771 px here, the
        // margin is 1920 − 615 + 45 − 771 = 579.
        final int subHeight = dpToPx(activity, 257);

        // top margin of the first row, so that the grid sits at the bottom of the screen
        final int firstRowTopMargin = screenHeight - (childWidth + verticalMarginPx) * row + verticalMarginPx - subHeight;

        for (int i = 0; i < items.size(); i++) {
            PopupMenuItemView item = new PopupMenuItemView(activity);
            item.setPopMenuItem(items.get(i));

            // Copy of the index for the click listener, which reports positions in the order the
            // items were added.
            final int finalI = i;
            item.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Taps are ignored when CommonUtils.isDoubleClick() returns true or when the
                    // menu is no longer shown, as during the fade-out.
                    if (CommonUtils.isDoubleClick()) {
                        return;
                    }
                    if (!isShowing()) {
                        return;
                    }
                    if (listener != null) {
                        listener.onItemSelected(PopupMenu.this, finalI);
                    }
                    if (!PluginSwitch.isEnabled()) {
                        dismiss();
                    }
                }
            });
            GridLayout.LayoutParams params = new GridLayout.LayoutParams();
            params.width = childWidth;
            params.leftMargin = horizontalMarginPx;
            // Integer division picks out the first row, for example indexes 0 to 2 with 3 columns;
            // only those tiles carry the large top margin that pushes the grid down.
            if(i / columns == 0){
                params.topMargin = firstRowTopMargin;
            } else {
                params.topMargin = verticalMarginPx;
            }
            menuGrid.addView(item, params);
        }
        // The 20 dp side padding matches the padding subtracted when childWidth is computed.
        menuGrid.setPadding(paddingLeft, 0, paddingRight, 0);

        FrameLayout.LayoutParams gridParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.MATCH_PARENT,
                Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);
        overlay.addView(menuGrid, gridParams);
        // Subclass hook, called with the overlay after the grid has been added and before the
        // close button is added.
        this.onMenuAttached(overlay);

        // close button
        closeButton = new ImageView(activity);

        closeButton.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
        closeButton.setImageResource(AppResources.drawable.btn_tab_bottom_close);
        int padding = dpToPx(activity, -1);
        closeButton.setPadding(padding, padding, padding, padding);
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (PluginSwitch.isEnabled()) {
                    if (activity != null) {
                        activity.finish();
                    }
                } else {
                    dismiss();
                }
            }
        });
        Animation operatingAnim = AnimationUtils.loadAnimation(activity, AppResources.anim.popmenu_close_rotate);
        closeButton.clearAnimation();
        closeButton.startAnimation(operatingAnim);

        FrameLayout.LayoutParams buttonParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT,
                FrameLayout.LayoutParams.WRAP_CONTENT,
                Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);
        buttonParams.bottomMargin = dpToPx(activity, 7);
        overlay.addView(closeButton, buttonParams);

    }

    /**
     * Each tile starts 100 ms after the one before, and the extra views continue the sequence;
     * with 5 tiles, for example, the first extra starts at 500 ms. The offsets are set even when
     * animate is false.
     */
    private void animateIn(ViewGroup menu, boolean animate) {
        if (menu == null) {
            return;
        }

        final int itemCount = menu.getChildCount();
        long delay = 0;
        for (int i = 0; i < itemCount; i++) {
            View item = menu.getChildAt(i);
            long startOffset = i * 100;
            animateItemIn(item, startOffset, animate);
            delay++;
        }
        // extra views from subclasses are animated after the items
        View[] extraAnimated = getExtraViews();
        if (extraAnimated != null && extraAnimated.length > 0) {
            for (View view : extraAnimated) {
                animateItemIn(view, delay * 100, animate);
                delay += 1;
            }
        }
    }

    private void animateItemIn(View startItem, long startOffset, boolean animate) {
        // Slides the view from one parent height below its place up to its laid-out position; the
        // overshoot interpolator carries it slightly past the end before it settles.
        TranslateAnimation animation = new TranslateAnimation(
                Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 0.0f,
                Animation.RELATIVE_TO_PARENT, 1.0f, Animation.RELATIVE_TO_SELF, 0.0f);
        if (animate) {
            animation.setDuration(300);
        } else {
            animation.setDuration(0);
        }
        animation.setInterpolator(new OvershootInterpolator(0.7f));
        animation.setStartOffset(startOffset);
        startItem.clearAnimation();
        startItem.startAnimation(animation);
    }


    /**
     * Extra views leave first at 100 ms steps, then the tiles in reverse order at 80 ms steps that
     * continue the count; with 2 extras and 6 tiles, the last tile starts at 160 ms and the first
     * at 560 ms.
     */
    private void animateOut(ViewGroup menu, final AnimatorListenerAdapter listener) {
        if (menu == null) {
            return;
        }
        int itemCount = menu.getChildCount();
        int pos = 0;
        View[] extraAnimated = getExtraViews();
        if (extraAnimated != null && extraAnimated.length > 0) {
            for (View view : extraAnimated) {
                animateItemOut(view, pos * 100);
                pos++;
            }
        }
        for (int i = itemCount - 1; i >= 0; i--) {
            View item = menu.getChildAt(i);
            animateItemOut(item, pos * 80);
            pos++;
        }

        Animation operatingAnim = new RotateAnimation(0, -45, Animation.RELATIVE_TO_SELF, 0.5f,
                Animation.RELATIVE_TO_SELF, 0.5f);
        LinearInterpolator lin = new LinearInterpolator();
        operatingAnim.setInterpolator(lin);
        operatingAnim.setDuration(400);
        closeButton.clearAnimation();
        closeButton.startAnimation(operatingAnim);
        
        AlphaAnimation animation = new AlphaAnimation(1.0f, 0.0f);
        animation.setDuration(500);
        animation.setFillAfter(true);
        overlay.clearAnimation();
        overlay.startAnimation(animation);
        animation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                if (listener != null) {
                    // A view Animation drives the fade, so there is no Animator to pass and the
                    // adapter receives null.
                    listener.onAnimationEnd(null);
                }
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
    }

    /**
     * Slides the view down by one parent height and keeps it there with fillAfter, so the tiles
     * stay hidden until the overlay is removed.
     */
    private Animation animateItemOut(View startItem, long startOffset) {
        TranslateAnimation animation = new TranslateAnimation(
                Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 0.0f,
                Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_PARENT, 1.0f);
        animation.setDuration(300);
        animation.setFillAfter(true);
        animation.setStartOffset(startOffset);
        startItem.clearAnimation();
        startItem.startAnimation(animation);
        return animation;
    }
    
    /**
     * applyDimension returns a float that the cast truncates; for example, 15 dp at density 2.625
     * is 39.375 and becomes 39.
     */
    protected int dpToPx(Context context, int dp) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp,
                context.getResources().getDisplayMetrics());
    }

    protected void onMenuAttached(ViewGroup menu) {

    }

    /**
     * Subclasses may return views to animate with the tiles, after them on entry and before them
     * on exit; null means there are none.
     */
    protected View[] getExtraViews() {
        return null;
    }

    /**
     * activity and parentId must be set before build, which checks nothing; columns default to 3,
     * and the margins default to 40 and 15 dp.
     */
    public static class Builder {

        private Activity activity;
        private int columns = 3;
        private List<PopupMenuItem> items = new ArrayList<PopupMenuItem>();
        private OnPopupMenuListener listener;
        private int duration = 300;
        private double offsetX = 40;
        private double offsetY = 6;

        private int horizontalMargin = 40;
        private int verticalMargin = 15;
        private int parentId;

        public Builder setActivity(Activity activity) {
            this.activity = activity;
            return this;
        }

        public Builder setColumns(int columns) {
            this.columns = columns;
            return this;
        }

        public Builder addItem(PopupMenuItem item) {
            items.add(item);
            return this;
        }

        public Builder setHorizontalMargin(int margin) {
            this.horizontalMargin = margin;
            return this;
        }

        public Builder setVerticalMargin(int margin) {
            this.verticalMargin = margin;
            return this;
        }

        public Builder setParentId(int parentId) {
            this.parentId = parentId;
            return this;
        }

        public Builder setListener(OnPopupMenuListener listener) {
            this.listener = listener;
            return this;
        }

        public PopupMenu build() {
            return new PopupMenu(this);
        }
    }
}
