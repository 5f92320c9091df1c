/*
 * A seat settings screen whose rows open light color settings, device info, an unbind dialog and
 * the firmware update screen. Each onResume re-runs the firmware check through OkHttpUtilsManager,
 * using the stored version and serial number. The check's listener toggles the update badge on
 * mUpdateDevice and keeps the result and a downloaded flag, which checkOTA later hands to
 * KidSeatOTAActivity. While SeatBleControlManager reports standby mode, the light and firmware
 * rows are blocked with a toast; device info, unbind and back are not.
 */
package com.qihoo.seat.childseatlib.ui.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.google.gson.Gson;
import com.qihoo.dr.update.FirmwareUpdateListener;
import com.qihoo.dr.utils.AppLog;
import com.qihoo.dr.utils.ToastUtil;
import com.qihoo.dr.utils.analytics.StatAgentHelper;
import com.qihoo.dr.utils.pojo.JavaBean.OtaCheckFwNewResult;
import com.qihoo.seat.childseatlib.R;
import com.qihoo.seat.childseatlib.manager.KidSeatConfigManager;
import com.qihoo.seat.childseatlib.manager.SeatBleControlManager;
import com.qihoo.seat.childseatlib.ui.dialog.KidSeatUnbindSeatDialog;
import com.qihoo.seat.kidnetlib.httputils.OkHttpUtilsManager;
import com.qihoo.seat.kidwidgetlib.base.StoryBaseActivity;
import com.qihoo.seat.kidwidgetlib.view.SettingItemView;

public class KidSeatSettingActivity extends StoryBaseActivity implements View.OnClickListener {

    private static final String TAG = "KidSeatSettingActivity";

    private SettingItemView mSeatLightControl;
    private SettingItemView mSeatDeviceInfo;
    private SettingItemView mRemoveDevice;
    private SettingItemView mUpdateDevice;

    private ImageView mBack;

    private KidSeatUnbindSeatDialog mKidSeatUnbindSeatDialog;
    private OkHttpUtilsManager mOkHttpUtilsManager;
    private Gson mGson;
    private OtaCheckFwNewResult mOtaCheckFwNewResult;
    /**
     * True only when the last check reported onLocalHashDownload; reset to false at the start of
     * every check.
     */
    private boolean hasDownloadOta;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_seat_setting_main);
        init();
    }

    @Override
    protected void onResume() {
        super.onResume();
        getSeatUpdateInfo();
    }

    protected void getSeatUpdateInfo() {
        String version = KidSeatConfigManager.getInstance(this).getVersion();
        String currentSn = KidSeatConfigManager.getInstance(this).getCurrentSn();

        // Both are cleared before each request because onAbort and onNoNewVersion leave them
        // untouched; without the reset, a result from an earlier resume would still reach
        // checkOTA. Until the callback arrives, a tap on the update row passes null and false.
        hasDownloadOta = false;
        mOtaCheckFwNewResult = null;
        mOkHttpUtilsManager.getSeatUpdateInfo(version, currentSn, new FirmwareUpdateListener() {
            @Override
            public void onHasNewVersion(OtaCheckFwNewResult otaCheckFwNewResult) {
                mUpdateDevice.setUpdateNoticeTip(true);
                mOtaCheckFwNewResult = otaCheckFwNewResult;
            }

            @Override
            public void onAbort() {
                mUpdateDevice.setUpdateNoticeTip(false);
            }

            @Override
            public void onNoNewVersion() {
                mUpdateDevice.setUpdateNoticeTip(false);
            }

            @Override
            public void onLocalHashDownload(OtaCheckFwNewResult otaCheckFwNewResult) {
                mUpdateDevice.setUpdateNoticeTip(true);
                mOtaCheckFwNewResult = otaCheckFwNewResult;
                hasDownloadOta = true;
            }

            @Override
            public void onDownloadFinish() {
            }
        });
    }

    /**
     * initView must run before addListeners, because listeners are attached to the views it finds.
     * initManager creates the HTTP manager that onResume later uses in getSeatUpdateInfo.
     */
    private void init() {
        initManager();
        initView();
        addListeners();
    }

    private void initManager() {
        mOkHttpUtilsManager = new OkHttpUtilsManager(this);
        mGson = new Gson();
    }

    private void addListeners() {
        mSeatLightControl.setOnClickListener(this);
        mSeatDeviceInfo.setOnClickListener(this);
        mRemoveDevice.setOnClickListener(this);
        mUpdateDevice.setOnClickListener(this);
        mBack.setOnClickListener(this);
    }

    private void initView() {
        mSeatLightControl = (SettingItemView) findViewById(R.id.story_setting_light_control);
        mSeatDeviceInfo = (SettingItemView) findViewById(R.id.story_setting_device_info);
        mRemoveDevice = (SettingItemView) findViewById(R.id.story_setting_remove_device);
        mUpdateDevice = (SettingItemView) findViewById(R.id.story_setting_update_device);
        mBack = (ImageView) findViewById(R.id.iv_back_seat_setting_main_view);
        // Built once per activity and reused; unbindSeat only shows it.
        mKidSeatUnbindSeatDialog = new KidSeatUnbindSeatDialog(this, R.style.fullscreen_dialog);
    }

    /**
     * Returns false and shows a standby toast when the seat is in standby mode, so callers run
     * their action only on true.
     */
    private boolean checkStandbyMode() {
        AppLog.warn(TAG, "checkStandbyMode");
        if (SeatBleControlManager.getInstance(this).getIsInStandbyMode()) {
            AppLog.warn(TAG, "checkStandbyMode return false");
            ToastUtil.showToastById(KidSeatSettingActivity.this, R.string.seat_in_standby_mode_tips);
            return false;
        }
        AppLog.warn(TAG, "checkStandbyMode return true");
        return true;
    }

    @Override
    public void onClick(View v) {
        // Dispatch is by view id. Each row's analytics event is sent only after its action starts,
        // so a tap blocked by standby records nothing.
        int id = v.getId();
        if (id == R.id.story_setting_light_control) {
            if (checkStandbyMode()) {
                openSeatLightSettings();
                StatAgentHelper.onEvent(v.getContext(), "connect_chair_more_lighting");
            }
        } else if (id == R.id.story_setting_device_info) {
            openSeatDeviceInfo();
            StatAgentHelper.onEvent(v.getContext(), "connect_chair_more_about");
        } else if (id == R.id.story_setting_remove_device) {
            unbindSeat();
        } else if (id == R.id.story_setting_update_device) {
            if (checkStandbyMode()) {
                checkOTA();
                StatAgentHelper.onEvent(v.getContext(), "connect_chair_more_firmware");
            }
        } else if (id == R.id.iv_back_seat_setting_main_view) {
            popupBack();
        }
    }

    private void checkOTA() {
        // Forwards whatever the latest check stored: the new-version result and download flag, or
        // null and false if no update was found or the check has not finished.
        KidSeatOTAActivity.startKidSeatOTAActivity(this, mOtaCheckFwNewResult, hasDownloadOta);
    }

    private void unbindSeat() {
        mKidSeatUnbindSeatDialog.show();
    }

    private void openSeatLightSettings() {
        startActivity(this, KidSeatLightColorSettingActivity.class);
    }

    private void openSeatDeviceInfo() {
        startActivity(this, KidSeatDeviceInfoSettingActivity.class);
    }

    private void popupBack() {
        finish();
    }



}
