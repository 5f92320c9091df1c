/*
 * Builds the remote-status panel for one dash camera: the album entry, trip and parking pages, a
 * small map with the car's last position, SIM state, standby mode, and firmware and e-dog update
 * rows. The owner first calls setActivity and setFragmentCamera, then show(CameraAP). show()
 * stores the camera in mCameraAP, resets the views, and starts several asynchronous requests (SIM
 * info, standby, car position, firmware check) whose callbacks change views only while the panel
 * is still visible. hide() pauses the map, stops updates and unregisters both receivers, and
 * destroy() releases the map and the position loader. A view does not receive activity callbacks
 * on its own, so onPause, onResume, onActivityResult and onRequestPermissionsResult must be
 * forwarded to it.
 */
package com.qihoo.drive;

import android.app.Activity;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.qihoo.drive.DrAccount.AccountManager;
import com.qihoo.dr.DrAccount.WebViewFragment;
import com.qihoo.dr.community.SharePhotoViewActivity;
import com.qihoo.dr.env.CarBrandNames;
import com.qihoo.dr.update.FirmwareUpdateListener;
import com.qihoo.dr.update.FwCheckUpdateInfo;
import com.qihoo.dr.update.UpdateMgr;
import com.qihoo.dr.pojo.CameraAP;
import com.qihoo.dr.pojo.GPSInfo;
import com.qihoo.dr.pojo.MyCameraList;
import com.qihoo.dr.utils.Analytics;
import com.qihoo.dr.utils.AppLog;
import com.qihoo.dr.utils.BroadcastUtils;
import com.qihoo.dr.utils.CommonUtils;
import com.qihoo.dr.utils.DialogUtils;
import com.qihoo.dr.utils.IotClient;
import com.qihoo.dr.utils.IotHttpClient;
import com.qihoo.dr.utils.LocationHelperWrapper;
import com.qihoo.dr.utils.NetworkUtils;
import com.qihoo.dr.utils.StringUtil;
import com.qihoo.dr.utils.ToastUtil;
import com.qihoo.dr.utils.fresco.ThumbDraweeView;
import com.qihoo.dr.utils.pojo.JavaBean.CarCurrentPosition;
import com.qihoo.dr.utils.pojo.JavaBean.OtaCheckFwNewResult;
import com.qihoo.dr.utils.pojo.JavaBean.SimStatus;
import com.norbelix.mobile.lbs.appfactory.QHAppFactory;
import com.norbelix.mobile.lbs.map.MapCtrl;
import com.norbelix.mobile.lbs.map.MapView;

import org.json.JSONObject;

/**
 * Every constructor inflates the layout through initView, so all view fields exist right after
 * construction. mActivity and mFragmentCamera stay null until their setters run, and many click
 * handlers and show() depend on them.
 */
public class FragmentCameraJ701 extends FrameLayout {
    private static final String TAG = "FragmentCameraJ701";

    /**
     * Used for dialogs, activity launches, receiver registration and the location helper; null
     * until setActivity is called.
     */
    private Activity mActivity;
    /**
     * Camera connection and video playback are delegated to this object; connectCameraThenRun
     * returns without doing anything while it is null.
     */
    private FragmentCamera mFragmentCamera;
    private View mVideoInDashCamView;
    private View mDrivingTrackView;
    private View mParkingMonitorView;
    private TextView mVideoCountInDashCam;
    private ThumbDraweeView mMarkCarPhoto;
    private View mFirmwareUpdateView;
    private TextView mFirmwareVerText;
    private TextView mFirmwareUpdateStatusText;
    private View mEdogUpdateView;
    private TextView mEdogVerText;
    private TextView mEdogUpdateStatusText;
    /**
     * Created lazily by getUpdateMgr and shared by the firmware and e-dog checks; hide() stops any
     * running update through it.
     */
    private UpdateMgr mUpdateMgr;
    /**
     * Created once on the first position request and reused afterwards; its callback and
     * credentials are replaced on every request, and destroy() releases it.
     */
    private IotClient mCarPosLoader;
    /**
     * Last known car position. It is replaced by the server answer, by the result returned from
     * the find-my-car screen, or by an empty object from resetCarPosition whose coordinates of 0
     * mean there is no position.
     */
    private CarCurrentPosition.CarPosition mCarPosition;
    /**
     * Camera currently shown, replaced on each show(); asynchronous callbacks check it for null
     * before touching views.
     */
    private CameraAP mCameraAP;
    private View mCameraSettingView;
    private TextView mCameraNameText;
    private View mTrafficMgrView;
    private View mMarkCarView;
    private View mMarkCarPhotoLayout;
    private View mSimActivateView;

    private MapView mMapView;
    private MapCtrl mMapCtrl;
    /**
     * Checked before an update is started automatically: while it is false, a connected check that
     * finds new firmware opens the update flow at once.
     */
    private boolean mFirstShowLiveUpdateDialog = false;
    /**
     * Set only by onHasNewVersion, so onAbort can tell an abort after a version was found from one
     * before any answer arrived.
     */
    private boolean mHasNewFirmware;
    private boolean mHasNewEdog;
    /**
     * Screen point where the car position is pinned on the map: x is half the display width and y
     * comes from a dimension resource.
     */
    private int mAnchorX, mAnchorY;

    /**
     * Created on the first refresh with the serial number of the camera at that time, then reused;
     * showRemoteSettingDialog does nothing until it exists.
     */
    private RemoteSettingDialog mDrivingTrackSwitch;
    private Button mStandbyModeButton;
    private BroadcastReceiver mNetworkReceiver;
    private StandbyMode mStandbyMode = StandbyMode.none;
    private View mVipPrivilegeView;

    private View mERailView;
    private TextView mSimStatusText;
    private View mERailStatusView;
    private View mSimStatusArrow;

    private LocationHelperWrapper mLocationHelper;
    /**
     * Posts UI work from the connectivity receiver to the main looper.
     */
    private Handler mMainHandler = new Handler(Looper.getMainLooper());

    /**
     * Passed to locate() as the follow-up action, so the map centers on the phone once a location
     * is available.
     */
    private Runnable mRefreshRunnable = new Runnable() {
        @Override
        public void run() {
            moveToMyLocation();
        }
    };

    /**
     * Action waiting for a camera connection; show() runs it only if the session is connected at
     * that moment, then clears it in both cases.
     */
    private Runnable mCmd;
    /**
     * Tells the first map setup, which calls init with a zoom, apart from later shows, which only
     * call moveTo.
     */
    private boolean mMapInitialized = false;
    private Dialog mDialogNeedActivateSim = null;

    /**
     * Guards against overlapping position requests: set true just before fetching, false in both
     * callbacks, and reset at the start of every show().
     */
    private boolean mCarPosRequesting = false;

    public CameraAP getCameraAP() {
        return mCameraAP;
    }

    /**
     * Standby state shown on the standby button. getJudgeSmsAble maps server error codes to these
     * values directly, without using the numeric codes.
     */
    public enum StandbyMode {
        none(0),
        normal(1),
        longMode(2);

        public int code;

        StandbyMode(int code) {
            this.code = code;
        }

        /**
         * Compares only the numeric code, for example longMode.matchesCode(2) is true and
         * normal.matchesCode(2) is false.
         */
        public boolean matchesCode(int code) {
            return this.code == code;
        }
    }

    public FragmentCameraJ701(Context context) {
        super(context);
        initView();
    }

