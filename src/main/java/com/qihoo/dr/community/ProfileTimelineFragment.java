/*
 * Shows one tab of a user's share timeline inside a profile screen, passing load results and
 * profile data on to an ActivityNewProfile.ProfileCallback. setupTimeline has to be called before
 * createAdapter, which reads the tab type and qid it stores. The list is padded at the top by
 * profile_header_height, and getHeaderOffset and setScrollOffset convert between the list's scroll
 * position and a pixel offset measured against that height. For tab "0" an extra header with
 * hot-share and like counts is shown while either count is positive. A like broadcast for the same
 * qid bumps the like count in place.
 */
package com.qihoo.dr.community;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.TextView;

import com.qihoo.dr.community.comment.ProfilePhotoAdapter;
import com.qihoo.dr.community.comment.SharePhotoAdapter2;
import com.qihoo.dr.community.share.FeedSource;
import com.qihoo.dr.community.item.ItemSharePhotoView;
import com.qihoo.dr.community.pojo.JavaBean.ProfileList;
import com.qihoo.dr.community.pojo.ShareItem;
import com.qihoo.dr.utils.AppLog;
import com.qihoo.dr.utils.BroadcastUtils;

/**
 * 时间轴
 */
public class ProfileTimelineFragment extends CommunityFragment {

    private static final String LOG_TAG = "FragmentProfileTimeline";

    /**
     * Pixel height of the profile header, read in initViews; used as the list's top padding and as
     * the limit in setScrollOffset.
     */
    private int headerHeight;
    /**
     * Tab key, sent to the adapter as its query tag; only "0" gets the count header.
     */
    private String tabType = "0";
    /**
     * Null when there is no count header: before it is created, on tabs other than "0", or after
     * it has been removed.
     */
    public View headerView;
    private String qid;

    private TextView hotShareCountView;
    private TextView likeCountView;

    private ProfilePhotoAdapter photoAdapter;

    private ActivityNewProfile.ProfileCallback profileCallback;


    /**
     * Latest non-null profile from the adapter; the like receiver increments its like count in
     * place.
     */
    private ProfileList.Profile profile;


