/*
 * Shows the signed-in user's saved cameras as a swipeable card carousel with a dot indicator,
 * title-bar buttons for back and add, and a status line and delete button on each card. Cards are
 * rebuilt by loadBanners from the MyCameraList singleton whenever the view is attached, a login or
 * camera-list broadcast arrives, the view becomes visible, a cloud fetch succeeds or a delete
 * finishes. While attached, a main-thread loop asks the pager to refresh every 3 seconds whenever
 * the view is shown and not being swiped, so the status text can follow the camera state. Deleting
 * goes from a confirm dialog through a background task that unbinds on the server and then drops
 * the camera locally. Results and button taps reach the host through DeviceListListener and the
 * item-click listener.
 */
package com.qihoo.drive;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.qihoo.drive.DrAccount.AccountManager;
import com.qihoo.dr.community.v2.widget.NormalPointIndicator;
import com.qihoo.dr.pojo.CameraCategory;
import com.qihoo.dr.pojo.CameraModel;
import com.qihoo.dr.pojo.MyCameraList;
import com.qihoo.dr.utils.AppLog;
import com.qihoo.dr.utils.BroadcastUtils;
import com.qihoo.dr.utils.DialogUtils;
import com.qihoo.dr.utils.IotClient;
import com.qihoo.dr.utils.IotHttpClient;
import com.qihoo.dr.utils.NetworkUtils;
import com.qihoo.dr.utils.ScreenUtils;
import com.qihoo.dr.utils.ToastUtil;
import android.os.AsyncTask;
import com.qihoo.dr.utils.fresco.FrescoUtils;
import com.qihoo.dr.utils.fresco.ThumbDraweeView;
import com.qihoo.dr.utils.ui.TextLoadingDialog;
import com.xbanner.XBanner;
import com.xbanner.entity.SimpleBannerInfo;
import com.xbanner.transformers.BasePageTransformer;

import java.util.ArrayList;
import java.util.List;

/**
 * Both constructors inflate the layout into this view and bind every child, so the host only has
 * to wire setCallBack and setOnItemClickListener before it adds the view.
 */
public class FragmentMyDeviceListV2 extends FrameLayout {
    private ImageView addButton;
    private DeviceListListener listener;
    private NormalPointIndicator pointIndicator;
    private View backButton;
    /**
     * Bound to the main looper, so runnables posted from the delete task's background thread run
     * on the UI thread, and so does the refresh loop.
     */
    private Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * Created only when the cloud list fetch fails, reused by later failures, and released and set
     * to null on detach.
     */
    private IotClient iotClient;
    /**
     * Shown once a delete is confirmed; onDeleteFinished or resetDeleteState dismisses it and sets
     * it to null.
     */
    TextLoadingDialog loadingDialog;
    private DeleteCameraTask deleteTask;

    private AdapterView.OnItemClickListener onItemClickListener;

    private View rootView;
    private XBanner banner;
    /**
     * Holds the pager's last scroll state, set by the page-change listener from loadBanners;
     * refreshStatus only notifies the adapter while this is idle, so pages are not rebuilt in the
     * middle of a swipe.
     */
    private int scrollState = ViewPager.SCROLL_STATE_IDLE;
    private List<CameraBannerItem> bannerItems;
    /**
     * Set to true by each refreshStatus and set back to false only at the end of a loadBanners
     * call that found cameras. While it is true and the pager is idle, ScalePageTransformer leaves
     * page scales as they are.
     */
    private boolean isRefreshing;
    Dialog confirmDialog;
    /**
     * Starts at 0, which is View.VISIBLE, so the view counts as window-visible until the first
     * onWindowVisibilityChanged call says otherwise.
     */
    private int windowVisibility;

    public FragmentMyDeviceListV2(Context context) {
        super(context);
        initViews();
    }

    public FragmentMyDeviceListV2(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews();
    }

    @Override
    protected void onWindowVisibilityChanged(int visibility) {
        super.onWindowVisibilityChanged(visibility);
        AppLog.warn("FragmentMyDeviceListV2", "onWindowVisibilityChanged visibility = " + visibility);
        windowVisibility = visibility;
    }

