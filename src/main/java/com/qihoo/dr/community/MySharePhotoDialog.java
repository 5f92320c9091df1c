/*
 * Shows a full-screen dialog that lists one user's shared photos and videos in a pull-to-refresh
 * list, with a profile header above the rows and a title bar that fades in as that header scrolls
 * away. Loading goes through SharePhotoAdapter, backed by a FeedSourceImpl; the adapter reports
 * back through onListLoaded, onStatusChanged and onShareDeleted, which hide the loading view, show
 * the empty or no-network view, toast error codes and switch pull-to-refresh on or off. Scroll
 * callbacks drive the header fading, load-more at the end of the list and item exposure reporting.
 * Broadcast receivers keep like counts, comments and gift rewards in step with other screens, and
 * giving a gift sends a request whose reply is handled back on the main thread. Lifecycle methods
 * hand video playback across pause and resume and tie receiver registration to visibility.
 */
package com.qihoo.dr.community;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.google.gson.Gson;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.qihoo.drive.DrAccount.AccountManager;
import com.qihoo.dr.community.api.RsaUtils;
import com.qihoo.dr.community.comment.SharePhotoAdapter;
import com.qihoo.dr.community.item.ItemSharePhotoView;
import com.qihoo.dr.community.pojo.JavaBean.Comment;
import com.qihoo.dr.community.pojo.JavaBean.GiveGiftParam;
import com.qihoo.dr.community.pojo.JavaBean.GiveGiftResult;
import com.qihoo.dr.community.pojo.JavaBean.ShareUserInfo;
import com.qihoo.dr.community.pojo.ShareItem;
import com.qihoo.dr.community.share.FeedSource;
import com.qihoo.dr.community.share.FeedSourceImpl;
import com.qihoo.dr.community.share2.QQSharer;
import com.qihoo.dr.plugin.PluginSwitch;
import com.qihoo.dr.utils.AppLog;
import com.qihoo.dr.utils.BroadcastUtils;
import com.qihoo.dr.utils.CommonUtils;
import com.qihoo.dr.utils.DirectoryConfig;
import com.qihoo.dr.utils.NetworkReconnector;
import com.qihoo.dr.utils.NetworkUtils;
import com.qihoo.dr.utils.ToastUtil;
import com.qihoo.dr.utils.list.ItemActivator;
import com.qihoo.dr.utils.list.OnScrollListener;
import com.qihoo.dr.utils.visibility.list.ScrollExposureListener;
import com.qihoo.dr.utils.ui.FullScreenDialogFragment;
import com.qihoo.dr.utils.ui.TextLoadingDialog;
import com.qihoo.dr.utils.visibility.listview.ListAccessor;
import com.qihoo.dr.utils.visibility.listview.ListViewAccessor;
import com.squareup.okhttp.Callback;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;

import java.io.IOException;
import java.util.List;

public class MySharePhotoDialog extends FullScreenDialogFragment implements SharePhotoAdapter.ShareAdapterListener , ItemSharePhotoView.GiftClickListener, ItemSharePhotoView.TagClickListener , NetworkReconnector.ReconnectCallback {

    private PullToRefreshListView refreshLayout;
    private final static String TAG="MySharePhotoDialog";
    private View noNetworkView;
    private NetworkReconnector reconnector;
    /**
     * Passed to every network availability check and to reconnectIfCarWifi.
     */
    private String[] hosts;
    /**
     * Set in onAttach and cleared in onDetach; result callbacks test it before toasting, so
     * results that arrive after detach show no toast.
     */
    private Activity activity;
    private View loadingMoreView,loadingView;
    private TextView noNetworkText,titleText;
    /**
     * Static, so every instance shares it; each onCreateView overwrites it with the localized
     * string resource.
     */
    private static  String shareTitle="Share To My Friend";
    private String title;
    /**
     * Set by error code 2 in handleErrorCode and cleared by a successful onListLoaded; while set,
     * onResume either reloads or dismisses the dialog.
     */
    private boolean loginRequired=false;
    /**
     * reloadOnResume is set only by requestReload and read in onResume; headerVisible gates
     * refreshHeader so the header does not fade before data has loaded.
     */
    private boolean reloadOnResume=false,headerVisible;
    private ListView listView;
    /**
     * Owns video playback for the rows; releasePlayer and the scroll state both go through it.
     */
    private FeedSource dataSource=new FeedSourceImpl();
    private MainPageListener dialogCallback;
    /**
     * Last scroll state seen by the list listener, also handed to dataSource and the exposure
     * tracker.
     */
    private int scrollState=AbsListView.OnScrollListener.SCROLL_STATE_IDLE;
    private HeaderHolder headerHolder;
    private String avatarUrl;
    private String nickname;
    private ShareHeaderView headerController;
    /**
     * Makes onListLoaded bind the user info and switch the header only once, on the first
     * successful load.
     */
    private boolean firstLoad=true;
    /**
     * Created when the dialog object is built, and used to move gift request results off the HTTP
     * callback thread.
     */
    private Handler mainHandler = new Handler();
    /**
     * Open gift popup, if any; cleared by its dismiss listener and dismissed in onPause.
     */
    private GiftPopupDlg giftPopup;
    /**
     * When null, onUserClicked falls back to the account manager's current id.
     */
    protected String currentUserId;
    private TextLoadingDialog loadingDialog;


