/*
 * Shows a feed of shared photos and videos in a ListView with pull-down refresh, load-more near
 * the bottom, and a panel that replaces the list when there is no network or no data. onCreateView
 * inflates the layout once and builds a SharePhotoAdapter2 through the overridable createAdapter
 * hook. It also registers broadcast receivers that patch adapter items when comments, likes,
 * rewards or deletions happen in other screens. When onLazyLoad runs, the fragment checks the
 * network, optionally asking NetworkReconnector to reconnect, before telling the adapter to load.
 * The adapter reports back through onLoadFinished, onLoadError and onDeleteFailed, which drive the
 * spinner, the footer and the empty panel. Scroll events feed a ScrollTracker for exposure
 * tracking and a shared FeedSource for video playback, and a gift popup sends a gift request and
 * broadcasts the resulting reward.
 */
package com.qihoo.dr.community;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.google.gson.Gson;
import com.qihoo.drive.DrAccount.AccountManager;
import com.qihoo.dr.community.api.RsaUtils;
import com.qihoo.dr.community.comment.SharePhotoAdapter2;
import com.qihoo.dr.community.item.ItemSharePhotoView;
import com.qihoo.dr.community.pojo.JavaBean.Comment;
import com.qihoo.dr.community.pojo.JavaBean.GiveGiftParam;
import com.qihoo.dr.community.pojo.JavaBean.GiveGiftResult;
import com.qihoo.dr.community.pojo.JavaBean.Tags;
import com.qihoo.dr.community.pojo.ShareItem;
import com.qihoo.dr.community.share.FeedSource;
import com.qihoo.dr.community.share.FeedSourceImpl;
import com.qihoo.dr.push.PushIntentHelper;
import com.qihoo.dr.plugin.PluginSwitch;
import com.qihoo.dr.utils.AppLog;
import com.qihoo.dr.utils.BroadcastUtils;
import com.qihoo.dr.utils.NetworkReconnector;
import com.qihoo.dr.utils.NetworkUtils;
import com.qihoo.dr.utils.ToastUtil;
import com.qihoo.dr.utils.list.ItemActivator;
import com.qihoo.dr.utils.list.OnScrollListener;
import com.qihoo.dr.utils.visibility.list.ScrollTracker;
import com.qihoo.dr.utils.ui.CustomViewPager;
import com.qihoo.dr.utils.ui.LazyFragment;
import com.qihoo.dr.utils.ui.TextLoadingDialog;
import com.qihoo.dr.utils.visibility.listview.ListAccessor;
import com.qihoo.dr.utils.visibility.listview.ListViewAccessor;
import com.squareup.okhttp.Callback;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * The fragment is itself the callback target for the adapter, the item views and the reconnector.
 * initViews passes it to the adapter as the share listener, the gift listener and the extra fourth
 * argument.
 */
public class CommunityFragment extends LazyFragment implements SubItemSelectable, SharePhotoAdapter2.OnSharePhotoListener, ItemSharePhotoView.GiftClickListener, ItemSharePhotoView.TagClickListener, NetworkReconnector.ReconnectCallback {
    private static final String TAG = "FragmentCommunity";

    protected void registerShareDeletedReceiver() {
        BroadcastUtils.registerShareDeletedReceiver(getActivity(), shareDeletedReceiver);
    }

    protected void unregisterShareDeletedReceiver() {
        BroadcastUtils.unregisterReceiver(getActivity(), shareDeletedReceiver);
    }

    protected void registerNormalPhotoReceiver() {
        BroadcastUtils.registerNormalPhotoReceiver(getActivity(), normalPhotoReceiver);
    }

    protected void unregisterNormalPhotoReceiver() {
        BroadcastUtils.unregisterReceiver(getActivity(), normalPhotoReceiver);
    }

    /**
     * A missing count extra reaches updateLike as -1. The method is protected so subclasses can
     * change how like broadcasts are applied.
     */
    protected void onLikeStatusRefresh(Context context, Intent intent) {
        if (adapter != null) {
            String id = intent.getStringExtra("ARG_LIKE_STATUS_NEED_REFRESH_ID");
            int count = intent.getIntExtra("ARG_LIKE_COUNT_NEED_REFRESH", -1);
            adapter.updateLike(id, count, true);
        }
    }

    protected void registerLikeStatusReceiver() {
        BroadcastUtils.registerLikeStatusReceiver(getActivity(), likeStatusReceiver);

    }

    protected void unregisterLikeStatusReceiver() {
        BroadcastUtils.unregisterReceiver(getActivity(), likeStatusReceiver);
    }

    protected void registerCommentReceiver() {
        BroadcastUtils.registerCommentReceiver(getActivity(), commentReceiver);
    }

    protected void unregisterCommentReceiver() {
        BroadcastUtils.unregisterReceiver(getActivity(), commentReceiver);
    }

    /**
     * onCreateView calls this on every view creation, and onDestroyView unregisters the same
     * receivers, so each view lifetime holds one registration. loginReceiver is not added here.
     */
    protected void registerReceivers() {
        registerNormalPhotoReceiver();
        registerLikeStatusReceiver();
        registerCommentReceiver();
        registerShareDeletedReceiver();
    }

