/*
 * Shows one car's last known position on a map as a photo marker, lets the user ask the device for
 * a fresh position, navigate to the car and open its photos, and hands the newest position back to
 * the caller on finish. onCreate reads the position from the intent, centres the map on it, and
 * either fetches coordinates at once or shows a warning toast after a second. A refresh sends an
 * update request, shows tips in a dialog that change every five seconds, and waits for a push
 * broadcast for the same serial number; the push, or a fallback five seconds after the last tip
 * appears, calls loadCarPosition, which replaces carPosition and redraws the marker. carPosition,
 * carPositionClient, loadingDialog and the main-thread handler are shared by all of these paths. A
 * separate server query decides whether to show a dismissible standby-mode banner, remembered per
 * serial number and user.
 */
package com.qihoo.drive;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.google.gson.Gson;
import com.qihoo.drive.DrAccount.AccountManager;
import com.qihoo.dr.env.CarBrandNames;
import com.qihoo.dr.community.SharePhotoViewActivity;
import com.qihoo.dr.pojo.CameraModel;
import com.qihoo.dr.pojo.Loc;
import com.qihoo.dr.pojo.MyCameraList;
import com.qihoo.dr.utils.Analytics;
import com.qihoo.dr.utils.AppLog;
import com.qihoo.dr.utils.BroadcastUtils;
import com.qihoo.dr.utils.CommonUtils;
import com.qihoo.dr.utils.DensityUtils;
import com.qihoo.dr.utils.IotClient;
import com.qihoo.dr.utils.IotHttpClient;
import com.qihoo.dr.utils.NaviHelper;
import com.qihoo.dr.utils.NetworkUtils;
import com.qihoo.dr.utils.SecondarySettings;
import com.qihoo.dr.utils.ToastUtil;
import com.qihoo.dr.utils.fresco.FrescoUtils;
import com.qihoo.dr.utils.fresco.LoadCallback;
import com.qihoo.dr.utils.pojo.JavaBean.CarCurrentPosition;
import com.qihoo.dr.utils.pojo.JavaBean.IotPushMsg;
import com.qihoo.dr.utils.ui.KeepScreenActivity;
import com.qihoo.dr.utils.ui.TextLoadingDialog;
import com.norbelix.mobile.lbs.appfactory.QHAppFactory;
import com.norbelix.mobile.lbs.map.BitmapDescriptorFactory;
import com.norbelix.mobile.lbs.map.MapCtrl;
import com.norbelix.mobile.lbs.map.MapView;
import com.norbelix.mobile.lbs.map.Marker;
import com.norbelix.mobile.lbs.map.Overlay;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * 找爱车
 */
public class ActivityFindMyCar extends KeepScreenActivity {

    private static final String TAG = "ActivityFindMyCar";

    /**
     * Maps a serial number to the elapsedRealtime of its last accepted refresh request. It is
     * static, so the one-minute limit in refreshPosition still applies after this screen is closed
     * and reopened in the same process.
     */
    private static Map<String, Long> lastRefreshTimes = new HashMap<String, Long>();

    /**
     * Runs tip rotation, the reload fallback and the delayed startup toast on the main thread;
     * onDestroy removes all of its callbacks.
     */
    private Handler handler = new Handler(Looper.getMainLooper());

    // 找车位置
    private CarCurrentPosition.CarPosition carPosition;

    // 地图
    private MapView mapView;
    private MapCtrl mapCtrl;

    // 导航/刷新
    private View naviButton;
    private View refreshButton;

    // 当前摄像头
    private CameraModel cameraModel;

    private boolean isCar25G;
    private String model = "";
    private TextLoadingDialog loadingDialog;
    /**
     * Becomes true once carMarker has been added to the map, after which updateMarker only calls
     * update on it.
     */
    private boolean markerAdded;
    /**
     * Set only after loadCarPosition receives coordinates that are present and not both zero;
     * finish returns a result only when this is true.
     */
    private boolean positionFetched;
    /**
     * Tip strings from resources: index 0 is shown when a refresh starts, and the last index is
     * shown while the final fetch runs.
     */
    private String[] updateTips;

    /**
     * Fallback for when no push arrives: tipRotateRunnable posts it five seconds after the last
     * tip is shown, and the broadcast receiver cancels it when a matching push comes first.
     */
    private Runnable reloadRunnable = new Runnable() {
        @Override
        public void run() {
            resetLoadingState();
            loadCarPosition(false);
        }
    };

