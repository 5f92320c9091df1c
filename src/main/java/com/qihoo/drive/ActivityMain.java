/*
 * Serves as the app's main screen: it hosts a FragmentMain in the layout container and sends
 * incoming intents to tabs or to other activities. Intents arrive through the ARG_GOTO_SUB_PAGE
 * extra or a custom-scheme data URI, both read in parseIntent at creation and again on each new
 * intent. onCreate registers a set of broadcast receivers that react to publish results, network
 * changes, finish requests and tab jumps, and onDestroy unregisters them. Each onResume schedules
 * a delayed firmware check, a delayed storage-permission request and a sign-in status query.
 * Actions that need an account are stored as a PendingAction and replayed when the login broadcast
 * arrives.
 */
package com.qihoo.drive;

import com.qihoo.drive.DrAccount.WebViewActivity;
import android.Manifest;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.PopupWindow;

import com.qihoo.drive.DrAccount.AccountManager;
import com.qihoo.dr.LocalDrvingTrack.ActivityLocalDrvingTrackList;
import com.qihoo.dr.community.ActivityChannel;
import com.qihoo.dr.community.CategoryFragment;
import com.qihoo.dr.community.FragmentRecommend;
import com.qihoo.dr.community.PhotoDetailActivity;
import com.qihoo.dr.community.ShareOptionPopup;
import com.qihoo.dr.community.share2.QQSharer;
import com.qihoo.dr.community.v2.net.RetrofitFactory;
import com.qihoo.dr.community.v2.homepage.cloudconfiguration.CloudConfigurationRepository;
import com.qihoo.dr.config.AppConfig;
import com.qihoo.dr.env.CarBrandNames;
import com.qihoo.dr.env.SettingsPrefs;
import com.qihoo.dr.plugin.PluginSwitch;
import com.qihoo.dr.pojo.JavaBean.SignInInfo;
import com.qihoo.dr.pojo.MyCameraList;
import com.qihoo.dr.pojo.ShareVideoResult;
import com.qihoo.dr.signin.SignInServer;
import com.qihoo.dr.update.FirmwareUpdateListener;
import com.qihoo.dr.update.UpdateCallback;
import com.qihoo.dr.update.UpdateMgr;
import com.qihoo.dr.update.UpdateUtil;
import com.qihoo.dr.utils.AppLog;
import com.qihoo.dr.utils.BroadcastUtils;
import com.qihoo.dr.utils.CommonUtils;
import com.qihoo.dr.utils.DeviceUtils2;
import com.qihoo.dr.utils.DirectoryConfig;
import com.qihoo.dr.utils.NetworkUtils;
import com.qihoo.dr.utils.PermissionHelper;
import com.qihoo.dr.utils.SettingCommon;
import com.qihoo.dr.utils.ShareVideoLogoCopier;
import com.qihoo.dr.utils.ToastUtil;
import com.qihoo.dr.utils.analytics.StatAgentHelper;
import com.qihoo.dr.utils.player.codec.MediaFileCache;
import com.qihoo.dr.utils.player.editor.MediaEditor;
import com.qihoo.dr.utils.player.editor.MediaEditorListener;
import com.qihoo.dr.utils.pojo.JavaBean.FwOtaPushMsg;
import com.qihoo.dr.utils.pojo.JavaBean.OtaCheckFwNewResult;
import com.qihoo.dr.utils.ui.LazyFragment;
import com.qihoo.dr.utils.ui.TextLoadingDialog;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Registers itself as the SignInServer callback in requestSignIn, so onSignInInfo and
 * onSignInStatus are the replies to that request. As an UpdateCallback it receives notifyUpdate.
 */
public class ActivityMain extends BaseCarDvrActivity implements SignInServer.SignInCallback, UpdateCallback {
    static {
        // Runs once when the class is loaded, so DrApplication's early setup finishes before
        // onCreate uses DrApplication.getInstance().
        DrApplication.initEarly();
    }

    /**
     * Records which step loginReceiver should run after a login succeeds. doNone is the reset
     * value written once the broadcast has been handled.
     */
    private enum PendingAction {doNone, doClickSignIn, startMyCherry}

    private static final String LOG_TAG = "ActivityMain";
    /**
     * Created lazily on the first showSignInDialog call and stopped in onDestroy when it exists.
     */
    private SignInHelper signInHelper;

    /**
     * Set true when the sign-in prompt opens and cleared in onSignInStatus when the sign-in flow
     * reports back.
     */
    private boolean dialogShowing;
    private SignInServer signInServer;
    /**
     * paused is false between onResume and onPause. The delayed runnables for deferred init and
     * the permission request read it, so they do nothing if the activity lost focus before they
     * fire.
     */
    private boolean paused, stopped;
    /**
     * Guards runDeferredInit so it runs at most once per activity instance, however many delayed
     * runnables onResume posts.
     */
    private boolean deferredInitDone = false;

    /**
     * Reached from the firmware-check callbacks once a check ends without an update to offer. It
     * is the point where the small ad is allowed to show.
     */
    private void showOtherDialog() {
        AppLog.warn(LOG_TAG, "showOtherDlg");
        showSmallAd();
    }

    private SmallAdDialog smallAdDialog;
    /**
     * Written both from the background thread in showTutorialIfNeeded and from the tutorial's
     * click handler. While it is true, showSmallAd returns at once, so the ad never covers the
     * tutorial.
     */
    private boolean tutorialShowing;

    /**
     * Returns early when the tutorial is up, an ad dialog is already showing, or no helper exists.
     * If the helper is still checking, it registers a receiver for the ad-ready broadcast and
     * waits instead of showing. Otherwise it shows the current ad and sets the helper's status to
     * none, so the same ad is not offered again.
     */
    private void showSmallAd() {
        AppLog.warn(LOG_TAG, "showSmallAdIfNeed bshowTutorial = " + tutorialShowing);
        if (tutorialShowing) return;
        if (smallAdDialog != null && smallAdDialog.isShowing()) return;
        SmallAdHelper client = DrApplication.getInstance().smallAdHelper;
        if (client == null) return;
        if (client.isChecking()) {
            registerSmallAdReceiver();
            return;
        }
        if (!client.hasAd()) return;
        smallAdDialog = new SmallAdDialog(this);
        smallAdDialog.setAd(client.getCurrentAd());
        smallAdDialog.show();
        client.setStatus(SmallAdHelper.AdStatus.none);
    }


