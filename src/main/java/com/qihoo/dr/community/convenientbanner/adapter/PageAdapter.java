/*
 * Supplies banner pages to a ViewPager from a list and a HolderCreator. Each pager position maps
 * to a real index by modulo, a new holder builds and fills the view, and a click reports the real
 * index. With looping on and more than one real page, the count is 300 times the real count, so
 * swipes can go on past the last real page.
 */
package com.qihoo.dr.community.convenientbanner.adapter;

import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import com.qihoo.dr.community.convenientbanner.holder.HolderCreator;
import com.qihoo.dr.community.convenientbanner.holder.ViewHolder;
import com.qihoo.dr.community.convenientbanner.indicator.OnIndexChangedListener;

import java.util.List;

/**
 * Pages of a banner. When looping, the pager sees many copies of the real pages so that it can
 * be swiped on past the last one.
 */
public class PageAdapter<T> extends PagerAdapter {
    static final int LOOP_COPIES = 300;

    protected List<T> mDatas;
    protected HolderCreator holderCreator;
    private boolean canLoop = true;
    private OnIndexChangedListener onItemClickListener;

    public PageAdapter(HolderCreator holderCreator, List<T> datas) {
        this.holderCreator = holderCreator;
        this.mDatas = datas;
    }

    public void setCanLoop(boolean canLoop) {
        this.canLoop = canLoop;
    }

    public boolean isLooping() {
        // A single page never loops, so it cannot be swiped onto copies of itself.
        return canLoop && getRealCount() > 1;
    }

    public void setOnItemClickListener(OnIndexChangedListener listener) {
        this.onItemClickListener = listener;
    }

    /** The number of real pages. */
    public int getRealCount() {
        return mDatas == null ? 0 : mDatas.size();
    }

    public int toRealPosition(int position) {
        int realCount = getRealCount();
        // For example, with 3 real pages position 7 maps to 1; with an empty list every position
        // maps to 0.
        return realCount == 0 ? 0 : position % realCount;
    }

    @Override
    public int getCount() {
        // For example, 3 looping pages give 900 pager positions.
        return isLooping() ? getRealCount() * LOOP_COPIES : getRealCount();
    }

    /** Builds (or refills) the view of the real page at position. */
    @SuppressWarnings("unchecked")
    public View getView(int position, View convertView, ViewGroup container) {
        // A new holder and view are made on each call, so no view is reused between pages.
        ViewHolder<T> holder = (ViewHolder<T>) holderCreator.createHolder();
        View view = holder.createView(container.getContext());
        // With an empty list, the holder's unfilled view is returned.
        if (mDatas != null && !mDatas.isEmpty()) {
            holder.updateView(container.getContext(), position, mDatas.get(position));
        }
        return view;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        final int realPosition = toRealPosition(position);
        View view = getView(realPosition, null, container);
        if (onItemClickListener != null) {
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The real index is captured, so the listener gets an index into the list, not
                    // the pager position.
                    onItemClickListener.onIndexChanged(realPosition);
                }
            });
        }
        container.addView(view);
        return view;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    @Override
    public int getItemPosition(Object object) {
        // POSITION_NONE makes the ViewPager destroy and rebuild every page on
        // notifyDataSetChanged. This is how new data and a new click listener reach pages already
        // shown.
        return POSITION_NONE;
    }
}
