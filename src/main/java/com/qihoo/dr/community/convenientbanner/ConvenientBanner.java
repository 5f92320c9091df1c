/*
 * Builds a RelativeLayout holding a LoopViewPager, which comes from an optional layout or is
 * created directly, plus a bottom row of dot images. setPages wraps the data in a PageAdapter and
 * gives it to the pager, and the pager's page-change listener keeps the dots on the real page.
 * Auto-turning posts a Runnable on this view that moves one page forward and posts itself again
 * while the turning flag is set. A touch pauses it, and lifting the finger restarts the full
 * interval.
 */
package com.qihoo.dr.community.convenientbanner;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.qihoo.dr.community.convenientbanner.adapter.PageAdapter;
import com.qihoo.dr.community.convenientbanner.holder.HolderCreator;
import com.qihoo.dr.community.convenientbanner.indicator.OnIndexChangedListener;
import com.qihoo.dr.community.convenientbanner.view.LoopViewPager;

import java.util.ArrayList;
import java.util.List;

/**
 * A banner of pages that can loop, turn by itself and show a row of page dots.
 */
public class ConvenientBanner<T> extends RelativeLayout {
    /**
     * Only one value exists, and setPageIndicatorAlign centres the dot row whatever value it is
     * given.
     */
    public enum PageIndicatorAlign {
        CENTER_HORIZONTAL
    }

    protected List<T> mDatas = new ArrayList<>();
    protected int[] pageIndicatorId;
    protected PageAdapter<T> pageAdapter;
    public LoopViewPager pager;
    protected boolean canLoop = true;

    private final ArrayList<ImageView> indicators = new ArrayList<>();
    private LinearLayout indicatorGroup;
    private OnIndexChangedListener onItemClickListener;
    private View disableViewWhenMove;
    private long autoTurningTime;
    private boolean turning;

    /**
     * One post keeps the banner turning, because each run posts the task again. Only stopTurning
     * ends the chain, by clearing the flag and removing the pending post.
     */
    private final Runnable turningTask = new Runnable() {
        @Override
        public void run() {
            if (pager != null && turning) {
                pager.setCurrentItem(pager.getCurrentItem() + 1);
                postDelayed(turningTask, autoTurningTime);
            }
        }
    };

    public ConvenientBanner(Context context) {
        super(context);
        init(context);
    }

    public ConvenientBanner(Context context, boolean canLoop) {
        super(context);
        this.canLoop = canLoop;
        init(context);
    }