    /**
     * Fires once the ad-ready broadcast arrives, retries showSmallAd, then removes itself. onStop
     * also unregisters it if the broadcast never came.
     */
    private BroadcastReceiver smallAdReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            showSmallAd();
            unregisterSmallAdReceiver();
        }
    };

    private void registerSmallAdReceiver() {
        BroadcastUtils.registerReceiver(this, BroadcastUtils.ACTION_SMALL_AD_READY, smallAdReceiver);
    }

    private void unregisterSmallAdReceiver() {
        BroadcastUtils.unregister(this, smallAdReceiver);
    }

    private void registerGoRoadReceiver() {
        BroadcastUtils.registerReceiver(this, BroadcastUtils.ACTION_GOTO_COMMUNITY, goRoadReceiver);
    }

    private void unregisterGoRoadReceiver() {
        BroadcastUtils.unregister(this, goRoadReceiver);
    }

    /**
     * Waits 500 ms and then checks road mode again at that moment, so a mode change within the
     * delay cancels the jump. The Handler binds to the looper of the thread delivering the
     * broadcast. Errors from the tab switch are logged rather than thrown.
     */
    private final BroadcastReceiver goRoadReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(final Context context, Intent intent) {
            Handler h = new Handler();
            h.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (!DeviceUtils2.isOnRoadMode(context))
                        return;
                    try {
                        goFragmentOnRoad();
                    } catch (Exception e) {
                        AppLog.warnWithTrace(LOG_TAG, "mCloseReceiver goFragmentOnRoad", e);
                    }
                }
            }, 500);
        }
    };

    /**
     * Switches to the community tab first, so the recommend fragment is the current page, then
     * selects its first tab if the fragment exists.
     */
    private void goToRecommendPage() {
        goToCommunityTab();
        FragmentRecommend fr = getRecommendFragment();
        if (fr != null) fr.selectFirstTab();
    }

    private void registerMyCherryReceiver() {
        BroadcastUtils.registerExportedReceiver(this, myCherryReceiver);
    }

    private void unregisterMyCherryReceiver() {
        BroadcastUtils.unregister(this, myCherryReceiver);
    }

    private void registerCheYouQuanReceiver() {
        BroadcastUtils.registerShareReceiver(this, cheYouQuanReceiver);
    }

    private void unregisterCheYouQuanReceiver() {
        BroadcastUtils.unregister(this, cheYouQuanReceiver);
    }

    /**
     * Opens the My Cherry page on broadcast. openMyCherry routes through login first when no
     * account is signed in.
     */
    private final BroadcastReceiver myCherryReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context arg0, Intent arg1) {
            openMyCherry();
        }
    };
    /**
     * Cleared when the intent is a firmware OTA push, so maybeScheduleInit stops posting the
     * deferred firmware check. Nothing in this class sets it back to true.
     */
    private boolean autoPopupEnabled = true;

    /**
     * Expects a ShareVideoResult under ARG_DATA and ignores broadcasts without one. After 600 ms
     * it moves to the recommend page and opens the share dialog with autoShareFriend true, which
     * hides the friend-share option.
     */
    private final BroadcastReceiver cheYouQuanReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context ctx, Intent intent) {

            // Catches Throwable so a malformed parcel in the extra only logs and cannot crash the
            // receiver.
            try {
                final ShareVideoResult result = intent.getParcelableExtra("ARG_DATA");
                if (result == null) return;
                Handler h = new Handler();
                h.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        goToRecommendPage();
                        showShareDialogIfNeeded(ActivityMain.this, 0, result, true);
                    }
                }, 600);

            } catch (Throwable e) {
                AppLog.warnWithTrace(LOG_TAG, "mGotoCheYouQuanAfterPublishReceiver ", e);
            }
        }
    };

    private void registerPublishResultReceiver() {
        BroadcastUtils.registerPublishReceiver(this, publishResultReceiver);
    }

    private void unregisterPublishResultReceiver() {
        BroadcastUtils.unregister(this, publishResultReceiver);
    }

    /**
     * Shares the ARG_DATA contract with cheYouQuanReceiver. It acts only on results whose
     * fromActivityName is this class, so publishes started from other screens are left to those
     * screens.
     */
    private final BroadcastReceiver publishResultReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context ctx, Intent intent) {
            try {
                // autoShareToFriend is true only outside road mode and when the community tab is
                // not blocked. For example, in road mode it is false, so the popup later shows the
                // friend-share option.
                boolean autoShareToFriend = !DeviceUtils2.isOnRoadMode(ctx) && !isCommunityTabBlocked();
                final ShareVideoResult result = intent.getParcelableExtra("ARG_DATA");
                if (result == null) return;
                if (!TextUtils.isEmpty(result.fromActivityName) && result.fromActivityName.equals(ActivityMain.class.getName()))
                    showShareDialogIfNeeded(ActivityMain.this, 0, result, autoShareToFriend);
            } catch (Throwable e) {
                AppLog.warnWithTrace(LOG_TAG, "mPublishVideResultReceiver ", e);
            }
        }
    };

    /**
     * Only requestCode 0 opens the dialog. Any other code falls through to default and does
     * nothing.
     */
    public static void showShareDialogIfNeeded(final Activity activity, int requestCode, final ShareVideoResult result, boolean autoShareFriend) {
        switch (requestCode) {
            case 0: {
                showShareDialog(activity, result, autoShareFriend);
                break;
            }

            default: {
                break;
            }
        }
    }

    private static void showShareDialog(Activity activity, final ShareVideoResult result, boolean autoShareFriend) {
        buildShareDialog(activity, result, autoShareFriend);
    }

    /**
     * Builds a popup with the current account's qid, or null when there is no AccountManager. The
     * friend-share item is shown only when autoShareFriend is false, and download and report are
     * hidden. The popup is anchored to the activity's decor view, so the activity must still have
     * a window.
     */
    private static void buildShareDialog(Activity activity, final ShareVideoResult result, boolean autoShareFriend) {
        AccountManager am = DrApplication.getInstance().getAccountManager();
        String me = am != null ? am.getQid() : null;
        ShareOptionPopup popup = ShareOptionPopup.create(activity, "TRANSACTION_COMMUNITY");
        popup.setShareItem(ShareOptionPopup.buildShareItem(result.thumbUrl, result.message,
                        result.id, result.photoId, result.videoUrl, result.tagId))
                .setCurrentUserId(me)
                .setTitle(R.string.share_option_title_alse)
                .setEnabledFlag(false)
                .setShowFriendShare(!autoShareFriend)
                .setSelectedShareType(result.autoShareType)
                .setShowDownload(false)
                .setShowReport(false)
                .setOnDismissListener(new PopupWindow.OnDismissListener() {
                    @Override
                    public void onDismiss() {
                    }
                });
        popup.show(activity.getWindow().getDecorView());
    }

    /**
     * Created once on the first registerNetworkReceiver call and reused, so
     * unregisterNetworkReceiver always targets the same object.
     */
    private BroadcastReceiver networkReceiver;

    private void registerNetworkReceiver() {
        if (networkReceiver == null) {
            networkReceiver = new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    AppLog.warn(LOG_TAG, "onReceive:getAction=" + intent.getAction());
                    // Every connected type, mobile as well as WiFi, notifies the account manager
                    // and calls onWifiStateChanged(true). Any other NetworkType value reaches
                    // default and is ignored.
                    if (intent.getAction().equals("android.net.conn.CONNECTIVITY_CHANGE")) {
                        NetworkUtils.NetworkType type = NetworkUtils.getNetworkType(getApplicationContext(),
                                CarBrandNames.getNames());
                        AppLog.warn(LOG_TAG, "currentNetworkType = " + type.toString());
                        switch (type) {
                            case NetworkType_WiFi:
                            case NetworkType_2G:
                            case NetworkType_3G:
                            case NetworkType_4G:
                            case NetworkType_Unknown_Mobile:
                                DrApplication.getInstance().getAccountManager().onNetworkConnected();
                                DrApplication.getInstance().onWifiStateChanged(true);
                                break;
                            default:
                                break;
                        }
                    }
                }
            };
        }
        IntentFilter filter = new IntentFilter("android.net.conn.CONNECTIVITY_CHANGE");
        // A failed registration is only logged, and the activity keeps running without
        // connectivity updates.
        try {
            registerReceiver(networkReceiver, filter);
        } catch (Throwable e) {
            AppLog.warnWithTrace(LOG_TAG, "registerNetworkReceivers", e);
        }
    }

    private void unregisterNetworkReceiver() {
        try {
            // Exceptions are swallowed, which covers the case where registration failed or never
            // happened.
            unregisterReceiver(networkReceiver);
        } catch (Throwable e) {
        }
    }

    /**
     * Clears the app's notifications, then switches to the camera page only if FragmentMain has
     * finished initialising. Unlike the add-menu and car-DVR paths, no pending flag is kept, so a
     * request that arrives too early is dropped.
     */
    private void showMyDeviceTab() {
        BroadcastUtils.dismissNotifications(this);
        FragmentMain fm = getMainFragment();
        AppLog.warn(LOG_TAG, "showMyDeviceTab fm = " + fm);
        if (fm == null) return;
        if (fm.isInitialized()) {
            AppLog.warn(LOG_TAG, "showMyDeviceTab fm.hasInitTabPage");
            fm.goFragmentCamera();
        }
    }

    /**
     * Closes this activity whenever the finish broadcast is received.
     */
    private final BroadcastReceiver finishReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context arg0, Intent arg1) {
            finish();
        }
    };

    private void registerFinishReceiver() {
        BroadcastUtils.registerFinishReceiver(this, finishReceiver);
    }

    private void unregisterFinishReceiver() {
        BroadcastUtils.unregister(this, finishReceiver);
    }

    /**
     * Checks storage on a worker thread. The warning code is saved through the main-thread handler
     * one second later. The handler field is initialised at construction, so it exists before
     * onCreate calls this.
     */
    private void checkLowStorage() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                if (CommonUtils.isLowStorage()) {
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            DrApplication.saveCacheCode(R.string.sd_free_space_no_enough);
                        }
                    }, 1000);
                }
            }
        }).start();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The account listener is added before super.onCreate, so account events during base-class
        // setup already reach this activity.
        DrApplication.getInstance().getAccountManager().addAccountListener(this);
        super.onCreate(savedInstanceState);
        AppLog.warn(LOG_TAG, "onCreate savedInstanceState=" + (savedInstanceState == null ? "null" : savedInstanceState));
        setContentView(R.layout.activity_main);
        // The boolean passed to setStatusBarBgTransparent is true for international builds or API
        // level 22 and below, and false otherwise.
        if (CommonUtils.isInternational(ActivityMain.this))
            CommonUtils.setStatusBarBgTransparent(ActivityMain.this.getWindow(), ActivityMain.this, true);
        else if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.LOLLIPOP_MR1)
            CommonUtils.setStatusBarBgTransparent(ActivityMain.this.getWindow(), ActivityMain.this, true);
        else
            CommonUtils.setStatusBarBgTransparent(ActivityMain.this.getWindow(), ActivityMain.this, false);
        // The tutorial is considered only for non-international builds with the plugin switch off.
        // setContentView must come first, because showTutorialIfNeeded looks up
        // R.id.layout_tutorial.
        if (!CommonUtils.isInternational(ActivityMain.this) && !PluginSwitch.isEnabled())
            showTutorialIfNeeded();
        registerGoRoadReceiver();
        DrApplication.getInstance().getUpdateMgr().setContext(this);
        StatAgentHelper.init(this);
        MediaFileCache.setDirectory(DirectoryConfig.getInstance().getVideoCacheDir());
        // Parsing runs after UpdateMgr has its context, which the firmware-OTA branch of
        // parseIntent relies on when it forwards a push message.
        parseIntent();
        registerPublishResultReceiver();
        registerCheYouQuanReceiver();
        checkLowStorage();
        registerNetworkReceiver();

        // The 500 ms delay gives FragmentMain time to create its pages. If getRecommendFragment
        // still returns null then, no listener is attached and nothing retries. Confirming the
        // listener opens the sign-in prompt.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                FragmentRecommend fr = getRecommendFragment();
                if (fr != null)
                    fr.setActionListener(new ActionListener() {
                        @Override
                        public void onConfirm() {
                            showSignInPrompt();
                        }

                        @Override
                        public void onCancel() {
                        }
                    });
            }
        }, 500);
        registerFinishReceiver();
        registerMyCherryReceiver();
        OpenNotificationDialog.checkAndShow(this);
        // Device details are written only when console or file logging is on.
        if (AppLog.consoleEnabled || AppLog.fileEnabled) {
            AppLog.warn(LOG_TAG, "Build.BRAND = " + Build.BRAND + " MODEL = " + Build.MODEL + " PRODUCT =  " + Build.PRODUCT + " MANUFACTURER = " + Build.MANUFACTURER + " DISPLAY = " + Build.DISPLAY + " SDK_INT = " + Build.VERSION.SDK_INT);
            AppLog.warn(LOG_TAG, "build code = 2019-1-3 17:42");
        }
        openDebugPageIfNeeded();
    }

    /**
     * In offline mode the app opens the local driving-track list straight away, with ARG_IS_TEST
     * set to true.
     */
    private void openDebugPageIfNeeded() {
        if (AppConfig.offlineMode)
            openLocalDrivingTrackList();
    }

    private void openLocalDrivingTrackList() {
        Intent intent = new Intent(this, ActivityLocalDrvingTrackList.class);
        intent.putExtra("ARG_IS_TEST", true);
        startActivity(intent);
    }

    /**
     * Waits 3 seconds, then checks the conditions again. If the activity was paused in between,
     * the run is skipped without setting deferredInitDone, so the next onResume posts another
     * attempt.
     */
    private void scheduleDeferredInit() {
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (!paused && !isFinishing() && !deferredInitDone) {
                    deferredInitDone = true;
                    runDeferredInit();
                }
            }
        }, 3000);
    }

    /**
     * Called on every onResume, so several runnables may be queued. Only the first one that finds
     * the activity resumed does the work.
     */
    private void maybeScheduleInit() {
        if (!deferredInitDone && autoPopupEnabled)
            scheduleDeferredInit();
    }

    private synchronized void syncInit() {

    }

    /**
     * Points UpdateMgr at this activity and installs otaListener. A full firmware check starts
     * only on international or plugin-enabled builds. On other builds this method starts no check,
     * so otaListener does not lead to the small ad from here.
     */
    private void runDeferredInit() {
        DrApplication.getInstance().getUpdateMgr().setContext(this);
        DrApplication.getInstance().getUpdateMgr().setFwCheckCallback(otaListener);
        if (CommonUtils.isInternational(this) || PluginSwitch.isEnabled()) {
            UpdateMgr mgr = DrApplication.getInstance().getUpdateMgr();
            if (mgr != null) {
                mgr.setNoNotify(false);
                mgr.checkAllFwUpdates(false);
            }
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        AppLog.warn(LOG_TAG, "onNewIntent");
        super.onNewIntent(intent);
        // setIntent must come before parseIntent, because parseIntent, handleWeiboResult and
        // handleDataUri all read getIntent().
        setIntent(intent);
        StatAgentHelper.init(this);
        parseIntent();
    }

    /**
     * Three outcomes mean nothing needs installing now: an abort, no new version, and a local-hash
     * download. Each posts showOtherDialog to the main thread. A found version and a finished
     * download do not, so an update prompt is not followed by the ad from this listener.
     */
    private FirmwareUpdateListener otaListener = new FirmwareUpdateListener() {
        @Override
        public void onDownloadFinish() {
        }

        @Override
        public void onAbort() {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    showOtherDialog();
                }
            });
        }

        @Override
        public void onHasNewVersion(OtaCheckFwNewResult otaCheckFwNewResult) {
        }

        @Override
        public void onNoNewVersion() {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    showOtherDialog();
                }
            });
        }

        @Override
        public void onLocalHashDownload(OtaCheckFwNewResult otaCheckFwNewResult) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    showOtherDialog();
                }
            });
        }

    };

    /**
     * Forwards the intent only when its action is the Weibo SDK request action. An empty action
     * returns early, and errors are logged.
     */
    private void handleWeiboResult() {
        try {
            Intent intent = getIntent();
            String action = intent.getAction();
            if (TextUtils.isEmpty(action)) return;
            if (action.equals("com.sina.weibo.sdk.action.ACTION_SDK_REQ_ACTIVITY")) {
                BroadcastUtils.handleWeiboIntent(this, intent);
            }
        } catch (Throwable e) {
            AppLog.warnWithTrace(LOG_TAG, "handleWeiboResult", e);
        }
    }

    /**
     * If FragmentMain is missing or not attached yet, the request is kept in addMenuPending
     * instead of being lost. Other code can read and clear the flag through isAddMenuPending and
     * clearAddMenuPending.
     */
    private void showAddMenu() {
        FragmentMain fm = getMainFragment();
        AppLog.warn(LOG_TAG, "showAddMenu fm = " + fm);
        if (fm == null) {
            addMenuPending = true;
            return;
        }
        if (fm.isAttached()) {
            AppLog.warn(LOG_TAG, "showAddMenu fm.hasAttached");
            fm.showAddMenu(false);
        } else {
            AppLog.warn(LOG_TAG, "showAddMenu fm not Attached");
            addMenuPending = true;
        }
    }

    private boolean addMenuPending;

    public boolean isAddMenuPending() {
        return addMenuPending;
    }

    public void clearAddMenuPending() {
        addMenuPending = false;
    }

    private boolean carDvrTabPending;

    /**
     * Same pending pattern as showAddMenu, but the test is isInitialized rather than isAttached.
     * When the fragment is ready it opens the setting page.
     */
    private void showMyCarDvrTab() {
        FragmentMain fm = getMainFragment();
        AppLog.warn(LOG_TAG, "showMyCarDvrTab fm = " + fm);
        if (fm == null) {
            carDvrTabPending = true;
            return;
        }
        if (fm.isInitialized()) {
            AppLog.warn(LOG_TAG, "showMyCarDvrTab fm.hasInitTabPage");
            fm.goFragmentSetting();
        } else {
            AppLog.warn(LOG_TAG, "showMyCarDvrTab fm not hasInitTabPage");
            carDvrTabPending = true;
        }
    }

    public boolean isCarDvrTabPending() {
        return carDvrTabPending;
    }

    public void clearCarDvrTabPending() {
        carDvrTabPending = false;
    }

    private void startCarDvrConnectPage(String fwAddress) {
        AppLog.warn(LOG_TAG, "startCarDvrConnectPage type = " + fwAddress);
        ActivityCarDvr.startWithConnect(this, fwAddress, null);
    }

    /**
     * A missing or empty ARG_GOTO_SUB_PAGE skips the switch. The whole switch is inside a try, so
     * any failure is logged, and handleWeiboResult and handleDataUri still run afterwards in every
     * case.
     */
    private void parseIntent() {
        try {
            Intent intent = getIntent();
            String gotoSubPage = null;
            if (intent.hasExtra("ARG_GOTO_SUB_PAGE"))
                gotoSubPage = intent.getStringExtra("ARG_GOTO_SUB_PAGE");
            AppLog.warn(LOG_TAG, "parseIntene subPage = " + gotoSubPage);
            if (!TextUtils.isEmpty(gotoSubPage)) {
                switch (gotoSubPage) {
                    case "GOTO_SUB_PAGE_CHANNEL": {
                        Intent intentTemp = new Intent(this, ActivityChannel.class);
                        // Copies all extras of the incoming intent, so the target activity reads
                        // the same keys this intent carried.
                        intentTemp.putExtras(intent);
                        startActivity(intentTemp);
                        break;
                    }
                    case "GOTO_SUB_PAGE_SHARE_DETAIL": {
                        Intent intentTemp = new Intent(this, PhotoDetailActivity.class);
                        intentTemp.putExtras(intent);
                        startActivity(intentTemp);
                        break;
                    }
                    case "GOTO_SUB_PAGE_WEB_VIEW": {
                        Intent intentTemp = new Intent(this, WebViewActivity.class);
                        intentTemp.putExtras(intent);
                        startActivity(intentTemp);
                        break;
                    }
                    case "GOTO_SUB_PAGE_WEB_VIEW_SYS_PUSH_MSG": {
                        Intent intentTemp = new Intent(this, SystemMessageDetialWebActivity.class);
                        intentTemp.putExtras(intent);
                        startActivity(intentTemp);
                        break;
                    }
                    case "GOTO_SUB_PAGE_LIANWANGMOKUAI_WEB_VIEW": {
                        Intent intentTemp = new Intent(this, ActivityParkingMonitorDetail.class);
                        intentTemp.putExtras(intent);
                        startActivity(intentTemp);
                        break;
                    }
                    case "GOTO_SUB_PAGE_FANS_LIST": {
                        Intent intentTemp = new Intent(this, ActivityFansList.class);
                        // Unlike the other launch cases, no extras are copied. Only ARG_TYPE 1 is
                        // passed.
                        intentTemp.putExtra("ARG_TYPE", 1);
                        startActivity(intentTemp);
                        break;
                    }
                    case "GOTO_SUB_PAGE_FW_OTA": {
                        // Turns off the deferred firmware check, so the push message handled here
                        // is not followed by a second check from onResume. The current paused
                        // state is passed so UpdateMgr knows whether the screen is in front.
                        autoPopupEnabled = false;
                        DrApplication.getInstance().getUpdateMgr().setContext(this);
                        DrApplication.getInstance().getUpdateMgr().handlePushMsg
                                ((FwOtaPushMsg) intent.getParcelableExtra("GOTO_SUB_PAGE_PARAMS"),
                                        paused);
                        break;
                    }
                    case "GOTO_SUB_PAGE_FIND_MY_CAR": {
                        Intent intentTemp = new Intent(this, ActivityCarDvr.class);
                        intentTemp.putExtras(intent);
                        startActivity(intentTemp);
                        break;
                    }
                    case "community": {
                        // Accepted but not handled here, so the intent only brings this activity
                        // forward.
                        break;
                    }
                    case "GOTO_SUB_PAGE_MY_DEVICE": {
                        showMyDeviceTab();
                        break;
                    }
                    case "my_carDvr": {
                        showMyCarDvrTab();
                        break;
                    }
                    case "monitor": {
                        showAddMenu();
                        break;
                    }
                    case "connect_carDvr": {
                        // Opens the connect page with the address from GOTO_SUB_PAGE_PARAMS and
                        // closes the main screen. The Weibo and data-URI handling after the switch
                        // still runs on the finishing activity.
                        startCarDvrConnectPage(intent.getStringExtra("GOTO_SUB_PAGE_PARAMS"));
                        finish();
                        break;
                    }

                    default:
                        break;
                }

            }
        } catch (Throwable e) {
            AppLog.warnWithTrace(LOG_TAG, "parseIntene", e);
        }
        handleWeiboResult();
        handleDataUri();
    }

    private void handleDataUri() {
        try {
            Intent intent = getIntent();
            String scheme = intent.getScheme();
            Uri uri = intent.getData();

            // All of the following must hold, or the method returns: the scheme matches the app's
            // own scheme, the data URI exists, the host matches, and the path is non-empty. For
            // example, a matching URI with path /share_detail and query share_id=42 opens
            // PhotoDetailActivity with share_id "42". If share_id is missing, goToSharePage
            // returns without doing anything.
            if (TextUtils.isEmpty(scheme) || !scheme.equals("qihoodashcam") || uri == null)
                return;
            String host = uri.getHost();

            if (TextUtils.isEmpty(host) || !host.equals("com.qihoo.dr")) return;
            String path = uri.getPath();
            if (TextUtils.isEmpty(path)) return;
            if (path.equals("/share_detail")) {
                String shareId = uri.getQueryParameter("share_id");
                goToSharePage(shareId);
            } else if (path.equals("/myCherry")) {
                openMyCherry();
            }
        } catch (Throwable e) {
            AppLog.warnWithTrace(LOG_TAG, "parseData", e);
        }
    }

    /**
     * When no one is logged in, it stores startMyCherry and starts login without logging out
     * first. loginReceiver then calls this method again, and this time it reaches the
     * startActivity branch.
     */
    private void openMyCherry() {
        if (!AccountManager.getInstance().isLoggedIn()) {
            requestLoginForAction(PendingAction.startMyCherry, false);
        } else {
            startActivity(new Intent(this, ActivityMyCherry.class));
        }
    }

    private void goToSharePage(String shareId) {
        if (TextUtils.isEmpty(shareId)) return;
        Intent intent = new Intent(this, PhotoDetailActivity.class);
        intent.putExtra("share_id", shareId);
        startActivity(intent);
    }

    @Override
    protected void onResume() {
        AppLog.warn(LOG_TAG, "1838 onResume");
        super.onResume();
        ShareVideoLogoCopier.copyShareVideoLogo(this);
        // UpdateMgr's context is reset to this activity on every resume, so dialogs it opens
        // attach to the activity now in front.
        DrApplication.getInstance().getUpdateMgr().setContext(this);
        refreshLayout();
        StatAgentHelper.onResume(this);
        // paused must be cleared before the next two calls, because the runnables they post test
        // it when they fire.
        paused = false;
        maybeScheduleInit();
        checkPermissionsWhenStart();
        requestSignIn();
    }

    /**
     * Created at field initialisation on the thread that builds the activity. Every postDelayed in
     * this class runs on that looper.
     */
    private Handler handler = new Handler();
    /**
     * Stays true after a request until onStop resets it, so returning from the background asks for
     * the permission again.
     */
    private boolean permissionChecked;

    /**
     * If the activity is paused when the 500 ms delay ends, nothing is requested and
     * permissionChecked stays false, so the next onResume tries again.
     */
    private void checkPermissionsWhenStart() {
        AppLog.warn(LOG_TAG, "checkPermissionsWhenStart hasCheckedPermission = " + permissionChecked);
        if (permissionChecked) return;
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (!paused) {
                    requestStoragePermission();
                }
            }
        }, 500);
    }

    private void requestStoragePermission() {
        AppLog.warn(LOG_TAG, "doCheckPermissionsWhenStart hasCheckedPermission = " + permissionChecked);
        permissionChecked = true;
        // The map is built once per activity and keyed by permission name, which
        // onRequestPermissionsResult uses to find the granted action. A grant of storage
        // permission runs initTask, and request code 16 marks the request as this class's own.
        if (permissionRequests == null) {
            permissionRequests = new LinkedHashMap<>();
            PermissionHelper.PermissionCallback callback = new PermissionHelper.PermissionCallback(Manifest.permission.WRITE_EXTERNAL_STORAGE, initTask);
            permissionRequests.put(callback.permission, callback);
        }
        permissionHelper.requestPermissions(permissionRequests, 16);
    }

    @Override
    protected void onStart() {
        super.onStart();
        stopped = false;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Any other request code belongs to fragment-initiated requests and is handed to
        // FragmentMain unchanged.
        if (requestCode != 16) getMainFragment().onRequestPermissionsResult(requestCode, permissions, grantResults);
        else {
            // grantResults lines up index by index with permissions. Both arrays can be empty when
            // the request is interrupted. Each entry has its own try, so one failure does not skip
            // the others. grantedAction is posted rather than run inline.
            if (permissions != null) {
                for (int i = 0; i < permissions.length; i++) {
                    try {
                        if (grantResults[i] == PackageManager.PERMISSION_GRANTED) {
                            String p = permissions[i];
                            // permissionRequests was filled before requestPermissions was called,
                            // so it is in place when code 16 comes back. The started flag in
                            // initTask stops repeated grants from starting its work twice.
                            PermissionHelper.PermissionCallback c = permissionRequests.get(p);
                            if (c != null) {
                                if (c.grantedAction != null)
                                    handler.post(c.grantedAction);
                            }
                        }
                    } catch (Throwable e) {
                        AppLog.warnWithTrace(LOG_TAG, "onRequestPermissionsResult", e);
                    }
                }

            }
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        paused = true;
        // Flushing the media cache and reporting the pause happen on a new thread, so onPause does
        // not wait on I/O.
        new Thread(new Runnable() {
            @Override
            public void run() {
                MediaFileCache.getInstance().flush();
                StatAgentHelper.onPause(ActivityMain.this);
            }
        }).start();
    }

    @Override
    public void onStop() {
        // stopped and permissionChecked are set before super.onStop, so they change even if the
        // base class throws, which is only logged.
        stopped = true;
        permissionChecked = false;
        try {
            super.onStop();
        } catch (Throwable e) {
            AppLog.warnWithTrace(LOG_TAG, "onStop", e);
        }
        // UpdateMgr is torn down on a worker thread each time the activity stops. onResume gives
        // it this activity as its context again.
        new Thread(new Runnable() {
            @Override
            public void run() {
                DrApplication.getInstance().getUpdateMgr().destroy();
            }
        }).start();
        AppLog.info(LOG_TAG, "onStop()");
        unregisterSmallAdReceiver();
    }

    @Override
    protected void onDestroy() {
        // All steps inside this try share one catch, so an exception skips the remaining
        // unregisters in the block. The steps after the catch still run.
        try {
            super.onDestroy();
            AppLog.info(LOG_TAG, "onDestroy()");
            dismissLoadingDialog();
            unregisterGoRoadReceiver();
            if (permissionHelper != null) permissionHelper.destroy();
            unregisterPublishResultReceiver();
            unregisterCheYouQuanReceiver();
            MediaFileCache.getInstance().release();
            unregisterNetworkReceiver();
            unregisterFinishReceiver();
        } catch (Throwable e) {
            AppLog.warnWithTrace(LOG_TAG, "onDestroy ", e);
        }
        CloudConfigurationRepository.InstanceHolder.INSTANCE.clearRequestTime();
        if (mediaEditor != null) mediaEditor.stop();
        if (signInHelper != null) signInHelper.stop();
        BroadcastUtils.unregister(this, loginReceiver);
        unregisterMyCherryReceiver();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request codes 4, 5 and 6 go to the settings fragment if it exists. Every result also
        // goes to the current tab when that tab is the camera or recommend fragment, and QQSharer
        // receives all results.
        if (5 == requestCode || 4 == requestCode || 6 == requestCode) {
            FragmentSetting fSetting = getSettingFragment();
            if (fSetting != null) fSetting.onActivityResult(requestCode, resultCode, data);
        }

        FragmentMain fm = getMainFragment();
        if (fm != null) {
            Fragment fg = fm.getCurrentFragment();
            if (fg != null)
                if (fg instanceof FragmentCamera || fg instanceof FragmentRecommend) {
                    fg.onActivityResult(requestCode, resultCode, data);
                }
        }

        QQSharer.onActivityResult(this, requestCode, resultCode, data);
    }

    private void goFragmentOnRoad() {
        FragmentMain fm = getMainFragment();
        // Only the refreshing variant of the community switch is used here, so arriving from road
        // mode reloads the tab's content.
        if (fm != null)
            fm.goFragmentCommunityRefresh();
        AppLog.info(LOG_TAG, "goFragmentOnRoad()");
    }

    public void goToCommunityTab() {
        FragmentMain fm = getMainFragment();
        if (fm != null)
            fm.goFragmentCommunity();
        AppLog.info(LOG_TAG, "goFragmentCommunity()");
    }

    /**
     * Returns true only when the current tab is FragmentRecommend and its inner page exists and is
     * not a CategoryFragment. For example, a recommend tab showing a CategoryFragment returns
     * false, as does any other main tab.
     */
    private boolean isCommunityTabBlocked() {
        FragmentMain fm = getMainFragment();
        if (fm != null) {
            Fragment fg = fm.getCurrentFragment();
            if (fg != null)
                if (fg instanceof FragmentRecommend) {
                    LazyFragment fr = ((FragmentRecommend) fg).getCurrentFragment();
                    if (fr != null && !(fr instanceof CategoryFragment))
                        return true;
                }
        }
        return false;
    }


    public FragmentMain.PageType getMainTabType() {
        FragmentMain fm = getMainFragment();
        // Reports UNKNOWN when no FragmentMain is present, instead of returning null.
        if (fm == null) return FragmentMain.PageType.UNKNOWN;
        return fm.getCurrentPage();
    }

    /**
     * Looks up the fragment held in R.id.fragment of the activity layout. It can be null before
     * setContentView or if that container holds nothing.
     */
    protected FragmentMain getMainFragment() {
        FragmentManager fm = getSupportFragmentManager();
        return (FragmentMain) fm.findFragmentById(R.id.fragment);
    }

    @Override
    public final FragmentCamera getCameraFragment() {
        return (FragmentCamera) getFragmentByType(FragmentMain.PageType.CAMERA);
    }

    public final FragmentRecommend getRecommendFragment() {
        return (FragmentRecommend) getFragmentByType(FragmentMain.PageType.COMMUNITY);
    }

    private FragmentSetting getSettingFragment() {
        return (FragmentSetting) getFragmentByType(FragmentMain.PageType.SETTING);
    }

    /**
     * All three typed getters go through here and return null when FragmentMain is absent or has
     * no fragment for that page.
     */
    private Fragment getFragmentByType(FragmentMain.PageType type) {
        FragmentMain fm = getMainFragment();
        if (fm == null) return null;
        return fm.getFragmentForPage(type);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        AppLog.warn(LOG_TAG, "onConfigurationChanged");
        refreshLayout();
    }

    private void refreshLayout() {
    }

    /**
     * Time of the last back press that reached the exit logic. Zero means no press yet.
     */
    private long lastBackPressTime = 0;
    private long backPressIntervalMs = 3000;

    /**
     * FragmentMain sees the key first, then the fragment back stack. Only after both decline does
     * back reach the exit logic. Trace: a press at 10000 ms with the last at 0 gives a gap over
     * 3000, so a toast shows and 10000 is stored. A press at 11500 gives a gap of 1500, so the app
     * exits. With the plugin switch on, the first press exits.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        try {
            FragmentMain fm = getMainFragment();
            if (fm != null && fm.handleKeyEvent(keyCode, event)) return true;
            if (keyCode == KeyEvent.KEYCODE_BACK) {
                boolean done = getSupportFragmentManager().popBackStackImmediate();
                if (done) {
                    AppLog.warn(LOG_TAG, "onKeyDown popBackStackImmediate()");
                    return true;
                }
                if (!PluginSwitch.isEnabled()) {
                    long now = System.currentTimeMillis();
                    if (now - lastBackPressTime > backPressIntervalMs) {
                        ToastUtil.showToastById(ActivityMain.this, R.string.main_activity_exit_tips);
                    } else {
                        DrApplication.getInstance().exitApp();
                        finish();
                    }
                    lastBackPressTime = now;
                } else {
                    DrApplication.getInstance().exitApp();
                    finish();
                }
                return true;
            }
        } catch (Throwable e) {
            AppLog.warnWithTrace(LOG_TAG, "onKeyDown", e);
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // A failure while saving state is logged rather than allowed to crash the activity.
        try {
            super.onSaveInstanceState(outState);
            AppLog.info(LOG_TAG, "onSaveInstanceState");
        } catch (Throwable e) {
            AppLog.warnWithTrace(LOG_TAG, "onSaveInstanceState", e);
        }
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        AppLog.info(LOG_TAG, "onRestoreInstanceState");
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {

        // FragmentMain can consume any touch before normal dispatch reaches the views.
        if (getMainFragment().handleTouchEvent(ev)) {
            return true;
        }

        return super.dispatchTouchEvent(ev);
    }

    @Override
    public void notifyUpdate() {
        // Passes null, which clears the callback registered with UpdateUtil.
        UpdateUtil.registerUpdateCallback(null);
    }

    /**
     * The click listener is attached on the main thread before the check runs. The check reads the
     * stored tutorial version on a worker thread. With the built-in version 2 and a stored 0, the
     * flag is set, 2 is stored and the layout is shown. On later launches 2 is not greater than 2,
     * so the tutorial stays hidden.
     */
    private void showTutorialIfNeeded() {
        findViewById(R.id.layout_tutorial).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                tutorialShowing = false;
                setTutorialVisible(false);
            }
        });
        new Thread(new Runnable() {
            @Override
            public void run() {
                tutorialShowing = false;
                long ver = SettingsPrefs.getLong("tutorial_showed_ver", 0L);
                long newVersion = 2;
                // show the tutorial once per tutorial version
                if (newVersion > ver) {
                    tutorialShowing = true;
                    SettingsPrefs.setLong("tutorial_showed_ver", newVersion);
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            setTutorialVisible(true);
                        }
                    });
                }
            }
        }).start();

    }

    private void setTutorialVisible(boolean v) {
        // VISIBLE when v is true, GONE otherwise, so a hidden tutorial takes no layout space.
        findViewById(R.id.layout_tutorial).setVisibility(v ? View.VISIBLE : View.GONE);
    }

    /**
     * The helper is kept after the first call and reused for later prompts.
     */
    private void showSignInDialog(boolean b, SignInInfo info) {
        if (signInHelper == null) signInHelper = new SignInHelper();
        signInHelper.startSignIn(this);
    }

    public void showSignInPrompt() {
        dialogShowing = true;
        showSignInDialog(true, null);
    }

    /**
     * Does nothing without a logged-in account. The server is created once, and its reply arrives
     * in onSignInInfo.
     */
    public void requestSignIn() {
        if (!isLoggedIn()) return;
        if (signInServer == null) signInServer = new SignInServer(this, this);
        signInServer.requestSignInInfo();
    }

    @Override
    public void onSignInInfo(SignInInfo signInInfo) {
        dismissLoadingDialog();
        // Status 1 means the user already signed in today. When AppConfig.enabled is false, the
        // screen always shows unsigned. The stored timestamp is written only when the recommend
        // fragment exists: the current time when signed, 0 when not.
        boolean bSignedInToday = (1 == signInInfo.status);
        AppLog.info(LOG_TAG, "onGetSignInInfoSuccess SignedInToday=" + bSignedInToday);
        if (!AppConfig.enabled) bSignedInToday = false;
        FragmentRecommend fr = getRecommendFragment();
        AppLog.warn(LOG_TAG, "onGetSignInInfoSuccess bSignedInToday = " + bSignedInToday + " fr = " + fr);
        if (fr != null) {
            if (bSignedInToday) {
                SettingCommon.setSignInTimeStamp(this, System.currentTimeMillis());
                fr.markSigned();
            } else {
                SettingCommon.setSignInTimeStamp(this, 0);
                fr.markUnsigned();
            }
        }
    }

    private boolean isLoggedIn() {
        AccountManager am = DrApplication.getInstance().getAccountManager();
        if (am == null) return false;
        return am.isLoggedIn();
    }

    @Override
    public void onSignInStatus(int i) {

        dialogShowing = false;
    }

    /**
     * Set and cleared inside loginReceiver's single pass, so it is true only while the pending
     * action runs.
     */
    private boolean loginPending = false;
    private PendingAction pendingAction;

    private void requestLoginForAction(PendingAction action, boolean doLogout) {
        // The receiver is registered before the null check, so it stays registered even when no
        // AccountManager exists. doLogout clears the cached login before asking for a new one.
        BroadcastUtils.registerLoginReceiver(this, loginReceiver);
        AccountManager am = DrApplication.getInstance().getAccountManager();
        if (am == null) return;
        pendingAction = action;
        if (doLogout) am.clearLoginCache();
        am.requestLogin(this);
    }

    private final BroadcastReceiver loginReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context arg0, Intent arg1) {
            AppLog.warn(LOG_TAG, "1838  mLoginReceiver onReceive");
            // Unregisters itself first, so one login broadcast is handled once. If the broadcast
            // arrives while still logged out, pendingAction is kept and nothing else runs.
            BroadcastUtils.unregister(ActivityMain.this, this);
            if (!AccountManager.getInstance().isLoggedIn()) {
                return;
            }
            loginPending = true;
            if (loginPending && AccountManager.getInstance().isLoggedIn()) {
                // doClickSignIn reopens the sign-in prompt, and startMyCherry re-enters
                // openMyCherry, which now takes the logged-in branch.
                switch (pendingAction) {

                    case doClickSignIn:
                        showSignInPrompt();
                        break;
                    case startMyCherry:
                        openMyCherry();
                        break;
                    default:
                        break;
                }
            }
            BroadcastUtils.unregister(ActivityMain.this, loginReceiver);
            pendingAction = PendingAction.doNone;
            loginPending = false;

        }
    };

    /**
     * Dismissed and set to null together, so dismissLoadingDialog can be called any number of
     * times.
     */
    private TextLoadingDialog loadingDialog;

    private void dismissLoadingDialog() {
        if (loadingDialog != null) {
            loadingDialog.dismiss();
            loadingDialog = null;
        }
    }

    /**
     * Builds the intent that parseIntent handles through showMyDeviceTab. The caller's context
     * starts the activity.
     */
    public static void startMyDevicePage(Context context) {
        Intent intent = new Intent(context, ActivityMain.class);
        intent.putExtra("ARG_GOTO_SUB_PAGE", "GOTO_SUB_PAGE_MY_DEVICE");
        context.startActivity(intent);
    }

    /**
     * Stopped in onDestroy only when it was set.
     */
    private MediaEditor mediaEditor;
    /**
     * Every callback here only writes to the log. Progress is ignored.
     */
    MediaEditorListener mediaEditorListener = new MediaEditorListener() {
        @Override
        public void onComplete(MediaEditor mediaEditor, String outPutFile) {
            AppLog.warn(LOG_TAG, "mOnMediaEditorListenter onSuccess outputPath = " + outPutFile);
        }

        @Override
        public void onStopped(MediaEditor mediaEditor, String outPutFile) {
            AppLog.warn(LOG_TAG, "mOnMediaEditorListenter onCancelled outputPath = " + outPutFile);
        }

        @Override
        public void onError(MediaEditor mediaEditor, String outPutFile, int i) {
            AppLog.warn(LOG_TAG, "mOnMediaEditorListenter onError err = " + i);
        }

        @Override
        public void onProgress(int i) {
        }
    };
    /**
     * Keyed by permission name so that results can be matched back to their callbacks. It is built
     * lazily in requestStoragePermission.
     */
    private Map<String, PermissionHelper.PermissionCallback> permissionRequests;
    /**
     * The started flag makes the body run once per activity instance, even if the grant is
     * reported again. The startup steps run in order on a new thread: file logger, camera list,
     * app config, constants, then a reset of the Retrofit factory holder, so later network calls
     * use the freshly loaded config.
     */
    private Runnable initTask = new Runnable() {
        boolean started;

        @Override
        public void run() {
            if (started) return;
            started = true;
            new Thread(new Runnable() {
                @Override
                public void run() {
                    AppLog.initFileLogger(ActivityMain.this);
                    syncInit();
                    MyCameraList.getInstance(ActivityMain.this).init();
                    AppConfig.init();
                    DrApplication.getInstance().initConstants();
                    RetrofitFactory.RetrofitFactoryHolder.reset();
                }
            }).start();
        }
    };

    /**
     * Uses the same once-only guard as initTask. It clears DeviceUtils2.instance on a worker
     * thread.
     */
    private Runnable cleanupTask = new Runnable() {
        boolean started;

        @Override
        public void run() {
            if (started) return;
            started = true;
            new Thread(new Runnable() {
                @Override
                public void run() {
                    syncInit();
                    DeviceUtils2.instance = null;
                }
            }).start();
        }
    };
}
