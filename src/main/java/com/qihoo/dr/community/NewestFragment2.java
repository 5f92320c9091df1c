/*
 * Shows the newest feed as a ChannelFragment whose list carries a header holding a paging channel
 * banner. When the network is ready it fetches channels through a lazily built ChannelRepository
 * on an IO thread. On the main thread it publishes the tags to the static channels list and binds
 * them to the banner, and on completion it adds the header to the list once and reveals it. The
 * banner's auto-turning starts and stops with user visibility and with pause/resume, and page
 * start/end analytics are reported from onVisible/onInvisible.
 */
package com.qihoo.dr.community;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;

import com.qihoo.dr.community.comment.SharePhotoAdapter2;
import com.qihoo.dr.community.convenientbanner.ConvenientBanner;
import com.qihoo.dr.community.convenientbanner.holder.HolderCreator;
import com.qihoo.dr.community.share.ChannelRepository;
import com.qihoo.dr.community.share.ChannelRepositoryBuilder;
import com.qihoo.dr.community.share.FeedSource;
import com.qihoo.dr.community.item.ItemSharePhotoView;
import com.qihoo.dr.community.v2.homepage.HomePageView;
import com.qihoo.dr.pojo.JavaBean.FindChannel;
import com.qihoo.dr.utils.Analytics;
import com.qihoo.dr.utils.AppLog;
import com.trello.rxlifecycle.android.FragmentEvent;

import java.util.List;

import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

/**
 * 最新.
 */
public class NewestFragment2 extends ChannelFragment implements HomePageView {
    private static final String LOG_TAG = "FragmentNewest";

    private FindlistRecommendBanner channelBanner;
    /**
     * Holds the tags from the most recent fetch that had data; being static, it is shared by every
     * instance and outlives any one fragment.
     */
    public static List<FindChannel.Item> channels;
    private View headerView;
    /**
     * Guards addHeaderView so the header goes into the list only once, however many times channels
     * load.
     */
    private boolean headerAdded;

    /**
     * Built on the first fetch from the application context, then reused by later fetches.
     */
    private ChannelRepository channelRepository;


    @Override
    public SharePhotoAdapter2 createAdapter(FeedSource feedSource, Activity activity, SharePhotoAdapter2.OnSharePhotoListener listener, String feedTagId, ItemSharePhotoView.GiftClickListener giftClickListener, View doubleTapIcon) {
        // Tags the adapter with a fixed tag id and with the title string NewestFragment uses for
        // this tab.
        SharePhotoAdapter2 adapter = buildAdapter(feedSource, activity, listener, giftClickListener, doubleTapIcon);
        adapter.setTagId("10001");
        adapter.setTagName(getString(NewestFragment.titleRes));
        return adapter;
    }

    @Override
    protected void initViews(View rootView) {
        super.initViews(rootView);
        // loadChannels reads channelBanner without a null check, so the header must be inflated
        // before it runs.
        initHeaderView();
    }

    @Override
    protected void onNetworkReady() {
        super.onNetworkReady();
        // Passes false, so a fetch happens only when the banner reports that it needs a refresh.
        loadChannels(false);
    }

    private void initHeaderView() {
        // Inflated with a null parent; it is not attached until checkVisibleItems adds it as a
        // list header.
        headerView = LayoutInflater.from(getContext()).inflate(AppResources.CommunityLayoutRes.find_channel_layout, null);
        channelBanner = (FindlistRecommendBanner) headerView.findViewById(AppResources.ViewIds.channelBanner);
        // Both start hidden: the banner until bindBanner gets a non-empty list, the header until a
        // fetch completes.
        channelBanner.setVisibility(View.GONE);
        headerView.setVisibility(View.INVISIBLE);
    }

