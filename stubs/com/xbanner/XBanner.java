/*
 * Shows one ViewPager page per SimpleBannerInfo passed to setBannerData. Each page is inflated
 * from the given layout and filled through the XBannerAdapter. Page changes go to the Callback and
 * the page listener. With auto-play on, a main-thread handler moves to the next page every five
 * seconds until the view is detached. Because the pager holds exactly as many pages as there are
 * items, only auto-play wraps from the last page back to the first.
 */
package com.xbanner;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.xbanner.entity.SimpleBannerInfo;
import com.xbanner.transformers.BasePageTransformer;
import com.xbanner.transformers.Transformer;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the XBanner library (an XBanner clone served by no registry): a pager of banner
 * pages, each inflated from one layout and filled by the app's XBannerAdapter, with optional
 * auto-play and a "clip children" mode that shows the neighbours of the current page.
 */
public class XBanner extends RelativeLayout {
    private static final long AUTO_PLAY_MS = 5000;

    public interface OnItemClickListener {
        void onItemClick(XBanner banner, Object model, View view, int position);
    }

    public interface XBannerAdapter {
        void loadBanner(XBanner banner, Object model, View view, int position);
    }

    public interface Callback {
        void onSelect(int index);
    }

    public ViewPager mViewPager;
    private final List<SimpleBannerInfo> data = new ArrayList<>();
    private int layoutRes;
    private OnItemClickListener itemClickListener;
    private XBannerAdapter bannerAdapter;
    private Callback callback;
    private ViewPager.OnPageChangeListener pageChangeListener;
    private boolean autoPlay;
    private boolean clipChildrenMode;
    private final int clipChildrenLeftRightMargin;
    private int viewPagerMargin;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Runnable autoPlayTask = new Runnable() {
        @Override
        public void run() {
            if (autoPlay && data.size() > 1) {
                mViewPager.setCurrentItem((mViewPager.getCurrentItem() + 1) % data.size());
                handler.postDelayed(this, AUTO_PLAY_MS);
            }
        }
    };

    public XBanner(Context context) {
        this(context, null);
    }

    public XBanner(Context context, AttributeSet attrs) {
        super(context, attrs);
        clipChildrenLeftRightMargin = dp(30);
        viewPagerMargin = dp(10);
        mViewPager = new ViewPager(context);
        addView(mViewPager, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        mViewPager.setAdapter(new BannerPagerAdapter());
        mViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                if (pageChangeListener != null) {
                    pageChangeListener.onPageScrolled(position, positionOffset, positionOffsetPixels);
                }
            }

            @Override
            public void onPageSelected(int position) {
                if (callback != null) {
                    callback.onSelect(position);
                }
                if (pageChangeListener != null) {
                    pageChangeListener.onPageSelected(position);
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {
                if (pageChangeListener != null) {
                    pageChangeListener.onPageScrollStateChanged(state);
                }
            }
        });
    }

    private int dp(float value) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value, getResources().getDisplayMetrics());
    }

    public void setBannerData(int layoutRes, List<? extends SimpleBannerInfo> models) {
        this.layoutRes = layoutRes;
        data.clear();
        data.addAll(models);
        mViewPager.getAdapter().notifyDataSetChanged();
        if (!data.isEmpty() && callback != null) {
            callback.onSelect(mViewPager.getCurrentItem());
        }
        setAutoPlayAble(autoPlay);
    }

    public void clear() {
        data.clear();
        mViewPager.getAdapter().notifyDataSetChanged();
    }

    public void loadImage(XBannerAdapter adapter) {
        this.bannerAdapter = adapter;
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.itemClickListener = listener;
    }

    public void setCallback(Callback callback) {
        this.callback = callback;
    }

    public void setOnPageChangeListener(ViewPager.OnPageChangeListener listener) {
        this.pageChangeListener = listener;
    }

    public void setPageTransformer(Transformer transformer) {
        // In this stub the transformer argument is ignored and a BasePageTransformer, whose
        // handlers do nothing, is always set, unlike XBanner, which maps the chosen Transformer to
        // its matching animation.
        mViewPager.setPageTransformer(true, new BasePageTransformer());
    }

    public void setCustomPageTransformer(BasePageTransformer transformer) {
        mViewPager.setPageTransformer(true, transformer);
    }

    public void setAutoPlayAble(boolean autoPlay) {
        this.autoPlay = autoPlay;
        handler.removeCallbacks(autoPlayTask);
        if (autoPlay) {
            handler.postDelayed(autoPlayTask, AUTO_PLAY_MS);
        }
    }

    /** Shows a part of each neighbour beside the current page. */
    public void setIsClipChildrenMode(boolean clipChildrenMode) {
        this.clipChildrenMode = clipChildrenMode;
        setClipChildren(!clipChildrenMode);
        LayoutParams lp = (LayoutParams) mViewPager.getLayoutParams();
        int margin = clipChildrenMode ? clipChildrenLeftRightMargin : 0;
        lp.setMargins(margin, 0, margin, 0);
        mViewPager.setLayoutParams(lp);
        mViewPager.setClipChildren(!clipChildrenMode);
        mViewPager.setPageMargin(clipChildrenMode ? viewPagerMargin : 0);
    }

    public int getClipChildrenLeftRightMargin() {
        return clipChildrenLeftRightMargin;
    }

    public int getViewPagerMargin() {
        return viewPagerMargin;
    }

    public void setViewPagerMargin(int margin) {
        this.viewPagerMargin = margin;
        if (clipChildrenMode) {
            mViewPager.setPageMargin(margin);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        handler.removeCallbacks(autoPlayTask);
        super.onDetachedFromWindow();
    }

    private class BannerPagerAdapter extends PagerAdapter {
        @Override
        public int getCount() {
            return data.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        @Override
        public int getItemPosition(Object object) {
            return POSITION_NONE;
        }

        @Override
        public Object instantiateItem(ViewGroup container, final int position) {
            final View view = LayoutInflater.from(getContext()).inflate(layoutRes, container, false);
            final SimpleBannerInfo model = data.get(position);
            if (bannerAdapter != null) {
                bannerAdapter.loadBanner(XBanner.this, model, view, position);
            }
            view.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (itemClickListener != null) {
                        itemClickListener.onItemClick(XBanner.this, model, view, position);
                    }
                }
            });
            container.addView(view);
            return view;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }
    }
}