    private BroadcastReceiver likeReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // A like is counted only when the count header exists, a profile has loaded and the
            // broadcast's qid equals this timeline's qid. Example: share_like_num 3 becomes 4 and
            // the header shows 4.
            if (likeCountView != null) {
                String qid = intent.getStringExtra("ARG_LIKE_STATUS_NEED_REFRESH_QID");
                if (TextUtils.isEmpty(qid)) {
                    return;
                }

                if (TextUtils.isEmpty(ProfileTimelineFragment.this.qid)) {
                    return;
                }

                if (profile == null) {
                    return;
                }

                if (ProfileTimelineFragment.this.qid.equals(qid)) {
                    profile.share_like_num++;
                    updateHeaderCounts(profile);
                }
            }
        }
    };

    private BroadcastReceiver refreshReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            onRefresh();
        }
    };

    private BroadcastReceiver profileReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            onRefresh();
        }
    };

    @Override
    public void onShareSelected(ShareItem item, String type, String position, String pageType) {
        // do nothing
    }

    /**
     * Call before the adapter is built: createAdapter reads tabType and qid, and the scroll
     * listener goes into the base class's scrollListener field.
     */
    public void setupTimeline(String tabType, String qid, ActivityNewProfile.ProfileCallback profileCallback, AbsListView.OnScrollListener outScrollListener) {
        this.tabType = tabType;
        this.qid = qid;
        this.profileCallback = profileCallback;
        this.scrollListener = outScrollListener;
    }

    @Override
    public void onLoadError(int status) {
        super.onLoadError(status);
        if (profileCallback != null) {
            profileCallback.onProfileError(status);
        }
    }

    @Override
    public void onLoadFinished(boolean isEmpty, int retcode) {
        super.onLoadFinished(isEmpty, retcode);
        if (profileCallback != null) {
            profileCallback.onProfileLoadFinished(isEmpty, retcode);
        }
    }

    @Override
    protected void showNoNetworkState(boolean show, String errorMessage) {
        super.showNoNetworkState(show, errorMessage);
        // Any shown error or empty state removes the count header; updateHeaderCounts rebuilds it
        // if a later profile has a positive count.
        if (show && headerView != null) {
            listView.removeHeaderView(headerView);
            headerView = null;
        }
    }

    protected void registerLikeReceiver() {
        BroadcastUtils.registerLikeStatusReceiver(getActivity(), likeReceiver);
    }

    protected void unregisterLikeReceiver() {
        BroadcastUtils.unregisterLocalReceiver(getActivity(), likeReceiver);
    }

    @Override
    protected View createHeaderView() {
        // Only tab "0" gets the count header, inflated hidden until updateHeaderCounts sees a
        // positive count; other tabs use the base header.
        if ("0".equals(tabType)) {
            headerView = LayoutInflater.from(getContext()).inflate(AppResources.CommunityLayoutRes.fragment_profile_timeline_header, null);
            hotShareCountView = (TextView) headerView.findViewById(AppResources.ViewIds.hot_share_count);
            likeCountView = (TextView) headerView.findViewById(AppResources.ViewIds.tiemeline_like_count);
            headerView.setVisibility(View.INVISIBLE);
            return headerView;
        }

        return super.createHeaderView();
    }

    public void registerRefreshReceiver() {
        BroadcastUtils.registerGlobalReceiver(getContext(), refreshReceiver);
    }

    public void unregisterRefreshReceiver() {
        BroadcastUtils.unregisterLocalReceiver(getContext(), refreshReceiver);
    }

    public void registerProfileReceiver() {
        BroadcastUtils.registerLocalReceiver(getContext(), profileReceiver);
    }

    public void unregisterProfileReceiver() {
        BroadcastUtils.unregisterLocalReceiver(getContext(), profileReceiver);
    }

    @Override
    protected void registerReceivers() {
        super.registerReceivers();
        // Adds the profile, refresh and like receivers after the base class's own;
        // unregisterReceivers removes them in the same order.
        registerProfileReceiver();
        registerRefreshReceiver();
        registerLikeReceiver();
    }

    @Override
    protected void unregisterReceivers() {
        super.unregisterReceivers();
        unregisterProfileReceiver();
        unregisterRefreshReceiver();
        unregisterLikeReceiver();
    }

    /**
     * Returns the scroll position as a negative pixel offset, taking every row to be as tall as
     * the first visible one. If that row is not the count header, one position is taken off and
     * the header's height added; headerHeight is always added. Example: header 100 px,
     * headerHeight 300, position 3, rows 200 px, top -50: 50 + 2*200 + 100 + 300 = 850, returned
     * as -850.
     */
    public int getHeaderOffset() {
        if (listView == null) {
            return 0;
        }
        View firstVisibleItem = listView.getChildAt(0);
        if (firstVisibleItem == null) {
            return 0;
        }
        int firstItemPosition = listView.getFirstVisiblePosition();

        int offset = 0;
        if (headerView != null && !firstVisibleItem.equals(headerView)) {
            firstItemPosition -= 1;
            offset += headerView.getHeight();
        }
        offset += headerHeight;
        return -(-firstVisibleItem.getTop() + firstItemPosition * firstVisibleItem.getHeight() + +offset);
    }

    public void setScrollOffset(final int offset) {
        if (listView == null) {
            return;
        }
        // Past the header height (for example offset -400 with headerHeight 300) the list is
        // pinned at -headerHeight, but only while row 0 is still showing. Otherwise row 0 is
        // placed offset pixels from the top. Both moves are posted to the list rather than run at
        // once.
        if (-offset > headerHeight) {
            if (listView.getFirstVisiblePosition() == 0) {
                listView.post(new Runnable() {
                    @Override
                    public void run() {
                        listView.setSelectionFromTop(0, -headerHeight);
                    }
                });
            }
        } else {
            listView.post(new Runnable() {
                @Override
                public void run() {
                    listView.setSelectionFromTop(0, offset);
                }
            });
        }
    }

    @Override
    protected int getLayoutId() {
        return AppResources.CommunityLayoutRes.fragment_profile_share_list;
    }

    @Override
    protected int getNoShareMessageId() {
        return AppResources.CommunityStringRes.profile_timeline_nodata;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = super.onCreateView(inflater, container, savedInstanceState);
        // Starts a load 500 ms after the view is created.
        view.postDelayed(new Runnable() {
            @Override
            public void run() {
                retryLoad();
            }
        }, 500L);
        return view;
    }

    @Override
    public void onLazyLoad() {
        // Cancels everything on the shared main-page listener before the list is bound to its
        // adapter.
        if (Constants2.mainPageListener != null) {
            Constants2.mainPageListener.cancelAll();
        }

        bindListViewToAdapter();
        // Forces portrait when the activity is currently landscape.
        if (activity != null && activity.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            Activity activity = getActivity();
            if (activity != null) {
                activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            }
        }
        AppLog.warn(LOG_TAG, "onRealVisible");
    }

    @Override
    protected void initViews(View rootView) {
        super.initViews(rootView);

        // The top padding equals the header height, so rows start below it; getHeaderOffset and
        // setScrollOffset both use this value.
        headerHeight = getResources().getDimensionPixelSize(AppResources.Dimen.profile_header_height);
        listView.setPadding(listView.getPaddingLeft(), headerHeight,
                listView.getPaddingRight(),
                listView.getPaddingBottom());
    }

    /**
     * Protected so a subclass can supply a different ProfilePhotoAdapter.
     */
    protected ProfilePhotoAdapter createPhotoAdapter(FeedSource feedSource, Activity activity, SharePhotoAdapter2.OnSharePhotoListener listener, ItemSharePhotoView.GiftClickListener giftClickListener, View doubleTapIcon) {
        return new ProfilePhotoAdapter(feedSource, activity, listener, this, giftClickListener, doubleTapIcon);
    }

    @Override
    public SharePhotoAdapter2 createAdapter(FeedSource feedSource, Activity activity, SharePhotoAdapter2.OnSharePhotoListener listener, String feedTagId, ItemSharePhotoView.GiftClickListener giftClickListener, View doubleTapIcon) {
        photoAdapter = createPhotoAdapter(feedSource, activity, listener, giftClickListener, doubleTapIcon);
        photoAdapter.setProfileListener(new ProfilePhotoAdapter.ProfileListener() {
            @Override
            public void onProfileLoaded(int shareCount, ProfileList.Profile profile) {
                AppLog.warn(LOG_TAG, "onGetProfileFinish shareCount = " + shareCount);
                // The callback gets every result, including negative counts and null profiles; the
                // stored profile is replaced only by a non-null one.
                if (profileCallback != null) {
                    profileCallback.onProfileLoaded(shareCount, profile);
                }
                if (profile != null) {
                    ProfileTimelineFragment.this.profile = profile;
                    updateHeaderCounts(profile);
                }
            }
        });

        photoAdapter.setQueryKey(this.qid);
        photoAdapter.setQueryTag(tabType);
        return photoAdapter;
    }

    private void updateHeaderCounts(ProfileList.Profile profile) {
        if (!"0".equals(tabType)) {
            return;
        }

        // A positive hot-share or like count shows the header, calling addHeaderIfNeeded to
        // rebuild it if it was removed. Each count view shows only when its own count is positive.
        // With both counts zero the header is removed from the list and dropped.
        if (profile.hot_share_num > 0 || profile.share_like_num > 0) {
            if (headerView == null) {
                addHeaderIfNeeded();
            }
            headerView.setVisibility(View.VISIBLE);
            if (profile.hot_share_num > 0) {
                hotShareCountView.setText(getString(AppResources.CommunityStringRes.profile_host_share_count, String.valueOf(profile.hot_share_num)));
                hotShareCountView.setVisibility(View.VISIBLE);
            } else {
                hotShareCountView.setVisibility(View.GONE);
            }
            if (profile.share_like_num > 0) {
                likeCountView.setText(getString(AppResources.CommunityStringRes.profile_like_count, String.valueOf(profile.share_like_num)));
                likeCountView.setVisibility(View.VISIBLE);
            } else {
                likeCountView.setVisibility(View.GONE);
            }
        } else {
            if (headerView != null) {
                listView.removeHeaderView(headerView);
                headerView = null;
            }
        }
    }

    ///////////////////////////////////////// Life Cycle

    @Override
    public void onVisible() {
        // Only logs; no analytics page events are sent for the timeline.
        AppLog.warn(LOG_TAG, "onPageStart");
    }

    @Override
    public void onInvisible() {
        AppLog.warn(LOG_TAG, "onPageEnd");
    }
}