    /**
     * True only when this view, its window and every ancestor are visible, because isShown also
     * checks parent visibility and attachment.
     */
    private boolean isShownToUser() {
        return getVisibility() == VISIBLE && windowVisibility == VISIBLE && isShown();
    }

    /**
     * Marks a refresh as pending and asks the pager adapter to refresh its pages. Any throwable,
     * for example from a missing pager or adapter, is logged and swallowed, so refreshRunnable
     * still goes on to post the next tick.
     */
    private void refreshStatus() {
        isRefreshing = true;
        AppLog.warn("FragmentMyDeviceListV2", "doRefreshStatus mScrollState = " + scrollState);
        try {
            if (scrollState == ViewPager.SCROLL_STATE_IDLE) {
                banner.mViewPager.getAdapter().notifyDataSetChanged();
            }
        } catch (Throwable e) {
            AppLog.warnWithTrace("FragmentMyDeviceListV2", "doRefreshStatus ", e);
        }
    }

    /**
     * Set on attach and detach; refreshRunnable checks it so that a tick which runs after detach
     * stops the loop instead of posting again.
     */
    private boolean isDetached;

    // 3秒
    private void scheduleRefresh() {
        // Each attach posts one tick, and each tick posts the next one, so the loop runs once
        // every 3000 ms until detach.
        mainHandler.postDelayed(refreshRunnable, 3000);
    }

    private void cancelRefresh() {
        mainHandler.removeCallbacks(refreshRunnable);
    }

    /**
     * Ends the loop without posting again once the view is detached. While the view is hidden it
     * skips the refresh but still posts the next tick, so refreshing resumes within 3 s of the
     * view being shown again.
     */
    private Runnable refreshRunnable = new Runnable() {
        @Override
        public void run() {
            AppLog.warn("FragmentMyDeviceListV2",
                    "mRefreshStautsRunnable run() getVisibility() = " + FragmentMyDeviceListV2.this.getVisibility()
                            + " isDetached = " + isDetached);
            if (isDetached) {
                return;
            }
            if (isShownToUser()) {
                refreshStatus();
            }
            scheduleRefresh();
        }
    };

    @Override
    protected void onAttachedToWindow() {
        AppLog.warn("FragmentMyDeviceListV2", "onAttachedToWindow");
        // Cleared before scheduleRefresh, so the first tick after a reattach is not dropped.
        isDetached = false;
        super.onAttachedToWindow();
        BroadcastUtils.registerCameraListReceiver(getContext(), cameraListReceiver);
        // Loaded here and on each IoT login too, since with no saved device this list stays
        // hidden until the cloud list brings one.
        BroadcastUtils.registerLoginReceiver(getContext(), loginReceiver);
        // Does nothing unless an account is logged in; the cards built from the local list at
        // construction stay as they are until then.
        reloadCameraList();
        scheduleRefresh();
    }

    @Override
    protected void onDetachedFromWindow() {
        // The receivers registered on attach are unregistered here. The refresh loop is also
        // stopped, and the retry helper is released and dropped.
        AppLog.warn("FragmentMyDeviceListV2", "onDetachedFromWindow");
        // Set before the callbacks are removed, so a tick that still runs returns without posting
        // the next one.
        isDetached = true;

        // Releases the retry helper so it does not outlive the view; a later failed fetch creates
        // a new one.
        if (iotClient != null) {
            iotClient.release();
            iotClient = null;
        }
        BroadcastUtils.unregisterCameraListReceiver(getContext(), cameraListReceiver);
        BroadcastUtils.unregisterLoginReceiver(getContext(), loginReceiver);
        cancelRefresh();
        // The parent's detach handling runs last, after all of this view's own cleanup.
        super.onDetachedFromWindow();
    }