    /**
     * Requests the current position for carPosition.sn and, on success, replaces carPosition and
     * redraws the map; with finalTip true the last tip is shown while the request runs. Does
     * nothing but clear the loading state when carPosition is null.
     */
    private void loadCarPosition(boolean finalTip) {
        if (carPosition == null) {
            resetLoadingState();
            return;
        }
        if (finalTip && updateTips != null) {
            showTip(updateTips.length - 1);
        }

        // The client is created lazily and shared with refreshPosition; the camera session key set
        // here is overwritten below whenever the account manager exists.
        if (carPositionClient == null) {
            carPositionClient = new IotClient(this, "");
            carPositionClient.setSessionKey(DrApplication.getInstance().getCameraSession().getSessionKey());
        }
        AccountManager manager = AccountManager.getInstance();
        if (manager != null) {
            carPositionClient.setUserName(manager.getUserName());
            carPositionClient.setSessionKey(manager.getSessionKey());
            carPositionClient.setDeviceId(manager.getDeviceId());
        }
        // Each call installs a new callback on the shared client, replacing the one
        // refreshPosition set, so this fetch reports here.
        carPositionClient.setCallback(new IotHttpClient.RequestCallback() {
            @Override
            public void onSuccess(Object... params) {
                // Cleared first so the dialog closes and the refresh button works again on every
                // success path, including the error toasts below.
                resetLoadingState();
                try {
                    // The response must be a non-empty string in params[0]; anything else is
                    // treated as a failed lookup.
                    if (params == null || !(params[0] instanceof String) || TextUtils.isEmpty(((String) params[0]))) {
                        ToastUtil.showToastById(ActivityFindMyCar.this, R.string.find_my_car_error);
                        return;
                    }
                    CarCurrentPosition carCurrentPosition = null;
                    try {
                        Gson gson = new Gson();
                        carCurrentPosition = gson.fromJson(((String) params[0]), CarCurrentPosition.class);
                    } catch (Throwable e) {
                        AppLog.warnWithTrace(TAG, "getCurrentPosition", e);
                    }

                    // A parse error leaves carCurrentPosition null and ends in the same error
                    // toast as an empty result.
                    if (carCurrentPosition == null || carCurrentPosition.result == null) {
                        ToastUtil.showToastById(ActivityFindMyCar.this, R.string.find_my_car_error);
                        return;
                    }
                    // Both coordinate strings must be present and not both zero: "0"/"0" is
                    // rejected while "0"/"116.4" is accepted; a non-numeric string throws and is
                    // caught by the outer catch.
                    if (!TextUtils.isEmpty(carCurrentPosition.result.latitude) && !TextUtils.isEmpty(carCurrentPosition.result.longitude)) {
                        if (Double.parseDouble(carCurrentPosition.result.latitude) == 0
                                && Double.parseDouble(carCurrentPosition.result.longitude) == 0) {
                            AppLog.warn(TAG, "reload lat lng error!");
                            ToastUtil.showToastById(ActivityFindMyCar.this, R.string.find_my_car_error);
                            return;
                        }
                    } else {
                        AppLog.warn(TAG, "reload lat lng error!");
                        ToastUtil.showToastById(ActivityFindMyCar.this, R.string.find_my_car_error);
                        return;
                    }

                    positionFetched = true;
                    // The fetched result lacks the serial, the imeiCustom value and the Loc
                    // coordinates, so they are copied from the old position; without this a later
                    // refresh would have no serial and moveToCar would lose its fallback point.
                    if (carPosition != null) {
                        carCurrentPosition.result.sn = carPosition.sn;
                        carCurrentPosition.result.imeiCustom = carPosition.imeiCustom;
                        //这两个不用刷新
                        carCurrentPosition.result.latLoc = carPosition.latLoc;
                        carCurrentPosition.result.lngLoc = carPosition.lngLoc;
                    }
                    carPosition = carCurrentPosition.result;
                    if (carPosition != null) {
                        // Runs before refreshCarOnMap so loadCarPhoto reads the photo fields after
                        // fixPhoto has processed them.
                        carPosition.fixPhoto();
                    }
                    if (carPosition != null && !TextUtils.isEmpty(carPosition.latitude) && !TextUtils.isEmpty(carPosition.longitude)) {
                        try {
                            // latGcj/lngGcj are the numbers the map, marker and navigation use;
                            // here they are filled from the string fields just checked.
                            carPosition.latGcj = Double.parseDouble(carPosition.latitude);
                            carPosition.lngGcj = Double.parseDouble(carPosition.longitude);
                            refreshCarOnMap();
                        } catch (Throwable e) {
                            AppLog.warnWithTrace(TAG, "getCurrentPosition onSuccess", e);
                        }
                    }

                } catch (Throwable e) {
                    AppLog.warnWithTrace(TAG, "getCurrentPosition onSuccess", e);
                }
            }

            @Override
            public void onFail(int errorNum, String errorMsg) {
                ToastUtil.showToastById(ActivityFindMyCar.this, R.string.find_my_car_error);
                resetLoadingState();
            }
        });
        // Asynchronous; the result arrives in the callback set above.
        carPositionClient.fetchCarPosition(carPosition.sn);
    }

