package com.qihoo.drive;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.animation.LinearInterpolator;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.d.a.j;
import com.qihoo.dr.camera.DownloadListener;
import com.qihoo.dr.player.QHVCPlayerLiveView;
import com.qihoo.dr.pojo.CameraAP;
import com.qihoo.dr.pojo.CameraCategory;
import com.qihoo.dr.pojo.CameraModel;
import com.qihoo.dr.utils.AppLog;
import com.qihoo.dr.utils.BroadcastUtils;
import com.qihoo.dr.utils.CommonUtil;
import com.qihoo.dr.utils.DeviceUtils2;
import com.qihoo.dr.utils.LocationHelper;
import com.qihoo.dr.utils.PermissionHelper;
import com.qihoo.dr.utils.SettingCommon;
import com.qihoo.dr.utils.ui.FullScreenDialogFragment;
import com.qihoo.dr.utils.ui.LazyFragment;
import com.qihoo.dr.utils.ui.TextLoadingDialog;
import com.qihoo.dr.utils.view.VideoMaskRootView;
import com.qihoo.dr.videomask.LiveVideoMaskDataGetter;
import com.qihoo.dr.videomask.LiveVideoMaskHelper;
import com.qihoo.dr.videomask.VideoMaskView;
import java.lang.ref.WeakReference;