    /**
     * loginReceiver is also dropped here, even though registerReceivers does not add it. It
     * additionally unregisters itself the first time it fires.
     */
    protected void unregisterReceivers() {
        unregisterNormalPhotoReceiver();
        unregisterLikeStatusReceiver();
        unregisterCommentReceiver();
        BroadcastUtils.unregisterReceiver(getContext(), loginReceiver);
        unregisterShareDeletedReceiver();
    }

    /**
     * Subclasses can override this to inflate a different layout. initViews expects that layout to
     * contain the view ids it looks up.
     */
    protected int getLayoutId() {
        return AppResources.CommunityLayoutRes.fragment_community;
    }

    /**
     * Request code shared by onItemAction, which starts the detail screen, and onActivityResult,
     * which only handles results carrying this code.
     */
    private static final int REQUEST_PHOTO_DETAIL = 2561;
    /**
     * Shared with the adapter through createAdapter. The scroll listener pushes scroll state into
     * it, and stopVideoPlayback stops it.
     */
    private FeedSource videoController = new FeedSourceImpl();
    /**
     * Kept across view recreation. onCreateView inflates and calls initViews only while this is
     * null, so later views reuse the same list, footer and adapter.
     */
    protected View rootView;
    /**
     * Set in onAttach and cleared in onDetach. Toasts and the detail activity launch check it for
     * null so they do nothing once detached.
     */
    protected Activity activity;
    /**
     * Filled by setChannelInfo. channelTagId is handed to createAdapter, whose default
     * implementation does not use it.
     */
    protected String channelTagName;
    protected String channelTagId;
    /** The channel (tag) this feed shows, if any. */
    protected String tagId;
    protected String tagName;
    protected ListView listView;
    private View footerView;
    public SharePhotoAdapter2 adapter;
    protected SwipeRefreshLayout refreshLayout;
    /**
     * Mirrors the last state reported by the list. onScroll tracks exposure only while this is not
     * idle.
     */
    private int scrollState = AbsListView.OnScrollListener.SCROLL_STATE_IDLE;
    /**
     * Stored so a sub-item chosen before the adapter exists is still applied when initViews
     * creates the adapter.
     */
    private Tags.SubItem selectedTag;
    protected View noNetworkView;
    protected TextView noNetworkText;
    protected ImageView noNetworkIcon;
    /**
     * Stays false until the first onLoadFinished or onLoadError. Until then, reaching the bottom
     * of the list does not start a load-more.
     */
    private boolean dataLoaded;
    protected boolean refreshing;
    /**
     * Only read in initViews. setViewPager has to run before the first view is created to reach
     * the adapter, because later calls only update this field.
     */
    private CustomViewPager viewPager;
    /**
     * Bound to the looper of the thread that constructs the fragment. It moves network callbacks
     * and activity results back onto that thread.
     */
    private Handler handler = new Handler();

    public void setViewPager(CustomViewPager viewPager) {
        this.viewPager = viewPager;
    }