    private void loadChannels(boolean fromService) {
        AppLog.warn(LOG_TAG, "getChannelData");
        // A forced load (fromService true) skips this check; otherwise nothing is fetched while
        // the banner's data is current.
        if (!fromService && !channelBanner.needsRefresh()) {
            return;
        }

        if (channelRepository == null) {
            channelRepository = new ChannelRepositoryBuilder(getContext().getApplicationContext()).build();
        }
        // Unsubscribes when the fragment pauses, does the work on the IO scheduler and delivers
        // callbacks on the main thread, so onNext and onCompleted may touch views.
        channelRepository.fetchChannels()
                .compose(this.<FindChannel>bindUntilEvent(FragmentEvent.PAUSE))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<FindChannel>() {
                    @Override
                    public void onCompleted() {
                        // Runs only on successful completion; after an error or an unsubscribe on
                        // pause the header keeps its previous visibility.
                        checkVisibleItems();
                    }

                    @Override
                    public void onError(Throwable e) {
                        AppLog.warn(LOG_TAG, "getChannelData ", e);
                    }

                    @Override
                    public void onNext(FindChannel findChannel) {
                        handleChannels(findChannel);
                    }
                });
    }

    private void checkVisibleItems() {
        // The header is added on the first completion and made visible on every completion.
        if (!headerAdded) {
            headerAdded = true;
            listView.addHeaderView(headerView);
        }
        headerView.setVisibility(View.VISIBLE);
    }

    private void handleChannels(FindChannel channel) {
        // A null response or null data leaves both the static list and the banner unchanged.
        if (channel != null && channel.data != null) {
            NewestFragment2.channels = channel.data.tags;
            bindBanner(channel.data.tags);
        }
    }

    private void bindBanner(final List<FindChannel.Item> items) {
        if (channelBanner == null) {
            return;
        }
        // A null or empty list hides only the banner; the header itself still becomes visible once
        // the fetch completes.
        if (items == null || items.size() <= 0) {
            channelBanner.setVisibility(View.GONE);
            return;
        }
        channelBanner.setVisibility(View.VISIBLE);

        // 设置数据源、生成器
        channelBanner
                .setPages(new HolderCreator() {
                              @Override
                              public Object createHolder() {
                                  return newHolder();
                              }

                              public FindlistRecommendBanner.ChannelPageHolder newHolder() {
                                  return new FindlistRecommendBanner.ChannelPageHolder();
                              }
                          },
                        items);

        // 手动翻页接口
        if (channelBanner.pager != null && channelBanner.pager.getPageCount() > 1) {
            channelBanner.setManualPageable(true);  // 设置手动翻页
            channelBanner.setPageIndicator(new int[]{AppResources.Drawable2.ic_find_page_indicator, AppResources.Drawable2.ic_find_page_indicator_focused})
                    .setPageIndicatorAlign(ConvenientBanner.PageIndicatorAlign.CENTER_HORIZONTAL)
                    .setCanLoop(true)
                    .startTurning(3000L);
        } else {
            channelBanner.setManualPageable(false);  // 设置手动翻页
            channelBanner.setCanLoop(false).notifyDataSetChanged();
        }
    }

    ///////////////////////////////////////// Life Cycle

    @Override
    public void onLazyLoad() {
        AppLog.warn(LOG_TAG, "onRealVisible");
        super.onLazyLoad();
        if (channelBanner != null) {
            channelBanner.startTurning();
        }
    }

    @Override
    public void onUserInvisible() {
        AppLog.warn(LOG_TAG, "onInvisible");
        super.onUserInvisible();
        if (channelBanner != null) {
            channelBanner.stopTurning();
        }
    }

    @Override
    public void onPause() {
        AppLog.warn(LOG_TAG, "onPause");
        super.onPause();
        if (channelBanner != null) {
            channelBanner.stopTurning();
        }
    }

    @Override
    public void onResume() {
        AppLog.warn(LOG_TAG, "onResume isVisible = " + userVisible);
        super.onResume();
        // Turning restarts only when the tab is visible to the user, so resuming with this tab in
        // the background leaves the banner still.
        if (userVisible && channelBanner != null) {
            channelBanner.startTurning();
        }
    }

    @Override
    public void onDestroyView() {
        AppLog.warn(LOG_TAG, "onDestroyView");
        super.onDestroyView();
        if (channelBanner != null) {
            channelBanner.notifyDataSetChanged();
        }
    }


    @Override
    public void onVisible() {
        // Pairs with onPageEnd in onInvisible under the same page name.
        Analytics.StatAgentHelper.onPageStart(getActivity(), "page_svideo_new");
    }

    @Override
    public void onInvisible() {
        Analytics.StatAgentHelper.onPageEnd(getActivity(), "page_svideo_new");
    }

    @Override
    public void refresh() {
        // Jumps to the top and shows the refresh spinner before onRefresh reloads; each view is
        // null-checked first.
        if (listView != null) {
            listView.setSelection(0);
        }
        if (refreshLayout != null) {
            refreshLayout.setRefreshing(true);
        }
        onRefresh();
    }

    @Override
    public View getHeaderView() {
        return listView;
    }
}