    public ConvenientBanner(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    /** A layout holding the pager (a {@link LoopViewPager}); 0 builds a plain pager. */
    protected int getIncludeViewPagerResid() {
        // Subclasses override this to supply their own layout; init searches it depth-first for
        // the first LoopViewPager.
        return 0;
    }

    private void init(Context context) {
        // init runs from the constructors, so an override of getIncludeViewPagerResid runs before
        // the subclass's own fields are set and must not read them.
        int layout = getIncludeViewPagerResid();
        if (layout != 0) {
            View content = LayoutInflater.from(context).inflate(layout, this, false);
            addView(content);
            pager = findPager(content);
        }
        // Also covers a supplied layout with no LoopViewPager in it: a plain pager is added to
        // fill the banner.
        if (pager == null) {
            pager = new LoopViewPager(context);
            addView(pager, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        }
        indicatorGroup = new LinearLayout(context);
        indicatorGroup.setOrientation(LinearLayout.HORIZONTAL);
        indicatorGroup.setGravity(Gravity.CENTER_VERTICAL);
        LayoutParams lp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        lp.addRule(ALIGN_PARENT_BOTTOM);
        // 8 dp in pixels, for example 16 px at density 2.
        lp.bottomMargin = (int) (8 * context.getResources().getDisplayMetrics().density);
        // The row is added after the pager, so the dots are drawn above the pages.
        addView(indicatorGroup, lp);
        pager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                // The listener's position counts the looping copies, so the dots take the pager's
                // real item index instead.
                showIndicator(pager.getRealItem());
            }

            @Override
            public void onPageScrollStateChanged(int state) {
                if (disableViewWhenMove != null) {
                    // The view is enabled only while the pager is idle, and disabled while it is
                    // dragged or settling.
                    disableViewWhenMove.setEnabled(state == ViewPager.SCROLL_STATE_IDLE);
                }
            }
        });
    }

    private static LoopViewPager findPager(View view) {
        if (view instanceof LoopViewPager) {
            return (LoopViewPager) view;
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                LoopViewPager found = findPager(group.getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    public ConvenientBanner setPages(HolderCreator holderCreator, List<T> datas) {
        // The data is copied into the banner's own list, so later changes to the caller's list
        // reach the pages only through another setPages call.
        mDatas.clear();
        mDatas.addAll(datas);
        pageAdapter = new PageAdapter<>(holderCreator, mDatas);
        // Each call makes a new adapter, so the stored click listener is set on it again.
        pageAdapter.setOnItemClickListener(onItemClickListener);
        pager.setAdapter(pageAdapter, canLoop);
        // The dots are rebuilt for the new pages once a drawable pair has been given.
        if (pageIndicatorId != null) {
            setPageIndicator(pageIndicatorId);
        }
        return this;
    }

    /** True while the banner has no pages yet. */
    public boolean needsRefresh() {
        return mDatas.isEmpty();
    }

    public void notifyDataSetChanged() {
        if (pager.getAdapter() != null) {
            pager.getAdapter().notifyDataSetChanged();
        }
        if (pageIndicatorId != null) {
            setPageIndicator(pageIndicatorId);
        }
    }

    /** Two drawables: the dot of a page not shown, and the dot of the page shown. */
    public ConvenientBanner setPageIndicator(int[] pageIndicatorId) {
        this.pageIndicatorId = pageIndicatorId;
        indicatorGroup.removeAllViews();
        indicators.clear();
        int count = pager.getPageCount();
        // 3 dp in pixels, used as padding on both sides of each dot; for example 6 px at density
        // 2.
        int gap = (int) (3 * getResources().getDisplayMetrics().density);
        for (int i = 0; i < count; i++) {
            ImageView dot = new ImageView(getContext());
            dot.setPadding(gap, 0, gap, 0);
            indicators.add(dot);
            indicatorGroup.addView(dot);
        }
        showIndicator(pager.getRealItem());
        return this;
    }

    private void showIndicator(int realPosition) {
        if (pageIndicatorId == null) {
            return;
        }
        for (int i = 0; i < indicators.size(); i++) {
            // Index 1 is the dot of the shown page and index 0 the dot of the others.
            // pageIndicatorId therefore needs at least two entries.
            indicators.get(i).setImageResource(pageIndicatorId[i == realPosition ? 1 : 0]);
        }
    }

    public ConvenientBanner setPointViewVisible(boolean visible) {
        indicatorGroup.setVisibility(visible ? View.VISIBLE : View.GONE);
        return this;
    }

    public ConvenientBanner setPageIndicatorAlign(PageIndicatorAlign align) {
        LayoutParams lp = (LayoutParams) indicatorGroup.getLayoutParams();
        lp.addRule(CENTER_HORIZONTAL);
        indicatorGroup.setLayoutParams(lp);
        return this;
    }

    public ConvenientBanner setCanLoop(boolean canLoop) {
        this.canLoop = canLoop;
        if (pageAdapter != null) {
            // Setting the adapter again applies the new loop mode to the current pages. Before
            // setPages, the value is only stored for the first setPages call.
            pager.setAdapter(pageAdapter, canLoop);
        }
        return this;
    }

    public void setManualPageable(boolean manualPageable) {
        pager.setCanScroll(manualPageable);
    }

    public ConvenientBanner setOnItemClickListener(OnIndexChangedListener listener) {
        this.onItemClickListener = listener;
        if (pageAdapter != null) {
            pageAdapter.setOnItemClickListener(listener);
            // The adapter reports every page as changed, so this rebuilds the shown pages with the
            // new listener.
            pageAdapter.notifyDataSetChanged();
        }
        return this;
    }

    /** While the pager is being dragged this view is disabled, so that it does not take the move. */
    public void setDisbaleViewWhenMove(View view) {
        this.disableViewWhenMove = view;
    }

    public ConvenientBanner startTurning(long autoTurningTime) {
        // Stopping first means a second call never leaves two posts of the task pending.
        stopTurning();
        this.autoTurningTime = autoTurningTime;
        turning = true;
        postDelayed(turningTask, autoTurningTime);
        return this;
    }

    /** Turns again at the last interval given, once one was. */
    public void startTurning() {
        // autoTurningTime stays 0 until startTurning(long) has run, so before that this does
        // nothing.
        if (autoTurningTime > 0) {
            startTurning(autoTurningTime);
        }
    }

    public void stopTurning() {
        // Clearing the flag also keeps a run that already left the queue from posting again.
        turning = false;
        removeCallbacks(turningTask);
    }

    public void release() {
        stopTurning();
        disableViewWhenMove = null;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        int action = ev.getAction();
        if (action == MotionEvent.ACTION_DOWN) {
            // The pending turn is removed, so the page does not move under the finger; the turning
            // flag stays set.
            if (turning) {
                removeCallbacks(turningTask);
            }
        } else if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
            if (turning) {
                removeCallbacks(turningTask);
                // The full interval restarts from the lift, so with 3000 ms the next turn comes 3
                // s after the finger leaves.
                postDelayed(turningTask, autoTurningTime);
            }
        }
        return super.dispatchTouchEvent(ev);
    }
}