public class FragmentCamera extends LazyFragment
        implements View.OnClickListener, DownloadListener, CameraCallback, LocationHelper.LocationCallback {

    private BaseCarDvrActivity hostActivity = null;     // 宿主Activity
    private Context appContext = null;

    private CameraPageController pageController;
    private View rootView;
    private FragmentCameraUnConnect mUnConnectFragment;
    private View connectingPage;
    private View connectedView;
    private TextLoadingDialog loadingDialog;
    private View bottomPanel;
    private View controlPanel;
    private FragmentCameraJ701 j701Fragment;
    private ImageView previewImage;
    private String cameraName;
    private View backButton;
    private QHVCPlayerLiveView playerView;

    private View livePlayerLayout;
    private View bottomPanelContainer;
    private PermissionHelper cameraHelper;
    private Runnable pendingRunnable;
    FullScreenDialogFragment fullScreenDialog;

    private boolean isCapturing = false;
    private boolean isConnecting = false;
    private boolean isClosed = false;
    private CameraPageState cameraPageId = CameraPageState.CameraPage_ID_Unconnect;
    private Runnable delayedTask;
    private boolean refreshPending = false;
    private MobileDataDialogTask connectCallback = new MobileDataDialogTask();
    private View bottomBtnLayout;
    private View bottomPanel2;
    private View optionButtonLayoutV2;
    private View bottomButtonBar;
    private String cameraPosition = "front";
    private boolean isBanmaChejiMode = false;
    private boolean isPaused;
    private boolean connectionRequested;
    BroadcastReceiver banmaChejiReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context c, Intent i) {
            AppLog.warn("FragmentCamera", "mBanmaChejiReceiver onReceive");
            isBanmaChejiMode = true;
            showBanmaChejiDialog();
        }
    };
    ConnectState connectState = ConnectState.UNKNOWN;

    private QrScanHelper cameraCallback;
    Dialog confirmDialog;
    Dialog secondaryDialog;
    private CheckBox checkBox;
    private VideoMaskView apInfoFirst;
    private VideoMaskView apInfoSecond;

    enum CameraPageState {
        CameraPage_ID_Unconnect,
        CameraPage_ID_Connecting,
        CameraPage_ID_Connected,
        CameraPage_ID_Connected_fake
    }

    enum ConnectState {
        UNKNOWN,
        CONNECT_CAMERA_ING,
        CONNECT_CAMERA_FAIL,
        CONNECT_CAMERA_VIDEO,
        HIDEN
    }

    private static class TimerHandler extends Handler {
        private final WeakReference<FragmentCamera> activityRef;

        public TimerHandler(FragmentCamera activity) {
            activityRef = new WeakReference<>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            try {
                FragmentCamera activity = activityRef.get();
                // activityRef.get() returns null once the fragment has been collected; the
                // resulting exception is caught and logged here, so a late message never crashes
                // the handler.
                activity.hideLoadingMessage(msg);
            } catch (Exception e) {
                AppLog.warnWithTrace("FragmentCamera", "TimerHander msg=" + msg.what, e);
            }
        }
    }

    private void initViews(View view) {
        if (view == null) {
            return;
        }
        initUnconnectPage();

        connectingPage = view.findViewById(R.id.layout_fragment_camera_connecting);
        TextView tv = connectingPage.findViewById(R.id.textTitle);
        if (tv != null) {
            tv.setText(R.string.fragment_camera_connecting_title);
        }
        connectingPage.findViewById(R.id.btnBack).setVisibility(View.GONE);
        connectingPage.findViewById(R.id.title_bar_bottom_line).setVisibility(View.GONE);

        View v = connectingPage.findViewById(R.id.btnCancel);
        v.setVisibility(View.GONE);
        v.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onClickClose();
            }
        });

        v = connectingPage.findViewById(R.id.btn_close2);
        v.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onClickClose();
            }
        });

        connectedView = view.findViewById(R.id.layout_fragment_camera_connected);
        j701Fragment = view.findViewById(R.id.layout_fragment_camera_j701);
        j701Fragment.setActivity(getActivityOK2());

        livePlayerLayout = view.findViewById(R.id.layout_video_live_player);
        backButton = view.findViewById(R.id.btnBack_page_camera_header);

        apInfoFirst = new VideoMaskView((VideoMaskRootView) findView(R.id.video_mask));
        apStateListener = new LiveVideoMaskDataGetter(playerView);
        apInfoFirst.setListener(apStateListener);
        checkBox = (CheckBox) findView(R.id.btn_video_mask);
        checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            public void onCheckedChanged(CompoundButton view, boolean isChecked) {
                // The tag marks a change made by code rather than by the user. It is read and then
                // cleared to false before the check, so it suppresses exactly one callback.
                Boolean justChangedStatus = (Boolean) view.getTag();
                view.setTag(false);
                AppLog.warn("FragmentCamera", "mVideoMaskSwitcher onCheckedChanged" + " isChecked = " + isChecked + " justChangedStatus = " + justChangedStatus);
                // A code-driven toggle returns here without touching the mask, which stops the two
                // switches from re-triggering each other in a loop.
                if (justChangedStatus != null && justChangedStatus) {
                    return;
                }

                AppLog.warn("FragmentCamera", "mVideoMaskSwitcher onCheckedChanged do switch");
                if (isChecked) {
                    enableVideoMask();
                } else {
                    disableVideoMask();
                }
                // 同步横屏开关，标记为程序触发
                setMaskTags(true);
                // The tags must be set before setChecked, because setChecked fires the landscape
                // listeners at once and they read the tag.
                setMaskChecked(isChecked);
            }
        });
        landscapeMaskSwitch = (CheckBox) findView(R.id.btn_video_mask_landscape);
        autoRecCheckBox = (CheckBox) findView(R.id.btn_video_mask_landscape_v2);
        setLandscapeMaskListener(new CompoundButton.OnCheckedChangeListener() {
            public void onCheckedChanged(CompoundButton view, boolean isChecked) {
                Boolean justChangedStatus = (Boolean) view.getTag();
                view.setTag(false);
                AppLog.warn("FragmentCamera", "mVideoMaskSwitcherLand onCheckedChanged" + " isChecked = " + isChecked + " justChangedStatus = " + justChangedStatus);
                if (justChangedStatus != null && justChangedStatus) {
                    return;
                }

                showControls();
                AppLog.warn("FragmentCamera", "mVideoMaskSwitcherLand onCheckedChanged do switch");
                if (isChecked) {
                    enableVideoMask();
                } else {
                    disableVideoMask();
                }
                // This marks the portrait switch as code-driven before syncing it, so its listener
                // only clears the tag and does not toggle the mask a second time.
                checkBox.setTag(true);
                checkBox.setChecked(isChecked);
            }
        });
        // The portrait switch stays hidden until a later page state shows it.
        showVideoMaskSwitch(false);

        this.apInfoSecond = new VideoMaskView((VideoMaskRootView) findView(R.id.video_mask_hide));
        this.apInfoSecond.setListener(new LiveVideoMaskHelper(this.apInfoSecond));

        bottomPanel2 = findView(R.id.optioin_btn_layout);
        optionButtonLayoutV2 = findView(R.id.optioin_btn_layout_v2);
        bottomButtonBar = findView(R.id.video_bottom_btn_layout);
        cameraNameText = (TextView) findView(R.id.landscape_camera_name_v2);
        hintView = findView(R.id.video_record_time_layout);
        messageView = (TextView) findView(R.id.video_record_time_textview);
        loadingBar = (ProgressBar) findView(R.id.video_record_progress_bar);
        overlayView = findView(R.id.vide_record_fg);
    }

    /**
     * In full screen the record-time hint is pinned by a top margin on a dark rounded background.
     * Otherwise it sits above video_layout with a bottom margin and no background. Each branch
     * resets the opposite margin so the two layouts do not mix.
     */
    private void setRecordFullScreen(boolean fullScreen) {
        try {
            RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) hintView.getLayoutParams();
            if (fullScreen) {
                lp.bottomMargin = 0;
                lp.topMargin = getResources().getDimensionPixelSize(R.dimen.fragment_camera_video_record_time_margin_top);
                lp.removeRule(RelativeLayout.ABOVE);
                hintView.setBackgroundResource(R.drawable.bg_black_99000000_r48px);
            } else {
                lp.bottomMargin = getResources().getDimensionPixelSize(R.dimen.fragment_camera_video_record_time_margin_bottom);
                lp.topMargin = 0;
                lp.addRule(RelativeLayout.ABOVE, R.id.video_layout);
                hintView.setBackground(null);
            }
            hintView.setLayoutParams(lp);
        } catch (Throwable e) {
            AppLog.warnWithTrace("FragmentCamera", "setmVideoRecordFullScreen", e);
        }
    }

    private void hideRecordTime() {
        hintView.setVisibility(View.GONE);
        loadingBar.setVisibility(View.GONE);
        stopRecordAnimator();
    }

    /**
     * imageLoader is kept after stopping, so repeated calls act on the same instance; any
     * throwable is swallowed so hiding the UI still completes.
     */
    private void stopRecordAnimator() {
        try {
            if (imageLoader != null) {
                imageLoader.g();
                imageLoader.b();
            }
        } catch (Throwable e) {
            AppLog.warnWithTrace("FragmentCamera", "stopVideoRecordValueAnimator", e);
        }
    }

    /**
     * This only formats whole seconds below 60 against a fixed 16 s total. For example, 5000 ms
     * gives "00:05 / 00:16" and 12000 ms gives "00:12 / 00:16".
     */
    private String formatRecordTime(long msec) {
        long sec = msec / 1000;
        return String.format("00:%s / 00:%s", sec > 9 ? String.valueOf(sec) : ("0" + String.valueOf(sec)), String.valueOf(16L));
    }

    // 录像进度动画，时长 16 秒
    private void startRecordAnimator() {
        hintView.setVisibility(View.VISIBLE);
        loadingBar.setVisibility(View.VISIBLE);
        loadingBar.setProgress(0);

        // The bar max, the duration and the value range passed to imageLoader are all 16000. Each
        // value from the update callback is therefore used directly as milliseconds for both the
        // bar and the label.
        loadingBar.setMax(16000);
        messageView.setText(formatRecordTime(0));
        updateRecordTime(0);
        // A fresh instance is created on every start. Callers should stop the previous one first,
        // as hideRecordTime does.
        imageLoader = new j();
        imageLoader.a(16000L);
        imageLoader.a(new LinearInterpolator());
        imageLoader.a(new int[]{0, 16000});
        imageLoader.a(new j.b_2() {
            @Override
            public void onAnimationUpdate(j number) {
                int value = (int) number.f();
                updateRecordTime(value);
                loadingBar.setProgress(value);
            }
        });
        imageLoader.a();
    }

    private LiveVideoMaskDataGetter apStateListener;
    private TextView messageView;
    private ProgressBar loadingBar;
    private j imageLoader;
    private View hintView;
    private View overlayView;
    private VideoMaskUserGuide cameraMonitor;

    private void updateRecordTime(long msec) {
        messageView.setText(formatRecordTime(msec));
    }

    private android.widget.CheckBox landscapeMaskSwitch;
    private android.widget.CheckBox autoRecCheckBox;
    private android.widget.TextView cameraNameText;


    /**
     * Both landscape switches share one tag and one checked state, so they are always updated
     * together.
     */
    private void setMaskTags(Object o) {
        this.landscapeMaskSwitch.setTag(o);
        this.autoRecCheckBox.setTag(o);
    }

    private void setMaskChecked(boolean isChecked) {
        this.landscapeMaskSwitch.setChecked(isChecked);
        this.autoRecCheckBox.setChecked(isChecked);
    }

    public void setLandscapeMaskListener(CompoundButton.OnCheckedChangeListener listener) {
        this.landscapeMaskSwitch.setOnCheckedChangeListener(listener);
        this.autoRecCheckBox.setOnCheckedChangeListener(listener);
    }


    public void setLandscapeMaskVisibility(int visibility) {
        this.landscapeMaskSwitch.setVisibility(visibility);
        this.autoRecCheckBox.setVisibility(visibility);
    }


    static class IntTriple {

        private int first;
        private int second;
        private int third;

        public int getFirst() {
            return first;
        }

        public void setFirst(int first) {
            this.first = first;
        }

        public int getSecond() {
            return second;
        }

        public void setSecond(int second) {
            this.second = second;
        }

        public int getThird() {
            return third;
        }

        public void setThird(int third) {
            this.third = third;
        }
    }

    private void showVideoMaskSwitch(boolean show) {
        AppLog.warn("FragmentCamera", "showVideoMaskSwitch show = " + show);

        if (show) {
            checkBox.setVisibility(View.VISIBLE);
        } else {
            checkBox.setVisibility(View.GONE);
        }
    }

    private void dismissUserGuide() {
        if (cameraMonitor != null) {
            cameraMonitor.dismiss();
            cameraMonitor = null;
        }
    }

    /**
     * This returns the switch's top y in window coordinates, or 0 if the lookup fails. The guide
     * then has no top padding.
     */
    private int calcVideoMaskSwitcherTop() {
        try {
            int[] position = new int[2];

            checkBox.getLocationInWindow(position);
            AppLog.warn("FragmentCamera", "calcVideoMaskSwitcher ret = " + position[1]);
            return position[1];
        } catch (Throwable e) {
            AppLog.warnWithTrace("FragmentCamera", "calcVideoMaskSwitcherTop", e);
        }
        return 0;
    }

    /**
     * The guide is shown once per install, gated by the HAS_SHOW_VIDEO_PLAYER_USER_GUIDE flag, and
     * only when the RTSP mask is supported.
     */
    private void showUserGuideIfNeed() {
        try {
            if (!isRtspMaskSupported()) {
                return;
            }
            if (!SettingCommon.getConfigBoolean(getActivityOK2(), "HAS_SHOW_VIDEO_PLAYER_USER_GUIDE", false)) {
                // Portrait is requested immediately and again after 500 ms. The delay lets the
                // switch be laid out in portrait before its position is measured for the guide's
                // padding.
                getActivityOK2().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

                checkBox.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        getActivityOK2().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                        dismissUserGuide();
                        cameraMonitor = new VideoMaskUserGuide(getActivityOK2());
                        cameraMonitor.setTopPadding(calcVideoMaskSwitcherTop());
                        cameraMonitor.show(getActivityOK2().getWindow().getDecorView(), R.layout.live_video_player_mask_guide);
                        cameraMonitor.setOnDismissListener(new PopupWindow.OnDismissListener() {

                            @Override
                            public void onDismiss() {
                                // Orientation is restored when the user closes the guide, since it
                                // was forced to portrait while the guide was open.
                                applyOrientation(true);
                            }
                        });
                        // The flag is written only after the guide has been shown, so a failure
                        // before this point leaves it unset and the guide is tried again next
                        // time.
                        SettingCommon.setConfigBoolean(getActivityOK2(), "HAS_SHOW_VIDEO_PLAYER_USER_GUIDE", true);
                    }
                }, 500);
            }
        } catch (Throwable e) {
            AppLog.warnWithTrace("FragmentCamera", "showUserGuideIfNeed", e);
        }
    }


    private void showVideoMaskSwitchLandscape(boolean show) {
        AppLog.warn("FragmentCamera", "showVideoMaskSwitchLandscape show = " + show);

        if (show) {
            setLandscapeMaskVisibility(View.VISIBLE);
        } else {
            setLandscapeMaskVisibility(View.GONE);
        }
    }

    private void enableVideoMask() {
        apInfoFirst.show();
    }

    /**
     * Hiding alone is not enough: the mask views are also reset so stale content does not reappear
     * on the next show.
     */
    private void disableVideoMask() {
        apInfoFirst.hide();
        apInfoFirst.resetViews();
    }

    /**
     * Kidseat categories go to the GPS-and-bind path. Mode "2" scans for the camera's SSID after
     * login and a GPS check. Everything else asks for the camera list after login.
     */
    private void handleCameraCategory(CameraCategory category) {
        if (category == null) {
            return;
        }
        if (category.isKidseat()) {
            checkGpsThenBind(null);
        } else {
            setCurrentFilePath(category.model);
            if (!TextUtils.isEmpty(category.mode) && category.mode.equals("2")) {
                runWhenAccountReady(new Runnable() {
                    @Override
                    public void run() {
                        runAfterGpsCheck(new Runnable() {
                            @Override
                            public void run() {
                                if (cameraCallback != null) {
                                    cameraCallback.scanWithSsid(null);
                                }
                            }
                        });
                    }
                });

            } else {
                runWhenAccountReady(new Runnable() {
                    @Override
                    public void run() {
                        requestCameraList();
                    }
                });
            }

        }

    }

    /**
     * model must not be null, because a switch on a null String throws NullPointerException.
     * setCurrentFilePath runs first either way.
     */
    private void handleModelSelected(String model) {
        setCurrentFilePath(model);
        switch (model) {
            case "J501":
            case "J501C":
            case "J521":
            case "J521P":
            case "J631":
            case "J632":
            case "J633":

            {
                runWhenAccountReady(new Runnable() {
                    @Override
                    public void run() {
                        requestCameraList();
                    }
                });
                break;
            }
            case "J701":
            case "360CarOS-20171027": {
                runWhenAccountReady(new Runnable() {
                    @Override
                    public void run() {
                        requestCameraList();
                    }
                });
                break;
            }
            // Only J511 and J511C need GPS and an SSID scan. Every other model, listed or not,
            // ends up requesting the camera list.
            case "J511":
            case "J511C": {
                runWhenAccountReady(new Runnable() {
                    @Override
                    public void run() {
                        runAfterGpsCheck(new Runnable() {
                            @Override
                            public void run() {
                                if (cameraCallback != null) {
                                    cameraCallback.scanWithSsid(null);
                                }
                            }
                        });
                    }
                });

                break;
            }
            default:
                runWhenAccountReady(new Runnable() {
                    @Override
                    public void run() {
                        requestCameraList();
                    }
                });
        }


    }

    /**
     * International builds skip the login check. If nobody is logged in, r is not run or queued
     * here: login is started and lianwangReceiver is registered to hear the result.
     */
    private void runWhenAccountReady(final Runnable r) {
        if (CommonUtil.isInternational(getActivityOK2())) {
            if (r != null) {
                r.run();
            }
            return;
        }
        DrAccount.AccountManager am = DrAccount.AccountManager.getInstance();
        if (am != null && am.isLoggedIn()) {
            if (r != null) {
                r.run();
            }
        } else {
            // A double click returns before registering the receiver, so one tap sequence cannot
            // register it or start login twice.
            if (CommonUtil.isDoubleClick()) {
                return;
            }
            BroadcastUtils.register(getActivity(), lianwangReceiver);
            am.login(getActivityOK2(), true, false);
        }
    }

    /**
     * This returns false for a null CameraAP, otherwise whatever canRemote() reports.
     */
    public static boolean isJ701CanRemote(Context ctx, CameraAP ssid) {
        AppLog.warn("FragmentCamera", "isJ701CanRemote cameraAP = " + ssid);
        if (ssid == null) {
            return false;
        }

        return ssid.canRemote();
    }

    /**
     * The page is switched before onCameraApReady so the connected view exists when the AP data
     * arrives.
     */
    private void connectFakeCamera(CameraAP ssid) {
        switchCameraPage(CameraPageState.CameraPage_ID_Connected_fake);
        backButton.setVisibility(View.VISIBLE);
        onCameraApReady(ssid);
        setCameraName(ssid.getSSID());
    }

    private void initUnconnectPage() {
        mUnConnectFragment = rootView.findViewById(R.id.layout_fragment_camera_unconnect);
        mUnConnectFragment.setCallBack(new FragmentCameraUnConnect.UnConnectCallback() {
            @Override
            public void onCategorySelected(CameraCategory category) {
                if (category == null) {
                    return;
                }
                if (category.isOldCustom) {
                    handleModelSelected(category.modelCustom);

                } else {
                    handleCameraCategory(category);
                }
            }

            @Override
            public void onModelSelected(final CameraModel model, boolean isLocal) {
                runWhenAccountReady(new Runnable() {
                    @Override
                    public void run() {
                        // Kidseat models bind through the GPS path. Others connect for real, or to
                        // the fake connected page when the model can be reached remotely.
                        if (model.isKidseat()) {
                            checkGpsThenBind(model);
                        } else {
                            String typeE = model.getModel();
                            setCurrentFilePath(typeE);

                            CameraAP ssid = new CameraAP(model);
                            boolean isJ701s = isJ701CanRemote(getActivityOK2(), ssid);

                            if (isJ701s) {
                                connectFakeCamera(ssid);
                            } else {
                                connectToCamera(ssid);
                            }
                        }
                    }
                });
            }

            @Override
            public void onVisibilityChanged(boolean visible) {
                setTabBottomVisible(visible);
            }

            @Override
            public void onAddRequested() {
                handleBackPressed();
            }
        });

        View v = mUnConnectFragment.findViewById(R.id.btn_connect_camera);
        if (v != null) {
            v.setOnClickListener(this);
        }
        v = mUnConnectFragment.findViewById(R.id.btn_more_camera2);
        if (v != null) {
            v.setOnClickListener(this);
        }
    }

    /**
     * This returns true when the hosting activity was finished. ActivityMain is never finished
     * here.
     */
    private boolean closeHostIfNeeded() {
        if (hostActivity != null && !(hostActivity instanceof ActivityMain)) {
            hostActivity.finish();
            return true;
        }
        if (getActivityOK2() != null && !(hostActivity instanceof ActivityMain)) {
            getActivityOK2().finish();
            return true;
        }
        return false;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_connect_camera:
                connectCamera();
                break;
            case R.id.btn_more_camera:
            case R.id.btn_more_camera2:
                requestCameraList();
                break;
            default:
                break;
        }
    }

    private void runAfterGpsCheck(Runnable r) {
        runAfterLocationPermission(R.string.need_gps_on_dlg_title, r);

    }

    /**
     * From API 23 GPS must be on. When it is off, r is not run now: after the enable-GPS dialog it
     * is stored in delayedTask for a later run. Older versions run r immediately. message is the
     * string resource used for the dialog.
     */
    private void runAfterLocationPermission(int message, final Runnable r) {
        if (Build.VERSION.SDK_INT >= 23) {
            if (DeviceUtils2.isGpsEnabled(getActivityOK2())) {
                r.run();
            } else {
                DeviceUtils2.showEnableGpsDialog(getActivityOK2(), message, new Runnable() {
                    @Override
                    public void run() {
                        delayedTask = r;
                    }
                });
            }
        } else {
            r.run();
        }
    }

    /**
     * Order: GPS check, then the fine-location permission (request code 2), then startConnect.
     */
    public void connectCamera() {
        runAfterGpsCheck(new Runnable() {
            @Override
            public void run() {
                if (cameraHelper == null) {
                    cameraHelper = new PermissionHelper(FragmentCamera.this);
                }
                cameraHelper.requestFineLocation(new Runnable() {
                    @Override
                    public void run() {
                        startConnect();
                    }
                }, 2);
            }
        });
    }

    /**
     * When hasPermission() is true nothing is registered and no connection is attempted.
     */
    private void startConnect() {
        if (hasPermission()) {
            return;
        }
        DrApplication.getInstance().addCameraConnectCallback((CameraCallback) this);
        // afterAction reruns this whole method, so the callback is registered again on every
        // retry.
        connectCallback.afterAction = new Runnable() {
            @Override
            public void run() {
                startConnect();
            }
        };
        // A false return means no attempt was started, so the page is cleaned up straight away.
        if (!DrApplication.getInstance().connectToDevice(connectCallback)) {
            onClearFinished();
        }
    }

    public void switchCameraPage(CameraPageState id) {
        // Until every page view exists this does nothing, and cameraPageId is not updated either.
        if (hostActivity == null || mUnConnectFragment == null || connectingPage == null || connectedView == null) {
            return;
        }
        AppLog.warn("FragmentCamera", "3344switchCameraPage pageID = " + id);
        // Leaving the connected page always stops Wi-Fi checking and turns the mask off, including
        // on a switch to the fake connected page.
        if (id != CameraPageState.CameraPage_ID_Connected) {
            stopWifiChecking();
            disableVideoMask();
        }
        switch (id) {
            case CameraPage_ID_Unconnect:
                // Going back to unconnected clears the pause and request flags, resets
                // connectState and forces portrait.
                isPaused = false;
                connectionRequested = false;
                setStatusTextColor(true);
                dismissUserGuide();
                j701Fragment.hide();
                mUnConnectFragment.setVisibility(View.VISIBLE);
                connectingPage.setVisibility(View.GONE);
                connectedView.setVisibility(View.GONE);
                playerView.setVisibility(View.INVISIBLE);
                setTabBottomVisible(true);
                hideTakePhotoLoading();
                hideRecordTime();
                updateRecordControls(true);
                connectState = ConnectState.UNKNOWN;
                hostActivity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                break;
            case CameraPage_ID_Connecting:
                setStatusTextColor(true);
                AppLog.warn("FragmentCamera", "CameraPage_ID_Connecting isBanmaChejiMode = false");
                dismissUserGuide();
                // Entering the connecting page clears any Banma Cheji mode set by
                // banmaChejiReceiver.
                isBanmaChejiMode = false;

                j701Fragment.hide();
                mUnConnectFragment.setVisibility(View.GONE);
                connectingPage.setVisibility(View.VISIBLE);
                connectedView.setVisibility(View.GONE);
                playerView.setVisibility(View.VISIBLE);
                AppLog.warn("FragmentCamera", "switchCameraPage isVisible() = " + isVisible());
                // The bottom tab is hidden only while this fragment is visible, so a background
                // switch does not change another tab's layout.
                if (isVisible()) {
                    setTabBottomVisible(false);
                }
                hideHintView();
                setSwitchViewsVisible(false);
                showVideoMaskSwitch(false);
                break;
            case CameraPage_ID_Connected:
                setStatusTextColor(false);
                showConnectedView();
                break;
            // The fake page uses the same connected view and differs only in the status text
            // colour.
            case CameraPage_ID_Connected_fake:
                setStatusTextColor(true);
                showConnectedView();
                break;
            default:
                break;
        }
        // The new state is recorded only after its views have been applied.
        cameraPageId = id;
    }
}