    /**
     * Ends a refresh: stops tip rotation, hides the dialog and re-enables the refresh button. A
     * pending reloadRunnable is left in place and clears this state itself when it runs.
     */
    private void resetLoadingState() {
        stopTipRotation();

        if (loadingDialog != null) {
            loadingDialog.dismiss();
        }
        refreshButton.setEnabled(true);
    }

    /**
     * Pans to the GPS point (latGcj/lngGcj); when both are zero it uses the latLoc/lngLoc point,
     * and when those are zero too the map stays where it is. Arguments are passed longitude first,
     * with 200 as given.
     */
    private void moveToCar() {
        if (carPosition == null) {
            return;
        }
        try {
            // 没有GPS坐标时，移动到定位坐标
            if (carPosition.lngGcj == 0 && carPosition.latGcj == 0) {
                if (carPosition.lngLoc != 0 || carPosition.latLoc != 0) {
                    mapCtrl.moveTo(carPosition.lngLoc, carPosition.latLoc, 200);
                }
            } else {
                mapCtrl.moveTo(carPosition.lngGcj, carPosition.latGcj, 200);
            }
        } catch (Throwable e) {
            AppLog.warnWithTrace(TAG, "refreshCarPosition anchorTo", e);
        }
    }

    /**
     * Called after a successful fetch; loadCarPhoto only draws the marker when latGcj/lngGcj are
     * not both zero.
     */
    private void refreshCarOnMap() {
        moveToCar();
        //照片加载好且gps不为0后，才显示
        loadCarPhoto();
    }

    /**
     * 返回上一页，返回车坐标
     */
    @Override
    public void finish() {
        // The caller receives RESULT_CAR_CURRENT_POSITION only after a fetch succeeded; otherwise
        // no result is set.
        if (positionFetched) {
            Intent intent = new Intent();
            intent.putExtra("RESULT_CAR_CURRENT_POSITION", carPosition);
            setResult(RESULT_OK, intent);
        }
        super.finish();
    }

