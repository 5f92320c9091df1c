/*
 * Wraps another list adapter so each row has a toggle view that slides a hidden content view open
 * or shut, keeping at most one row expanded. getView lets the wrapped adapter build the row, and
 * bindItem defers enableFor until the row has been laid out. enableFor restores the row's stored
 * state and installs the click handler. Per-position expanded bits and measured heights outlive
 * view recycling, while expandedView and expandedPosition track the single open row. Clicks drive
 * animateSlide and then notify an optional SlideListener, and SavedState parcels the bits and the
 * open position.
 */
package com.drarenex.library;

import android.graphics.Rect;
import android.os.Parcel;
import android.os.Parcelable;
import android.util.SparseIntArray;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.qihoo.dr.utils.AppLog;
import com.qihoo.dr.utils.AppResources;
import com.qihoo.dr.utils.view.MeasureLinearLayout;

import java.util.BitSet;

/**
 * 
 * List adapter wrapper whose items expand and collapse a sliding view
 * 
 */
public abstract class AbstractDrareNexListAdapter extends WrapperListAdapter {
    /**
     * Length in milliseconds of both the slide animation and the list scroll that may follow an
     * expand.
     */
    private int duration;

    /*
     * View that are expanded or have expanded state
     */
    private BitSet visibilityStates = new BitSet();
    /**
     * Measured full height of each position's content view, recorded on first bind; a missing
     * entry reads as -1 in enableFor, which marks the position as not yet measured.
     */
    private SparseIntArray itemHeights = new SparseIntArray();
    private View expandedView;
    /**
     * Adapter position of the open row, or -1 when none; expandedView is its content view only
     * while that view is still bound to this position.
     */
    private int expandedPosition = -1;
    private SlideListener listener;
    /** Parent view */
    private ViewGroup parentView;

    /**
     * State 0 reports an expand and 1 a collapse, the same codes animateSlide uses; with no
     * listener set nothing is called.
     */
    private void notifyListener(int state, View view, int position) {
        if (listener != null) {
            if (state == 0) {
                listener.onExpand(view, position);
            } else if (state == 1) {
                listener.onCollapse(view, position);
            }
        }
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        // Kept so animateSlide can scroll the list once an expand finishes.
        parentView = parent;

        // The wrapped adapter builds or recycles the row, and the expand behaviour is attached on
        // top, so every returned row is rebound.
        View itemView = wrapped.getView(position, convertView, parent);
        
        bindItem(itemView, position);

        return itemView;
    }

    public int getDuration() {
        return duration;
    }

    public void bindItem(View convertView, final int position) {
        final View toggleButton = getToggleView(convertView);
        final View expandView = getExpandView(convertView);

        // Posted so it runs after the row is attached and measured, when the content's real height
        // can be read; requestLayout then applies the visibility, margin and rule changes made in
        // enableFor.
        expandView.post(new Runnable() {

            @Override
            public void run() {

                enableFor(toggleButton, expandView, position);

                expandView.requestLayout();
            }
        });
    }
    
    /**
     * Applies the stored state to the expandable view and handles clicks on the toggle
     * @param handle Toggle button
     * @param content Expanded view
     * @param position Item position
     */
    private void enableFor(final View handle, final View content, final int position) {
        // A recycled content view may still be held as expandedView while now showing another
        // position; dropping the reference stops a later expand from collapsing the wrong row, and
        // the next check re-points it when this row is the open one.
        if (content == expandedView && position != expandedPosition)
            expandedView = null;

        if (position == expandedPosition)
            expandedView = content;

        int height = itemHeights.get(position, -1);
        
        AppLog.warn("AbstractDrareNexListAdapter", "enableFor position = " + position + " height = " + height + " target.getRealHeight() = "+MeasureLinearLayout.getRealHeight(content));

        // First bind for this position: besides restoring visibility, the content is moved from
        // overlapping the item to sitting below it, so its parent must be a RelativeLayout because
        // the params are cast to RelativeLayout.LayoutParams.
        if (height == -1) {
            // Remember the measured height of the expandable view
            itemHeights.put(position, MeasureLinearLayout.getRealHeight(content));

            // Place the expandable view below the item layout
            applyVisibility(content, position);
            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams)content.getLayoutParams();
            params.removeRule(RelativeLayout.ALIGN_BOTTOM);
            params.addRule(RelativeLayout.BELOW, AppResources.IdRes.item);
            content.setLayoutParams(params);
        } else {
            applyVisibility(content, position);
        }