    /**
     * Rebuilds the cards only when the saved list still has cameras, then calls the listener's
     * onEmpty if one is set.
     */
    private void onCameraListChanged() {
        if (MyCameraList.getInstance(getContext()).getCount() > 0) {
            setCameraCount(MyCameraList.getInstance(getContext()).getCount());
        }
        if (listener != null) {
            listener.onEmpty();
        }
    }

    /**
     * Registered on attach and unregistered on detach; each camera-list broadcast goes to
     * onCameraListChanged.
     */
    private BroadcastReceiver cameraListReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            onCameraListChanged();
        }
    };

    /**
     * Each login broadcast fetches the bound-device list from the cloud again through
     * reloadCameraList.
     */
    private BroadcastReceiver loginReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            reloadCameraList();
        }
    };

    /**
     * The layout is inflated with this view as its root, so the later findViewById calls find the
     * title bar and banner. The banner must be set up by initBanner before loadBanners gives it
     * data.
     */
    private void initViews() {
        rootView = ((LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(
                R.layout.fragment_my_device_list_v2, this);
        initTitleBar();
        initBanner();
        loadBanners();
    }

    /**
     * Null-checked because backButton is assigned in initTitleBar; the button starts hidden.
     */
    public void setBackButtonVisible(boolean visible) {
        if (backButton != null) {
            backButton.setVisibility(visible ? VISIBLE : GONE);
        }
    }

    /**
     * Sets the app name as the title and hides the bottom divider. The back button stays hidden
     * until the host calls setBackButtonVisible, and the generic "more" button becomes the
     * add-device button; both buttons only forward to the listener.
     */
    private void initTitleBar() {
        ((TextView) findViewById(R.id.textTitle)).setText(R.string.app_name);
        findViewById(R.id.title_bar_bottom_line).setVisibility(View.GONE);

        backButton = findViewById(R.id.btnBack);
        backButton.setVisibility(View.GONE);
        backButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onBack();
                }
            }
        });

        addButton = (ImageView) findViewById(R.id.btnMore);
        addButton.setVisibility(View.VISIBLE);
        addButton.setImageResource(R.drawable.my_device_list_title_add_device);
        addButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onAddDevice();
                }
            }
        });
    }

    /**
     * The banner's own item-click handler is empty; taps reach the host through the connect button
     * on each card, which calls performItemClick. The XBannerAdapter sends each page's binding to
     * bindBannerItem, and the callback keeps the dot indicator on the selected index.
     */
    private void initBanner() {
        banner = (XBanner) findViewById(R.id.no_device_banner);

        banner.setOnItemClickListener(new XBanner.OnItemClickListener() {

            @Override
            public void onItemClick(XBanner banner, Object model, View view, int position) {
            }
        });

        banner.loadImage(new XBanner.XBannerAdapter() {

            @Override
            public void loadBanner(XBanner banner, Object model, View view, int position) {
                AppLog.warn("FragmentMyDeviceListV2", "loadBanner");
                bindBannerItem(model, view, position);
            }
        });

        pointIndicator = (NormalPointIndicator) findViewById(R.id.no_device_banner_point_indicator);

        banner.setCallback(new XBanner.Callback() {

            @Override
            public void onSelect(int index) {
                pointIndicator.setSelectedIndex(index);
            }
        });

        banner.setCustomPageTransformer(new ScalePageTransformer());

        adjustViewPagerMargin();
    }

    /**
     * Side pages are scaled down to 0.958, which leaves extra space around them, so that space is
     * taken off the configured page margin. For example, screen 1080, clip margin 60 and expected
     * margin 30 give bannerWidth 960 and bannerWidthMin (int) 919.68 = 919. That makes scaleMargin
     * (960 - 919) / 2 = 20 with integer division, and the new margin 30 - 20 = 10.
     */
    private void adjustViewPagerMargin() {
        int screenWidth = ScreenUtils.getScreenWidth(getContext());
        int clipChildrenLeftRightMargin = banner.getClipChildrenLeftRightMargin();
        int viewPagerMarginExpect = banner.getViewPagerMargin();
        int bannerWidth = screenWidth - clipChildrenLeftRightMargin * 2;
        int bannerWidthMin = (int) (bannerWidth * 0.958f);
        int scaleMargin = (bannerWidth - bannerWidthMin) / 2;
        int viewPagerMarginNew = viewPagerMarginExpect - scaleMargin;
        AppLog.warn(
                "FragmentMyDeviceListV2",
                "adjustViewPagerMergin viewPagerMarginNew = " + viewPagerMarginNew + " scaleMargin = " + scaleMargin
                        + " clipChildrenLeftRightMargin = " + clipChildrenLeftRightMargin
                        + " viewPagerMarginExpect = " + viewPagerMarginExpect + " bannerWidth = " + bannerWidth
                        + " bannerWidthMin = " + bannerWidthMin);
        banner.setViewPagerMargin(viewPagerMarginNew);
    }

    /**
     * Scales each page by its distance from the centre, with 0.958 as the lower limit. At position
     * -0.02 the scale is 0.98, and at -0.5 it is max(0.958, 0.5) = 0.958. Pages out of view are
     * set straight to 0.958.
     */
    class ScalePageTransformer extends BasePageTransformer {

        @Override
        public void handleLeftPage(View view, float position) {
            // While a refresh is pending and the pager is idle, the page keeps whatever scale it
            // already has.
            if (isRefreshing && scrollState == ViewPager.SCROLL_STATE_IDLE) {
                return;
            }
            final float scale = Math.max(0.958f, 1 - Math.abs(position));
            AppLog.warn("FragmentMyDeviceListV2", "ScalePageTransformer handleLeftPage position = " + position
                    + " view = " + view + " scale = " + scale);
            view.setScaleY(scale);
            view.setScaleX(scale);
        }

        @Override
        public void handleRightPage(View view, float position) {
            if (isRefreshing && scrollState == ViewPager.SCROLL_STATE_IDLE) {
                return;
            }
            final float scale = Math.max(0.958f, 1 - Math.abs(position));
            AppLog.warn("FragmentMyDeviceListV2", "ScalePageTransformer handleRightPage position = " + position
                    + " view = " + view + " scale = " + scale);
            view.setScaleY(scale);
            view.setScaleX(scale);
        }

        @Override
        public void handleInvisiblePage(View view, float position) {
            if (isRefreshing && scrollState == ViewPager.SCROLL_STATE_IDLE) {
                return;
            }
            AppLog.warn("FragmentMyDeviceListV2", "ScalePageTransformer handleInvisiblePage position = " + position
                    + " view = " + view);
            view.setScaleY(0.958f);
            view.setScaleX(0.958f);
        }
    }

    /**
     * Wraps one camera as a banner item for XBanner. getXBannerUrl returns null because each card
     * is drawn from the camera by bindBannerItem and not from an image URL.
     */
    class CameraBannerItem extends SimpleBannerInfo {
        public CameraModel camera;

        public CameraBannerItem(CameraModel camera) {
            super();
            this.camera = camera;
        }

        @Override
        public Object getXBannerUrl() {
            return null;
        }
    }

    /**
     * Returns silently if the model is not a CameraBannerItem, has no camera, or there is no view.
     * The whole body sits in a try, so one bad card is logged and does not break paging or the
     * refresh tick.
     */
    private void bindBannerItem(Object model, View view, final int position) {
        try {
            if (model == null || !(model instanceof CameraBannerItem)) {
                return;
            }
            if (((CameraBannerItem) model).camera == null) {
                return;
            }
            if (view == null) {
                return;
            }
            final CameraModel camera = ((CameraBannerItem) model).camera;

            // 相机图片
            ThumbDraweeView imageView = (ThumbDraweeView) view.findViewById(R.id.my_device_card_icon);
            // 相机名字
            TextView title = (TextView) view.findViewById(R.id.my_device_card_name);
            // 连接状态
            TextView status = (TextView) view.findViewById(R.id.my_device_card_status);

            if (imageView != null) {
                final String deviceImageUrl = camera.getThumbnail();
                AppLog.warn("FragmentMyDeviceListV2", "setItemData getThumbnail deviceImageUrl = " + deviceImageUrl
                        + " ssid = " + camera.getSsid() + " imageView.getTag() = " + imageView.getTag());
                if (!TextUtils.isEmpty(deviceImageUrl)) {
                    // The tag holds the last URL loaded into this view, so rebinding on each
                    // refresh tick does not reload the same image. The tag is set only when the
                    // URL is loaded, so after the offline fallback the next bind tries the URL
                    // again.
                    if (imageView.getTag() == null || !deviceImageUrl.equals(imageView.getTag())) {
                        // The remote URL is used if Fresco has it cached or the network is up;
                        // only an uncached URL while offline falls back to the camera's bundled
                        // image.
                        if (!FrescoUtils.isCached(deviceImageUrl) && !NetworkUtils.isNetworkOk(getContext())) {
                            // 断网时显示本地图片
                            imageView.setActualImage(camera.getImageId());
                            AppLog.warn("FragmentMyDeviceListV2", "setItemData imageView 2 ssid = " + camera.getSsid());
                        } else {
                            imageView.setImageURI(Uri.parse(deviceImageUrl));
                            imageView.setTag(deviceImageUrl);
                            AppLog.warn("FragmentMyDeviceListV2", "setItemData imageView 1 ssid = " + camera.getSsid());
                        }
                    }
                } else {
                    // With no thumbnail URL, the camera's bundled image resource is always used.
                    imageView.setActualImage(camera.getImageId());
                    AppLog.warn("FragmentMyDeviceListV2", "setItemData imageView 3 ssid = " + camera.getSsid());
                }
            }

            if (title != null) {
                title.setText(camera.getNameDisplay(title.getContext()));
            }
            if (status != null) {
                // INVISIBLE rather than GONE keeps the status line's space, so kid-seat cards keep
                // the same layout as the others.
                if (camera.isKidseat()) {
                    status.setVisibility(View.INVISIBLE);
                } else {
                    status.setVisibility(View.VISIBLE);
                    updateDeviceStatus(getContext(), camera, status);
                }
            }

            // The camera rides on the button's tag and is read back on click, so the delete acts
            // on the camera from the latest binding of this card.
            view.findViewById(R.id.my_device_card_delete_btn).setTag(camera);
            view.findViewById(R.id.my_device_card_delete_btn).setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    CameraModel camera = (CameraModel) v.getTag();
                    requestDelete(camera);
                }
            });

            // Forwards to the host with a null parent, the card view, the page position and id 0;
            // the host can turn the position back into a camera with getItem.
            view.findViewById(R.id.my_device_card_btn_connect).setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    performItemClick(null, view, position, 0);
                }
            });
        } catch (Throwable e) {
            AppLog.warnWithTrace("FragmentMyDeviceListV2", "setItemData", e);
        }
    }

    /**
     * Checks are made in order: online shows the online text. Otherwise, if the phone is connected
     * to the camera's own Wi-Fi SSID, it shows connected; both of these leave the view enabled. If
     * neither holds, remote-capable cameras show offline and the rest show unconnected, with the
     * view disabled. It is public and static so other screens can share the same rules, and any
     * error is logged and swallowed.
     */
    public static void updateDeviceStatus(Context context, CameraModel camera, TextView tv_status) {
        try {
            String ssid = camera.getSsid();
            boolean isOnline = camera.isOnline();
            if (isOnline) {
                // 在线设备
                tv_status.setText(R.string.device_status_online);
                tv_status.setEnabled(true);
            } else if (!TextUtils.isEmpty(ssid) && CameraApMonitor.isCurrentConnectedAp(context, ssid)) {
                // 热点是当前已连接的热点，则显示“已连接”
                tv_status.setText(R.string.ID_Connected);
                tv_status.setEnabled(true);
            } else {
                if (camera.canRemote()) {
                    // 离线设备，支持互联网连接，显示“离线”
                    tv_status.setText(R.string.device_status_offline);
                    tv_status.setEnabled(false);
                } else {
                    // 离线设备，不支持互联网连接，显示“未连接”
                    tv_status.setText(R.string.connect_status_unconnect_v2);
                    tv_status.setEnabled(false);
                }
            }
        } catch (Throwable e) {
            AppLog.warnWithTrace("FragmentMyDeviceListV2", "refreshDeviceStatus", e);
        }
    }

    /**
     * The item list is replaced first, so with no cameras it ends empty: getItem then returns
     * null, while the banner keeps its old pages and isRefreshing is left as it was. With cameras,
     * the banner data is reset and reloaded.
     */
    private void loadBanners() {
        bannerItems = new ArrayList<FragmentMyDeviceListV2.CameraBannerItem>();
        List<CameraModel> myCameraList = MyCameraList.getInstance(getContext()).getMyCameraList();
        if (myCameraList == null || myCameraList.size() <= 0) {
            return;
        }
        for (CameraModel camera : myCameraList) {
            bannerItems.add(new CameraBannerItem(camera));
        }

        banner.setIsClipChildrenMode(true);
        banner.clear();
        banner.setBannerData(R.layout.my_device_card_item, bannerItems);

        if (banner.mViewPager != null) {
            // Keeps two pages alive on each side of the current one, so the neighbours peeking in
            // clip-children mode stay built and scaled.
            banner.mViewPager.setOffscreenPageLimit(2);
        }
        // Set again on each load; it only records the scroll state for refreshStatus and the
        // transformer.
        banner.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageScrollStateChanged(int state) {
                scrollState = state;
            }

            @Override
            public void onPageScrolled(int arg0, float arg1, int arg2) {

            }

            @Override
            public void onPageSelected(int arg0) {

            }
        });

        // For example, three cameras set the count to 3, select dot 0 and show the indicator; a
        // single camera hides it with INVISIBLE, which keeps its space.
        if (pointIndicator != null) {
            if (bannerItems.size() > 1) {
                pointIndicator.setCount(bannerItems.size());
                pointIndicator.setSelectedIndex(0);
                pointIndicator.setVisibility(VISIBLE);
            } else {
                pointIndicator.setVisibility(INVISIBLE);
            }
        }
        // Cleared only after new data is set, so the transformer scales pages again once the pages
        // are rebuilt.
        isRefreshing = false;
    }

    public void setOnItemClickListener(AdapterView.OnItemClickListener listener) {
        onItemClickListener = listener;
    }

    /**
     * Passes the call straight to the listener set by setOnItemClickListener, if there is one.
     */
    public void performItemClick(AdapterView<?> parent, View view, int position, long id) {
        if (onItemClickListener != null) {
            onItemClickListener.onItemClick(parent, view, position, id);
        }
    }

    /**
     * Returns null if there is no list or the index is out of range, because the
     * IndexOutOfBoundsException is caught and logged.
     */
    public CameraModel getItem(int position) {
        try {
            if (bannerItems != null) {
                return bannerItems.get(position).camera;
            }
        } catch (Throwable e) {
            AppLog.warnWithTrace("FragmentMyDeviceListV2", "getItem", e);
        }
        return null;
    }

    /**
     * Each call that makes the view visible rebuilds the cards from the local list. A cloud reload
     * happens only when the view goes from not visible to visible, so repeated VISIBLE calls do
     * not send repeated requests.
     */
    @Override
    public void setVisibility(int visibility) {
        int curVisibility = getVisibility();
        super.setVisibility(visibility);
        if (visibility == View.VISIBLE) {
            setCameraCount(MyCameraList.getInstance(getContext()).getCount());
            if (curVisibility != View.VISIBLE) {
                reloadCameraList();
            }
        }
    }

    /**
     * Fetches the bound devices with the current user name and session key. On success it rebuilds
     * the cards from the local list and asks for an update of camera status. On failure it reuses
     * or creates iotClient, updates its credentials and device id, passes the failure to its retry
     * handling, and sets a retry action that rebuilds the cards from the local list.
     */
    private void reloadCameraList() {
        final AccountManager dm = AccountManager.getInstance();
        AppLog.warn("FragmentMyDeviceListV2", "login dm = " + dm);
        if (dm != null && dm.isLogin()) {
            IotHttpClient.getBindedRecordList(getContext(), dm.getUserName(), dm.getSessionKey(),
                    new IotHttpClient.RequestCallback() {
                        @Override
                        public void onSuccess(Object... data) {
                            setCameraCount(MyCameraList.getInstance(getContext()).getCount());
                            IotHttpClient.updateCameraStatus(getContext());
                        }

                        @Override
                        public void onFail(int reason, String description) {
                            if (iotClient == null) {
                                iotClient = new IotClient(FragmentMyDeviceListV2.this.getContext(), dm
                                        .getUserName());
                            }
                            iotClient.setUserName(dm.getUserName());
                            iotClient.setSessionKey(dm.getSessionKey());
                            iotClient.setDeviceId(dm.getDeviceId());
                            iotClient.handleFailWithRetry(reason, description, false);
                            iotClient.setRetryAction(new Runnable() {
                                @Override
                                public void run() {
                                    // 刷新本地缓存列表
                                    setCameraCount(MyCameraList.getInstance(getContext()).getCount());
                                }
                            });
                        }
                    });
        }
    }

    /**
     * Every count update goes through here, and each one rebuilds the whole carousel through
     * loadBanners.
     */
    private void setCameraCount(int count) {
        loadBanners();
    }

    private void requestDelete(final CameraModel camera) {
        showDeleteDialog(camera);
    }

    /**
     * For one camera, as passed here, the message names the camera through its display name.
     * Confirming shows the loading dialog, starts the delete and dismisses the dialog; the dismiss
     * listener clears confirmDialog.
     */
    private void showDeleteDialog(final CameraModel camera) {
        List<CameraModel> cameras = new ArrayList<CameraModel>();
        cameras.add(camera);

        if (cameras.size() == 0) {
            return;
        }

        String textMessage = getContext().getString(R.string.delete_all_selected_camera_conform);
        if (cameras.size() == 1) {
            CameraModel camera1 = cameras.get(0);
            textMessage = getContext().getString(R.string.delete_single_camera_conform,
                    camera1.getNameDisplay(getContext()));
        }

        confirmDialog = DialogUtils.confirmWithMessage(getContext(),
                textMessage,
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        loadingDialog = TextLoadingDialog
                                .createWithResId(FragmentMyDeviceListV2.this.getContext(),
                                        R.string.text_loadint_text);
                        loadingDialog.show();
                        startDelete(camera);
                        dialog.dismiss();
                    }
                });

        confirmDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                confirmDialog = null;
            }
        });
        confirmDialog.show();
    }

    /**
     * Keeps a reference to the task and starts it on AsyncTask's default executor;
     * onDeleteFinished or resetDeleteState clears the reference.
     */
    private void startDelete(CameraModel camera) {
        deleteTask = new DeleteCameraTask(camera);
        deleteTask.execute();
    }

    public class DeleteCameraTask extends AsyncTask<String, Integer, Boolean> {
        CameraModel camera = null;

        public DeleteCameraTask(CameraModel camera) {
            this.camera = camera;
        }

        /**
         * pendingCameras starts with every camera, and any camera whose unbind reports failure is
         * removed from it; the cameras left are then removed locally. Cameras that are not bound
         * skip the server and are removed locally. With no account, a relogin toast is posted and
         * the camera stays pending. Work on the UI is posted to mainHandler because this runs off
         * the main thread.
         */
        @Override
        protected Boolean doInBackground(String... params) {
            List<CameraModel> cameras = new ArrayList<CameraModel>();
            cameras.add(this.camera);

            final List<CameraModel> pendingCameras = new ArrayList<CameraModel>();
            pendingCameras.addAll(cameras);
            final AccountManager dm = AccountManager.getInstance();
            AppLog.warn("FragmentMyDeviceListV2", "login dm = " + dm);
            for (final CameraModel model : cameras) {
                if (model != null && model.isBinded()) {
                    if (dm != null) {
                        String sn = model.getSn();
                        IotHttpClient.RequestCallback callback = new IotHttpClient.RequestCallback() {
                            @Override
                            public void onSuccess(Object... result) {
                                // A successful unbind also removes the camera from the local list
                                // by SSID for the current user key.
                                MyCameraList.getInstance(getContext()).removeCamera(model.getSsid(),
                                        AccountManager.getUserKey());
                            }

                            @Override
                            public void onFail(final int reason, final String description) {
                                pendingCameras.remove(model);
                                mainHandler.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        IotHttpClient.handleCommonError(getContext(),
                                                reason, description, true, false);
                                    }
                                });
                            }
                        };

                        // Kid seats use the kid-seat unbind call with the serial number as it is;
                        // other cameras use the record unbind call.
                        if (model.isKidseat()) {
                            IotHttpClient.unBindKidseatSync(getContext(), dm.getSessionKey(), sn, callback);
                        } else {
                            if (TextUtils.isEmpty(sn)) {
                                // With no serial number, one is generated from the camera's model
                                // and MAC, so the record unbind always gets a non-empty value.
                                sn = IotHttpClient.genFakeSn(model.getModel(), model.getMac());
                            }
                            IotHttpClient.unBindRecord(getContext(), dm.getSessionKey(), sn, callback);
                        }
                    } else {
                        mainHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                ToastUtil.showToastById(getContext(),
                                        R.string.toast_error_tips_iot_need_relogin);
                            }
                        });
                    }
                }
            }

            // For example, if the unbind of a single bound camera fails, the list is empty, so the
            // task returns false and the cards are not rebuilt.
            if (pendingCameras.size() > 0) {
                boolean removeResult = MyCameraList.getInstance(getContext()).removeAll(pendingCameras,
                        AccountManager.getUserKey());
                return removeResult;
            }

            return false;
        }

        /**
         * If the task is cancelled, the dialogs and task reference are cleared, but the camera
         * list is left as it is.
         */
        @Override
        protected void onCancelled(Boolean result) {
            super.onCancelled(result);
            resetDeleteState();
        }

        /**
         * Runs on the main thread, so onDeleteFinished can touch views directly.
         */
        @Override
        protected void onPostExecute(Boolean result) {
            onDeleteFinished(result);
        }
    }

    private void resetDeleteState() {
        if (loadingDialog != null) {
            loadingDialog.dismiss();
            loadingDialog = null;
        }
        deleteTask = null;
        setEditMode(false);
    }

    /**
     * The loading dialog and the task reference are always cleared. Only a true result rebuilds
     * the cards when cameras remain, or calls the listener's onEmpty when none do.
     */
    private void onDeleteFinished(boolean result) {
        if (loadingDialog != null) {
            loadingDialog.dismiss();
            loadingDialog = null;
        }
        deleteTask = null;
        setEditMode(false);

        if (result) {
            if (MyCameraList.getInstance(getContext()).getCount() > 0) {
                setCameraCount(MyCameraList.getInstance(getContext()).getCount());
            } else {
                if (listener != null) {
                    listener.onEmpty();
                }
            }
        }
    }

    public boolean isEditMode() {
        return false;
    }

    public void setEditMode(boolean editMode) {

    }

    /**
     * Receives add, back and empty events; each caller checks for null, so not setting it is
     * allowed.
     */
    public void setCallBack(DeviceListListener listener) {
        this.listener = listener;
    }

    public void setOnClickSingleCameraListener(OnClickListener listener) {
    }

    public CameraCategory getSingleCamera() {
        return null;
    }

    /**
     * onAddDevice comes from the add button and onBack from the back button. onEmpty comes from
     * camera-list broadcasts and from a delete that leaves no cameras.
     */
    public interface DeviceListListener {
        void onAddDevice();

        void onEmpty();

        void onBack();
    }
}