    /**
     * Finds the saved camera whose serial matches the car; cameraModel stays null when none
     * matches, which makes queryStandbyMode and the standby tips do nothing.
     */
    private void findCameraModel() {
        if (carPosition != null && !TextUtils.isEmpty(carPosition.sn)) {
            MyCameraList cameraList = MyCameraList.getInstance(this);
            cameraModel = cameraList.findCameraModelBySn(carPosition.sn);
        }
        AppLog.warn(TAG, "findCameraModel mCameraModel = " + cameraModel + " mCarPosition = " + carPosition);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Loaded before super.onCreate, so the tip array exists before any refresh path can read
        // it.
        updateTips = getResources().getStringArray(R.array.update_car_location_tips);
        super.onCreate(savedInstanceState);
        // A failed init is only logged; setup of the map continues.
        if (!QHAppFactory.init(this)) {
            AppLog.error(TAG, "onCreate QHAppFactory.init failed!");
        }
        QHAppFactory.setDebugMode(false);

        setContentView(R.layout.activity_find_my_car);
        CommonUtils.setStatusBarBgTransparent(getWindow(), this, true);
        findViewById(R.id.btnBack).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        ((TextView) findViewById(R.id.textTitle)).setText(R.string.activity_find_my_car_title);
        if (getIntent() != null) {
            // May be null; then the map opens on the fallback coordinates and the delayed check
            // below shows the error toast.
            carPosition = getIntent().getParcelableExtra("ARG_CAR_CURRENT_POSITION");
            AppLog.warn(TAG, "onCreate mCarPosition = " + carPosition);
            isCar25G = getIntent().getBooleanExtra("ARG_CAR_IS_25G", false);
            if (carPosition != null) {
                model = carPosition.modelCutom;
            }
        }

        // Must run before queryStandbyMode, which depends on cameraModel.
        findCameraModel();

        // Must precede initMap: initMap uses mapView, and initMarker calls loadCarPhoto, which
        // enables naviButton.
        bindViews();

        initMap();

        // needReloadCustom starts a fetch at once; otherwise after one second a toast reports
        // either no network or a position with zero GPS coordinates.
        if (carPosition != null && carPosition.needReloadCustom) {
            loadCarPosition(false);
        } else {
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (NetworkUtils.isNetworkAvailable(ActivityFindMyCar.this, CarBrandNames.getNames())) {
                        if (carPosition == null || (carPosition.latGcj == 0 && carPosition.lngGcj == 0)) {
                            ToastUtil.showToastById(ActivityFindMyCar.this, R.string.find_my_car_error);
                        }
                    } else {
                        ToastUtil.showToastById(ActivityFindMyCar.this, R.string.network_error_message);
                    }
                }
            }, 1000);
        }

        queryStandbyMode();
    }

    /**
     * Only for intelligence cameras with non-empty IMEI, serial and MAC and a logged-in account.
     * errorCode 0 maps to longMode, 402 to normal and any other value to none; failures are
     * ignored and no banner is shown.
     */
    private void queryStandbyMode() {
        if (cameraModel == null) return;
        if (!cameraModel.isIntelligence()) return;
        if (!TextUtils.isEmpty(cameraModel.getImei()) && !TextUtils.isEmpty(cameraModel.getSn()) && !TextUtils.isEmpty(cameraModel.getMac())) {
            final AccountManager accountManager = AccountManager.getInstance();
            if (accountManager != null && accountManager.isLoggedIn()) {
                IotHttpClient.judgeSmsAble(this, accountManager.getSessionKey(), cameraModel.getSn(), cameraModel.getImei(), cameraModel.getMac(),
                        new IotHttpClient.RequestCallback() {
                            @Override
                            public void onSuccess(Object... params) {
                                try {
                                    // The reply can arrive after the user has left this screen;
                                    // stop here rather than touch its views.
                                    if (isFinishing()) return;
                                    if (params == null || params.length <= 0) return;
                                    if (!(params[0] instanceof String)) return;
                                    String result = (String) params[0];
                                    JSONObject jsonObject = new JSONObject(result);
                                    int code = jsonObject.optInt("errorCode");
                                    FragmentCameraJ701.StandbyMode standbyMode = FragmentCameraJ701.StandbyMode.none;
                                    if (code == 0) {
                                        standbyMode = FragmentCameraJ701.StandbyMode.longMode;
                                    } else if (code == 402) {
                                        standbyMode = FragmentCameraJ701.StandbyMode.normal;
                                    }
                                    showStandbyMode(standbyMode);
                                } catch (Throwable t) {
                                    AppLog.warnWithTrace(TAG, "getJudgeSmsAble", t);
                                }
                            }

                            @Override
                            public void onFail(int errorNum, String errorMsg) {

                            }
                        });
            }
        }

    }

    /**
     * The banner is shown when the saved code for this serial does not match the current mode (no
     * saved entry reads as 0 and goes through matchesCode), or when a different non-empty user
     * saved it. Example: longMode saved by user A, same mode now with A logged in, hidden; with
     * user B logged in, shown.
     */
    private boolean shouldShowStandbyTips(FragmentCameraJ701.StandbyMode standbyMode) {
        if (cameraModel == null || TextUtils.isEmpty(cameraModel.getSn()) || standbyMode == null) return false;
        String qid = "";
        if (AccountManager.getInstance() != null && AccountManager.getInstance().isLoggedIn()) {
            qid = AccountManager.getInstance().getUserName();
        }
        int code = (int) SecondarySettings.getSecondaryLong(this, "j701_standby_mode_prefix_" + cameraModel.getSn(), 0L);
        if (!standbyMode.matchesCode(code)) {
            return true;
        }
        String qidSave = SecondarySettings.getSecondaryString(this, "j701_standby_mode_qid_prefix_" + cameraModel.getSn(), "");
        if (!TextUtils.isEmpty(qid) && !TextUtils.isEmpty(qidSave) && !qid.equals(qidSave)) {
            return true;
        }
        return false;
    }

    /**
     * Called when the banner is closed: stores the mode code and the current user name, empty when
     * logged out, keyed by serial, so shouldShowStandbyTips hides the banner next time.
     */
    private void saveStandbyMode(FragmentCameraJ701.StandbyMode standbyMode) {
        if (cameraModel == null || TextUtils.isEmpty(cameraModel.getSn()) || standbyMode == null) return;
        String qid = "";
        if (AccountManager.getInstance() != null && AccountManager.getInstance().isLoggedIn()) {
            qid = AccountManager.getInstance().getUserName();
        }
        SecondarySettings.setSecondaryLong(this, "j701_standby_mode_prefix_" + cameraModel.getSn(), standbyMode.code);
        SecondarySettings.setSecondaryString(this, "j701_standby_mode_qid_prefix_" + cameraModel.getSn(), qid);
    }

    /**
     * The close listener captures this mode, so closing saves the mode that was shown. normal and
     * longMode each show their own sub-layout when shouldShowStandbyTips allows; none hides the
     * banner.
     */
    private void showStandbyMode(final FragmentCameraJ701.StandbyMode standbyMode) {
        final View layout = findViewById(R.id.standby_mode_layout);
        View longLayout = findViewById(R.id.standby_mode_long_layout);
        View normalLayout = findViewById(R.id.standby_mode_normal_layout);
        findViewById(R.id.standby_mode_tips_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                layout.setVisibility(View.GONE);
                saveStandbyMode(standbyMode);
            }
        });
        switch (standbyMode) {
            case normal:
                if (shouldShowStandbyTips(standbyMode)) {
                    layout.setVisibility(View.VISIBLE);
                    normalLayout.setVisibility(View.VISIBLE);
                    longLayout.setVisibility(View.GONE);
                } else {
                    layout.setVisibility(View.GONE);
                }
                break;
            case longMode:
                if (shouldShowStandbyTips(standbyMode)) {
                    layout.setVisibility(View.VISIBLE);
                    normalLayout.setVisibility(View.GONE);
                    longLayout.setVisibility(View.VISIBLE);
                } else {
                    layout.setVisibility(View.GONE);
                }
                break;
            case none:
            default:
                layout.setVisibility(View.GONE);
                break;
        }
    }

    /**
     * Wires navigation, refresh and locate buttons, each logging an analytics event with the car
     * model first. Navigation starts disabled until loadCarPhoto sees GPS coordinates that are not
     * both zero.
     */
    private void bindViews() {
        mapView = ((MapView) findViewById(R.id.map));
        // 导航
        naviButton = findViewById(R.id.btn_find_my_car_navi);
        naviButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Analytics.StatAgentHelper.onEventWithParam(view.getContext(), "connect_remote_Find_Navigation", "Model", model);
                startNavigation();
            }
        });

        naviButton.setEnabled(false);

        //刷新
        refreshButton = findViewById(R.id.btn_find_my_car_refresh);
        refreshButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Analytics.StatAgentHelper.onEventWithParam(view.getContext(), "connect_remote_Find_Refresh", "Model", model);
                refreshPosition();
            }
        });

        //定位
        findViewById(R.id.btn_locate).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Analytics.StatAgentHelper.onEventWithParam(v.getContext(), "connect_remote_Find_Location", "Model", model);
                moveToCar();
            }
        });
    }

    /**
     * Returns 0 when there is no record or no serial, so the one-minute check passes unless the
     * device booted under a minute ago.
     */
    private long getLastRefreshTime() {
        if (carPosition != null && !TextUtils.isEmpty(carPosition.sn)) {
            Long time = lastRefreshTimes.get(carPosition.sn);
            if (time == null) return 0;
            return time;
        }
        return 0;
    }

    /**
     * Called only after the update request succeeds, so a failed request does not start the
     * one-minute wait.
     */
    public void recordRefreshTime() {
        if (carPosition != null && !TextUtils.isEmpty(carPosition.sn)) {
            lastRefreshTimes.put(carPosition.sn, SystemClock.elapsedRealtime());
        }
    }

    private IotClient carPositionClient;

    /**
     * Example: an accepted refresh at elapsedRealtime 100000 ms blocks a tap at 130000 (30000 <
     * 60000) with a toast and allows one at 170000. An accepted refresh asks the device to report
     * its location, then waits for the push broadcast.
     */
    private void refreshPosition() {
        if (carPosition == null) return;
        // 一分钟内不允许重复刷新
        if (SystemClock.elapsedRealtime() - getLastRefreshTime() < 60000L) {
            ToastUtil.showToastById(ActivityFindMyCar.this, R.string.find_my_car_refresh_frequent);
            return;
        }
        if (carPositionClient == null) {
            carPositionClient = new IotClient(this, "");
        }
        AccountManager manager = AccountManager.getInstance();
        if (manager != null) {
            carPositionClient.setUserName(manager.getUserName());
            carPositionClient.setSessionKey(manager.getSessionKey());
            carPositionClient.setDeviceId(manager.getDeviceId());
        }
        carPositionClient.setCallback(new IotHttpClient.RequestCallback() {
            @Override
            public void onSuccess(Object... params) {
                // Success only means the request was accepted; the position itself arrives later
                // through the broadcast receiver or the reload fallback.
                recordRefreshTime();
                registerCarReceiver();
            }

            @Override
            public void onFail(int errorNum, String errorMsg) {
                resetLoadingState();
            }
        });
        // The dialog and the disabled button are set before sending, so they are already in place
        // when the callback runs.
        showTip(0);
        refreshButton.setEnabled(false);
        carPositionClient.updateLocation(carPosition.sn, carPosition.imeiCustom);
    }

    private void stopTipRotation() {
        handler.removeCallbacks(tipRotateRunnable);
    }

    private int tipIndex;

    /**
     * Shows tip index, using empty text when out of range, and reuses one dialog. The next
     * rotation is posted five seconds later unless this is the last tip. With three tips: tip 0 at
     * 0 s, tip 1 at 5 s, tip 2 at 10 s, and the reload fallback at 15 s.
     */
    private void showTip(int index) {
        stopTipRotation();
        tipIndex = index;
        String text = "";
        if (updateTips != null && index >= 0 && index < updateTips.length) {
            text = updateTips[index];
        }

        if (loadingDialog == null) {
            loadingDialog = TextLoadingDialog.create(this, text);
        } else {
            loadingDialog.setMessage(text);
        }
        loadingDialog.show();

        if (updateTips != null && tipIndex < updateTips.length - 1) {
            handler.postDelayed(tipRotateRunnable, 5000);
        }
    }

    /**
     * Advances and clamps tipIndex into the array; on reaching the last tip it posts
     * reloadRunnable five seconds later, and showTip then schedules no more rotations.
     */
    private Runnable tipRotateRunnable = new Runnable() {
        @Override
        public void run() {
            if (updateTips == null) return;
            tipIndex++;
            if (tipIndex < 0) {
                tipIndex = 0;
            }
            if (tipIndex >= updateTips.length) {
                tipIndex = updateTips.length - 1;
            }
            if (tipIndex == updateTips.length - 1) {
                handler.postDelayed(reloadRunnable, 5000);
            }

            showTip(tipIndex);
        }
    };

    /**
     * Unregisters itself on the first broadcast whatever its content; only a push whose serial
     * equals carPosition.sn cancels the fallback and fetches at once. A push for another serial
     * ends the wait, leaving any scheduled reloadRunnable to do the fetch.
     */
    private BroadcastReceiver carLocationRefreshReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            try {
                BroadcastUtils.unregisterReceiver(context, this);
                if (carPosition == null) {
                    resetLoadingState();
                    return;
                }
                IotPushMsg msg = intent.getParcelableExtra("ARG_DATA");
                AppLog.warn(TAG, "mCarLocationRefreshReceiver onReceive msg = " + msg);
                if (msg != null && msg.data != null && !TextUtils.isEmpty(msg.data.sn) && !TextUtils.isEmpty(carPosition.sn) && msg.data.sn.equals(carPosition.sn)) {
                    handler.removeCallbacks(reloadRunnable);
                    loadCarPosition(true);
                }
            } catch (Throwable e) {
                AppLog.warnWithTrace(TAG, "mCarLocationRefreshReceiver onReceive", e);
            }
        }
    };


    /**
     * Registered after each accepted update request; the receiver removes itself on the first
     * broadcast, and onDestroy unregisters it too.
     */
    private void registerCarReceiver() {
        BroadcastUtils.registerCarLocationRefreshReceiver(ActivityFindMyCar.this, carLocationRefreshReceiver);
    }

    /**
     * Centres the map at zoom 15.55 on the GPS point, else on the Loc point, else on fixed
     * fallback coordinates. Tapping the car marker opens its photos; taps on other overlays are
     * left to the map.
     */
    private void initMap() {
        double latitude = 0;
        double longitude = 0;

        if (carPosition != null && (carPosition.latGcj != 0 || carPosition.lngGcj != 0)) {
            longitude = carPosition.lngGcj;
            latitude = carPosition.latGcj;
        } else if (carPosition != null && (carPosition.latLoc != 0 || carPosition.lngLoc != 0)) {
            longitude = carPosition.lngLoc;
            latitude = carPosition.latLoc;
        } else {
            longitude = 116.39795684568526;
            latitude = 39.89438780040109;
        }

        mapView.setTextureView(false);
        mapView.init(this, longitude, latitude, 15.55f);
        mapCtrl = mapView.getMap();

        mapCtrl.setOnOverlayClickListener(new MapCtrl.OnOverlayClickListener() {
            @Override
            public boolean onOverlayClick(Overlay overlay) {
                if (carMarker != null && carMarker.equals(overlay)) {
                    Analytics.StatAgentHelper.onEventWithParam(ActivityFindMyCar.this, "connect_remote_Find_picture", "Model", model);
                    openCarPhotos();
                    return true;
                }
                return false;
            }
        });
        initMarker();
    }

    /**
     * Needs at least one of the front and back photo URLs; both are passed to the viewer, which is
     * set to landscape only, without zoom or a description.
     */
    public void openCarPhotos() {
        if (carPosition == null) return;
        if (TextUtils.isEmpty(carPosition.frontPhoto) && TextUtils.isEmpty(carPosition.backPhoto)) {
            return;
        }
        Intent startIntent = new Intent(ActivityFindMyCar.this, SharePhotoViewActivity.class);
        startIntent.putExtra("thumbUrl", carPosition.frontPhoto);
        startIntent.putExtra("thumbUrl2", carPosition.backPhoto);
        startIntent.putExtra("show_desc", false);
        startIntent.putExtra("ARG_PARAM_ONLY_LANDSCAPE", true);
        startIntent.putExtra("ARG_PARAM_DISABLE_ZOOM", true);
        startActivity(startIntent);
    }

    /**
     * The first call adds the marker to the map and later calls refresh it; if mapCtrl is still
     * null, nothing is added and markerAdded stays false.
     */
    private void updateMarker() {
        try {
            if (markerAdded) {
                carMarker.update();
            } else {
                if (mapCtrl != null) {
                    mapCtrl.addOverlay(carMarker);
                    markerAdded = true;
                }
            }
        } catch (Throwable e) {
            AppLog.warnWithTrace(TAG, "updateOrInitMarker", e);
        }
    }

    private Marker carMarker;

    /**
     * One marker object lives for the whole screen; loadCarPhoto adds it to the map only when GPS
     * coordinates are known.
     */
    private void initMarker() {
        carMarker = new Marker();
        loadCarPhoto();
    }

    /**
     * Places the marker at latGcj/lngGcj. With no photo, the plain car icon is centred on the
     * point; with a photo, the composite icon keeps the marker's existing anchor.
     */
    private void showMarkerIcon(Bitmap photo) {
        try {
            carMarker.setPosition(carPosition.latGcj, carPosition.lngGcj);
            Bitmap icon;
            if (photo == null) {
                icon = getDefaultMarkerIcon();
                // 没有照片时使用默认图标，锚点居中
                carMarker.setAnchor(0.5f, 0.5f);
            } else {
                icon = createMarkerIcon(photo);
            }
            carMarker.setIcon(BitmapDescriptorFactory.fromBitmap(icon));
            updateMarker();
        } catch (Throwable e) {
            AppLog.warnWithTrace(TAG, "doUpdateMarker", e);
        }
    }

    /**
     * 在地图上显示车辆标记，有照片时先加载照片
     */
    public void loadCarPhoto() {
        // Prefers the front photo and falls back to the back one. It returns before enabling
        // navigation when both GPS values are zero. If the image fails to load, the img_share
        // drawable is used as the photo.
        if (carPosition == null) {
            return;
        }

        String photo = carPosition.frontPhoto;
        if (TextUtils.isEmpty(photo)) {
            photo = carPosition.backPhoto;
        }

        if (carPosition.latGcj == 0 && carPosition.lngGcj == 0) {
            return;
        }

        naviButton.setEnabled(true);

        if (TextUtils.isEmpty(photo)) {
            showMarkerIcon(null);
        } else {
            FrescoUtils.loadImage(ActivityFindMyCar.this, photo, new LoadCallback() {
                @Override
                public void onFailure() {
                    showMarkerIcon(BitmapFactory.decodeResource(getResources(), R.drawable.img_share));
                }

                @Override
                public void onProgress(float v) {

                }

                @Override
                public void onResult(Bitmap bitmap) {
                    showMarkerIcon(bitmap);
                }

                @Override
                public void onStart() {

                }
            });
        }
    }

    /**
     * Returns a mutable ARGB_8888 copy of the car drawable.
     */
    private Bitmap getDefaultMarkerIcon() {
        return BitmapFactory.decodeResource(getResources(), R.drawable.ic_mark_car).copy(Bitmap.Config.ARGB_8888, true);
    }

    /**
     * Draws the bubble background at the top, the car icon centred below and pulled up by 2 dp,
     * and the photo scaled into the bubble inside the padding. Example: bubble 100x80, car 30x30,
     * 2 dp = 6 px gives a 100x104 canvas with the car at left 35, rows 68–98. Returns null on any
     * error.
     */
    private Bitmap createMarkerIcon(Bitmap photo) {
        try {
            int yOffset = -(int) DensityUtils.dp2px(this, 2.0f);
            Bitmap loc = BitmapFactory.decodeResource(getResources(), R.drawable.find_mar_car_mark_bg).copy(Bitmap.Config.ARGB_8888, true);
            Bitmap car = BitmapFactory.decodeResource(getResources(), R.drawable.ic_mark_car).copy(Bitmap.Config.ARGB_8888, true);
            Bitmap bitmap = Bitmap.createBitmap(loc.getWidth(), loc.getHeight() + car.getHeight() + yOffset, Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(bitmap);
            Rect src1 = new Rect(0, 0, loc.getWidth(), loc.getHeight());
            Rect dst1 = new Rect(0, 0, loc.getWidth(), loc.getHeight());
            canvas.drawBitmap(loc, src1, dst1, null);
            Rect dst2 = new Rect();
            dst2.left = (canvas.getWidth() - car.getWidth()) / 2;
            dst2.top = canvas.getHeight() - car.getHeight() + yOffset;
            dst2.right = dst2.left + car.getWidth();
            dst2.bottom = dst2.top + car.getHeight();
            Rect src2 = new Rect(0, 0, car.getWidth(), car.getHeight());
            canvas.drawBitmap(car, src2, dst2, null);

            if (photo != null) {
                Rect dst3 = new Rect();
                int padding = getResources().getDimensionPixelSize(R.dimen.j701_map_mark_car_bg_padding_top);
                dst3.left = padding;
                dst3.top = padding;
                dst3.right = loc.getWidth() - padding;
                dst3.bottom = loc.getHeight() - getResources().getDimensionPixelSize(R.dimen.j701_map_mark_car_bg_padding_bottom);
                Rect src3 = new Rect(0, 0, photo.getWidth(), photo.getHeight());
                canvas.drawBitmap(photo, src3, dst3, null);
            }
            return bitmap;
        } catch (Throwable e) {
            AppLog.warnWithTrace(TAG, "getMarkIcon", e);
            return null;
        }
    }

    @Override
    public void onPause() {
        AppLog.warn(TAG, "onPause");
        // 当Activity执行onPause方法时,必须执行MapView的同名方法
        super.onPause();
        try {
            mapView.onPause();
        } catch (Throwable e) {
            AppLog.error(TAG, "onDestroy");
        }
    }

    @Override
    public void onResume() {
        AppLog.warn(TAG, "onResume");
        super.onResume();
        // 当Activity执行onResume方法时,必须执行MapView的同名方法
        try {
            mapView.onResume();
        } catch (Throwable e) {
            AppLog.error(TAG, "onDestroy");
        }
        // The navigation helper exists only after navigation has been started once; it then gets
        // resume events.
        if (navigator != null) {
            navigator.onResume();
        }
    }

    private NaviHelper navigator;

    @Override
    public void onDestroy() {
        AppLog.warn(TAG, "onDestroy");
        // Removes pending tip rotation, reload fallback and the startup toast so none run after
        // the screen is destroyed.
        handler.removeCallbacksAndMessages(null);
        try {
            mapView.onDestroy();
        } catch (Throwable e) {
            AppLog.error(TAG, "onDestroy");
        }

        if (navigator != null) {
            navigator.onDestroy();
        }
        // Release the shared client created by either fetch path.
        if (carPositionClient != null) {
            carPositionClient.release();
        }

        BroadcastUtils.unregisterReceiver(ActivityFindMyCar.this, carLocationRefreshReceiver);
        super.onDestroy();
    }

    /**
     * Builds the destination from latGcj/lngGcj as strings; the helper is created once and kept so
     * resume, destroy and permission results can be passed to it.
     */
    public void startNavigation() {
        try {
            Loc loc = new Loc();
            loc.setLat(String.valueOf(carPosition.latGcj));
            loc.setLng(String.valueOf(carPosition.lngGcj));

            if (navigator == null) {
                navigator = new NaviHelper(this);
            }
            navigator.startNavigation(loc);
        } catch (Throwable e) {
            AppLog.warnWithTrace(TAG, "doStartNavigation", e);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Permission results go to the navigation helper when it exists.
        AppLog.warn(TAG, "onRequestPermissionsResult requestCode = " + requestCode);
        if (navigator != null) {
            navigator.onPermissionResult(requestCode, permissions, grantResults);
        }
    }
}
