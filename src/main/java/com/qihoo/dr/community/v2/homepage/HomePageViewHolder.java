/*
 * Controls the home page header: a grid of tool entries, two message badges and a vertically
 * scrolling tip strip with a close button. The constructor binds views through ButterKnife, then
 * initViews attaches TipAdapter to the strip and a ToolsEntryAdapter to the grid. A
 * HomePagePresenter given through setCallback receives tool clicks, tip link opens, drawer-button
 * refreshes and the release on onDestroy, so it must be set before those events arrive. Tips
 * pushed in through showTips and showTip animate the strip's height and top margin, and the banner
 * indicator's bottom margin moves in step so it stays clear of the strip.
 */
package com.qihoo.dr.community.v2.homepage;

import android.content.Context;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.nineoldandroids.animation.ValueAnimator;
import com.qihoo.dr.community.AppResources;
import com.qihoo.dr.appcommon.log.Logger2;
import com.qihoo.dr.appmodel.ServiceUtils;
import com.qihoo.dr.community.v2.homepage.cloudconfiguration.tips.TipItem;
import com.qihoo.dr.community.v2.homepage.cloudconfiguration.toolsentry.ToolsEntryItem;
import com.qihoo.dr.community.v2.util.AppUtils;
import com.qihoo.dr.community.v2.widget.AutoVerticalScrollTextView;
import com.qihoo.dr.utils.AppLog;
import com.qihoo.dr.utils.CommonUtils;
import com.qihoo.dr.utils.analytics.StatAgentHelper;

import java.util.ArrayList;
import java.util.List;

public class HomePageViewHolder {

    private ToolsEntryAdapter toolsAdapter;

    private TipAdapter tipAdapter;

    @BindView(AppResources.ViewIds.syzywl_gridview)
    GridView mSyzywlGridView;

    @BindView(AppResources.ViewIds.user_center_msg_count1)
    TextView mUserCenterMsgCountView1;

    @BindView(AppResources.ViewIds.user_center_msg_count2)
    TextView mUserCenterMsgCountView2;

    @BindView(AppResources.ViewIds.ad_tip_view)
    AutoVerticalScrollTextView mAdTipView;

    @BindView(AppResources.ViewIds.ad_tip_layout)
    View mAdTipLayout;

    @BindView(AppResources.ViewIds.loPageTurningPoint)
    View mBannerIndictor;

    private HomePagePresenter callback;
    private View rootView;
    /**
     * Set when the user closes the tip strip; nothing in this class clears it, so later tips stay
     * hidden, although an empty list still runs hideAdTip.
     */
    private boolean adTipClosed;

    /**
     * Pixel sizes derived from dp: the full strip height is 30dp, the strip's top margin is -15dp
     * when fully shown, and the indicator's base margin is 5dp.
     */
    public int adTipHeight = AppUtils.dpToPx(30.0F), adTipTopMargin = -AppUtils.dpToPx(15.0F),
            bannerIndicatorMargin = AppUtils.dpToPx(5.0F);

    /** init */
    public HomePageViewHolder(View rootView) {
        this.rootView = rootView;
        // ButterKnife looks up HomePageViewHolder_ViewBinding by name and fills the @BindView
        // fields; this must come before initViews, which uses them.
        ButterKnife.bind(this, rootView);

        initViews();
    }