        handle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {

                Animation a = content.getAnimation();

                // A tap during a running slide is not dropped: the animation's listener is
                // replaced so the same click fires again when it ends.
                if (a != null && a.hasStarted() && !a.hasEnded()) {
                    // Click again once the running animation ends
                    a.setAnimationListener(new Animation.AnimationListener() {
                        @Override
                        public void onAnimationEnd(Animation animation) {
                            v.performClick();
                        }

                        @Override
                        public void onAnimationRepeat(Animation animation) {
                        }

                        @Override
                        public void onAnimationStart(Animation animation) {
                        }
                    });

                    return;
                } else {
                    content.setAnimation(null);
                }

                // 0 expands the view, 1 collapses it
                int type = content.getVisibility() == View.VISIBLE ? 1 : 0;

                // The new state is recorded before animating, so a rebind during or after the
                // animation shows the target state.
                if (type == 0) {
                    visibilityStates.set(position, true);
                } else {
                    visibilityStates.set(position, false);
                }

                if (type == 0) {

                    // Opening a different row closes the old one: its view is animated shut only
                    // if still bound, but its bit is cleared either way, so a row scrolled off
                    // screen comes back collapsed.
                    if (expandedPosition != -1 && expandedPosition != position) {
                        if (expandedView != null) {

                            animateSlide(expandedView, 1);
                            notifyListener(1, expandedView, expandedPosition);
                        }
                        visibilityStates.set(expandedPosition, false);
                    }

                    expandedView = content;
                    expandedPosition = position;

                } else {

                    // Collapsing a row other than the open one leaves expandedPosition untouched.
                    if (expandedPosition == position) {
                        expandedPosition = -1;
                    }
                }

                animateSlide(content, type);

                notifyListener(type, content, position);
            }
        });
    }

    /**
     * Make expanded content's state, visible or gone
     * @param target Expanded content
     * @param position Current item position
     */
    private void applyVisibility(final View target, final int position) {

        // Visible content keeps a zero bottom margin; hidden content is GONE with a negative
        // bottom margin equal to its stored height, for example 120 px becomes -120.
        ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams)target.getLayoutParams();
        
        if (visibilityStates.get(position)) {
            
            target.setVisibility(View.VISIBLE);
            layoutParams.bottomMargin = 0;
            
        } else {
            target.setVisibility(View.GONE);
            layoutParams.bottomMargin = 0 - itemHeights.get(position);
        }
    }

    /**
     * Run slide animation
     * @param target Expanded view
     * @param type 0 to expand, 1 to collapse
     */
    private void animateSlide(final View target, final int type) {

        Animation a = new SlideAnimation(target, type);
        a.setDuration(getDuration());
        a.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {

                // Only after an expand inside a ListView: if the content is wholly off screen, or
                // its visible part ends exactly at the list's visible bottom edge, the list
                // scrolls by the content's bottom coordinate, e.g. a bottom of 300 scrolls 300 px.
                if (type == 0 && (parentView instanceof ListView)) {

                    final ListView listView = ((ListView) parentView);
                    int offset = target.getBottom();
                    Rect r = new Rect();
                    boolean visible = target.getGlobalVisibleRect(r);
                    Rect listRect = new Rect();
                    listView.getGlobalVisibleRect(listRect);

                    if (!visible) {
                        listView.smoothScrollBy(offset, getDuration());
                    } else if (listRect.bottom == r.bottom) {
                        listView.smoothScrollBy(offset, getDuration());
                    }
                }
            }
        });

        target.startAnimation(a);
    }

    /**
     * Callbacks fire right after the slide animation starts, not when it ends; when one row
     * replaces another, the old row's onCollapse comes before the new row's onExpand.
     */
    public interface SlideListener {
        void onExpand(View view, int position);

        void onCollapse(View view, int position);
    }

    /* abstract */

    public abstract View getToggleView(View parent);

    /**
     * Returns the row's sliding content; its layout params must be RelativeLayout.LayoutParams, as
     * enableFor casts them.
     */
    public abstract View getExpandView(View parent);

    /* static */

    /**
     * Save state part
     */
    static class SavedState extends View.BaseSavedState {

        public BitSet expandedStates = null;
        public int expandedPosition = -1;

        public static final Parcelable.Creator<SavedState> CREATOR = new Parcelable.Creator<SavedState>() {
            @Override
            public SavedState createFromParcel(Parcel source) {
                return new SavedState(source);
            }

            @Override
            public SavedState[] newArray(int size) {
                return new SavedState[size];
            }
        };

        /**
         * Reads fields in the same order writeToParcel writes them: parent state, open position,
         * then the set bits.
         */
        private SavedState(Parcel in) {
            super(in);
            expandedPosition = in.readInt();
            expandedStates = readBitSet(in);
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            super.writeToParcel(dest, flags);
            dest.writeInt(expandedPosition);
            writeBitSet(dest, expandedStates);
        }
    }

    /**
     * Reads a count followed by that many bit indices; a null parcel yields an empty set.
     */
    private static BitSet readBitSet(Parcel source) {

        BitSet set = new BitSet();

        if (source == null)
            return set;

        int length = source.readInt();
        for (int i = 0; i < length; i++) {
            set.set(source.readInt());
        }

        return set;
    }

    /**
     * Writes the number of set bits and then each set index in ascending order, e.g. bits 2 and 5
     * become 2, 2, 5; with a null parcel or set nothing is written.
     */
    private static void writeBitSet(Parcel dest, BitSet set) {

        if (dest == null || set == null)
            return;

        int nextSetBit = -1;

        dest.writeInt(set.cardinality());

        while ((nextSetBit = set.nextSetBit(nextSetBit + 1)) != -1) {
            dest.writeInt(nextSetBit);
        }
    }
}