    public void setAvatarUrl(String avatarUrl) {
        this.avatarUrl = avatarUrl;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    /**
     * The callback's onLoginRequired is called from handleErrorCode for result code 2 when the
     * plugin switch is off.
     */
    public void setCallback(MainPageListener callback)
    {
        dialogCallback = callback;
    }


    protected SharePhotoAdapter adapter;
    /**
     * Same list object the adapter returned from getItems; the exposure tracker reads it.
     */
    protected List<ShareItem> shareItems;
    /**
     * Both are nulled in onDestroyView, which turns reportExposure and reportScrollExposure into
     * no-ops afterwards.
     */
    private OnScrollListener exposureTracker;
    private ListAccessor exposureList;


    /**
     * Registered in onPause and unregistered in onResume, so it only collects like changes made by
     * other screens while this one is covered.
     */
    private BroadcastReceiver likeReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (adapter == null) {
                return;
            }
            String shareId = intent.getStringExtra("ARG_LIKE_STATUS_NEED_REFRESH_ID");
            // A missing count extra arrives as -1 and is passed to updateLike unchanged.
            int count = intent.getIntExtra("ARG_LIKE_COUNT_NEED_REFRESH", -1);
            adapter.updateLike(shareId, count, true);
        }
    };

    /**
     * Registered in onCreateView and unregistered in onDestroyView, so it lives as long as the
     * dialog's view.
     */
    private BroadcastReceiver commentReceiver=new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent==null){
                return;
            }
            if (intent.getAction()==null){
                return;
            }
            if (adapter==null){
                return;
            }

            // The action_comment extra picks the adapter update; a value matching none of the
            // cases is ignored.
            String action=intent.getStringExtra("action_comment");
            switch (action){
                case "action_add_comment":
                    Comment comment = (Comment) intent.getSerializableExtra("action_extra_comment");
                    adapter.onCommentAdded(comment);
                    break;
                case "action_del_comment":
                    Comment comment2 = (Comment) intent.getSerializableExtra("action_extra_comment");
                    adapter.removeComment(comment2);
                    break;
                case "action_add_model":
                    String shareId = intent.getStringExtra("action_extra_id");
                    // A missing value extra counts as a reward of 1.
                    int value=intent.getIntExtra("action_extra_value",1);
                    adapter.addReward(shareId,value);
                    break;
            }

        }
    };

    /**
     * Unregisters itself on its first broadcast, so it reacts once; when the user is logged in by
     * then, it arms pendingAfterLogin for onResume.
     */
    private BroadcastReceiver loginReceiver=new BroadcastReceiver()
    {
        @Override
        public void onReceive(Context context, Intent intent) {
            BroadcastUtils.unregisterReceiver(getContext(),this);
            if (AccountManager.getInstance().isLoggedIn()){
                pendingAfterLogin = true;
            }
        }
    };

    /**
     * Consumed in onResume, where it reopens the gift popup for pendingItem and pendingItemView if
     * both are set.
     */
    private boolean pendingAfterLogin;
    /**
     * Cleared on every onResume whether or not the popup was reopened.
     */
    private ShareItem pendingItem;
    private ItemSharePhotoView pendingItemView;
    public int getLayoutId()
    {
        return AppResources.CommunityLayoutRes.fragment_my_share_ptotos;
    }

    public int getHeaderLayoutId()
    {
        return AppResources.CommunityLayoutRes.avatar_header;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Views and the adapter must exist before loadPhotos, because loadPhotos calls
        // adapter.refreshIfEmpty and showEmptyView.
        super.onCreateView(inflater,container,savedInstanceState);
        shareTitle = getContext().getString(AppResources.StringRes.share_to_my_friend);
        getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.BLACK));
        View rootView = inflater.inflate(getLayoutId(), container, false);
        initBackButton(rootView);
        initViews(rootView);
        loadPhotos();
        // Back key handling matches the back button in initBackButton: stop playback, dismiss, and
        // close the host too when it is an ActivityOtherSharePhoto.
        getDialog().setOnKeyListener(new DialogInterface.OnKeyListener() {
                                         @Override
                                         public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                                             // Checking the repeat count means holding the key
                                             // down does not run this more than once.
                                             if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
                                                 releasePlayer();
                                                 final Activity hostActivity = MySharePhotoDialog.this.getActivity();
                                                 dismiss();
                                                 // The finish is posted so it runs after the current
                                                 // key dispatch and the dismiss have returned, not in
                                                 // the middle of them.
                                                 if (hostActivity instanceof ActivityOtherSharePhoto) {
                                                     Handler handler = new Handler();
                                                     handler.post(new Runnable() {
                                                         @Override
                                                         public void run() {
                                                             if (hostActivity != null) {
                                                                 hostActivity.finish();
                                                             }
                                                         }
                                                     });
                                                     // Returning true consumes the key only in the
                                                     // host-finishing case; otherwise false lets the
                                                     // dialog's default back handling run.
                                                     return true;
                                                 }
                                             }
                                             return false;
                                         }
                                     }
        );
        registerCommentReceiver();
        return rootView;
    }
    /**
     * Called from onPause; paired with unregisterLikeReceiver in onResume and onDestroyView.
     */
    protected void registerLikeReceiver() {
        BroadcastUtils.registerReceiver(getActivity(),likeReceiver );
    }
    protected void unregisterLikeReceiver() {
        BroadcastUtils.unregisterReceiver(getActivity(), likeReceiver);
    }

    protected void registerCommentReceiver()
    {
        BroadcastUtils.registerLocalReceiver(getActivity(),commentReceiver);
    }

    protected void unregisterCommentReceiver()
    {
        BroadcastUtils.unregisterReceiver(getActivity(),commentReceiver);
    }

    @Override
    public void onDestroyView() {
        // Nulling these first stops any late scroll or post callback from reporting exposure on a
        // destroyed view.
        exposureTracker = null;
        exposureList = null;
        releasePlayer();
        unregisterCommentReceiver();
        unregisterLikeReceiver();
        // loginReceiver may still be registered if no login broadcast arrived, so it is removed
        // here too.
        BroadcastUtils.unregisterReceiver(getContext(),loginReceiver);
        super.onDestroyView();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Hands the result to QQSharer so a share started from a row can complete.
        QQSharer.onActivityResult(getContext(), requestCode, resultCode, data);
    }

    /**
     * Same sequence as the back key in onCreateView: release playback, dismiss, then finish an
     * ActivityOtherSharePhoto host in a posted runnable.
     */
    protected void initBackButton(View layout)
    {

        layout.findViewById(AppResources.ViewIds.back_layout).setOnClickListener(new View.OnClickListener() {
            @Override

            public void onClick(View v) {
                releasePlayer();
                final Activity hostActivity = MySharePhotoDialog.this.getActivity();
                MySharePhotoDialog.this.dismiss();
                if(hostActivity instanceof ActivityOtherSharePhoto){
                    Handler handler = new Handler();
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            if(hostActivity != null){
                                hostActivity.finish();
                            }
                        }
                    });
                }
            }
        });

    }

    // Fades the list header and the title bar according to the scroll offset.
    private void refreshHeader() {
        // Until onListLoaded sets headerVisible, scroll callbacks leave the header and title bar
        // alone.
        if (!headerVisible) {
            return;
        }
        if (headerController!=null){
            // top is the header's offset from the list top: 0 when fully shown, negative as it
            // scrolls up.
            int top = headerController.getRootTop();
            int h = headerController.getRootHeight();
            if (listView!=null){
                AppLog.warn(TAG,"refreshHeader "+top+" "+listView.getFirstVisiblePosition());
                // Once the first visible row is at position 2 or later, the header view may be
                // recycled and report a stale top, so it is treated as fully scrolled off.
                if (listView.getFirstVisiblePosition()>=2){
                    top=-h;
                }
            }
            if (top<=0){
                int height2 = headerHolder.getHeaderHeight();
                // height1 is the part of the header above the title bar's height. Example: h 300
                // and height2 60 give height1 240; top -120 gives alphaF 120/240 = 0.5, and top
                // -240 gives 0.
                int height1=h-height2;
                AppLog.warn(TAG,"refreshHeader "+top+"   "+h+"height1 = "+height1);
                float alphaF = (float) (height1+top)/(float)height1;
                AppLog.warn(TAG,"refreshHeader alphaF = "+alphaF);
                headerController.setAlpha(alphaF);
                if (height2!=0){
                    AppLog.warn(TAG,"refreshHeader height2 = "+height2);
                    // The title bar fades in over the last height2 pixels before the header is
                    // gone. With h 300 and height2 60: top -180 gives 0, top -210 gives 0.5, top
                    // -240 gives 1.
                    float alpha2=(float)(-top-(h-height2*2))/(float)height2;
                    // With top forced to -h, the values go past the 0 to 1 range (alphaF -0.25 and
                    // alpha2 2 in the example above); they are passed to setAlpha as they are.
                    headerHolder.setHeaderAlpha(alpha2);
                }
            }
            // More than 2 pixels scrolled swaps the title from the header to the fixed title bar;
            // the small margin stops flicker at rest.
            if (top<-2) {
                headerHolder.showTitle();
                headerController.hideTitle();
            }else {
                headerHolder.hideTitle();
                headerController.showTitle();
            }
        }

    }

    /**
     * Can be called before the view exists; initViews then applies the stored title.
     */
    public void setTitle(String title) {
        this.title = title;
        if( titleText!= null && !TextUtils.isEmpty(title))
            titleText.setText(CommonUtils.keepNickname(title));
    }

    public void initViews(View rootView) {

        headerHolder = new HeaderHolder(rootView);
        titleText = (TextView) rootView.findViewById(AppResources.ViewIds.textTitle);
        if(!TextUtils.isEmpty(title))
            titleText.setText(CommonUtils.keepNickname(title));
        loadingView=rootView.findViewById(AppResources.ViewIds.loadingLayout);
        noNetworkText=(TextView) rootView.findViewById(AppResources.ViewIds.text_no_network);
        noNetworkView = rootView.findViewById(AppResources.ViewIds.no_network);
        // Tapping the no-network view retries the whole load.
        noNetworkView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                loadPhotos();
            }
        });
        refreshLayout=(PullToRefreshListView) rootView.findViewById(AppResources.ViewIds.com_share_photo_list_view);
        // Only pull-down refresh is driven by the gesture; loading more is triggered from the
        // scroll listener.
        refreshLayout.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
        refreshLayout.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                onPullDownRefresh();
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                onPullUpLoadMore();
            }
        });
        listView = refreshLayout.getRefreshableView();
        exposureList = new ListViewAccessor(listView);
        listView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView absListView, int newState) {
                // The data source receives every scroll state change.
                scrollState = newState;
                if (dataSource != null) {
                    dataSource.setScrollState(scrollState);
                }
                if (newState == SCROLL_STATE_IDLE) {
                    reportExposure();
                    int last = listView.getLastVisiblePosition();
                    // getCount includes the header and footer rows, so this fires when the loading
                    // footer itself becomes the last visible row.
                    if (last == listView.getCount() - 1) {
                        onPullUpLoadMore();
                    }
                    int first = listView.getFirstVisiblePosition();
                    // An extra refreshHeader at rest on the first row settles the alpha values
                    // after a fling.
                    if (first == 0) {
                        refreshHeader();
                    }
                }
            }

            @Override
            public void onScroll(AbsListView absListView, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                refreshHeader();

                // skip the header row
                firstVisibleItem = firstVisibleItem - 1;
                // While the list moves, exposure goes through reportScrollExposure with the
                // shifted index; at rest, reportExposure uses the list's own positions.
                if (scrollState != SCROLL_STATE_IDLE) {
                    reportScrollExposure(firstVisibleItem, visibleItemCount);
                }
            }
        });
        loadingMoreView = View.inflate(rootView.getContext(), AppResources.CommunityLayoutRes.item_footer, null);


        // The footer is added as not selectable, so it cannot be clicked or focused as a row.
        listView.addFooterView(loadingMoreView, null, false);
        // loadingMoreView now points at the inner progress view, so setFooterVisible toggles only
        // that view while the footer row stays in the list.
        loadingMoreView = loadingMoreView.findViewById(AppResources.ViewIds.loading_more);
        // The dialog is passed as adapter listener and as gift and tag click listener; the
        // double-tap icon view is shared by all rows.
        adapter = new SharePhotoAdapter(dataSource,getActivity(), this,DirectoryConfig.getInstance().getShareDir(),this,this,rootView.findViewById(AppResources.ViewIds.double_tap_like_icon));
        adapter.requestSharePhotos(DirectoryConfig.getInstance().getBaseDir());
        refreshLayout.setAdapter(adapter);
        shareItems = adapter.getItems();
        if (shareItems != null) {
            // Without an item list no exposure tracker is made, and both exposure reporters return
            // at once.
            exposureTracker = new ScrollExposureListener(new ItemActivator(), shareItems);
        }
        attachHeader(listView);
        showHeader();
        // Pull-to-refresh stays off until onListLoaded succeeds; the loading view stays until
        // onListLoaded or onStatusChanged hides it.
        refreshLayout.setPullToRefreshEnabled(false);
        if (loadingView!=null){
            loadingView.setVisibility(View.VISIBLE);
        }

    }

    /**
     * The null check keeps repeated calls from adding a second header view.
     */
    private void attachHeader(ListView listView) {
        if (headerController==null){
            headerController = new ShareHeaderView(getActivity(),getHeaderLayoutId(),this);
            headerController.bindAccount(avatarUrl,nickname);
            listView.addHeaderView(headerController.getRootView());
        }
    }

    /**
     * Calls showHeader on the controller and makes the title bar's title view transparent; used
     * once the first load has found content.
     */
    private void hideHeader() {
        if (headerController!=null) {
            headerController.showHeader();
            headerHolder.setHeaderAlpha(0.0f);
        }
    }

    /**
     * Calls hideHeader on the controller and makes the title view opaque; used while there is
     * nothing to show below the header.
     */
    private void showHeader() {
        if (headerController!=null) {
            headerController.hideHeader();
        }
        headerHolder.setHeaderAlpha(1.0f);
    }

    private void loadPhotos() {
        // Clears any earlier error view before each attempt.
        showEmptyView(false,null);
        // With network, loads at once. Otherwise NetworkReconnector may take over; when
        // reconnectIfCarWifi returns true, loading waits for its onReconnectNetworkSuccess or
        // onReconnectNetworkTimeout callback.
        if (NetworkUtils.isNetworkAvailable(getActivity(), hosts)) {
            adapter.refreshIfEmpty();
            resetRefreshState();
            return;
        }
        if (reconnector==null){
            reconnector = new NetworkReconnector(getActivity(), this);
        }
        if (!reconnector.reconnectIfCarWifi(hosts)) {
            adapter.refreshIfEmpty();
            resetRefreshState();
        }
    }

    @Override
    public void onReconnectNetworkTimeout() {
        // Only an empty list gets the no-network view; a list that already has rows stays as it
        // is.
        if(adapter.getItems().size() == 0){
            if (getActivity()!=null) {
                showEmptyView(true, getString(AppResources.StringRes.share_photo_message_no_network));
            }
        }
    }
    /**
     * The reload happens in onResume, and only while loginRequired is set.
     */
    public void requestReload()
    {
        reloadOnResume = true;
    }

    /**
     * The list stays visible in both cases; the no-network view is laid over it and the spinner is
     * hidden.
     */
    private void showEmptyView(boolean show, String text) {
        if (show) {
            if (text != null) {
                noNetworkText.setText(text);
            }
            refreshLayout.setVisibility(View.VISIBLE);
            noNetworkView.setVisibility(View.VISIBLE);
            if (loadingView != null) {
                loadingView.setVisibility(View.GONE);
            }
        } else {
            noNetworkView.setVisibility(View.GONE);
            refreshLayout.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void doDisconnectCamera() {

    }

    @Override
    public void onReconnectNetworkSuccess() {
        adapter.refreshIfEmpty();
        resetRefreshState();
    }

    /**
     * Stopping and dropping it makes the next loadPhotos build a fresh reconnector.
     */
    private void releaseReconnector() {
        if (reconnector!=null) {
            reconnector.stop();
            reconnector = null;
        }
    }

    @Override
    public void onPause() {
        AppLog.warn(TAG,"onPause");
        // The popup is closed on pause, so a gift choice cannot complete while the dialog is
        // hidden.
        if (giftPopup!=null){
            giftPopup.dismissAndCancel();
            giftPopup=null;
        }
        releaseReconnector();
        // A player handed over through FeedSourceImpl is kept alive across the pause. Only when
        // there is none is playback released.
        ShareVideoPlayerView currentPlayer = FeedSourceImpl.getCurrentVideoView();
        if (currentPlayer == null) {
            releasePlayer();
        }
        // Like changes made on the covering screen are caught by likeReceiver until onResume.
        registerLikeReceiver();
        super.onPause();
    }

    @Override
    public void onResume() {
        AppLog.warn(TAG, "onResume");
        super.onResume();
        // After a login-required error, returning here reloads if requestReload was called, and
        // otherwise closes the dialog.
        if (loginRequired) {
            if (reloadOnResume) {
                reloadOnResume = false;
                loadPhotos();
            } else {
                dismiss();
            }
        }
        ShareVideoPlayerView currentPlayer = FeedSourceImpl.getCurrentVideoView();
        if (currentPlayer == null) {
            if (listView != null) {
                // Posted so exposure is measured after the list has laid out again.
                listView.post(new Runnable() {
                    @Override
                    public void run() {
                        reportExposure();
                    }
                });
            }
        } else {
            // A player handed over through FeedSourceImpl resumes with the source stored there.
            currentPlayer.startPlayback(FeedSourceImpl.currentVideoSource);
        }
        // The slot is cleared on each resume, so a handed-over player is only picked up once.
        FeedSourceImpl.setCurrentVideoView((ShareVideoPlayerView)null);

        if (pendingAfterLogin){
            pendingAfterLogin=false;
            if (pendingItem!=null){
                if (pendingItemView!=null){
                    showGiftPopup(pendingItem,pendingItemView);
                }
            }
        }
        pendingItem=null;
        pendingItemView=null;
        unregisterLikeReceiver();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    /**
     * Stops playback held by the data source; safe to call repeatedly, as the back paths and
     * onDestroyView both do.
     */
    public void releasePlayer() {
        if(dataSource != null) {
            dataSource.release();
        }
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        this.activity=activity;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        this.activity=null;
    }

    public void onPullDownRefresh()
    {
        startRefresh(false);
    }

    /**
     * Resetting the adapter's last id makes refresh start again from the top; load-more calls
     * refresh without this, so it continues from where the list stopped.
     */
    private void startRefresh(boolean firstRefresh) {
        adapter.resetLastId();
        refreshWithNetworkCheck(firstRefresh);
    }

    /**
     * Shows the footer spinner until resetRefreshState, onListLoaded or onStatusChanged hides it.
     */
    public void onPullUpLoadMore()
    {
        refreshWithNetworkCheck(false);
        setFooterVisible(true);
    }

    /**
     * adapter.refresh runs even without network; the check only decides whether to toast, and the
     * first refresh passes true to stay silent.
     */
    private void refreshWithNetworkCheck(boolean disableToast) {
        adapter.refresh();
        if (!disableToast && !NetworkUtils.isNetworkAvailable(getActivity(), hosts)) {
            ToastUtil.showToast(getActivity(), getString(AppResources.StringRes.network_error_message_no_network));
        }
    }
    /**
     * Ends both the pull animation and the footer spinner.
     */
    private void resetRefreshState() {
        if (refreshLayout != null) {
            refreshLayout.onRefreshComplete();
        }
        setFooterVisible(false);
    }
    private void setFooterVisible(boolean visible) {
        if (loadingMoreView != null) {
            loadingMoreView.setVisibility(visible ? View.VISIBLE : View.GONE);
        }
    }

    @Override
    public void onCommentClicked(String shareId, String commentId, String replyToNickname,int id) {
        Intent intent = new Intent();
        intent.setClass(getActivity(), PhotoDetailActivity.class);
        intent.putExtra("share_id",shareId);
        intent.putExtra("comment_id",commentId);
        intent.putExtra("comment_nickName",replyToNickname);
        intent.putExtra("open_type",id);
        startActivity(intent);
    }

    @Override
    public void onUserClicked(String qid, String nickname, String avatarUrl) {
        // A user's own avatar or name opens nothing; ids are compared ignoring case, and if either
        // id is empty the profile opens anyway.
        String ownId = currentUserId;
        if (ownId==null){
            ownId = AccountManager.getInstance().getCurrentQid();
        }
        if (!TextUtils.isEmpty(qid) && !TextUtils.isEmpty(ownId))
        {
            if (ownId.compareToIgnoreCase(qid) == 0)
            {
                return;
            }
        }
        Intent intent = new Intent(getContext(), ActivityNewProfile.class);
        intent.putExtra("ARG_QID", qid);
        intent.putExtra("ARG_NICKNAME", nickname);
        intent.putExtra("ARG_AVATAR_URL", avatarUrl);
        getContext().startActivity(intent);
    }

    @Override
    public void onListLoaded(boolean showMessageList, int shareCount, ShareUserInfo shareUserInfo) {
        loginRequired = false;
        refreshLayout.onRefreshComplete();
        if (loadingView!=null){
            loadingView.setVisibility(View.GONE);
        }
        setFooterVisible(false);
        if (listView != null) {
            // The 500 ms delay lets the new rows lay out before exposure is measured.
            listView.postDelayed(new Runnable() {
                @Override
                public void run() {
                    reportExposure();
                }
            },500);
        }

        // An empty result when the adapter asks for the message list shows the no-share view and
        // keeps header fading off.
        if (showMessageList){
            if  (adapter == null || adapter.getItems().size() == 0) {
                if (getActivity()!=null) {
                    showEmptyView(true, getString(AppResources.StringRes.share_photo_message_no_share));
                }
                showHeader();
                return;
            }
        }
        headerVisible=true;
        AppLog.warn(TAG,"onLoadPhotosFinish showHeader");
        // The account info from the server replaces what setAvatarUrl and setNickname gave, but
        // only on the first load.
        if (firstLoad){
            if (shareUserInfo!=null){
                title = shareUserInfo.getNickName();
                if( !TextUtils.isEmpty(title))
                    titleText.setText(CommonUtils.keepNickname(title));
                if (headerController!=null){
                    headerController.bindAccount(shareUserInfo.getImageUrl(),shareUserInfo.getNickName());
                    headerController.setShareCount(shareCount);
                }
            }
            hideHeader();
            firstLoad=false;
        }

        // From here on the user can pull down to refresh.
        refreshLayout.setPullToRefreshEnabled(true);
    }

    /**
     * Called by the adapter when a load fails; result codes go through handleErrorCode before the
     * empty check.
     */
    public void onStatusChanged(int result) {
        if (loadingView!=null){
            loadingView.setVisibility(View.GONE);
        }
        handleErrorCode(result);
        refreshLayout.onRefreshComplete();

        // An empty list gets the no-network message no matter which code arrived.
        if(adapter.getItems().size() == 0){
            if (activity!=null) {
                showEmptyView(true, activity.getResources().getString(AppResources.StringRes.share_photo_message_no_network));
            }
            showHeader();
        }
        setFooterVisible(false);
    }

    @Override
    public void onShareDeleted(String shareId,int resultCode) {
        // Code 0 is a successful delete, 1 and 2 get specific handling, and any other code shows
        // the generic delete failure toast.
        switch (resultCode){
            case 0:
                if (headerController!=null){
                    headerController.decrementShareCount();
                    // When the last share is gone, header fading stops, the fixed title bar shows
                    // and pull-to-refresh is switched off.
                    if (headerController.shareCount<=0){
                        headerVisible=false;
                        headerHolder.showTitle();
                        headerController.hideTitle();
                        refreshLayout.setPullToRefreshEnabled(false);
                        showHeader();
                    }
                }
                break;
            case 1:
                if (activity!=null){
                    ToastUtil.showToast(activity,activity.getString(AppResources.StringRes.network_error_message_delete_my_share_photo_invalid_time));
                }
                break;
            case 2:
                // Code 2 is handled like the load error of the same code, which sets
                // loginRequired, but only when the plugin switch is off.
                if(!PluginSwitch.isEnabled()){
                    handleErrorCode(resultCode);
                }
                break;
            default:
                if (activity!=null){
                    ToastUtil.showToast(activity,activity.getString(AppResources.StringRes.network_error_message_delete_my_share_photo));
                }
                break;
        }
    }


    /**
     * Codes other than 1, 2 and 110 are ignored here.
     */
    private void handleErrorCode(int result) {
        switch (result) {
            case 1:
                if (activity != null)
                    ToastUtil.showToast(activity, activity.getString(AppResources.StringRes.network_error_message_get_share_photos_invalid_time));
                break;
            case 2:
                // loginRequired is set even when the plugin switch suppresses the callback, so
                // onResume still acts on it.
                loginRequired = true;
                if(!PluginSwitch.isEnabled()) {
                    if (dialogCallback != null) {
                        dialogCallback.onLoginRequired();
                    }
                }
                break;
            case 110:
                if (activity != null)
                    ToastUtil.showToast(activity, activity.getString(AppResources.StringRes.network_error_message_no_network));
                break;
        }
    }

    /**
     * Reports the rows currently on screen to the tracker; positions come straight from the list
     * and include the header row.
     */
    private void reportExposure() {
        if (listView == null) {
            return;
        }
        if (shareItems == null || shareItems.isEmpty()) {
            return;
        }
        if (exposureTracker != null && exposureList != null) {
            int firstPos = listView.getFirstVisiblePosition();
            int lastPos = listView.getLastVisiblePosition();
            exposureTracker.onScrolled(exposureList, firstPos, lastPos);
        }
    }

    /**
     * Gets the index already shifted past the header in onScroll.
     */
    private void reportScrollExposure(int firstPosition, int visibleItemCount) {
        if (shareItems == null || shareItems.isEmpty()) {
            return;
        }
        if (exposureTracker != null && exposureList != null) {
            exposureTracker.onScrollStateChanged(exposureList, firstPosition,
                    visibleItemCount, scrollState);
        }
    }


    /**
     * Holds the fixed title bar laid over the list, which refreshHeader fades in as the list
     * header scrolls away.
     */
    class HeaderHolder {
        public View titleView,titleLayout;

        public HeaderHolder(View contentView) {
            titleView = contentView.findViewById(AppResources.ViewIds.title);
            titleLayout =contentView.findViewById(AppResources.ViewIds.titleLayout);
            // A click listener makes the bar consume touches, so taps on it do not reach the list
            // rows underneath.
            titleLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                }
            });
            // The bar starts hidden and is shown once the header has scrolled off.
            hideTitle();
        }

        /**
         * Returns 0 before layout or when the view is missing, which makes refreshHeader skip the
         * title bar fading.
         */
        public int getHeaderHeight() {
            if (titleView!=null){
                return titleView.getHeight();
            }
            return 0;
        }



        public void setHeaderAlpha(float factor) {
            if (titleView!=null){
                titleView.setAlpha(factor);
            }
        }

        public void showTitle(){
            titleLayout.setVisibility(View.VISIBLE);
        }

        public void hideTitle(){
            titleLayout.setVisibility(View.GONE);
        }
    }

    private void dismissLoadingDialog() {
        if (loadingDialog!=null){
            loadingDialog.dismiss();
            loadingDialog=null;
        }
    }

    /**
     * Any open dialog is closed first, so only one loading dialog exists; its dismiss listener
     * clears the field however it closes.
     */
    private void showLoadingDialog(int title) {
        dismissLoadingDialog();
        if (loadingDialog==null){
            loadingDialog=TextLoadingDialog.createWithResId(getContext(),title);
            loadingDialog.setCancelable(true);
            loadingDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dlg) {
                    loadingDialog = null;
                }
            });
        }
        loadingDialog.show();
    }

    /**
     * Opens the gift chooser for one row; picking a gift sends the gift request and reports the
     * result by toast.
     */
    private void showGiftPopup(final ShareItem item, final ItemSharePhotoView photoView) {
        giftPopup = new GiftPopupDlg(photoView,getContext(), new GiftPopupDlg.OnGiftSelectedListener() {
            @Override
            public void onGiftSelected(String giftId,final int giftValue) {
                showLoadingDialog(AppResources.StringRes.giving_gft);
                RsaUtils rsaUtils = new RsaUtils();
                GiveGiftParam param = new GiveGiftParam("1", item.id, item.qid,giftId,1);
                // OkHttp calls back on its own thread, so showSuccess and showFailure post their
                // UI work to mainHandler.
                rsaUtils.sendGiveGift(getContext(), param, AccountManager.getInstance().getAccessToken(), new Callback() {
                    @Override
                    public void onFailure(Request request, IOException e) {
                        AppLog.warnWithTrace(TAG, "onFailure", e);
                        showFailure(null);
                    }

                    @Override
                    public void onResponse(Response response) throws IOException {
                        try {
                            String responseString = response.body().string();
                            AppLog.warn(TAG, responseString);
                            Gson gson = new Gson();
                            GiveGiftResult result = gson.fromJson(responseString, GiveGiftResult.class);
                            // A reply that fails to parse, or whose result is null, throws into
                            // the catch below and shows the generic failure.
                            if (result.isSuccess()) {
                                showSuccess(result.getHtmlMessage());
                            } else {
                                showFailure(result.getMessage());
                            }
                        } catch (Exception e) {
                            showFailure(null);
                        }
                    }

                    private void showSuccess(final String message) {
                        mainHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                dismissLoadingDialog();
                                // The context is null once the dialog is detached, and then
                                // nothing is shown.
                                if (getContext() == null) {
                                    return;
                                }
                                String m = getResources().getString(AppResources.StringRes.give_success);

                                ToastUtil.showToast(getContext(), m);
                                photoView.hideGiftMedal();
                                Intent intent=new Intent();
                                // Carries the same extras that commentReceiver handles in its
                                // action_add_model case, with the chosen gift's value.
                                intent.setAction("COMMENT_CHANGE");
                                intent.putExtra("action_comment","action_add_model");
                                intent.putExtra("action_extra_id",item.id);
                                intent.putExtra("action_extra_value",giftValue);
                                BroadcastUtils.sendBroadcast(getContext(),intent);
                            }
                        });
                        // Runs on the HTTP callback thread right away, not inside the posted
                        // runnable.
                        BroadcastUtils.notifyGiftChanged(getContext());
                    }

                    private void showFailure(final String message) {
                        mainHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                dismissLoadingDialog();
                                if (getContext() == null) {
                                    return;
                                }
                                String m = getResources().getString(AppResources.StringRes.give_fail);
                                // The server's message, if any, is added on a new line below the
                                // generic failure text.
                                if (!TextUtils.isEmpty(message)) {
                                    m += "\n";
                                    m += message;
                                }
                                ToastUtil.showToast(getContext(), m);
                            }
                        });
                    }
                });
            }
        });
        // Clearing the field on dismiss lets onPause tell whether a popup is still open.
        giftPopup.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                giftPopup = null;
            }
        });
    }
}