    private void initViews() {

        // 广告提示
        tipAdapter = new TipAdapter();
        mAdTipView.setAdapter(tipAdapter);
        mAdTipView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // If the scroll position is at or past the end of the list, getTip returns null
                // and the click is ignored.
                TipItem item = tipAdapter.getTip(mAdTipView.getCurrentPosition());
                if (item == null) {
                    return;
                }

                StatAgentHelper.onEventWithParam(v.getContext(), "home_notice", "ID", item.uniqid);

                // Only type 1 tips act, by opening their H5 url through the presenter with a
                // browser flag taken from the link open and deal types; other types are only
                // recorded as a stats event.
                switch (item.type) {
                    case 1:
                        callback.openUrl(item.getH5Url(), ServiceUtils.isForceBrowser(item.link_open_type, item.link_deal_type));
                        break;
                }
            }
        });

        // 首页九宫格
        toolsAdapter = new ToolsEntryAdapter(getContext());
        mSyzywlGridView.setAdapter(toolsAdapter);
        mSyzywlGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                try {
                    // The tapped cell's tag holds its ToolsEntryViewHolder; any failure here, such
                    // as a missing tag or an unset callback, is logged instead of thrown.
                    ToolsEntryAdapter.ToolsEntryViewHolder selectedViewHolder = (ToolsEntryAdapter.ToolsEntryViewHolder) view
                            .getTag();
                    callback.onToolsEntryClicked(selectedViewHolder.item);
                } catch (Throwable e) {
                    AppLog.warnWithTrace("HomePageViewHolder", "mSyzywlGridView onItemClick", e);
                }
            }
        });
    }

    public void setCallback(HomePagePresenter callback) {
        this.callback = callback;
    }

    public Context getContext() {
        return rootView.getContext();
    }

    @OnClick({AppResources.ViewIds.stick_bar_left_button, AppResources.ViewIds.stick_bar_left_button2})
    public void onClickDrawerBtn() {
        callback.refresh();
    }

    @OnClick(AppResources.ViewIds.ad_tip_close)
    public void onClickCloseAdTip() {
        hideAdTip();
        adTipClosed = true;
    }

    /**
     * A non-empty list replaces every held tip and restarts scrolling, unless the user has closed
     * the strip.
     */
    public void showTips(List<TipItem> actions) {
        if (actions.size() == 0) {
            hideAdTip();
        } else if (!adTipClosed) {
            showAdTip();
            tipAdapter.setTips(actions);
            mAdTipView.startScrolling();
        }
    }

    /**
     * Appends one tip unless the strip is closed; addTip may still drop it.
     */
    public void showTip(TipItem item) {
        if (!adTipClosed) {
            showAdTip();
            tipAdapter.addTip(item);
            mAdTipView.startScrolling();
        }
    }

    /**
     * Grows the strip from its current height to adTipHeight while its top margin goes from 0 to
     * adTipTopMargin. Duration scales with the distance: at 3x density adTipHeight is 90px, so
     * growing from 0 takes 200*90/90 = 200 ms and from 45px takes 100 ms (integer division).
     */
    private void showAdTip() {
        if (mAdTipLayout.getLayoutParams().height != adTipHeight) {
            final int startHeight = mAdTipLayout.getLayoutParams().height;
            final int heightDelta = adTipHeight - startHeight;
            ValueAnimator animator = ValueAnimator.ofFloat(new float[]{0.0F, 1.0F});
            int duration = 200 * heightDelta / adTipHeight;
            animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {

                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    float progress = (Float) animation.getAnimatedValue();
                    LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) mAdTipLayout.getLayoutParams();

                    params.height = (int) (heightDelta * progress) + startHeight;
                    params.topMargin = (int) (adTipTopMargin * progress);
                    mAdTipLayout.requestLayout();

                    RelativeLayout.LayoutParams undicatorParams = (RelativeLayout.LayoutParams) mBannerIndictor
                            .getLayoutParams();
                    // Keeps the indicator clear of the strip: bottomMargin = 5dp - topMargin, so
                    // it is 5dp when hidden and 5dp + 15dp = 20dp when fully shown.
                    undicatorParams.bottomMargin = bannerIndicatorMargin - params.topMargin;
                    mBannerIndictor.requestLayout();
                }
            });
            animator.setDuration(duration);
            animator.start();
        }
    }

    /**
     * Reverse of showAdTip: progress runs from 1 to 0, the height shrinks from its current value
     * to 0 and the top margin returns from adTipTopMargin to 0. With duration
     * 200*startHeight/adTipHeight, a fully shown strip takes 200 ms to close.
     */
    private void hideAdTip() {
        if (mAdTipLayout.getLayoutParams().height != 0) {
            final int startHeight = mAdTipLayout.getLayoutParams().height;
            ValueAnimator animator = ValueAnimator.ofFloat(new float[]{1.0F, 0.0F});
            int duration = 200 * startHeight / adTipHeight;
            animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {

                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    float progress = (Float) animation.getAnimatedValue();
                    LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) mAdTipLayout.getLayoutParams();

                    params.height = (int) (startHeight * progress);
                    params.topMargin = (int) (adTipTopMargin * progress);
                    mAdTipLayout.requestLayout();

                    RelativeLayout.LayoutParams undicatorParams = (RelativeLayout.LayoutParams) mBannerIndictor
                            .getLayoutParams();
                    undicatorParams.bottomMargin = bannerIndicatorMargin - params.topMargin;
                    mBannerIndictor.requestLayout();
                }
            });
            animator.setDuration(duration);
            animator.start();
        }
    }

    /** app entries */
    public void setToolsEntries(List<ToolsEntryItem> items) {
        if (toolsAdapter != null) {
            toolsAdapter.setItems(items);
        }
    }

    /** msg count */
    public void setMsgCount(int count) {
        // Both badges show the same formatted count; zero or a negative count hides both.
        if (count > 0) {
            mUserCenterMsgCountView1.setVisibility(View.VISIBLE);
            mUserCenterMsgCountView1.setText(CommonUtils.formatBadgeCount(count));
            mUserCenterMsgCountView2.setVisibility(View.VISIBLE);
            mUserCenterMsgCountView2.setText(CommonUtils.formatBadgeCount(count));
        } else {
            mUserCenterMsgCountView1.setVisibility(View.GONE);
            mUserCenterMsgCountView2.setVisibility(View.GONE);
        }
    }

    /** external */
    public void onDestroy() {
        if (callback != null) {
            callback.release();
        }
    }

    /**
     * Backing list for the tip strip; positions reported by the scroll view index into tips.
     */
    class TipAdapter implements AutoVerticalScrollTextView.ScrollTextAdapter {

        private List<TipItem> tips = new ArrayList<>();

        public void setTips(List<TipItem> items) {
            tips.clear();
            tips.addAll(items);
        }

        public TipItem getTip(int position) {
            // Positions at or past the end give null instead of throwing.
            return tips.size() > position ? tips.get(position) : null;
        }

        public void addTip(TipItem item) {
            Logger2.logError2("addWeatherItem");

            // The new item is dropped whenever the list already holds a type 2 tip, whatever the
            // new item's type.
            for (TipItem tip : tips) {
                if (tip.type == 2) {
                    return;
                }
            }
            tips.add(item);
        }

        @Override
        public int getCount() {
            return tips.size();
        }

        @Override
        public String getText(int position) {
            // No bounds check here, unlike getTip; callers must pass a position below getCount().
            return tips.get(position).title;
        }
    }
}