    public FragmentCameraJ701(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public FragmentCameraJ701(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }

    public FragmentCameraJ701(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        initView();
    }

    public void setActivity(Activity activity) {
        mActivity = activity;
    }

    /**
     * Asks FragmentCamera to connect and stores cmd in mCmd, which show() runs later if the
     * session is connected then. For a network the phone does not know, the user first confirms in
     * a dialog.
     */
    private void connectCameraThenRun(CameraAP ap, Runnable cmd) {
        if (mFragmentCamera == null)
            return;

        // A null camera, an empty SSID or an SSID known to CameraApMonitor all count as cached and
        // skip the dialog; only an unknown non-empty SSID asks for confirmation.
        boolean isCachedAP = ap == null || TextUtils.isEmpty(ap.getSSID()) || CameraApMonitor.isKnownNetwork(mActivity, ap.getSSID());

        if (!isCachedAP) {
            Dialog dlg = DialogUtils.confirm(mActivity, R.string.need_connect_camera_wifi_tips, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                    // The pending command is stored only when the user confirms; closing the
                    // dialog another way leaves the previous mCmd unchanged.
                    mCmd = cmd;
                    mFragmentCamera.connectCamera(ap);
                }
            });
            dlg.show();
        } else {
            mCmd = cmd;
            mFragmentCamera.connectCamera(ap);
        }
    }

    private void initCameraNameView() {
        mCameraNameText = findViewById(R.id.text_camera_name_remote);
    }

    private void initView() {
        AppLog.warn(TAG, "initView");
        // Horizontal anchor is the screen center, for example a 1080 px wide display gives 540.
        mAnchorX = getResources().getDisplayMetrics().widthPixels / 2;
        mAnchorY = getResources().getDimensionPixelSize(R.dimen.j701_map_mark_center_margin_top);

        AppLog.warn(TAG, "initView anchorX = " + mAnchorX + " anchorY = " + mAnchorY);

        LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Inflating with this view as root attaches the layout into this FrameLayout, which is why
        // the findViewById calls below succeed.
        inflater.inflate(R.layout.fragment_camera_j701, this);
        initCameraNameView();

        mVideoInDashCamView = findViewById(R.id.video_in_dash_cam);
        mVideoInDashCamView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each entry records an analytics event carrying the camera model, or an empty
                // string when no camera is set.
                Analytics.StatAgentHelper.onEventWithParam(v.getContext(), "connect_remote_Album", "Model", mCameraAP == null ? "" : mCameraAP.getModel());

                showVideo();
            }
        });

        mDrivingTrackView = findViewById(R.id.driving_track);
        mDrivingTrackView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                Analytics.StatAgentHelper.onEventWithParam(v.getContext(), "connect_remote_trajectory", "Model", mCameraAP == null ? "" : mCameraAP.getModel());

                // The trip page needs a logged-in account; otherwise the login flow starts and the
                // page is not opened afterwards.
                if (AccountManager.hasLogin()) {
                    openDrvingTrackPage(getContext());
                } else {
                    login();
                }
            }
        });

        mParkingMonitorView = findViewById(R.id.parking_monitor);
        mParkingMonitorView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                Analytics.StatAgentHelper.onEventWithParam(v.getContext(), "connect_remote_Monitor", "Model", mCameraAP == null ? "" : mCameraAP.getModel());

                if (AccountManager.hasLogin()) {
                    openParkingMonitorPage(getContext());
                } else {
                    login();
                }
            }
        });

        mVideoCountInDashCam = findViewById(R.id.video_count_in_dash_cam);

        mMapView = findViewById(R.id.mapCar);

        // Tapping the map preview opens the find-my-car screen without the login check used by the
        // find_my_car button below.
        findViewById(R.id.map_fg).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                Analytics.StatAgentHelper.onEventWithParam(v.getContext(), "connect_remote_map", "Model", mCameraAP == null ? "" : mCameraAP.getModel());

                findMyCar();
            }
        });

        mMarkCarView = findViewById(R.id.mark_car);
        mMarkCarPhotoLayout = findViewById(R.id.mark_car_photo_layout);
        mMarkCarPhoto = findViewById(R.id.mark_car_photo);
        // Opens the full-size photo viewer, which does nothing when the position has neither a
        // front nor a back photo.
        mMarkCarPhotoLayout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                showBigPhoto();
            }
        });
        findViewById(R.id.find_my_car).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                Analytics.StatAgentHelper.onEventWithParam(v.getContext(), "connect_remote_Find_list", "Model", mCameraAP == null ? "" : mCameraAP.getModel());

                if (AccountManager.hasLogin()) {
                    findMyCar();
                } else {
                    login();
                }
            }
        });

        mTrafficMgrView = findViewById(R.id.traffic_mgr);
        mTrafficMgrView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                Analytics.StatAgentHelper.onEventWithParam(v.getContext(), "connect_remote_flow", "Model", mCameraAP == null ? "" : mCameraAP.getModel());

                gotoSimTrafficPage();
            }
        });

        mSimActivateView = findViewById(R.id.sim_activate);
        mSimActivateView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                Analytics.StatAgentHelper.onEventWithParam(v.getContext(), "connect_remote_sim", "Model", mCameraAP == null ? "" : mCameraAP.getModel());

                gotoSimActivatePage();
            }
        });

        mFirmwareUpdateView = findViewById(R.id.firmware_update);

        mFirmwareVerText = findViewById(R.id.text_firmware_ver);
        mFirmwareUpdateStatusText = findViewById(R.id.text_firmware_update_status);
        mSimStatusText = findViewById(R.id.text_sim_status);

        mERailView = findViewById(R.id.e_rail);
        mERailView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Without a camera the tap is ignored.
                if (mCameraAP == null) return;

                // While reconnect is disabled the remote setting dialog is shown instead of
                // ActivityERail; that dialog appears only if mDrivingTrackSwitch was already
                // created.
                if (!DrApplication.getInstance().isReconnectEnabled()) {
                    showRemoteSettingDialog();
                } else {
                    Analytics.StatAgentHelper.onEventWithParam(v.getContext(), "connect_remote_Enclosure", "Model", mCameraAP == null ? "" : mCameraAP.getModel());

                    Intent it = new Intent(getContext(), ActivityERail.class);
                    it.putExtra("ARG_SN", mCameraAP.getSn());
                    it.putExtra("ARG_MODEL", mCameraAP.getModel());
                    mActivity.startActivity(it);
                }
            }
        });
        mERailStatusView = findViewById(R.id.text_e_rail_status);
        mSimStatusArrow = findViewById(R.id.sim_status_arrow);

        mEdogUpdateView = findViewById(R.id.edog_update);
        mEdogVerText = findViewById(R.id.text_edog_ver);
        mEdogUpdateStatusText = findViewById(R.id.text_edog_update_status);

        mVipPrivilegeView = findViewById(R.id.vip_privilege);
        mVipPrivilegeView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                Analytics.StatAgentHelper.onEventWithParam(v.getContext(), "connect_remote_privilege", "Model", mCameraAP == null ? "" : mCameraAP.getModel());

                openVipPrivilegePage();
            }
        });

        // Its look and click action are set per mode in refreshStandbyMode.
        mStandbyModeButton = findViewById(R.id.standby_mode);
    }

    /**
     * Opens a fixed web page through WebViewFragment.openInBrowser, with no camera data in the
     * address.
     */
    private void openVipPrivilegePage() {
        WebViewFragment.openInBrowser(
                mActivity,
                "http://wechat.e-car.cn/platformsSafety/wx/360/myPrerogative.html"
        );
    }

    /**
     * When the session is not connected, it connects and queues a re-click of the album entry.
     * That click comes back to showVideo through the connected branch and opens playback. With no
     * camera it only stores a cached message code.
     */
    public void showVideo() {
        AppLog.warn(TAG, "showVideo mFragmentCamera = " + mFragmentCamera + " mCameraAP = " + mCameraAP);
        if (!DrApplication.getInstance().getCameraSession().isConnected()) {
            if (mCameraAP != null) {
                connectCameraThenRun(mCameraAP, new Runnable() {
                    @Override
                    public void run() {
                        // performClick re-runs the album listener, so the analytics event is
                        // recorded a second time before showVideo runs again.
                        mVideoInDashCamView.performClick();
                    }
                });
            } else {
                DrApplication.saveCacheCode(R.string.ID_not_connect_camera_yet);
            }
        } else {
            if (mFragmentCamera != null) {
                mFragmentCamera.openVideoPlayback(mCameraAP);
            }
        }
    }

    /**
     * The activation page needs the SIM ICCID; without it a toast is shown and nothing opens. The
     * address is built from the IMEI and the ICCID.
     */
    private void gotoSimActivatePage() {
        if (mCameraAP == null || TextUtils.isEmpty(mCameraAP.getIccid())) {
            ToastUtil.showToastById(mActivity, R.string.no_sim_iccid_tips);
            return;
        }
        WebViewFragment.openInBrowser(
                mActivity,
                CommonUtils.getSimActivateUrl(mActivity, mCameraAP.getImei(), mCameraAP.getIccid())
        );
    }

    /**
     * Same rule as the activation page: no ICCID means a toast instead of the traffic page.
     */
    private void gotoSimTrafficPage() {
        if (mCameraAP == null || TextUtils.isEmpty(mCameraAP.getIccid())) {
            ToastUtil.showToastById(mActivity, R.string.no_sim_iccid_tips);
            return;
        }
        WebViewFragment.openInBrowser(
                mActivity,
                CommonUtils.getSimTrafficUrl(mActivity, mCameraAP.getImei(), mCameraAP.getIccid())
        );
    }

    /**
     * Sends the current position and the 2.5G flag to ActivityFindMyCar; the request code 4097 is
     * the one onActivityResult matches to take back an updated position.
     */
    private void findMyCar() {
        if (mCarPosition != null) {
            // modelCutom is first cleared, then overwritten with the camera model when a camera is
            // set.
            mCarPosition.modelCutom = "";
        }
        if (mCameraAP != null) {
            mCarPosition.modelCutom = mCameraAP.getModel();
        }
        Intent i = new Intent(getContext(), ActivityFindMyCar.class);
        i.putExtra("ARG_CAR_CURRENT_POSITION", mCarPosition);
        i.putExtra("ARG_CAR_IS_25G", is25GCar());
        mActivity.startActivityForResult(i, 4097);
    }

    /**
     * Passes both photo URLs with landscape-only and no-zoom flags; when both are empty the tap
     * does nothing.
     */
    public void showBigPhoto() {
        if (mCarPosition != null && (
                !TextUtils.isEmpty(mCarPosition.frontPhoto) ||
                        !TextUtils.isEmpty(mCarPosition.backPhoto))) {
            Intent i = new Intent(mActivity, SharePhotoViewActivity.class);
            i.putExtra("thumbUrl", mCarPosition.frontPhoto);
            i.putExtra("thumbUrl2", mCarPosition.backPhoto);
            i.putExtra("show_desc", false);
            i.putExtra("ARG_PARAM_ONLY_LANDSCAPE", true);
            i.putExtra("ARG_PARAM_DISABLE_ZOOM", true);

            mActivity.startActivity(i);
        }
    }

    /**
     * Only request 4097 with RESULT_OK and a non-null position changes state; the returned
     * position replaces mCarPosition and is drawn at once.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == 4097) {
            if (resultCode == Activity.RESULT_OK && data != null) {
                CarCurrentPosition.CarPosition carPosition = data.getParcelableExtra("RESULT_CAR_CURRENT_POSITION");
                if (carPosition != null) {
                    mCarPosition = carPosition;

                    refreshCarPosition();
                }
            }
        }
    }

    /**
     * A position with both coordinates equal to 0 counts as missing, and in that case the marker
     * is left as it is. Otherwise it shows the marker, pins the map to the point, and shows the
     * front photo, or the back photo when there is no front one.
     */
    private void refreshCarPosition() {
        if (mCarPosition != null && (mCarPosition.lngGcj != 0 || mCarPosition.latGcj != 0)) {
            mMarkCarView.setVisibility(View.VISIBLE);

            // A map failure is only logged, so the photo below is still updated.
            try {
                anchorTo(mCarPosition.lngGcj, mCarPosition.latGcj);
            } catch (Throwable t) {
                AppLog.warnWithTrace(TAG, "refreshCarPosition anchorTo", t);
            }

            String photo = mCarPosition.frontPhoto;
            if (TextUtils.isEmpty(photo)) photo = mCarPosition.backPhoto;
            if (!TextUtils.isEmpty(photo)) {
                mMarkCarPhoto.setImageURI(Uri.parse(photo));
                mMarkCarPhotoLayout.setVisibility(View.VISIBLE);
            } else {
                mMarkCarPhotoLayout.setVisibility(View.GONE);
            }
        }
    }

    /**
     * show() calls this before requesting a position, so a marker from the previous camera is
     * never left on screen.
     */
    private void hideCarMarker() {
        mMarkCarPhotoLayout.setVisibility(View.GONE);
        mMarkCarView.setVisibility(View.GONE);
    }

    public boolean isShowing() {
        return getVisibility() == VISIBLE;
    }

    /**
     * This flag picks the SIM, traffic, e-dog and privilege rows over the e-rail row and the
     * remote setting switch throughout the class.
     */
    private boolean is25GCar() {
        return mCameraAP != null && mCameraAP.is25G();
    }

    /**
     * Starts from an empty position that keeps only the serial number and IMEI, so later screens
     * still know which device it belongs to while its coordinates stay 0.
     */
    private void resetCarPosition(CameraAP cameraAP) {
        mCarPosition = new CarCurrentPosition.CarPosition();
        if (cameraAP != null) {
            mCarPosition.sn = cameraAP.getSn();
            mCarPosition.imeiCustom = cameraAP.getImei();
        }
    }

    private void showNormalStandbyInfo() {
        new NormalStandbyDialog(getContext()).show();
    }

    private void showLongStandbyInfo() {
        new LongStandbyDialog(getContext()).show();
    }

    /**
     * Each call replaces the click listener; any mode other than normal and longMode hides the
     * button.
     */
    private void refreshStandbyMode(StandbyMode standbyMode) {
        this.mStandbyMode = standbyMode;
        switch (standbyMode) {
            case normal:
                mStandbyModeButton.setVisibility(View.VISIBLE);
                mStandbyModeButton.setBackgroundResource(R.drawable.j701_standby_mode_normal);
                mStandbyModeButton.setText(R.string.j701_standby_mode_normal);
                mStandbyModeButton.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        showNormalStandbyInfo();
                    }
                });
                break;
            case longMode:
                mStandbyModeButton.setVisibility(View.VISIBLE);
                mStandbyModeButton.setBackgroundResource(R.drawable.j701_standby_mode_long);
                mStandbyModeButton.setText(R.string.j701_standby_mode_long);
                mStandbyModeButton.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        showLongStandbyInfo();
                    }
                });
                break;
            default:
                mStandbyModeButton.setVisibility(View.GONE);
                break;
        }
    }

    /**
     * Asks the server about standby only when IMEI, serial number and MAC are all present and a
     * user is logged in. A failure is ignored, which leaves the button in the none state that
     * show() set.
     */
    private void getJudgeSmsAble() {
        if (mCameraAP == null) return;

        if (TextUtils.isEmpty(mCameraAP.getImei()) ||
                TextUtils.isEmpty(mCameraAP.getSn()) ||
                TextUtils.isEmpty(mCameraAP.getMac())) return;
        AccountManager accountService = AccountManager.getInstance();
        if (accountService == null || !accountService.isLogin()) return;

        IotHttpClient.judgeSmsAble(getContext(),
                accountService.getSessionKey(),
                mCameraAP.getSn(),
                mCameraAP.getImei(),
                mCameraAP.getMac(),
                new IotHttpClient.RequestCallback() {
                    @Override
                    public void onSuccess(Object... args) {
                        try {
                            // The answer can arrive after hide() or after another camera is set,
                            // so view updates are skipped once the panel is hidden or the camera
                            // is cleared.
                            if (mCameraAP == null) return;

                            if (!isShowing()) return;

                            if (args == null || args.length <= 0 ||
                                    !(args[0] instanceof String))
                                return;

                            // optInt returns 0 for a missing key, so a response without errorCode
                            // is shown as the long standby mode; 402 gives normal and any other
                            // code hides the button.
                            int errCode = new JSONObject((String) args[0]).optInt("errorCode");

                            // 0：长待机，402：普通待机，其余不显示
                            StandbyMode standbyMode = StandbyMode.none;
                            if (errCode == 0) {
                                standbyMode = StandbyMode.longMode;
                            } else if (errCode == 402) {
                                standbyMode = StandbyMode.normal;
                            }

                            refreshStandbyMode(standbyMode);
                        } catch (Throwable t) {
                            AppLog.warnWithTrace(TAG, "getJudgeSmsAble", t);
                        }
                    }

                    @Override
                    public void onFail(int errCode, String errMsg) {

                    }
                });
    }

    /**
     * Needs IMEI, ICCID and login. The answer's status is stored on the camera; 2.5G cameras then
     * refresh the SIM row and may prompt for activation, while other cameras may show the
     * privilege row.
     */
    private void getSimInfo() {
        if (mCameraAP == null) return;

        if (TextUtils.isEmpty(mCameraAP.getImei()) ||
                TextUtils.isEmpty(mCameraAP.getIccid()))
            return;

        AccountManager accountService = AccountManager.getInstance();
        if (accountService == null || !accountService.isLogin()) return;

        IotHttpClient.getSimInfo(
                getContext(),
                accountService.getSessionKey(),
                mCameraAP.getImei(),
                mCameraAP.getIccid(),
                new IotHttpClient.RequestCallback() {
                    @Override
                    public void onSuccess(Object... args) {
                        if (mCameraAP == null) return;

                        if (!isShowing()) return;

                        if (args == null || args.length <= 0 ||
                                !(args[0] instanceof SimStatus))
                            return;

                        SimStatus statusInfo = (SimStatus) args[0];
                        if (statusInfo.result == null) return;

                        // Stored on the shared CameraAP, so refreshSimStatus and isNeedActivateSim
                        // read it later.
                        mCameraAP.simStatus = statusInfo.result.status;
                        if (is25GCar()) {
                            refreshSimStatus();

                            checkSimActivate();
                        } else {
                            refreshVipPrivilege(statusInfo);
                        }
                    }

                    @Override
                    public void onFail(int errCode, String errMsg) {

                    }
                }
        );
    }

    /**
     * Can only make the row visible; show() has already hidden it for non-2.5G cameras, so it
     * stays hidden unless isECar is true.
     */
    private void refreshVipPrivilege(SimStatus statusInfo) {
        if (statusInfo != null && statusInfo.result != null) {
            if (statusInfo.result.isECar())
                mVipPrivilegeView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * A status of -1 yields false without asking SimStatus; any other value is judged by
     * SimStatus.isNeedActivate.
     */
    private boolean isNeedActivateSim() {
        return (mCameraAP != null && mCameraAP.simStatus != -1) ? SimStatus.isNeedActivate(mCameraAP.simStatus) : false;
    }

    private void checkSimActivate() {
        if (isNeedActivateSim()) {
            showNeedActivateSimDialog();
        }
    }

    /**
     * The confirm button closes the dialog and opens the activation page. The field is cleared on
     * dismiss and on cancel, so it holds a dialog only while one is open.
     */
    private void showNeedActivateSimDialog() {
        mDialogNeedActivateSim = DialogUtils.layoutDialog(getContext(), R.layout.dialog_confirm,
                0,
                R.string.need_activate_sim_dlg_tips,
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        gotoSimActivatePage();
                    }
                },
                null,
                R.string.need_activate_sim_dlg_btn_ok,
                R.string.need_activate_sim_dlg_btn_cancel);
        mDialogNeedActivateSim.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                mDialogNeedActivateSim = null;
            }
        });
        mDialogNeedActivateSim.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                mDialogNeedActivateSim = null;
            }
        });
        mDialogNeedActivateSim.show();
    }

    /**
     * Status -1 hides the label but keeps the row clickable. Statuses 0 and 2 show "not
     * activated", 3 shows "activating", and 1 shows "activated" and makes the row not clickable
     * with its arrow hidden. Any other value leaves the views unchanged.
     */
    private void refreshSimStatus() {
        if (mCameraAP == null) return;

        if (mCameraAP.simStatus == -1) {
            mSimStatusText.setVisibility(View.GONE);
            mSimActivateView.setClickable(true);
            mSimStatusArrow.setVisibility(View.VISIBLE);
        } else {
            switch (mCameraAP.simStatus) {
                case 0:
                case 2:
                    mSimStatusText.setText(R.string.sim_status_no_activate);
                    mSimStatusText.setVisibility(View.VISIBLE);
                    mSimActivateView.setClickable(true);
                    mSimStatusArrow.setVisibility(View.VISIBLE);
                    break;
                case 3:
                    mSimStatusText.setText(R.string.sim_status_activating);
                    mSimStatusText.setEnabled(false);
                    mSimStatusText.setVisibility(View.VISIBLE);
                    mSimActivateView.setClickable(true);
                    mSimStatusArrow.setVisibility(View.VISIBLE);
                    break;
                case 1:
                    mSimStatusText.setText(R.string.sim_status_activated);
                    mSimStatusText.setEnabled(false);
                    mSimStatusText.setVisibility(View.VISIBLE);
                    mSimActivateView.setClickable(false);
                    mSimStatusArrow.setVisibility(View.GONE);
                    break;
            }
        }
    }

    /**
     * E-dog updates need an e-dog version with versionCode above 0, a serial number and an appId;
     * for example versionCode 0 hides the e-dog row in show().
     */
    private boolean isEdogUpdateSupported() {
        return mCameraAP != null &&
                mCameraAP.getEdogVer() != null &&
                mCameraAP.getEdogVer().versionCode > 0 &&
                !TextUtils.isEmpty(mCameraAP.getSn()) &&
                !TextUtils.isEmpty(mCameraAP.getEdogVer().appId);
    }

    /**
     * Applies only to non-2.5G cameras: the e-rail status label is hidden when b is true and shown
     * when b is false.
     */
    private void refreshERailStatus(boolean b) {
        if (!is25GCar()) {
            if (b)
                mERailStatusView.setVisibility(View.GONE);
            else
                mERailStatusView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * The first call needs mCameraAP to be set, because the dialog is built with its serial
     * number. For non-2.5G cameras, every change in the dialog updates the app-wide reconnect flag
     * and the e-rail label.
     */
    private void refreshDrvingTrackSwitchStatus() {
        AppLog.warn(TAG, "refreshDrvingTrackSwitchStatus");
        if (mDrivingTrackSwitch == null) {
            mDrivingTrackSwitch = new RemoteSettingDialog(getContext(), mCameraAP.getSn());
            mDrivingTrackSwitch.setChangeListener(new RemoteSettingDialog.SettingChangeListener() {
                @Override
                public void onChanged(boolean enabled) {
                    if (!is25GCar()) {
                        DrApplication.getInstance().setReconnectEnabled(enabled);
                        refreshERailStatus(enabled);
                    }
                }
            });
        }
        // Runs on every call, including on connectivity changes, so the switch state is loaded
        // again each time.
        mDrivingTrackSwitch.refresh();
    }

    /**
     * The receiver object is created once and registered on every call; hide() unregisters it. A
     * change to Wi-Fi or any mobile type refreshes the switch for non-2.5G cameras, and other
     * network types are ignored.
     */
    private void registerNetworkReceiver() {
        if (mNetworkReceiver == null) {
            mNetworkReceiver = new BroadcastReceiver() {
                @Override
                public void onReceive(final Context context, Intent intent) {
                    AppLog.warn(TAG, "onReceive:getAction=" + intent.getAction());
                    if (intent.getAction().equals(ConnectivityManager.CONNECTIVITY_ACTION)) {
                        final NetworkUtils.NetworkType type = NetworkUtils.getNetworkType(getContext().getApplicationContext(), CarBrandNames.getNames());
                        AppLog.warn(TAG, "currentNetworkType = " + type.toString());
                        switch (type) {
                            case NetworkType_WiFi:
                            case NetworkType_2G:
                            case NetworkType_3G:
                            case NetworkType_4G:
                            case NetworkType_Unknown_Mobile: {
                                if (!is25GCar()) {
                                    // Posted to the main looper rather than run inline, so the
                                    // refresh runs after onReceive returns.
                                    mMainHandler.post(new Runnable() {
                                        @Override
                                        public void run() {
                                            refreshDrvingTrackSwitchStatus();
                                        }
                                    });
                                }
                            }
                            // This break closes the grouped network-type cases; every other type
                            // falls to the default case and does nothing.
                            break;
                            default:
                                break;
                        }
                    }
                }
            };
        }

        IntentFilter filter = new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION);
        getContext().registerReceiver(mNetworkReceiver, filter);
    }

    /**
     * unregisterReceiver throws when the receiver is not registered, for example for a 2.5G camera
     * that never registered it, so any error is swallowed.
     */
    private void unregisterNetworkReceiver() {
        try {
            getContext().unregisterReceiver(mNetworkReceiver);
        } catch (Throwable t) {
        }
    }

    /**
     * Order matters. It first validates the camera and resets view state, then starts the SIM,
     * standby and position requests. After that come the map setup, the pending command and the
     * firmware check, and hideMapFeatures runs last so it overrides the visibility set before it.
     */
    public void show(CameraAP cameraAP) {
        AppLog.warn(TAG, "show mMapCtrl = " + mMapCtrl + " cameraAP = " + cameraAP);
        mCameraAP = cameraAP;
        // Without a serial number it reports common error 21 and returns before changing any view
        // or the panel's visibility.
        if (mCameraAP == null || TextUtils.isEmpty(mCameraAP.getSn())) {
            IotHttpClient.handleCommonError(getContext(), 21, getContext().getString(R.string.toast_error_tips_iot_need_reconnect_cardvr), false, false);
            return;
        }
        mCameraNameText.setText(cameraAP.getSSID());

        // Reconnect is switched on at every show, so the e-rail status label starts hidden.
        DrApplication.getInstance().setReconnectEnabled(true);
        mERailStatusView.setVisibility(GONE);

        // The standby button stays hidden until getJudgeSmsAble answers.
        refreshStandbyMode(StandbyMode.none);

        refreshCameraSettingView();
        // The position is reset before the request so an old camera's position is never sent to
        // the find-my-car screen.
        resetCarPosition(cameraAP);

        // Asynchronous: the SIM row drawn just below uses whatever status the camera already
        // holds, and the callback redraws it later.
        getSimInfo();

        // The e-rail row is shown first and hidden again in the 2.5G branch, so only non-2.5G
        // cameras keep it.
        mERailView.setVisibility(VISIBLE);

        if (is25GCar()) {
            refreshSimStatus();

            mTrafficMgrView.setVisibility(View.VISIBLE);
            mSimActivateView.setVisibility(View.VISIBLE);

            if (isEdogUpdateSupported()) {
                mEdogUpdateView.setVisibility(View.VISIBLE);
                refreshEdogVer(true);
            } else {
                mEdogUpdateView.setVisibility(View.GONE);
            }

            mVipPrivilegeView.setVisibility(View.VISIBLE);
            mERailView.setVisibility(GONE);
        } else {
            mTrafficMgrView.setVisibility(GONE);
            mSimActivateView.setVisibility(GONE);
            mEdogUpdateView.setVisibility(View.GONE);

            mVipPrivilegeView.setVisibility(GONE);
        }

        // The standby state is queried only for cameras where isIntelligent() is true; others keep
        // the hidden button.
        if (mCameraAP.isIntelligent()) {
            getJudgeSmsAble();
        }

        mVideoInDashCamView.setTag(mCameraAP);

        hideCarMarker();

        // Made visible before the network answers, because each callback drops its result while
        // isShowing() is false.
        setVisibility(View.VISIBLE);

        // The first show sets up the map; later shows only move it back to the default point.
        if (mMapCtrl == null) {
            initMap();
        } else {
            initMapPosition();
        }

        if (mMapView != null) {
            mMapView.setVisibility(VISIBLE);
            // onResume is posted so it runs in a later message after the view becomes visible; any
            // map error there is ignored.
            mMapView.post(new Runnable() {
                @Override
                public void run() {
                    try {
                        mMapView.onResume();
                    } catch (Throwable t) {
                    }
                }
            });
        }
        updateCameraTime();

        // Clears the in-flight flag so a request left unanswered from an earlier show cannot block
        // this one.
        mCarPosRequesting = false;
        getCarCurrentPos();

        // The receiver unregisters itself on the first broadcast, so each show allows at most one
        // extra position fetch.
        BroadcastUtils.registerCarPosReceiver(mActivity, mCarPosReceiver);

        // A pending command runs only if the camera is connected now; otherwise it is dropped.
        if (mCmd != null) {
            if (DrApplication.getInstance().getCameraSession().isConnected()) {
                mCmd.run();
            }
            mCmd = null;
        }

        // 是否需要更新
        if (cameraAP.getFwUpgradeSupport()) {
            // True when the camera has a serial number and a non-empty firmware version string.
            boolean isUpdateInfoOk = checkUpdateInfo();
            AppLog.warn(TAG, "show isUpdateInfoOk = " + isUpdateInfoOk);
            // 固件版本信息
            refreshFirmwareVer(isUpdateInfoOk);
            // With usable version data, a connected camera is checked directly; otherwise the
            // online check runs with showDialog set to true.
            if (isUpdateInfoOk) {
                // 清除手动检测标记
                setManualCheckUpdate(false);
                // 检测
                if (DrApplication.getInstance().getCameraSession().isConnected()) {
                    checkFirmwareUpdate();
                } else {
                    checkFwUpdate(true);
                }
            }
        } else {
            mFirmwareUpdateView.setVisibility(View.GONE);
        }

        // A needLaunchPage value of 1 opens the find-my-car screen directly after the panel
        // appears.
        if (cameraAP.needLaunchPage == 1) {
            findMyCar();
        }

        if (CommonUtils.shouldHideMapFeatures(mActivity)) {
            hideMapFeatures();
        }
    }

    /**
     * Hides the map and every map-based entry, including the remote setting button when it exists.
     */
    private void hideMapFeatures() {
        findViewById(R.id.map_layout).setVisibility(GONE);
        findViewById(R.id.map_layout_line).setVisibility(GONE);
        findViewById(R.id.find_my_car).setVisibility(View.GONE);
        mParkingMonitorView.setVisibility(View.GONE);
        mERailView.setVisibility(View.GONE);
        mDrivingTrackView.setVisibility(View.GONE);

        if (mCameraSettingView != null) mCameraSettingView.setVisibility(View.GONE);
    }

    /**
     * Records the camera in MyCameraList by serial number each time it is shown.
     */
    private void updateCameraTime() {
        if (mCameraAP == null) return;

        MyCameraList.getInstance(getContext()).updateCameraTime(mCameraAP.getSn());
    }

    /**
     * Needs the setting view found in setFragmentCamera. For 2.5G cameras it hides the view; for
     * others it refreshes the switch, shows the view and starts listening for connectivity
     * changes.
     */
    private void refreshCameraSettingView() {
        if (mCameraSettingView != null && mCameraAP != null) {
            if (is25GCar()) {
                mCameraSettingView.setVisibility(View.GONE);
            } else {
                refreshDrvingTrackSwitchStatus();
                mCameraSettingView.setVisibility(View.VISIBLE);
                registerNetworkReceiver();
            }
        }
    }

    private void showRemoteSettingDialog() {
        if (mDrivingTrackSwitch != null) {
            mDrivingTrackSwitch.show();
        }
    }

    /**
     * Returns at once while a request is in flight. Credentials are copied from AccountManager on
     * every call, and when AccountManager is null no new callback is set, so the previous one
     * stays.
     */
    private void getCarCurrentPos() {
        if (mCarPosRequesting) return;

        if (mCarPosLoader == null) {
            mCarPosLoader = new IotClient(mActivity, "");
        }

        AccountManager accountService = AccountManager.getInstance();
        if (accountService != null) {
            mCarPosLoader.setUserName(accountService.getUserName());
            mCarPosLoader.setSessionKey(accountService.getSessionKey());
            mCarPosLoader.setDeviceId(accountService.getDeviceId());
            mCarPosLoader.setCallback(new IotHttpClient.RequestCallback() {
                @Override
                public void onSuccess(Object... args) {
                    mCarPosRequesting = false;

                    // Only a non-empty String result is parsed; any other result just clears the
                    // in-flight flag.
                    if (args != null && (args[0] instanceof String) && !TextUtils.isEmpty((String) args[0])) {
                        CarCurrentPosition carCurrentPosition = null;
                        try {
                            carCurrentPosition = new Gson().fromJson((String) args[0], CarCurrentPosition.class);
                        } catch (Throwable t) {
                            AppLog.warnWithTrace(TAG, "getCurrentPosition", t);
                        }
                        // Unparseable or empty JSON turns into an empty position, so the code
                        // below falls back to locating the phone.
                        if (carCurrentPosition == null) {
                            carCurrentPosition = new CarCurrentPosition();
                            carCurrentPosition.result = new CarCurrentPosition.CarPosition();
                        }

                        mCarPosition = carCurrentPosition.result;

                        // A response without a result object gets a fresh position keyed to the
                        // current camera.
                        if (mCarPosition == null) {
                            resetCarPosition(mCameraAP);
                        }

                        if (mCarPosition != null) {
                            // The serial number and IMEI always come from the current camera, not
                            // from the server, and fixPhoto is then called on the position.
                            mCarPosition.sn = mCameraAP.getSn();
                            mCarPosition.imeiCustom = mCameraAP.getImei();
                            mCarPosition.fixPhoto();
                        }

                        // The server sends coordinates as strings, for example latitude "39.9"
                        // becomes latGcj 39.9. A parse error leaves the fields as they were, which
                        // is 0 for a new object.
                        if (mCarPosition != null && !TextUtils.isEmpty(mCarPosition.latitude) && !TextUtils.isEmpty(mCarPosition.longitude)) {
                            try {
                                mCarPosition.latGcj = Double.parseDouble(mCarPosition.latitude);
                                mCarPosition.lngGcj = Double.parseDouble(mCarPosition.longitude);
                            } catch (Throwable t) {
                                AppLog.warnWithTrace(TAG, "getCurrentPosition onSuccess", t);
                            }
                        }

                        // Both coordinates equal to 0 means the server gave no position, so the
                        // map shows the phone's own location instead.
                        if (mCarPosition == null || (mCarPosition.lngGcj == 0 && mCarPosition.latGcj == 0)) {
                            // 服务器上没有车辆位置信息
                            locateMyPosition();
                        } else {
                            refreshCarPosition();
                        }
                    }
                }

                @Override
                public void onFail(int errCode, String errMsg) {
                    // A failed request also falls back to the phone's location.
                    mCarPosRequesting = false;

                    locateMyPosition();
                }
            });
        }
        // Error messages are shown only while the camera is not connected.
        mCarPosLoader.setShowErrorTips(!DrApplication.getInstance().getCameraSession().isConnected());

        mCarPosRequesting = true;

        // The request is keyed by the camera serial number, so mCameraAP must be set before this
        // call.
        mCarPosLoader.fetchCarPosition(mCameraAP.getSn());
    }

    /**
     * Removes itself before fetching, so one broadcast triggers exactly one new fetch until show()
     * registers it again.
     */
    private BroadcastReceiver mCarPosReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            BroadcastUtils.unregisterCarPosReceiver(context, mCarPosReceiver);
            // 收到广播后注销，并重新获取车辆位置
            getCarCurrentPos();
        }
    };

    /**
     * Pauses rather than destroys: the map, the update manager and the loader are kept for the
     * next show(), while both receivers are removed.
     */
    public void hide() {
        AppLog.warn(TAG, "hide");

        setVisibility(View.GONE);

        if (mMapView != null) {
            try {
                mMapView.onPause();
            } catch (Throwable t) {
            }
        }

        if (mUpdateMgr != null) {
            mUpdateMgr.stopUpdate();
        }

        if (mCameraSettingView != null) {
            mCameraSettingView.setVisibility(View.GONE);
        }

        BroadcastUtils.unregisterCarPosReceiver(mActivity, mCarPosReceiver);

        unregisterNetworkReceiver();
    }

    @Override
    protected void onDetachedFromWindow() {
        AppLog.warn(TAG, "onDetachedFromWindow");
        super.onDetachedFromWindow();
    }

    /**
     * After this the map field is null, so later pause, resume and show calls skip the map. The
     * location helper is destroyed only when a map was present, and the loader is released but
     * still referenced.
     */
    public void destroy() {
        if (mMapView != null) {
            try {
                mMapView.onDestroy();
                mMapView = null;
                if (mLocationHelper != null)
                    mLocationHelper.onDestroy();
            } catch (Throwable t) {
            }
        }

        if (mCarPosLoader != null) {
            mCarPosLoader.release();
        }
    }

    /**
     * Only the map is paused; location updates and requests are left as they are.
     */
    public void onPause() {
        AppLog.warn(TAG, "onPause");

        if (mMapView != null) {
            try {
                mMapView.onPause();
            } catch (Throwable t) {
            }
        }
    }

    /**
     * Resumes the map and the location helper, then re-syncs the e-rail label with the app-wide
     * reconnect flag.
     */
    public void onResume() {
        AppLog.warn(TAG, "onResume");

        if (mMapView != null) {
            try {
                mMapView.onResume();
                if (mLocationHelper != null)
                    mLocationHelper.onResume();
            } catch (Throwable t) {
            }
        }

        refreshERailStatus(DrApplication.getInstance().isReconnectEnabled());
    }

    /**
     * The first call runs init with a fixed default point and zoom 15.55; later calls move the map
     * to the same point. The first number is the longitude and the second the latitude, the same
     * order moveToMyLocation uses.
     */
    private void initMapPosition() {
        if (mMapInitialized) {
            if (mMapCtrl != null) {
                mMapCtrl.moveTo(116.39795684568526, 39.89438780040109, 0);
            }
        } else {
            if (mMapView != null) {
                mMapView.init(getContext(), 116.39795684568526, 39.89438780040109, 15.55f);
                mMapInitialized = true;
            }
        }
    }

    /**
     * A failed factory init is only logged. Any error is logged and may leave mMapCtrl null, in
     * which case the next show() runs initMap again.
     */
    private void initMap() {
        try {
            // 初始化
            if (!QHAppFactory.init(getContext())) {
                AppLog.error(TAG, "initMap QHAppFactory.init failed!");
            }

            QHAppFactory.setDebugMode(false);

            mMapView.setTextureView(true);
            initMapPosition();
            // 屏蔽手势
            mMapView.setOnTouchListener(new OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    // Every touch on the map is consumed, and the gestures below are turned off as
                    // well, so the map works only as a fixed preview.
                    return true;
                }
            });

            mMapCtrl = mMapView.getMap();

            mMapCtrl.getUiSettings().setRotateGesturesEnabled(false);
            mMapCtrl.getUiSettings().setScrollGesturesEnabled(false);
            mMapCtrl.getUiSettings().setZoomGesturesEnabled(false);
            mMapCtrl.getUiSettings().setOverlookingGesturesEnabled(false);
            mMapCtrl.getUiSettings().setZoomCenterEnabled(false);
        } catch (Throwable t) {
            AppLog.warnWithTrace(TAG, "initMap", t);
        }
    }

    /**
     * Waits 500 ms before pinning the point at mAnchorX, mAnchorY; errors, including a missing map
     * controller, are only logged.
     */
    private void anchorTo(final double lng, final double lat) {
        mMapView.postDelayed(new Runnable() {
            @Override
            public void run() {
                try {
                    mMapCtrl.anchorTo(lng, lat, mAnchorX, mAnchorY, 0);
                } catch (Throwable t) {
                    AppLog.warnWithTrace(TAG, "anchorTo", t);
                }
            }
        }, 500);
    }

    /**
     * Must run before show(): it finds the remote setting view in the fragment, which
     * refreshCameraSettingView and hideMapFeatures need.
     */
    public void setFragmentCamera(FragmentCamera fragmentCamera) {
        mFragmentCamera = fragmentCamera;

        if (mFragmentCamera != null) {
            mCameraSettingView = mFragmentCamera.findView(R.id.camera_setting_remote);

            if (mCameraSettingView != null) {
                mCameraSettingView.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        showRemoteSettingDialog();
                    }
                });
            }
        }
    }

    public void setVideoCount(int count) {
        // A count of 12 is shown as "(12)".
        mVideoCountInDashCam.setText("(" + String.valueOf(count) + ")");
    }

    public void setPhotoCount(int count) {
    }

    public void setPhotoOnclickListener(OnClickListener listener) {
    }

    /**
     * Without a camera the trip page gets empty strings for serial number and model.
     */
    private void openDrvingTrackPage(Context context) {
        AppLog.warn(TAG, "openDrvingTrackPage");
        String sn = "";
        String model = "";
        if (mCameraAP != null) {
            sn = mCameraAP.getSn();
            model = mCameraAP.getModel();
        }
        Intent i = new Intent(context, ActivityDrvingTrackList.class);
        i.putExtra("ARG_SN", sn);
        i.putExtra("ARG_MODEL", model);
        context.startActivity(i);
    }

    /**
     * Like the trip page, but it also passes the 2.5G flag.
     */
    private void openParkingMonitorPage(Context context) {
        String sn = "";
        String model = "";
        if (mCameraAP != null) {
            sn = mCameraAP.getSn();
            model = mCameraAP.getModel();
        }
        Intent i = new Intent(context, ActivityParkingMonitorList.class);
        i.putExtra("ARG_SN", sn);
        i.putExtra("ARG_IS_25G", is25GCar());
        i.putExtra("ARG_MODEL", model);
        context.startActivity(i);
    }

    /**
     * Runs after locate() finishes. With no GPS fix it shows a toast; otherwise it stores the
     * phone's location in latLoc and lngLoc of the position, creating one if needed, and moves the
     * map there with 200 as the third argument.
     */
    private void moveToMyLocation() {
        if (mLocationHelper != null) {
            GPSInfo gpsInfo = mLocationHelper.getGpsInfo();
            if (gpsInfo == null) {
                ToastUtil.showToastById(getContext(), R.string.share_photo_message_no_gps);
                return;
            }

            if (mCarPosition == null) {
                resetCarPosition(mCameraAP);
            }
            mCarPosition.latLoc = gpsInfo.geoLat;
            mCarPosition.lngLoc = gpsInfo.geoLng;

            if (mMapCtrl != null) mMapCtrl.moveTo(gpsInfo.geoLng, gpsInfo.geoLat, 200);
        }
    }

    private void locateMyPosition() {
        locate(mRefreshRunnable);
    }

    /**
     * The helper is created on first use with its loading indicator turned off, and each call
     * passes the follow-up action to it.
     */
    private void locate(Runnable cmd) {
        if (mLocationHelper == null) {
            mLocationHelper = new LocationHelperWrapper(mActivity);
            mLocationHelper.setLoadingEnabled(false);
        }
        mLocationHelper.locate(cmd);
    }

    /**
     * Results are forwarded only once the helper exists, so results that arrive before the first
     * locate() are dropped.
     */
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        AppLog.warn(TAG, "onRequestPermissionsResult requestCode = " + requestCode);
        if (mLocationHelper != null) {
            mLocationHelper.onPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    private void login() {
        AccountManager.getInstance().login(mActivity, true, false);
    }

    /**
     * Requires a firmware version object with a non-empty version string and a non-empty serial
     * number.
     */
    private boolean checkUpdateInfo() {
        if (mCameraAP != null && mCameraAP.getFwVer() != null) {
            String fwVer = mCameraAP.getFwVer().version;
            String sn = mCameraAP.getSn();
            AppLog.warn(TAG, "checkUpdateInfo fwVer = " + mCameraAP.getFwVer());
            if (!TextUtils.isEmpty(sn) && ((mCameraAP != null && !TextUtils.isEmpty(mCameraAP.getSn()) && mCameraAP.getSn().equals(sn))) && !TextUtils.isEmpty(fwVer)) {
                return true;
            }
        }

        return false;
    }

    /**
     * Always shows the firmware row. Usable data shows the current version with no status and a
     * do-nothing click; otherwise it shows the no-version text and a click that connects the
     * camera.
     */
    private void refreshFirmwareVer(boolean isCurrentFwVerOk) {
        // 固件版本信息
        mFirmwareUpdateView.setVisibility(View.VISIBLE);

        if (isCurrentFwVerOk) {
            if (mCameraAP != null && mCameraAP.getFwVer() != null) {
                String fwVer = mCameraAP.getFwVer().version;
                mFirmwareVerText.setText(mFirmwareVerText.getResources().getString(R.string.setting_firmware_update_current_ver, fwVer));
            }

            refreshFwUpdateStatus(FwUpdateStatus.none);
        } else {
            refreshFwUpdateStatus(FwUpdateStatus.no_ver_need_connect);
        }
    }

    /**
     * Shared by the firmware and e-dog rows; each value sets a status label and replaces the row's
     * click action.
     */
    enum FwUpdateStatus {
        none, no_update, has_new, has_downloaded_no_connect, has_downloaded_connected, no_ver_need_connect,
    }

    /**
     * Sets the manager's no-notify flag: true before a check the user started, false when show()
     * begins automatic checks.
     */
    private void setManualCheckUpdate(boolean b) {
        getUpdateMgr().setNoNotify(b);
    }

    /**
     * Asks the manager whether newer firmware is ready for this camera. A versionCode of 0 or less
     * is sent as null, for example 105 becomes "105" and 0 becomes null. Any exception, such as a
     * missing firmware version, ends in the no_update state.
     */
    private void checkFirmwareUpdate() {
        try {
            String fwVer = mCameraAP.getFwVer().version;
            String model = mCameraAP.getModel();
            String sn = mCameraAP.getSn();
            int projectId = mCameraAP.getFwVer().projectId;
            String versionCode = mCameraAP.getFwVer().versionCode > 0 ? String.valueOf(mCameraAP.getFwVer().versionCode) : null;
            boolean is25g = mCameraAP.isIntelligent();

            AppLog.warn(TAG, "checkFirmwareUpdate fwVer = " + fwVer + " model = " + model + " sn = " + sn + " mCameraAP = " + mCameraAP);

            final UpdateMgr updateManager = getUpdateMgr();
            updateManager.checkNewFirmware(is25g, projectId, fwVer, versionCode, model, sn, StringUtil.stripQuotes(mCameraAP.getSSID()), new UpdateMgr.ResultListener() {
                @Override
                public void onResult(boolean isHasNewFirmware) {
                    AppLog.warn(TAG, "checkFirmwareUpdate onCheckCompleted isHasNewFirmware = " + isHasNewFirmware + " mFirstShowLiveUpdateDialog = " + mFirstShowLiveUpdateDialog);
                    if (isHasNewFirmware) {
                        if (DrApplication.getInstance().getCameraSession().isConnected()) {
                            refreshFwUpdateStatus(FwUpdateStatus.has_downloaded_connected);

                            // When the update starts automatically, the e-dog check waits for the
                            // update result; in every other branch it starts at once.
                            if (!mFirstShowLiveUpdateDialog)
                                updateManager.startFwUpdate(mActivity, new UpdateMgr.UpdateResultListener() {
                                    @Override
                                    public void onUpdateResult(LiveUpdateDialog.UpdateType updateType, boolean success) {
                                        startCheckEdogUpdate();
                                    }
                                });
                        } else {
                            refreshFwUpdateStatus(FwUpdateStatus.has_downloaded_no_connect);

                            startCheckEdogUpdate();
                        }
                    } else {
                        refreshFwUpdateStatus(FwUpdateStatus.no_update);

                        startCheckEdogUpdate();
                    }
                }
            });
        } catch (Exception e) {
            AppLog.warnWithTrace(TAG, "checkFirmwareUpdate", e);
            refreshFwUpdateStatus(FwUpdateStatus.no_update);
        }
    }

    /**
     * Each state installs a new click listener; none installs an empty one so the previous action
     * no longer runs.
     */
    private void refreshFwUpdateStatus(FwUpdateStatus fwUpdateStatus) {
        AppLog.warn(TAG, "refreshFwUpdateStatus fwUpdateStatus = " + fwUpdateStatus);
        switch (fwUpdateStatus) {
            case has_new:
                mFirmwareUpdateStatusText.setText(R.string.fragment_camera_j701_firmware_update_status_has_new);
                mFirmwareUpdateView.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Analytics.StatAgentHelper.onEventWithParam(v.getContext(), "connect_remote_firmware", "Model", mCameraAP == null ? "" : mCameraAP.getModel());

                        setManualCheckUpdate(true);
                        checkFwUpdate(false);
                    }
                });
                break;
            case has_downloaded_no_connect:
                mFirmwareUpdateStatusText.setText(R.string.fragment_camera_j701_firmware_update_status_has_downloaded_no_connect);
                mFirmwareUpdateView.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Analytics.StatAgentHelper.onEventWithParam(v.getContext(), "connect_remote_firmware", "Model", mCameraAP == null ? "" : mCameraAP.getModel());
                        connectCamerToUpdateFw();
                    }
                });
                break;
            case has_downloaded_connected:
                mFirmwareUpdateStatusText.setText(R.string.fragment_camera_j701_firmware_update_status_has_downloaded_connected);
                mFirmwareUpdateView.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Analytics.StatAgentHelper.onEventWithParam(v.getContext(), "connect_remote_firmware", "Model", mCameraAP == null ? "" : mCameraAP.getModel());

                        setManualCheckUpdate(true);

                        UpdateMgr updateMgr = getUpdateMgr();
                        // Without loaded update info the tap checks again instead of starting an
                        // update that has nothing to install.
                        if (updateMgr.fwUpdateInfo == null) {
                            checkFirmwareUpdate();
                        } else {
                            updateMgr.startFwUpdate(mActivity, new UpdateMgr.UpdateResultListener() {
                                @Override
                                public void onUpdateResult(LiveUpdateDialog.UpdateType updateType, boolean success) {
                                }
                            });
                        }
                    }
                });
                break;
            case no_ver_need_connect:
                mFirmwareVerText.setText(R.string.fragment_camera_j701_firmware_update_no_ver_tips);
                mFirmwareUpdateStatusText.setText(R.string.fragment_camera_j701_firmware_update_status_no_ver_need_connect);
                mFirmwareUpdateView.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Analytics.StatAgentHelper.onEventWithParam(v.getContext(), "connect_remote_firmware", "Model", mCameraAP == null ? "" : mCameraAP.getModel());

                        connectCamerToUpdateFw();
                    }
                });
                break;
            case no_update:
                mFirmwareUpdateStatusText.setText(R.string.fragment_camera_j701_firmware_update_status_no_update);
                mFirmwareUpdateView.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Analytics.StatAgentHelper.onEventWithParam(v.getContext(), "connect_remote_firmware", "Model", mCameraAP == null ? "" : mCameraAP.getModel());

                        ToastUtil.showToastById(v.getContext(), R.string.setting_version);
                    }
                });
                break;
            case none:
                mFirmwareUpdateStatusText.setText("");
                mFirmwareUpdateView.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                    }
                });
                break;
            default:
                break;
        }
    }

    /**
     * Starts a connection with no pending command; when the camera is already connected it does
     * nothing.
     */
    public void connectCamerToUpdateFw() {
        AppLog.warn(TAG, "connectCamerToUpdateFw mFragmentCamera = " + mFragmentCamera + " mCameraAP = " + mCameraAP);
        if (!DrApplication.getInstance().getCameraSession().isConnected()) {
            if (mCameraAP != null) {
                connectCameraThenRun(mCameraAP, null);
            } else {
                DrApplication.saveCacheCode(R.string.ID_not_connect_camera_yet);
            }
        }
    }

    /**
     * Lazy creation keeps one manager per panel, shared by the firmware and e-dog flows.
     */
    private UpdateMgr getUpdateMgr() {
        if (mUpdateMgr == null) {
            mUpdateMgr = new UpdateMgr();
            mUpdateMgr.setContext(getContext());
        }
        return mUpdateMgr;
    }

    /**
     * Asks the server about this camera's firmware, sending versionCode as text even when it is 0.
     * The answers for a local hash, no new version or a finished download all lead to
     * checkFirmwareUpdate, which compares against the camera itself.
     */
    public void checkFwUpdate(final boolean showDialog) {
        // Cleared per check so an abort can tell whether this check found a version.
        mHasNewFirmware = false;

        final UpdateMgr mgr = getUpdateMgr();

        FwCheckUpdateInfo info = new FwCheckUpdateInfo();
        info.appId = mCameraAP.getFwVer().appId;
        info.sn = mCameraAP.getSn();
        info.version = mCameraAP.getFwVer().version;
        info.versionCode = String.valueOf(mCameraAP.getFwVer().versionCode);
        info.projectId = mCameraAP.getFwVer().projectId;
        info.ssid = mCameraAP.getSSID();
        mgr.checkFwUpdateInfo(info, false, new FirmwareUpdateListener() {
            @Override
            public void onLocalHashDownload(OtaCheckFwNewResult result) {
                checkFirmwareUpdate();
            }

            @Override
            public void onNoNewVersion() {
                checkFirmwareUpdate();
            }

            @Override
            public void onHasNewVersion(OtaCheckFwNewResult result) {
                mHasNewFirmware = true;

                refreshFwUpdateStatus(FwUpdateStatus.has_new);
            }

            @Override
            public void onDownloadFinish() {
                checkFirmwareUpdate();
            }

            @Override
            public void onAbort() {
                // An abort before any version was found still checks against the camera; after one
                // was found, the e-dog check runs only when showDialog is true.
                if (!mHasNewFirmware) {
                    checkFirmwareUpdate();
                } else {
                    if (showDialog) startCheckEdogUpdate();
                }
            }
        });
    }

    /**
     * Runs only for 2.5G cameras that support e-dog updates: connected cameras are checked
     * directly, others through the online check.
     */
    private void startCheckEdogUpdate() {
        AppLog.warn(TAG, "startCheckEdogUpdate");
        if (is25GCar() && isEdogUpdateSupported()) {
            if (DrApplication.getInstance().getCameraSession().isConnected()) {
                checkEdogUpdate();
            } else {
                checkEdogUpdateOnline();
            }
        }
    }

    /**
     * Asks the manager whether a newer e-dog package is ready. When it is and the camera is
     * connected, the update starts at once; otherwise only the row status changes.
     */
    private void checkEdogUpdate() {
        if (mCameraAP != null && mCameraAP.getEdogVer() != null) {
            String edogVer = mCameraAP.getEdogVer().version;
            int projectId = mCameraAP.getEdogVer().projectId;
            String appId = mCameraAP.getEdogVer().appId;
            String sn = mCameraAP.getSn();
            String ssid = mCameraAP.getSSID();
            String model = mCameraAP.getModel();

            AppLog.warn(TAG, "checkEdogUpdate edogVer = " + edogVer + " projectId = " + projectId + " appId = " + appId + "sn = " + sn + " ssid = " + ssid);

            final UpdateMgr updateManager = getUpdateMgr();
            updateManager.checkNewEDog(edogVer, projectId, appId, sn, ssid, model, new UpdateMgr.ResultListener() {
                @Override
                public void onResult(boolean isHasNewFirmware) {
                    AppLog.warn(TAG, "checkEdogUpdate onCheckCompleted isHasNewFirmware = " + isHasNewFirmware);
                    if (isHasNewFirmware) {
                        if (DrApplication.getInstance().getCameraSession().isConnected()) {
                            refreshEdogUpdateStatus(FwUpdateStatus.has_downloaded_connected);

                            updateManager.startEdogUpdate(mActivity);
                        } else {
                            refreshEdogUpdateStatus(FwUpdateStatus.has_downloaded_no_connect);
                        }
                    } else {
                        refreshEdogUpdateStatus(FwUpdateStatus.no_update);
                    }
                }
            });
        }
    }

    /**
     * Shows the e-dog row with the current version and no status, or with the no-version text and
     * a connect action when the data is not usable.
     */
    private void refreshEdogVer(boolean isCurrentEdogVerOk) {
        // edog信息
        mEdogUpdateView.setVisibility(View.VISIBLE);

        if (isCurrentEdogVerOk) {
            if (mCameraAP != null && mCameraAP.getEdogVer() != null) {
                String edogVer = mCameraAP.getEdogVer().version;

                mEdogVerText.setText(mEdogVerText.getResources().getString(R.string.setting_firmware_update_current_ver, edogVer));
            }

            refreshEdogUpdateStatus(FwUpdateStatus.none);
        } else {
            refreshEdogUpdateStatus(FwUpdateStatus.no_ver_need_connect);
        }
    }

    /**
     * Mirrors refreshFwUpdateStatus for the e-dog row; there, has_new runs the online e-dog check
     * again instead of the firmware check.
     */
    private void refreshEdogUpdateStatus(FwUpdateStatus fwUpdateStatus) {
        AppLog.warn(TAG, "refreshEdogUpdateStatus fwUpdateStatus = " + fwUpdateStatus);
        switch (fwUpdateStatus) {
            case has_new:
                mEdogUpdateStatusText.setText(R.string.fragment_camera_j701_firmware_update_status_has_new);
                mEdogUpdateView.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Analytics.StatAgentHelper.onEventWithParam(v.getContext(), "connect_remote_e-dog", "Model", mCameraAP == null ? "" : mCameraAP.getModel());

                        setManualCheckUpdate(true);
                        checkEdogUpdateOnline();
                    }
                });
                break;
            case has_downloaded_no_connect:
                mEdogUpdateStatusText.setText(R.string.fragment_camera_j701_firmware_update_status_has_downloaded_no_connect);
                mEdogUpdateView.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Analytics.StatAgentHelper.onEventWithParam(v.getContext(), "connect_remote_e-dog", "Model", mCameraAP == null ? "" : mCameraAP.getModel());

                        connectCamerToUpdateFw();
                    }
                });
                break;
            case has_downloaded_connected:
                mEdogUpdateStatusText.setText(R.string.fragment_camera_j701_firmware_update_status_has_downloaded_connected);
                mEdogUpdateView.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Analytics.StatAgentHelper.onEventWithParam(v.getContext(), "connect_remote_e-dog", "Model", mCameraAP == null ? "" : mCameraAP.getModel());

                        setManualCheckUpdate(true);

                        UpdateMgr updateMgr = getUpdateMgr();
                        // Decides between checking again and starting the install by the same
                        // fwUpdateInfo field the firmware row uses.
                        if (updateMgr.fwUpdateInfo == null) {
                            checkEdogUpdate();
                        } else {
                            updateMgr.startEdogUpdate(mActivity);
                        }
                    }
                });
                break;
            case no_ver_need_connect:
                mEdogVerText.setText(R.string.fragment_camera_j701_firmware_update_no_ver_tips);
                mEdogUpdateStatusText.setText(R.string.fragment_camera_j701_firmware_update_status_no_ver_need_connect);
                mEdogUpdateView.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Analytics.StatAgentHelper.onEventWithParam(v.getContext(), "connect_remote_e-dog", "Model", mCameraAP == null ? "" : mCameraAP.getModel());

                        connectCamerToUpdateFw();
                    }
                });
                break;
            case no_update:
                mEdogUpdateStatusText.setText(R.string.fragment_camera_j701_firmware_update_status_no_update);
                mEdogUpdateView.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Analytics.StatAgentHelper.onEventWithParam(v.getContext(), "connect_remote_e-dog", "Model", mCameraAP == null ? "" : mCameraAP.getModel());

                        ToastUtil.showToastById(v.getContext(), R.string.setting_version);
                    }
                });
                break;
            case none:
                mEdogUpdateStatusText.setText("");
                mEdogUpdateView.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                    }
                });
                break;
            default:
                break;
        }
    }

    /**
     * Needs a camera with a serial number. The listener is registered on the manager before the
     * check starts, so every answer returns through it.
     */
    private void checkEdogUpdateOnline() {
        if (mCameraAP == null) return;

        String sn = mCameraAP.getSn();
        if (TextUtils.isEmpty(sn)) return;

        mHasNewEdog = false;

        final UpdateMgr mgr = getUpdateMgr();

        mgr.setEdogCheckCallback(new FirmwareUpdateListener() {
            @Override
            public void onLocalHashDownload(OtaCheckFwNewResult result) {
                checkEdogUpdate();
            }

            @Override
            public void onNoNewVersion() {
                checkEdogUpdate();
            }

            @Override
            public void onHasNewVersion(OtaCheckFwNewResult result) {
                mHasNewEdog = true;

                refreshEdogUpdateStatus(FwUpdateStatus.has_new);
            }

            @Override
            public void onDownloadFinish() {
                checkEdogUpdate();
            }

            @Override
            public void onAbort() {
                // An abort after a new version was found changes nothing; the row keeps its
                // has_new state.
                if (!mHasNewEdog) {
                    checkEdogUpdate();
                }
            }
        });

        // Starts the online e-dog check by serial number; its answers arrive through the callback
        // set just above.
        mgr.checkEdogUpdatesBySn(sn, false);
    }
}