    /**
     * Dispatches on the "action_comment" extra and ignores values it does not list. For
     * action_add_model, a missing value extra counts as 1.
     */
    private BroadcastReceiver commentReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent == null || intent.getAction() == null || adapter == null) {
                return;
            }
            String action = intent.getStringExtra("action_comment");
            switch (action) {
                case "action_add_comment":
                    adapter.addComment((Comment) intent.getSerializableExtra("action_extra_comment"));
                    break;
                case "action_del_comment":
                    adapter.removeComment((Comment) intent.getSerializableExtra("action_extra_comment"));
                    break;
                case "action_add_model":
                    String id = intent.getStringExtra("action_extra_id");
                    int value = intent.getIntExtra("action_extra_value", 1);
                    adapter.addReward(id, value);
                    break;
            }
        }
    };
    /**
     * Any exception while reading the deleted item or removing it is swallowed, including the case
     * where the adapter is still null.
     */
    private BroadcastReceiver shareDeletedReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(final Context context, Intent intent) {

            AppLog.warn(TAG, "mShareDeletedReceiver" + intent.getAction());
            try {
                ShareItem shareItem = (ShareItem) intent.getParcelableExtra("ARG_DATA");
                adapter.deleteItem(shareItem);

            } catch (Exception ignored) {
            }
        }
    };

    /**
     * Reloads the feed only while the fragment is user-visible, so hidden pages do not refetch on
     * this broadcast.
     */
    private BroadcastReceiver normalPhotoReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(final Context context, Intent intent) {

            AppLog.warn(TAG, "7755mNormalPhotoSucessReceiver onRefresh() " + intent.getAction());
            try {
                if (getUserVisibleHint()) {
                    onRefresh();
                }
            } catch (Exception ignored) {
            }
        }
    };
    /**
     * One-shot receiver: it unregisters itself first. If the user is then logged in, it sets
     * pendingResume so onResume can reopen the gift popup for the pending item.
     */
    protected BroadcastReceiver loginReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            BroadcastUtils.unregisterReceiver(getContext(), this);
            if (AccountManager.getInstance().isLogin()) {
                pendingResume = true;
            }
        }
    };
    /**
     * Delegates to the overridable onLikeStatusRefresh so subclasses can change how like updates
     * are applied.
     */
    private BroadcastReceiver likeStatusReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            onLikeStatusRefresh(context, intent);
        }
    };

    /**
     * Headers are added as non-selectable rows. initViews calls this before setAdapter, because
     * older ListView versions reject headers added after the adapter is set.
     */
    protected void addHeaderIfNeeded() {
        if (createHeaderView() != null) {
            listView.addHeaderView(createHeaderView(), null, false);
        }
    }


    /**
     * The default feed has no header. Subclasses return a view here to get one.
     */
    protected View createHeaderView() {
        return null;
    }

    /**
     * Overridable factory for the adapter. The default ignores feedTagId and delegates to
     * buildAdapter.
     */
    public SharePhotoAdapter2 createAdapter(FeedSource feedSource, Activity activity, SharePhotoAdapter2.OnSharePhotoListener listener, String feedTagId, ItemSharePhotoView.GiftClickListener
            giftClickListener, View doubleTapIcon) {
        return buildAdapter(feedSource, activity, listener, giftClickListener, doubleTapIcon);
    }

    public SharePhotoAdapter2 buildAdapter(FeedSource feedSource, Activity activity, SharePhotoAdapter2.OnSharePhotoListener listener, ItemSharePhotoView.GiftClickListener
            giftClickListener, View doubleTapIcon) {
        return new SharePhotoAdapter2(feedSource, activity, listener, this, giftClickListener, doubleTapIcon);
    }


    @Override
    public View onCreateView(LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {

        AppLog.warn(TAG, "onCreateView");
        // The view returned by the superclass is discarded, and the fragment's own rootView is
        // returned instead.
        super.onCreateView(inflater, container, savedInstanceState);


        // Inflates without attaching to container, because the framework attaches the returned
        // view. Since rootView survives onDestroyView, initViews and createAdapter run only on the
        // first view creation.
        if (rootView == null) {
            rootView = inflater.inflate(getLayoutId(), container, false);
            initViews(rootView);
        }
        // Rebuilt every time because onDestroyView nulls it. The ScrollTracker below needs both
        // objects.
        exposureListener = new ListViewAccessor(listView);
        if (adapter != null) {
            // shareItems is the adapter's own list. While it is null, no tracker is built, and
            // scheduleVisibleCheck and trackExposure return early.
            shareItems = adapter.getItems();

            if (shareItems != null) {
                exposureTracker = new ScrollTracker(new ItemActivator(), shareItems);
            }
        }


        // Forces portrait if the fragment's view is created while the screen is landscape.
        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            Activity activity = getActivity();
            if (activity != null) {
                activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            }
        }
        // Balanced by unregisterReceivers in onDestroyView.
        registerReceivers();

        return rootView;
    }

    /**
     * Looks up the views, wires the click, refresh and scroll listeners, and adds the footer and
     * optional header before the adapter is created and set.
     */
    protected void initViews(View view) {
        refreshText = (TextView) view.findViewById(AppResources.ViewIds.text_refresh);
        noNetworkIcon = (ImageView) view.findViewById(AppResources.ViewIds.no_network_icon);
        noNetworkText = (TextView) view.findViewById(AppResources.ViewIds.text_no_network);

        noNetworkView = view.findViewById(AppResources.ViewIds.no_network);
        // Tapping the no-network panel runs the same network check and load as the first lazy
        // load.
        noNetworkView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                retryLoad();
            }
        });
        listView = (ListView) view.findViewById(AppResources.ViewIds.community_photo_list_view);

        refreshLayout = (SwipeRefreshLayout) view.findViewById(AppResources.ViewIds.community_refresh_layout);
        // The refresh layout is optional, so layouts without it simply lose pull-down refresh.
        if (null != refreshLayout) {
            refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
                @Override
                public void onRefresh() {
                    AppLog.warn(TAG, "7755 onPullDownToRefresh");
                    // Marks a pull-down refresh; load-more and onNetworkReady clear the flag.
                    refreshing = true;
                    CommunityFragment.this.onRefresh();
                }
            });
        }

        listView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                AppLog.warn(TAG, "onScrollStateChanged scrollState = " + scrollState);
                // The new state is stored for onScroll and forwarded to the FeedSource so playback
                // can react to scrolling.
                CommunityFragment.this.scrollState = scrollState;
                if (videoController != null) {
                    videoController.setScrollState(CommunityFragment.this.scrollState);
                }

                // When scrolling stops, visible items are checked immediately (delay 0), and a
                // load-more may start.
                if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
                    scheduleVisibleCheck(0);
                    // getCount includes header and footer rows. For example, with 10 items and a
                    // footer the count is 11 and the footer sits at position 10, so the load fires
                    // once position 9, the last item, is visible. With a header as well, the count
                    // is 12 and the load fires at position 10.
                    if (listView.getLastVisiblePosition() >= listView.getCount() - 2 && dataLoaded) {
                        AppLog.warn(TAG, "onScrollStateChanged readMore()");
                        refreshing = false;
                        loadMore();
                    }
                }
                // 转交给创建者处理滚动事件回调
                if (scrollListener != null) {
                    scrollListener.onScrollStateChanged(view, scrollState);
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // Exposure is tracked only while touch-scrolling or flinging; the idle case goes
                // through scheduleVisibleCheck. The bare SCROLL_STATE_IDLE resolves because this
                // anonymous class implements AbsListView.OnScrollListener.
                if (CommunityFragment.this.scrollState != SCROLL_STATE_IDLE) {
                    trackExposure(firstVisibleItem, visibleItemCount);
                }
                if (scrollListener != null) {
                    scrollListener.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
                }
            }
        });
        // The whole footer row is added as a non-selectable row. The field is then repointed to
        // its loading_more child, so setFooterVisible toggles only that child while the row stays
        // in the list.
        footerView = View.inflate(view.getContext(), AppResources.CommunityLayoutRes.item_footer, null);
        listView.addFooterView(footerView, null, false);
        footerView = footerView.findViewById(AppResources.ViewIds.loading_more);
        addHeaderIfNeeded();
        // rootView must already be assigned here for the double-tap icon lookup, which
        // onCreateView guarantees by assigning it before calling initViews.
        adapter = createAdapter(videoController, getActivity(), this, channelTagId, this, rootView.findViewById(AppResources.ViewIds.double_tap_like_icon));
        // Autoload is turned off so loads are started from this fragment through onNetworkReady,
        // onRefresh and loadMore.
        adapter.setAutoLoad(false);
        adapter.setSubItem(selectedTag);
        adapter.setViewPager(viewPager);

        listView.setAdapter(adapter);
    }

    /**
     * channelTagId only reaches the adapter through createAdapter on the first view creation, so
     * calls made after that do not change the adapter.
     */
    public void setChannelInfo(String tagId, String tagName) {
        channelTagName = tagName;
        channelTagId = tagId;
    }

    public ListView getListView() {
        return listView;
    }

    /**
     * Entry point used by the no-network panel, onLazyLoad, loadMore and onVisibleRefresh.
     * Subclasses may override it.
     */
    protected void retryLoad() {
        checkNetworkAndLoad();
    }

    /**
     * Hides the panel first. With a network, it loads at once. Otherwise it asks the reconnector,
     * created lazily, to reconnect. When no reconnect is requested it loads anyway and leaves the
     * outcome to the adapter's error callback. When one is requested, onReconnectNetworkSuccess or
     * onReconnectNetworkTimeout follows.
     */
    protected void checkNetworkAndLoad() {
        showNoNetworkState(false, null);
        if (NetworkUtils.isNetworkAvailable(getActivity(), Constants2.hostList)) {
            onNetworkReady();
        } else {
            if (reconnector == null) {
                reconnector = new NetworkReconnector(getActivity(), this);
            }
            boolean requested = reconnector.reconnectIfCarWifi(Constants2.hostList);
            if (!requested) {
                onNetworkReady();
            }
        }
    }

    /**
     * Clears the pull-down flag before telling the adapter the network can be used.
     */
    protected void onNetworkReady() {
        refreshing = false;
        adapter.onNetworkReady();
    }

    private NetworkReconnector reconnector;

    /**
     * Called from onPause and onUserInvisible so a hidden fragment receives no reconnect
     * callbacks. The next checkNetworkAndLoad builds a fresh reconnector.
     */
    private void releaseReconnector() {
        if (reconnector != null) {
            reconnector.stop();
            reconnector = null;
        }
    }

    /**
     * After a reconnect timeout, the no-network panel appears only when there is nothing to show.
     * Items that are already loaded stay visible.
     */
    @Override
    public void onReconnectNetworkTimeout() {
        if (adapter == null || adapter.getItems().size() == 0) {
            showNoNetworkState(true, getString(AppResources.CommunityStringRes.share_photo_message_no_network));
        }
    }

    /**
     * Forwards the car-wifi event to the main page listener only while this fragment is
     * user-visible.
     */
    @Override
    public void doDisconnectCamera() {
        if (getUserVisibleHint() && Constants2.mainPageListener != null) {
            Constants2.mainPageListener.onCarWifiDetected();
        }
    }

    /**
     * Swaps the list and the panel. The text changes only for a non-null message, so null keeps
     * the previous text. The no_network icon is used only when the message equals the no-network
     * string exactly; any other message, such as the no-share text from onLoadFinished, or an
     * empty or null one, shows icon_no_data.
     */
    protected void showNoNetworkState(boolean no, String message) {
        if (no) {
            if (message != null && noNetworkView != null) {
                noNetworkText.setText(message);
            }
            if (listView != null) {
                listView.setVisibility(View.GONE);
            }
            if (noNetworkView != null) {
                noNetworkView.setVisibility(View.VISIBLE);
            }
            if (null != noNetworkIcon) {
                if (TextUtils.isEmpty(message) || !message.equals(getString(AppResources.CommunityStringRes.share_photo_message_no_network))) {
                    noNetworkIcon.setImageResource(AppResources.Drawable2.icon_no_data);
                } else {
                    noNetworkIcon.setImageResource(AppResources.Drawable2.no_network);
                }
            }

        } else {
            if (noNetworkView != null) {
                noNetworkView.setVisibility(View.GONE);
            }
            if (listView != null) {
                listView.setVisibility(View.VISIBLE);
            }
        }
    }

    @Override
    public void onReconnectNetworkSuccess() {
        onNetworkReady();
    }

    /**
     * Cancels a pending visible check so it cannot run against a dead view. It also drops the
     * exposure objects, which onCreateView rebuilds, and unregisters the receivers. rootView and
     * the adapter are kept.
     */
    @Override
    public void onDestroyView() {
        if (listView != null && listView.getHandler() != null) {
            listView.getHandler().removeCallbacks(visibleCheckRunnable);
        }

        exposureTracker = null;
        exposureListener = null;

        unregisterReceivers();
        AppLog.warn(TAG, "onDestroyView");
        super.onDestroyView();
    }

    @Override
    public void onDestroy() {
        AppLog.warn(TAG, "onDestroy");

        super.onDestroy();
    }

    /**
     * Runs in order: notify the main page listener, check the network and start the load, let the
     * adapter attach to the list if it has rows, force portrait, then mark the fragment as really
     * visible.
     */
    @Override
    public void onLazyLoad() {
        super.onLazyLoad();
        if (Constants2.mainPageListener != null) {
            Constants2.mainPageListener.onRealVisible();
        }
        retryLoad();

        bindListViewToAdapter();
        if (activity != null) {
            if (activity.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
                Activity activity = getActivity();
                if (activity != null) {
                    activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                }
            }
        }
        // realVisible is true between onLazyLoad and onUserInvisible. onVisibleRefresh only starts
        // a network check while it is true.
        realVisible = true;
        AppLog.warn(TAG, "onRealVisible");
    }

    private boolean realVisible;

    /**
     * Undoes the visible state: it cancels the delayed visible check, dismisses an open gift
     * popup, stops video and releases the reconnector.
     */
    @Override
    public void onUserInvisible() {
        realVisible = false;
        super.onUserInvisible();
        if (listView != null && listView.getHandler() != null) {
            listView.getHandler().removeCallbacks(visibleCheckRunnable);
        }
        if (giftPopup != null) {
            giftPopup.dismissAndCancel();
            giftPopup = null;
        }
        stopVideoPlayback();
        releaseReconnector();
        AppLog.warn(TAG, "onInvisible");
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        this.activity = activity;
    }

    /**
     * Clears the activity reference and dismisses any gift popup so neither outlives the
     * attachment.
     */
    @Override
    public void onDetach() {
        super.onDetach();
        this.activity = null;
        if (giftPopup != null) {
            giftPopup.dismissAndCancel();
            giftPopup = null;
        }
    }

    /**
     * These three fields let onResume reopen the gift popup. onResume clears the item and view
     * fields each time it runs, whether or not the popup is shown.
     */
    private boolean pendingResume;
    private ShareItem pendingShareItem;
    private ItemSharePhotoView pendingPhotoView;

    /**
     * Restarts the video view recorded in FeedSourceImpl, then clears that record so the restart
     * happens only once. It then handles a pending gift popup and resumes the players in the
     * visible rows.
     */
    @Override
    public void onResume() {
        super.onResume();
        ShareVideoPlayerView view = FeedSourceImpl.getCurrentVideoView();
        if (view != null) {
            view.startPlayback(FeedSourceImpl.currentVideoSource);
        }
        FeedSourceImpl.setCurrentVideoView((ShareVideoPlayerView) null);

        if (pendingResume) {
            pendingResume = false;
            if (pendingShareItem != null && pendingPhotoView != null) {
                showGiftPopup(pendingShareItem, pendingPhotoView);
            }
        }
        pendingShareItem = null;
        pendingPhotoView = null;
        AppLog.warn(TAG, "onResume");
        resumeVisiblePlayers();
    }

    /**
     * Only the rows currently attached to the ListView are visited, not every adapter item, and
     * non-photo rows such as the header and footer are skipped by the instanceof check.
     */
    public void resumeVisiblePlayers() {
        if (listView != null && listView.getChildCount() > 0) {
            for (int i = 0; i < listView.getChildCount(); ++i) {
                View child = listView.getChildAt(i);
                if (child instanceof ItemSharePhotoView) {
                    ((ItemSharePhotoView) child).onResume();
                }
            }
        }
    }

    /**
     * Mirrors onResume: it pauses the visible rows and releases the reconnector before the
     * superclass call.
     */
    @Override
    public void onPause() {
        AppLog.warn(TAG, "onPause");
        pauseVisiblePlayers();
        releaseReconnector();
        super.onPause();
    }

    public void pauseVisiblePlayers() {
        if (listView != null && listView.getChildCount() > 0) {
            for (int i = 0; i < listView.getChildCount(); ++i) {
                View child = listView.getChildAt(i);
                if (child instanceof ItemSharePhotoView) {
                    ((ItemSharePhotoView) child).onPause();
                }
            }
        }
    }

    @Override
    public void onStop() {
        AppLog.warn(TAG, "onStop");
        super.onStop();
    }

    /**
     * The adapter is told about the list only when it already has rows; an empty adapter is left
     * unattached.
     */
    protected void bindListViewToAdapter() {
        if (adapter != null && adapter.getCount() > 0) {
            adapter.onListAttached(listView);
        }
    }

    /**
     * Notifies the adapter, jumps to list position 1, and then refreshes if asked, so the reload
     * starts after the jump.
     */
    public void scrollToTop(boolean bRefresh) {
        AppLog.info(TAG, "7755 scrollToTop bRefresh=" + (bRefresh ? "true" : "false"));
        if (null != adapter) {
            adapter.notifyDataSetChanged();
        }
        if (listView != null) {
            listView.setSelection(1);
        }
        if (bRefresh) {
            onRefresh();
        }
    }

    /**
     * Shared by pull-down refresh, normalPhotoReceiver and scrollToTop(true). reset runs before
     * loadData.
     */
    public void onRefresh() {
        AppLog.warn(TAG, "7755 onRefresh");

        if (adapter != null) {
            adapter.reset();
            adapter.loadData();
        }

    }

    /**
     * Shows the footer first. If the adapter has fewer than 10 rows and there is no network,
     * retryLoad runs the reconnect path; adapter.loadMore is still called afterwards. For example,
     * with 4 rows offline, both checkNetworkAndLoad and loadMore run.
     */
    public void loadMore() {
        setFooterVisible(true);
        if (adapter.getCount() < 10) {
            if (!NetworkUtils.isNetworkAvailable(activity, Constants2.hostList)) {
                retryLoad();
            }
        }
        if (adapter != null) {
            adapter.loadMore();
        }
    }

    /**
     * dataLoaded is set before the host check, so load-more is unlocked even when the callback
     * arrives after detachment. Past the check, it stops the spinner and hides the footer for an
     * empty page or fewer than two rows.
     */
    @Override
    public void onLoadFinished(boolean isEmpty, int retcode) {
        showNoNetworkState(false, null);
        dataLoaded = true;
        if (getHost() == null) {
            return;
        }
        if (refreshLayout != null) {
            refreshLayout.setRefreshing(false);
        }
        if (isEmpty) {
            setFooterVisible(false);
        }

        hideFooterIfFewRows();
        if (isEmpty) {
            // After an empty page, an empty list shows the no-share message rather than the
            // no-network one.
            if (adapter == null || adapter.getItems().size() == 0) {
                showNoNetworkState(true, getString(getNoShareMessageId()));
            }
        }

        // The pending push message in the activity's intent is consumed after every completed
        // load.
        PushIntentHelper.consumePushMsg(getActivity(), getActivity().getIntent());
    }

    /**
     * Subclasses can override this to show their own empty-feed text.
     */
    protected int getNoShareMessageId() {
        return AppResources.CommunityStringRes.share_photo_message_no_share;
    }

    /**
     * getCount includes header and footer rows. For example, a list holding only the footer has a
     * count of 1, so the loading footer is hidden.
     */
    private void hideFooterIfFewRows() {
        if (adapter != null && adapter.getCount() < 2) {
            setFooterVisible(false);
        }
    }

    /**
     * Unlike onLoadFinished, this reports the error code and hides the footer unconditionally. The
     * no-network panel appears only when no items are loaded.
     */
    @Override
    public void onLoadError(int code) {
        dataLoaded = true;
        if (getHost() == null) {
            return;
        }
        showErrorMessage(code);

        if (refreshLayout != null) {
            refreshLayout.setRefreshing(false);
        }
        setFooterVisible(false);

        if (adapter == null || adapter.getItems().size() == 0) {
            showNoNetworkState(true, getString(AppResources.CommunityStringRes.share_photo_message_no_network));
        }
    }

    /**
     * Code 2 notifies the main page listener unless PluginSwitch is enabled. Codes 1 and 110 show
     * toasts from their string resources, and any other code shows nothing.
     */
    private void showErrorMessage(int code) {
        switch (code) {
            case 2:
                if (!PluginSwitch.isEnabled() && Constants2.mainPageListener != null) {
                    Constants2.mainPageListener.onNetworkError();
                }
                break;
            case 1:
                if (activity != null) {
                    ToastUtil.showToast(activity, activity.getString(AppResources.CommunityStringRes.network_error_message_get_share_photos_invalid_time));
                }
                break;
            case 110:
                if (activity != null) {
                    ToastUtil.showToast(activity, activity.getString(AppResources.CommunityStringRes.network_error_message_no_network));
                }
                break;
        }
    }

    /**
     * Status 1 gets its own toast. Status 2 goes to showErrorMessage only while PluginSwitch is
     * disabled. Every other status shows the general delete-failure toast.
     */
    @Override
    public void onDeleteFailed(String shareId, int status) {
        switch (status) {
            case 1:
                if (activity != null) {
                    ToastUtil.showToast(activity, activity.getString(AppResources.CommunityStringRes.network_error_message_delete_my_share_photo_invalid_time));
                }
                break;
            case 2:
                if (!PluginSwitch.isEnabled()) {
                    showErrorMessage(status);
                }
                break;
            default:
                if (activity != null) {
                    ToastUtil.showToast(activity, activity.getString(AppResources.CommunityStringRes.network_error_message_delete_my_share_photo));
                }
                break;

        }
    }


    /**
     * After a removal the list may be down to the footer alone, so the footer check runs again.
     */
    @Override
    public void onItemRemoved(String shareId) {
        hideFooterIfFewRows();
    }

    /**
     * Toggles only the loading_more child found in initViews; the footer row itself stays in the
     * list.
     */
    protected void setFooterVisible(boolean visible) {
        if (footerView != null) {
            footerView.setVisibility(visible ? View.VISIBLE : View.GONE);
        }
    }


    /**
     * Stops video before opening the profile screen. The quick-video flag is added only when a
     * share item is given.
     */
    @Override
    public void onShareSelected(ShareItem shareItem, String selectedQid, String name, String iconUrl) {
        stopVideoPlayback();
        Intent intent = new Intent(getContext(), ActivityNewProfile.class);
        intent.putExtra("ARG_QID", selectedQid);
        intent.putExtra("ARG_NICKNAME", name);
        intent.putExtra("ARG_AVATAR_URL", iconUrl);
        if (null != shareItem) {
            intent.putExtra("ARG_IS_QUICK_VIDEO", shareItem.isQuickVideo());
        }
        getContext().startActivity(intent);
    }

    /**
     * The returned index defaults to -1, which scrollToPosition rejects. The scroll is posted to
     * the handler so it runs after this callback returns.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        AppLog.warn(TAG, "onActivityResult requestCode = " + requestCode + "resultCode = " + resultCode);
        if (requestCode == REQUEST_PHOTO_DETAIL && resultCode == Activity.RESULT_OK && null != data) {
            final int currentIndex = data.getIntExtra("RESULT_INDEX", -1);
            handler.post(new Runnable() {
                @Override
                public void run() {
                    scrollToPosition(currentIndex);
                }
            });

        }
    }

    /**
     * Accepts only indexes inside the item list. For example, with 5 items, 0 to 4 are used, while
     * -1 and 5 are ignored.
     */
    public void scrollToPosition(int index) {
        if (listView != null && adapter != null && adapter.getItems() != null && adapter.getItems().size() > 0) {
            if (index >= 0 && index < adapter.getItems().size()) {
                listView.setSelection(index);
            }
        }
    }

    /**
     * The items are handed to PhotoDetailActivity through its static sharedItems field as a new
     * ArrayList, not through the intent. The result comes back under REQUEST_PHOTO_DETAIL.
     */
    @Override
    public void onItemAction(ArrayList<ShareItem> items, int currentIndex, int openType) {
        if (activity == null) {
            return;
        }
        Intent intent = new Intent();
        intent.setClass(activity, PhotoDetailActivity.class);
        PhotoDetailActivity.sharedItems = new ArrayList<ShareItem>(items);
        intent.putExtra("ARG_PARAM_FROM_SHARE_LIST", true);
        intent.putExtra("ARG_PARAM_CURRENT_INDEX", currentIndex);
        intent.putExtra("open_type", openType);

        startActivityForResult(intent, REQUEST_PHOTO_DETAIL);
    }

    @Override
    public void onSaveInstanceState(Bundle bundle) {
        AppLog.info(TAG, "onSaveInstanceState");
        super.onSaveInstanceState(bundle);
    }

    @Override
    public void onViewStateRestored(Bundle savedInstanceState) {
        super.onViewStateRestored(savedInstanceState);
        AppLog.info(TAG, "onViewStateRestored");
    }


    /**
     * Non-null only while a dialog is showing; it is cleared by dismissLoadingDialog and by the
     * dialog's own dismiss listener.
     */
    private TextLoadingDialog loadingDialog;

    public void dismissLoadingDialog() {
        if (loadingDialog != null) {
            loadingDialog.dismiss();
            loadingDialog = null;
        }
    }

    /**
     * Dismissing first leaves the field null, so a fresh dialog is built on each call. The dismiss
     * listener also clears the field when the user cancels the dialog.
     */
    private void showLoadingDialog(int stringRes) {
        dismissLoadingDialog();
        if (loadingDialog == null) {
            loadingDialog = TextLoadingDialog.createWithResId(getContext(), stringRes);
            loadingDialog.setCancelable(true);
            loadingDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    loadingDialog = null;
                }
            });
        }
        loadingDialog.show();

    }

    /**
     * Non-null while the popup is open. Its dismiss listener, onUserInvisible and onDetach clear
     * it, and showGiftPopup refuses to open a second one.
     */
    private GiftPopupDlg giftPopup;

    /**
     * When a gift is picked, a loading dialog appears and the gift request is sent. The HTTP
     * callbacks run off the UI thread, so onSuccess and onFail post their UI work to handler.
     */
    private void showGiftPopup(final ShareItem item, final ItemSharePhotoView photoView) {
        if (giftPopup != null) {
            return;
        }
        giftPopup = new GiftPopupDlg(photoView, getContext(), new GiftPopupDlg.OnGiftSelectedListener() {
            @Override
            public void onGiftSelected(final String giftId, final int giftValue) {
                showLoadingDialog(AppResources.CommunityStringRes.giving_gft);
                RsaUtils rsaUtils = new RsaUtils();
                GiveGiftParam param = new GiveGiftParam("1", item.id, item.qid, giftId, 1);
                rsaUtils.sendGiveGift(getContext(), param, AccountManager.getInstance().getUsid(), new Callback() {
                    @Override
                    public void onFailure(Request request, IOException e) {
                        AppLog.warnWithTrace(TAG, "onFailure", e);
                        onFail(null);
                    }

                    @Override
                    public void onResponse(Response response) throws IOException {
                        try {
                            String resString = response.body().string();
                            AppLog.warn(TAG, resString);
                            Gson gson = new Gson();
                            GiveGiftResult result = gson.fromJson(resString, GiveGiftResult.class);
                            if (result.isSuccess()) {
                                onSuccess(result.getHtmlMessage());
                            } else {
                                onFail(result.getMessage());
                            }
                        } catch (Exception e) {
                            onFail(null);
                        }
                    }

                    private void onSuccess(String htmlMsg) {
                        // The loading dialog is dismissed first so it closes even if the fragment
                        // has detached, in which case the method returns before touching
                        // resources.
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                dismissLoadingDialog();
                                if (getContext() == null) {
                                    return;
                                }
                                ToastUtil.showToast(getContext(), getResources().getString(AppResources.CommunityStringRes.give_success));
                                photoView.hideGiftMedal();
                                Intent intent = new Intent();
                                // The extras match what commentReceiver reads for
                                // action_add_model, so a receiver registered for this broadcast
                                // adds giftValue to the item's rewards.
                                intent.setAction("COMMENT_CHANGE");
                                intent.putExtra("action_comment", "action_add_model");
                                intent.putExtra("action_extra_id", item.id);
                                intent.putExtra("action_extra_value", giftValue);
                                BroadcastUtils.sendBroadcast(getContext(), intent);
                            }
                        });
                        // Sent straight from the callback thread, without waiting for the posted
                        // success runnable.
                        BroadcastUtils.sendRefreshBroadcast(getContext());
                    }

                    // A non-empty server message is appended on a new line after the generic
                    // failure text, giving "<give_fail>\n<message>".
                    private void onFail(final String message) {
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                dismissLoadingDialog();
                                if (getContext() == null) {
                                    return;
                                }
                                String msg = getResources().getString(AppResources.CommunityStringRes.give_fail);
                                if (!TextUtils.isEmpty(message)) {
                                    msg += "\n";
                                    msg += message;
                                }
                                ToastUtil.showToast(getContext(), msg);
                            }
                        });
                    }
                });
            }
        });
        // Clearing the field on dismiss lets the next showGiftPopup call create a new popup.
        giftPopup.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                giftPopup = null;
            }
        });
    }

    protected TextView refreshText;

    /**
     * Receives every scroll event after the fragment has handled it. It is protected so subclasses
     * or owners can set it.
     */
    protected AbsListView.OnScrollListener scrollListener;

    /**
     * Only stores the values. Nothing in this class passes them to the adapter, unlike
     * channelTagId.
     */
    public void setTagInfo(String tagId, String tagName) {
        this.tagId = tagId;
        this.tagName = tagName;
    }

    /**
     * Used when the fragment becomes invisible and before opening a profile, so no video keeps
     * playing behind another screen.
     */
    public void stopVideoPlayback() {
        if (videoController != null) {
            videoController.stopPlayback();
        }
    }

    /**
     * Alias of the adapter's item list, taken in onCreateView. The exposure methods do nothing
     * while it is null or empty.
     */
    protected List<ShareItem> shareItems;

    /**
     * A ScrollTracker over shareItems with an ItemActivator. It is null before the first view is
     * created and after onDestroyView.
     */
    private OnScrollListener exposureTracker;

    /**
     * Wraps listView for the tracker. It is rebuilt in onCreateView and nulled in onDestroyView.
     */
    private ListAccessor exposureListener;

    /**
     * A positive delay posts the shared runnable on the list, where onDestroyView and
     * onUserInvisible can cancel it; zero or less checks synchronously. It does nothing without a
     * list, items or a tracker.
     */
    protected void scheduleVisibleCheck(int delayMs) {
        if (listView == null || shareItems == null || shareItems.isEmpty() || exposureTracker == null) {
            return;
        }
        if (delayMs > 0) {
            listView.postDelayed(visibleCheckRunnable, delayMs);
        } else {
            checkVisibleItems();
        }
    }

    /**
     * Hidden fragments report no exposure. The first and last visible list positions go to the
     * tracker.
     */
    private void checkVisibleItems() {
        if (!getUserVisibleHint()) {
            return;
        }
        int firstVisible = listView.getFirstVisiblePosition();
        int lastVisible = listView.getLastVisiblePosition();
        if (exposureTracker != null && exposureListener != null) {
            exposureTracker.onScrolled(exposureListener, firstVisible, lastVisible);
        }
    }

    /**
     * Passes the first visible position, the visible count and the current scroll state, so the
     * tracker knows the list is moving.
     */
    private void trackExposure(int firstVisible, int visibleCount) {
        if (shareItems == null || shareItems.isEmpty() || exposureTracker == null) {
            return;
        }

        exposureTracker.onScrollStateChanged(exposureListener, firstVisible, visibleCount, scrollState);
    }

    /**
     * A single instance is kept so removeCallbacks can cancel exactly the posted check.
     */
    private Runnable visibleCheckRunnable = new Runnable() {
        @Override
        public void run() {
            checkVisibleItems();
        }
    };

    /**
     * Calls the same stopPlayback as stopVideoPlayback.
     */
    public void pauseVideoPlayback() {
        if (videoController != null) {
            videoController.stopPlayback();
        }
    }

    /**
     * Stores the sub-item for later adapter creation and pushes it into an existing adapter.
     */
    @Override
    public void setSelectedSubItem(Tags.SubItem subItem) {
        this.selectedTag = subItem;
        if (adapter != null) {
            adapter.setSubItem(selectedTag);
        }
    }


    @Override
    public Tags.SubItem getSelectedSubItem() {
        return selectedTag;
    }

    /**
     * Clears and reloads the adapter and shows the footer. The network check only runs while the
     * fragment is really visible; otherwise it waits for onLazyLoad.
     */
    public void onVisibleRefresh() {
        if (adapter != null) {
            adapter.clearAndReload();
        }
        setFooterVisible(true);
        if (realVisible) {
            retryLoad();
        }
    }

    /**
     * Returns false while no adapter exists.
     */
    public boolean hasContent() {
        if (adapter != null) {
            // Reports whether the adapter holds items.
            return adapter.hasItems();
        }
        return false;
    }

}
