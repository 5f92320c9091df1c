/*
 * Shows a full-screen settings screen for a camera session: it reads which settings the camera
 * supports and their current values, and sends each user change back to the camera. initViews
 * finds and wires the views. initSettings then picks a path by camera model: for J501, R50 or a
 * camera with no model, the supported-items list is fetched at once on the calling thread;
 * otherwise the list and the values both come from LoadCameraSettingTask. Every change runs as its
 * own SetCameraValueTask, and a failed write reloads the settings so the controls fall back to the
 * camera's state. onDismiss closes child dialogs, cancels tracked tasks and drops the session.
 */
package com.qihoo.drive;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.qihoo.dr.update.UpdateMgr;
import com.qihoo.dr.pojo.BaseResponse;
import com.qihoo.dr.pojo.Camera;
import com.qihoo.dr.pojo.CameraSetting;
import com.qihoo.dr.pojo.CameraSettingSupport;
import com.qihoo.dr.pojo.CameraSysStatus;
import com.qihoo.dr.pojo.Constants;
import com.qihoo.dr.pojo.ErrorResponse;
import com.qihoo.dr.pojo.MyCameraList;
import com.qihoo.dr.pojo.RecordDurationInfo;
import com.qihoo.dr.pojo.RemoteControlResponse;
import com.qihoo.dr.utils.AppLog;
import com.qihoo.dr.utils.BroadcastUtils;
import com.qihoo.dr.utils.CommonUtils;
import com.qihoo.dr.utils.DeviceUtils2;
import com.qihoo.dr.utils.DialogUtils;
import com.qihoo.dr.utils.ToastUtil;
import com.qihoo.dr.utils.VersionChecker;
import com.qihoo.dr.utils.ui.AnimationLoading;
import com.qihoo.dr.utils.ui.TextLoadingDialog;
import com.qihoo.dr.adapter.SingleChoiceAdapter;
import com.qihoo.dr.camera.setting.CameraSettingEntry;
import com.qihoo.dr.camera.setting.LanguageSetting;
import com.qihoo.dr.camera.setting.MeasureUnitSetting;
import com.qihoo.dr.camera.setting.LcdTimeoutSetting;
import com.qihoo.dr.camera.setting.MotionDetectorSetting;
import com.qihoo.dr.camera.Explain;
import com.qihoo.dr.env.CameraSettingUtils;
import com.qihoo.dr.config.AppConfig;
import com.qihoo.drive.DrAccount.AccountManager;
import com.qihoo.dr.connector.CameraConnector;

import java.util.Calendar;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Acts as its own click listener for every settings row and as its own dismiss listener. One
 * onClick switch keyed on the view id, plus one onDismiss cleanup, covers the whole screen.
 */
public class CameraSettingDialog extends Dialog implements DialogInterface.OnDismissListener, View.OnClickListener {

    private static final String TAG = "CameraSettingDialog";
    /**
     * False until 500 ms after onCreate. handleBack only dismisses while this is true, and the
     * back key is consumed either way.
     */
    private boolean canBack = false;
    /**
     * Bound to the main looper, so its delayed runnables touch views on the UI thread: enabling
     * back, and closing the format progress dialog.
     */
    private Handler mainHandler = new Handler(Looper.getMainLooper());

    private RelativeLayout newFirmwareLayout;
    private RelativeLayout newEdogLayout;
    private PasswordDialog passwordDialog;
    Dialog impactInductionDialog;
    private Dialog pictureQualityDialog;
    private Dialog timelapseDialog;
    private Dialog formatSdDialog;
    private Dialog recoverSetDialog;

    private Dialog adasFcwDialog;
    private Dialog adasLdwDialog;

    private Dialog btRemoteDialog;
    private Dialog voiceOptionDialog;
    private Dialog timeSyncDialog;
    private Dialog recordDurationDialog;

    private Dialog adasAgreementDialog;
    private Dialog optionDialog;

    /**
     * Session used for every camera request. onDismiss sets it to null, and the AsyncTask bodies
     * check for null first, so work that finishes after dismissal stops early.
     */
    private BanmaClient cameraSession;
    /**
     * Non-null only while a load is running. loadSettingAsync returns early while it is set, so
     * retries and failure reloads never start two loads at once.
     */
    private LoadCameraSettingTask loadSettingTask;
    /**
     * Holds only the most recently started write. Earlier writes keep running untracked, so
     * onDismiss can cancel just this one.
     */
    private SetCameraValueTask setValueTask;
    private AsyncTask<String, Void, BaseResponse> setPasswordTask;
    private RemoteControlTask remoteControlTask;
    private TextLoadingDialog loadingDialog;
    private AgreeAdasTask agreeAdasTask;
    /**
     * Records which ADAS key, ADAS_FCW or ADAS_LDW, the camera last refused for want of the
     * disclaimer. AgreeAdasTask reads it to choose where to resend the value after agreement.
     */
    private String adasAgreeSettingKey;

    private View sysStatusLayout;
    private View infoGpsLayout;
    private View infoBatteryLayout;
    private TextView batteryText, gpsText;
    private AnimationLoading loadingImage;
    /**
     * Last battery string drawn. refreshSysStatus skips redrawing when the new value equals it,
     * and onStart resets it to empty so the first status after each start is always drawn.
     */
    private String lastBattery = "";
    private View loadingLayout;
    private View settingsLayout;
    private View loadErrorLayout;
    private CameraSettingListener dismissListener;
    /**
     * Settings the camera reports as supported, with their allowed options. For old-protocol
     * models initSettings fills it synchronously; otherwise LoadCameraSettingTask's background
     * step fills it. Every visibility pass and option dialog reads it.
     */
    private CameraSettingSupport settingSupport;
    /**
     * Last successfully loaded values. They are handed to the language, measure-unit, LCD-timeout
     * and motion-detector entries so those dialogs can preselect the current option.
     */
    private CameraSetting cameraSetting;

    /**
     * Redraws battery and GPS whenever the system-status broadcast arrives. It is registered in
     * onStart and unregistered in onStop, so it only acts while the dialog is started.
     */
    private BroadcastReceiver sysStatusReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            AppLog.warn(TAG, "mRefreshCameraSysStatusReceiver onReceive");
            refreshSysStatus();
        }
    };

    /**
     * Public so the owner can toggle the new-firmware badge later. The null check turns a call
     * made before initViews into a no-op instead of a crash; setNewEdogVisible works the same way
     * for the e-dog badge.
     */
    public void setNewFirmwareVisible(boolean visible) {
        if (null != newFirmwareLayout) {
            newFirmwareLayout.setVisibility(visible ? View.VISIBLE : View.GONE);
        }
    }

    public void setNewEdogVisible(boolean visible) {
        if (null != newEdogLayout) {
            newEdogLayout.setVisibility(visible ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * Dismisses the current progress dialog but keeps the reference, so calling it twice, or
     * before any showLoading, is harmless.
     */
    private void dismissLoading() {
        if (null != loadingDialog) {
            loadingDialog.dismiss();
        }
    }

    /**
     * Closes any progress dialog still on screen before creating a new one, so only one is
     * visible. The user cannot cancel it, and it closes itself after timeoutMills: 5000 ms for a
     * resolution change, 10000 ms for formatting.
     */
    private void showLoading(long timeoutMills) {
        dismissLoading();
        loadingDialog = TextLoadingDialog.createWithResId(getContext(), R.string.ID_processing);
        loadingDialog.setCancelable(false);
        loadingDialog.showAutoDismiss(timeoutMills);
    }

    /**
     * Only stores the session and applies the full-screen style. Views and settings are built
     * later in onCreate, so the session needs a connector by the time the dialog is shown;
     * otherwise initSettings closes the dialog again.
     */
    public CameraSettingDialog(Context context, BanmaClient session) {
        super(context, R.style.fullscreen_dialog);
        this.cameraSession = session;
    }

    /**
     * Stretches the window to the whole screen with no decor padding and a transparent status bar,
     * then inflates the layout. initViews must run before initSettings, because initSettings
     * shows, hides and fills the views that initViews finds.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        AppLog.warn(TAG, "onCreate");
        super.onCreate(savedInstanceState);

        final Window window = getWindow();
        window.getDecorView().setPadding(0, 0, 0, 0);
        final WindowManager.LayoutParams lp = window.getAttributes();
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.height = WindowManager.LayoutParams.MATCH_PARENT;
        window.setAttributes(lp);
        CommonUtils.setStatusBarBgTransparent(window, null, true);

        setContentView(R.layout.dialog_camerasetting);
        initViews();
        initSettings();
        setOnDismissListener(this);
        // the back key is ignored for a short time after the dialog opens
        canBack = false;
        // Back is enabled 500 ms later through the main handler. Until then handleBack still
        // consumes the key but does nothing.
        mainHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                canBack = true;
            }
        }, 500L);
    }

    /**
     * lastBattery is cleared before registering, so the first broadcast after a restart redraws
     * the battery row even if the level has not changed.
     */
    @Override
    protected void onStart() {
        lastBattery = "";
        super.onStart();
        BroadcastUtils.registerSysStatusReceiver(getContext(), sysStatusReceiver);
    }

    @Override
    protected void onStop() {
        super.onStop();
        BroadcastUtils.unregisterSysStatusReceiver(getContext(), sysStatusReceiver);
    }

    /**
     * Back always returns true here, so it never reaches Dialog's default handling, which would
     * dismiss at once. All other keys fall through to the superclass.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                return handleBack();
            default:
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Serves both the hardware key and the on-screen back button. Both branches return true, so
     * the event counts as handled even while back is still disabled.
     */
    private boolean handleBack() {
        AppLog.warn(TAG, "onBack canBack = " + canBack);
        if (canBack) {
            dismiss();
            return true;
        } else {
            return true;
        }
    }

    private TextView passwordText;
    private TextView recordDurationText;
    private TextView impactInductionText;
    private TextView driveText;
    private TextView qualityText;
    private TextView btRemoteText;
    private TextView gestureOptionText;
    private TextView voiceOptionText;
    private TextView timeSyncText;
    private TextView languageText;
    private TextView measureUnitText;

    private SimpleListCheck operateVoiceSwitch;
    private SimpleListCheck autoRecordSwitch;
    private SimpleListCheck recordSoundSwitch;
    private SimpleListCheck closeScreenSwitch;
    private SimpleListCheck moveDetectSwitch;
    private SimpleListCheck edogSwitch;
    private SimpleListCheck gestureSwitch;
    private SimpleListCheck distortionCorrectionSwitch;
    private SimpleListCheck videoBuiltSpeedSwitch;
    private SimpleListCheck fatigueDriveSwitch;
    private SimpleListCheck aispeechSwitch;
    private SimpleListCheck drivingAidSwitch;
    private SimpleListCheck driveBehaviorSwitch;
    private SimpleListCheck nosharkParkingSwitch;
    private TextView closeScreenOptionText;
    private TextView parkingMonitorText;

    private View recordDurationLayout;
    private View edogLayout;
    private View gestureLayout;
    private View gestureOptionLayout;
    private View voiceOptionLayout;

    private View autoRecordLayout;
    private View closeScreenLayout;
    private View moveDetectLayout;
    private View distortionCorrectionLayout;
    private View videoBuiltSpeedLayout;
    private View fatigueDriveLayout;
    private View aispeechLayout;
    private View timelapseLayout;
    private View drivingAidLayout;
    private View driveBehaviorLayout;
    private View nosharkParkingLayout;
    private TextView timelapseText;
    private TextView nosharkParkingDescText;
    private View passwordLayout;
    private View pictureQualityLayout;
    private View recordSoundLayout;

    private View btRemoteLayout;
    private View impactInductionLayout;
    private View closeScreenOptionLayout;
    private View parkingMonitorOptionLayout;
    private View adasFcwLayout, adasLdwLayout;
    private View timeSyncLayout;
    private View banmaLayout;
    private View languageLayout;
    private View measureUnitLayout;

    private TextView firmwareVerText;

    /**
     * Finds every row and switch, wires click and check listeners, and applies model-specific
     * texts and firmware badges; it must run before any method that touches these fields. Each
     * switch listener animates the switch to the new state and sends the write at once, without
     * waiting for the camera. If the write fails, SetCameraValueTask reloads the settings and the
     * switch is reset from the camera's value.
     */
    private void initViews() {
        findViewById(R.id.btnBack).setOnClickListener(this);
        ((TextView) findViewById(R.id.textTitle)).setText(R.string.setting_unieyedrive);
        driveText = (TextView) findViewById(R.id.textDrive);
        passwordText = (TextView) findViewById(R.id.textPassword);
        qualityText = (TextView) findViewById(R.id.textQuality);

        operateVoiceSwitch = (SimpleListCheck) findViewById(R.id.switchOperateVoice);
        // Every model other than J501 gets the speaker-voice label; J501 keeps the layout's
        // default.
        if (!DrApplication.getInstance().isJ501Model()) {
            operateVoiceSwitch.setText(R.string.setting_unieyedrive_speaker_voice);
        }
        operateVoiceSwitch.setOnChangeListener(new SimpleListCheck.OnCheckChangeListener() {
            @Override
            public void onCheckChanged(boolean checked) {
                operateVoiceSwitch.setCheckedAnimated(checked, true);
                setOperateVoiceEnabled(checked);
            }
        });

        voiceOptionLayout = findViewById(R.id.layoutVoiceOption);
        voiceOptionLayout.setOnClickListener(this);
        voiceOptionText = (TextView) findViewById(R.id.textVoiceOption);

        autoRecordLayout = findViewById(R.id.layoutSwitchREC);
        autoRecordLayout.setOnClickListener(this);
        autoRecordSwitch = (SimpleListCheck) findViewById(R.id.switchREC);
        autoRecordSwitch.setOnChangeListener(new SimpleListCheck.OnCheckChangeListener() {
            @Override
            public void onCheckChanged(boolean checked) {
                autoRecordSwitch.setCheckedAnimated(checked, true);
                setAutoRecordEnabled(checked);
            }
        });

        recordSoundSwitch = (SimpleListCheck) findViewById(R.id.switchRecordSound);
        recordSoundSwitch.setOnChangeListener(new SimpleListCheck.OnCheckChangeListener() {
            @Override
            public void onCheckChanged(boolean checked) {
                recordSoundSwitch.setCheckedAnimated(checked, true);
                setRecordSoundEnabled(checked);
            }
        });

        closeScreenLayout = findViewById(R.id.layoutSwitchCloseScreen);
        closeScreenLayout.setOnClickListener(this);
        closeScreenSwitch = (SimpleListCheck) findViewById(R.id.switchCloseScreen);
        closeScreenSwitch.setOnChangeListener(new SimpleListCheck.OnCheckChangeListener() {
            @Override
            public void onCheckChanged(boolean checked) {
                closeScreenSwitch.setCheckedAnimated(checked, true);
                setCloseScreenEnabled(checked);
            }
        });

        // The common close-screen intro text replaces the layout default when any one of these
        // seven model flags is set.
        if (DrApplication.getInstance().isCommonIntroModel() || DrApplication.getInstance().isJ501Model()
                || DrApplication.getInstance().isBtRemoteVersionModel() || DrApplication.getInstance().isNoDurationModel()
                || DrApplication.getInstance().isDistortionCorrectionModel()
                || DrApplication.getInstance().isCommonLcdIntroModel()
                || DrApplication.getInstance().isCommonScreenOffIntroModel()) {
            ((TextView) findViewById(R.id.switch_close_screen_intro)).setText(R.string.setting_unieyedrive_close_screen_intro_common);

        }

        closeScreenOptionLayout = findViewById(R.id.layoutOptionCloseScreen);
        closeScreenOptionLayout.setOnClickListener(this);
        closeScreenOptionText = (TextView) findViewById(R.id.sutoCloseScreemOption);

        moveDetectLayout = findViewById(R.id.layoutSwitchMoveDetect);
        moveDetectLayout.setOnClickListener(this);

        parkingMonitorOptionLayout = findViewById(R.id.layoutParkingMonitorOption);
        parkingMonitorOptionLayout.setOnClickListener(this);
        parkingMonitorText = (TextView) findViewById(R.id.textParkingMonitorOption);

        moveDetectSwitch = (SimpleListCheck) findViewById(R.id.switchMoveDetect);
        moveDetectSwitch.setOnChangeListener(new SimpleListCheck.OnCheckChangeListener() {
            @Override
            public void onCheckChanged(boolean checked) {
                moveDetectSwitch.setCheckedAnimated(checked, true);
                setMoveDetectEnabled(checked);
            }
        });
        // Models other than J501 get the J521 wording for both the move-detect label and its intro
        // text.
        if (!DrApplication.getInstance().isJ501Model()) {
            moveDetectSwitch.setText(R.string.setting_unieyedrive_move_detect_j521);
            final TextView introText = (TextView) findViewById(R.id.switch_move_detect_intro);
            introText.setText(R.string.setting_unieyedrive_move_detect_intro_j521);
        }

        findViewById(R.id.layoutRecorder).setOnClickListener(this);
        passwordLayout = findViewById(R.id.layoutPassword);
        passwordLayout.setOnClickListener(this);
        banmaLayout = findViewById(R.id.layoutBanma);
        banmaLayout.setOnClickListener(this);
        pictureQualityLayout = findViewById(R.id.layoutPictureQuality);
        pictureQualityLayout.setOnClickListener(this);
        impactInductionLayout = findViewById(R.id.layoutImpactInduction);
        impactInductionLayout.setOnClickListener(this);
        impactInductionText = (TextView) findViewById(R.id.impactInductionOption);
        findViewById(R.id.layoutFormatSDCard).setOnClickListener(this);
        findViewById(R.id.layoutRecoverSet).setOnClickListener(this);
        findViewById(R.id.layoutFirmwareUpdate).setOnClickListener(this);
        newFirmwareLayout = (RelativeLayout) findViewById(R.id.layoutNewFirmware);
        // The new-firmware and new-e-dog badges show only when UpdateMgr reports a pending check.
        // With no UpdateMgr both flags stay false and both badges are hidden.
        UpdateMgr updateMgr = DrApplication.getInstance().getUpdateMgr();
        boolean isFirmwareNeedUpdate = false;
        boolean isEdogNeedUpdate = false;
        if (updateMgr != null) {
            isFirmwareNeedUpdate = updateMgr.isFwCheckPending();
        }
        if (null != newFirmwareLayout) {
            newFirmwareLayout.setVisibility(isFirmwareNeedUpdate ? View.VISIBLE : View.GONE);
        }
        firmwareVerText = (TextView) findViewById(R.id.textFirmwareVer);
        if (updateMgr != null) {
            isEdogNeedUpdate = updateMgr.isEdogCheckPending();
        }
        newEdogLayout = (RelativeLayout) findViewById(R.id.layoutNewEDog);
        if (null != newEdogLayout) {
            newEdogLayout.setVisibility(isEdogNeedUpdate ? View.VISIBLE : View.GONE);
        }
        TextView edogVerText = (TextView) findViewById(R.id.textEdogVer);
        // Version texts come from the application-wide camera session, not the session passed to
        // the constructor. The e-dog version is set only when non-empty; otherwise the layout's
        // default text remains.
        BanmaClient currCamera = DrApplication.getInstance().getCameraSession();
        if (null != currCamera) {
            Camera camera = currCamera.getCamera();
            if (null != camera) {
                firmwareVerText.setText(camera.getFwVersion());
                if (!TextUtils.isEmpty(camera.edogVer)) {
                    edogVerText.setText(camera.edogVer);
                }
            }
        }
        loadingLayout = findViewById(R.id.layoutLoading);
        loadErrorLayout = findViewById(R.id.layoutLoadError);
        loadErrorLayout.setOnClickListener(this);
        settingsLayout = findViewById(R.id.layoutSetting);
        recordDurationLayout = findViewById(R.id.layoutRecordDuration);
        recordDurationLayout.setOnClickListener(this);
        recordDurationText = (TextView) findViewById(R.id.textRecordDuration);
        adasFcwLayout = findViewById(R.id.layoutADAS_fcw);
        adasLdwLayout = findViewById(R.id.layoutADAS_ldw);
        adasFcwLayout.setOnClickListener(this);
        adasLdwLayout.setOnClickListener(this);
        edogLayout = findViewById(R.id.layoutEdog);
        edogSwitch = (SimpleListCheck) findViewById(R.id.switchEdog);
        edogSwitch.setOnChangeListener(new SimpleListCheck.OnCheckChangeListener() {
            @Override
            public void onCheckChanged(boolean checked) {
                edogSwitch.setCheckedAnimated(checked, true);
                setEdogEnabled(checked);
            }
        });


        btRemoteLayout = findViewById(R.id.layoutBtRemote);
        btRemoteLayout.setOnClickListener(this);
        btRemoteText = (TextView) findViewById(R.id.textBtRemote);
        gestureLayout = findViewById(R.id.layoutGesture);
        gestureSwitch = (SimpleListCheck) findViewById(R.id.switchOperateGesture);
        gestureSwitch.setOnChangeListener(new SimpleListCheck.OnCheckChangeListener() {
            @Override
            public void onCheckChanged(boolean checked) {
                gestureSwitch.setCheckedAnimated(checked, true);
                setGestureEnabled(checked);
            }
        });

        gestureOptionLayout = findViewById(R.id.layoutGestureOption);
        gestureOptionLayout.setOnClickListener(this);
        gestureOptionText = (TextView)findViewById(R.id.textGestureOption);


        distortionCorrectionSwitch = (SimpleListCheck) findViewById(R.id.switchDistortionCorrection);
        distortionCorrectionSwitch.setOnChangeListener(new SimpleListCheck.OnCheckChangeListener() {
            @Override
            public void onCheckChanged(boolean checked) {
                distortionCorrectionSwitch.setCheckedAnimated(checked, true);
                setDistortionCorrectionEnabled(checked);
            }
        });
        distortionCorrectionLayout = findViewById(R.id.layoutDistortionCorrection);
        videoBuiltSpeedLayout = findViewById(R.id.layoutVideo_built_speed);
        videoBuiltSpeedSwitch = (SimpleListCheck) findViewById(R.id.switchVideo_built_speed);
        videoBuiltSpeedSwitch.setOnChangeListener(new SimpleListCheck.OnCheckChangeListener() {
            @Override
            public void onCheckChanged(boolean checked) {
                videoBuiltSpeedSwitch.setCheckedAnimated(checked, true);
                setVideoBuiltSpeedEnabled(checked);
            }
        });
        timeSyncLayout = findViewById(R.id.layoutTime_sync);
        timeSyncLayout.setOnClickListener(this);
        timeSyncText = (TextView) findViewById(R.id.textTime_sync);
        fatigueDriveLayout = findViewById(R.id.layoutFatigue_drive);
        fatigueDriveSwitch = (SimpleListCheck) findViewById(R.id.switchFatigue_drive);
        fatigueDriveSwitch.setOnChangeListener(new SimpleListCheck.OnCheckChangeListener() {
            @Override
            public void onCheckChanged(boolean checked) {
                fatigueDriveSwitch.setCheckedAnimated(checked, true);
                setFatigueDriveEnabled(checked);
            }
        });
        aispeechLayout = findViewById(R.id.layoutAispeech);
        aispeechSwitch = (SimpleListCheck) findViewById(R.id.switchAispeech);
        aispeechSwitch.setOnChangeListener(new SimpleListCheck.OnCheckChangeListener() {
            @Override
            public void onCheckChanged(boolean checked) {
                aispeechSwitch.setCheckedAnimated(checked, true);
                setAispeechEnabled(checked);
            }
        });
        timelapseLayout = findViewById(R.id.layoutTimelapse);
        timelapseLayout.setOnClickListener(this);
        timelapseText = (TextView) findViewById(R.id.textTimelapse);
        drivingAidLayout = findViewById(R.id.layoutDriving_aid);
        drivingAidSwitch = (SimpleListCheck) findViewById(R.id.switchDriving_aid);
        drivingAidSwitch.setOnChangeListener(new SimpleListCheck.OnCheckChangeListener() {
            @Override
            public void onCheckChanged(boolean checked) {
                drivingAidSwitch.setCheckedAnimated(checked, true);
                setDrivingAidEnabled(checked);
            }
        });
        driveBehaviorLayout = findViewById(R.id.layoutDrive_behavior);
        driveBehaviorSwitch = (SimpleListCheck) findViewById(R.id.switchDrive_behavior);
        driveBehaviorSwitch.setOnChangeListener(new SimpleListCheck.OnCheckChangeListener() {
            @Override
            public void onCheckChanged(boolean checked) {
                driveBehaviorSwitch.setCheckedAnimated(checked, true);
                setDriveBehaviorEnabled(checked);

            }
        });
        nosharkParkingLayout = findViewById(R.id.layoutNosharkParking);
        nosharkParkingSwitch = (SimpleListCheck) findViewById(R.id.switchNosharkParking);
        // Unlike the other switches, this listener goes through setNosharkParkingChecked, which
        // performs the same animate-then-send steps.
        nosharkParkingSwitch.setOnChangeListener(new SimpleListCheck.OnCheckChangeListener() {
            @Override
            public void onCheckChanged(boolean checked) {
                setNosharkParkingChecked(checked);
            }
        });
        nosharkParkingDescText = (TextView) findViewById(R.id.switchNosharkParkingDesc);

        recordSoundLayout = findViewById(R.id.layoutRecordSound);
        sysStatusLayout = findViewById(R.id.layoutSysStatus);
        infoBatteryLayout = findViewById(R.id.layoutInfoBattery);
        infoGpsLayout = findViewById(R.id.layoutInfoGps);
        batteryText = (TextView) findViewById(R.id.textInfoBattery);
        loadingImage = (AnimationLoading) findViewById(R.id.imageInfoBattery);
        gpsText = (TextView) findViewById(R.id.textInfoGps);

        impactIntroText = (TextView) findViewById(R.id.unieyedrive_impact_intro);
        if (DrApplication.getInstance().isJ501Model()) {
            impactIntroText.setText(R.string.setting_unieyedrive_impact_intro_j501);
        } else {
            impactIntroText.setText(R.string.setting_unieyedrive_impact_intro_j511);
        }
        languageLayout = findViewById(R.id.layoutLanguage);
        languageLayout.setOnClickListener(this);
        languageText = (TextView) findViewById(R.id.textLanguage);

        measureUnitLayout = findViewById(R.id.layoutMeasureUnit);
        measureUnitLayout.setOnClickListener(this);
        measureUnitText = (TextView) findViewById(R.id.textMeasureUnit);
        // Model-based hiding and the e-dog update row are applied here, before any settings are
        // loaded. applySupportedItems shows or hides rows again once the supported list is known.
        updateModelVisibility();
        updateEdogUpdateItem();
    }

    /**
     * Reads the cached system status of the application-wide camera and shows the status area as
     * soon as either field is non-empty. Battery is redrawn only when its string differs from
     * lastBattery, so a value A followed by A again is drawn once; the GPS text is set on every
     * call with a non-empty value. Neither row is hidden here, so a row stays visible after its
     * value later becomes empty.
     */
    private void refreshSysStatus() {
        BanmaClient currCamera = DrApplication.getInstance().getCameraSession();
        if (null != currCamera) {
            Camera camera = currCamera.getCamera();
            if (null != camera) {
                CameraSysStatus cameraSysStatus = camera.getCameraSysStatus();
                AppLog.warn(TAG, "refreshSysStatus cameraSysStatus = " + cameraSysStatus);
                if (null != cameraSysStatus) {

                    if (!TextUtils.isEmpty(cameraSysStatus.battery)) {
                        if (!lastBattery.equals(cameraSysStatus.battery)) {
                            CameraSettingUtils.BatteryStatus batteryStatus = CameraSettingUtils.getBatteryStatus(cameraSysStatus.battery);
                            sysStatusLayout.setVisibility(View.VISIBLE);
                            infoBatteryLayout.setVisibility(View.VISIBLE);
                            batteryText.setText(batteryStatus.textRes);
                            loadingImage.setImageResource(batteryStatus.iconRes);
                            lastBattery = cameraSysStatus.battery;
                        }
                    }
                    if (!TextUtils.isEmpty(cameraSysStatus.gps_positioning)) {
                        sysStatusLayout.setVisibility(View.VISIBLE);
                        infoGpsLayout.setVisibility(View.VISIBLE);
                        gpsText.setText(CameraSettingUtils.getGpsStatusResId(cameraSysStatus.gps_positioning));
                    }
                }
            }
        }
    }

    /**
     * Animates the switch, then sends the noshark_parking write with the same flag.
     */
    private void setNosharkParkingChecked(boolean checked) {
        nosharkParkingSwitch.setCheckedAnimated(checked, true);
        setNosharkParkingEnabled(checked);
    }

    /**
     * Returns true for every model except J521. For J521 the answer is VersionChecker.isBelow1128
     * on the camera's firmware string, and it stays true when there is no session or camera to
     * check.
     */
    private boolean isFirmwareSupported() {
        boolean isFirmwareSupport = true;
        if (DrApplication.getInstance().isJ521Model()) {
            BanmaClient currCamera = DrApplication.getInstance().getCameraSession();
            if (null != currCamera) {
                Camera camera = currCamera.getCamera();
                if (null != camera) {
                    isFirmwareSupport = VersionChecker.isBelow1128(camera.getFwVersion());
                }
            }
        }
        return isFirmwareSupport;
    }

    /**
     * Shows the e-dog update row and attaches its click listener only while the camera reports GPS
     * connected; otherwise the row is hidden. With no session or camera the row's visibility is
     * left unchanged.
     */
    private void updateEdogUpdateItem() {
        BanmaClient currCamera = DrApplication.getInstance().getCameraSession();
        if (null != currCamera) {
            Camera camera = currCamera.getCamera();
            if (null != camera) {
                if (camera.isGpsConnected()) {
                    findViewById(R.id.EDog_update_item_layout).setVisibility(View.VISIBLE);
                    findViewById(R.id.layoutEDogUpdate).setOnClickListener(this);
                } else {
                    findViewById(R.id.EDog_update_item_layout).setVisibility(View.GONE);
                }
            }
        }
    }

    /**
     * Hides the picture-quality, record-duration and both ADAS rows when any one of the six model
     * flags is true. Picture quality is also hidden when isFirmwareSupported is false. It only
     * ever hides, so it can run after the support-list pass to override rows that pass made
     * visible.
     */
    private void updateModelVisibility() {
        View hudAdsorptionLay = findViewById(R.id.layoutPictureQuality);
        if (DrApplication.getInstance().isNoDurationModel() || DrApplication.getInstance().isDistortionCorrectionModel()
                || DrApplication.getInstance().isNoBtRemoteModel()
                || DrApplication.getInstance().isNoPictureQualityModel() || DrApplication.getInstance().isNoAdasModel()
                || DrApplication.getInstance().isNoVideoOptionModel()) {
            hudAdsorptionLay.setVisibility(View.GONE);
            recordDurationLayout.setVisibility(View.GONE);
            adasFcwLayout.setVisibility(View.GONE);
            adasLdwLayout.setVisibility(View.GONE);
        }
        if (!isFirmwareSupported()) {
            hudAdsorptionLay.setVisibility(View.GONE);
        }
    }

    /**
     * A missing connector closes the dialog through a posted runnable, so dismiss runs after
     * onCreate has returned. For old-protocol models the support list is fetched synchronously on
     * the calling thread; a null list shows a toast and closes the dialog, and returning early
     * skips the settings load. New-protocol models skip this step and get both the list and the
     * values from loadSettingAsync.
     */
    public void initSettings() {
        if (null == cameraSession.getConnector()) {
            new Handler().post(new Runnable() {
                @Override
                public void run() {
                    CameraSettingDialog.this.dismiss();
                }
            });
        } else {
            if (!isCurrentCameraNewProtocol()) {
                settingSupport = cameraSession.getConnector().getCameraSettingSupport();
                if (settingSupport == null) {
                    ToastUtil.showToastById(getContext(), R.string.get_camera_settings_failed);
                    new Handler(Looper.getMainLooper()).post(new Runnable() {
                        @Override
                        public void run() {
                            CameraSettingDialog.this.dismiss();
                        }
                    });
                    return;
                }
                applySupportedItems();
            }
            loadSettingAsync();
            refreshSysStatus();
        }
    }

    /**
     * Judges by this dialog's session. Once onDismiss has set the session to null it returns
     * false, so late task callbacks take the old-protocol branches.
     */
    public boolean isCurrentCameraNewProtocol() {
        return null == cameraSession ? false : isNewProtocolModel(cameraSession.getCamera());
    }

    /**
     * Any non-empty model counts as new protocol except the two listed. For example, J521 gives
     * true, R50 gives false, and a null camera or an empty model string gives false.
     */
    public static boolean isNewProtocolModel(Camera camera) {
        boolean res = false;
        if (null != camera) {
            String model = camera.getModel();
            res = true;
            if (TextUtils.isEmpty(model)) {
                res = false;
            } else {
                // only R50 and J501 use the old setting protocol
                switch (model) {
                    case "J501":
                    case "R50":
                        res = false;
                        break;
                }

            }
        }
        return res;
    }

    /**
     * Hides every optional row first, so only items the camera lists become visible, and a rerun
     * after a reload gives the same result. For Sound, LCD_TIMEOUT and MOTION_DETECTOR, the item's
     * paramType picks the control: a string-typed item gets a row that opens an option dialog, and
     * any other type gets an on/off switch. The close-screen option row is not in the hide list;
     * only the LCD_TIMEOUT case sets it.
     */
    private void applyNewProtocolVisibility() {
        operateVoiceSwitch.setVisibility(View.GONE);
        voiceOptionLayout.setVisibility(View.GONE);
        autoRecordLayout.setVisibility(View.GONE);
        recordSoundLayout.setVisibility(View.GONE);
        closeScreenLayout.setVisibility(View.GONE);
        moveDetectLayout.setVisibility(View.GONE);
        parkingMonitorOptionLayout.setVisibility(View.GONE);
        impactInductionLayout.setVisibility(View.GONE);
        pictureQualityLayout.setVisibility(View.GONE);
        recordDurationLayout.setVisibility(View.GONE);
        adasFcwLayout.setVisibility(View.GONE);
        adasLdwLayout.setVisibility(View.GONE);
        btRemoteLayout.setVisibility(View.GONE);
        distortionCorrectionLayout.setVisibility(View.GONE);
        gestureLayout.setVisibility(View.GONE);
        gestureSwitch.setVisibility(View.GONE);
        gestureOptionLayout.setVisibility(View.GONE);
        edogLayout.setVisibility(View.GONE);
        passwordLayout.setVisibility(View.GONE);
        banmaLayout.setVisibility(View.GONE);
        videoBuiltSpeedLayout.setVisibility(View.GONE);
        timeSyncLayout.setVisibility(View.GONE);
        fatigueDriveLayout.setVisibility(View.GONE);
        aispeechLayout.setVisibility(View.GONE);
        timelapseLayout.setVisibility(View.GONE);
        drivingAidLayout.setVisibility(View.GONE);
        driveBehaviorLayout.setVisibility(View.GONE);
        nosharkParkingLayout.setVisibility(View.GONE);
        languageLayout.setVisibility(View.GONE);
        measureUnitLayout.setVisibility(View.GONE);
        // settingSupport is non-null here, because applySupportedItems returns before calling when
        // it is null.
        for (CameraSettingSupport.Item item : settingSupport.getItems()) {
            switch (item.name) {
                case "Sound":
                    if (item.paramType == CameraSettingSupport.ParamType.SettingType_String) {
                        voiceOptionLayout.setVisibility(View.VISIBLE);
                    } else {
                        operateVoiceSwitch.setVisibility(View.VISIBLE);
                    }
                    break;
                case "AUTO_RECORDING":
                    autoRecordLayout.setVisibility(View.VISIBLE);
                    break;
                case "VOICE_RECORDING":
                    recordSoundLayout.setVisibility(View.VISIBLE);
                    break;
                case "LCD_TIMEOUT":
                    if (item.paramType == CameraSettingSupport.ParamType.SettingType_String) {
                        closeScreenLayout.setVisibility(View.GONE);
                        closeScreenOptionLayout.setVisibility(View.VISIBLE);
                    } else {
                        closeScreenLayout.setVisibility(View.VISIBLE);
                        closeScreenOptionLayout.setVisibility(View.GONE);
                    }
                    break;
                case "MOTION_DETECTOR":
                    if (item.paramType == CameraSettingSupport.ParamType.SettingType_String) {
                        parkingMonitorOptionLayout.setVisibility(View.VISIBLE);
                    } else {
                        moveDetectLayout.setVisibility(View.VISIBLE);
                    }
                    break;
                case "G_SENSOR":
                    impactInductionLayout.setVisibility(View.VISIBLE);
                    break;
                case "RESOLUTION":
                    pictureQualityLayout.setVisibility(View.VISIBLE);
                    break;
                case "DURATION":
                    recordDurationLayout.setVisibility(View.VISIBLE);
                    break;
                case "ADAS_FCW":
                    adasFcwLayout.setVisibility(View.VISIBLE);
                    break;
                case "ADAS_LDW":
                    adasLdwLayout.setVisibility(View.VISIBLE);
                    break;
                case "BT_REMOTE":
                    // BT_REMOTE and HAND_GESTURE share gestureLayout. BT_REMOTE reveals the mode
                    // option row and HAND_GESTURE the on/off switch, so a camera listing both
                    // shows both.
                    gestureLayout.setVisibility(View.VISIBLE);
                    gestureOptionLayout.setVisibility(View.VISIBLE);
                    break;
                case "HAND_GESTURE":
                    gestureLayout.setVisibility(View.VISIBLE);
                    gestureSwitch.setVisibility(View.VISIBLE);
                    break;
                case "DISTORTION_CORRECTION":
                    distortionCorrectionLayout.setVisibility(View.VISIBLE);
                    break;
                case "EDOG":
                    edogLayout.setVisibility(View.VISIBLE);
                    break;
                case "DISPLAY_CHAGNE_PASSWORD":
                    passwordLayout.setVisibility(View.VISIBLE);
                    break;
                case "banma_station_option":
                    banmaLayout.setVisibility(View.VISIBLE);
                    break;
                case "video_built_speed":
                    videoBuiltSpeedLayout.setVisibility(View.VISIBLE);
                    break;
                case "time_sync":
                    timeSyncLayout.setVisibility(View.VISIBLE);
                    break;
                case "fatigue_drive":
                    fatigueDriveLayout.setVisibility(View.VISIBLE);
                    break;
                case "aispeech":
                    aispeechLayout.setVisibility(View.VISIBLE);
                    // The item is kept in a field so the tips click reads its explain text at tap
                    // time. The tips icon appears only when that text is non-empty.
                    aispeechItem = item;
                    if (null != aispeechItem && !TextUtils.isEmpty(aispeechItem.explain)) {
                        View tipsView = findViewById(R.id.tipsAispeech);
                        tipsView.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                if (null != aispeechItem && !TextUtils.isEmpty(aispeechItem.explain)) {
                                    AispeechExplainDialog dialog = new AispeechExplainDialog(getContext());
                                    dialog.setData(aispeechItem.explain);
                                    dialog.show();
                                }
                            }
                        });
                        tipsView.setVisibility(View.VISIBLE);
                    }
                    break;
                case "timelapse":
                    timelapseLayout.setVisibility(View.VISIBLE);
                    break;
                case "driving_aid":
                    drivingAidLayout.setVisibility(View.VISIBLE);
                    break;
                case "drive_behavior":
                    driveBehaviorLayout.setVisibility(View.VISIBLE);
                    break;
                case "noshark_parking":
                    nosharkParkingLayout.setVisibility(View.VISIBLE);
                    showNosharkParkingDesc(item);
                    break;
                case "language":
                    languageLayout.setVisibility(View.VISIBLE);
                    break;
                case "measure_unit":
                    measureUnitLayout.setVisibility(View.VISIBLE);
                    break;
                default:
                    AppLog.info(TAG, "unknown setting item" + item.name);
                    break;
            }

        }
    }


    /**
     * Parses the item's explain JSON as a list of Explain and shows the first entry's desc. The
     * text starts hidden and stays hidden when explain is null or the first desc is null. An empty
     * list or unparsable JSON throws inside the try; the error is only logged and the text stays
     * hidden.
     */
    private void showNosharkParkingDesc(CameraSettingSupport.Item item) {
        nosharkParkingDescText.setVisibility(View.GONE);
        try {
            if (null != item.explain) {
                Gson gson = new Gson();
                List<Explain> explains = gson.fromJson(item.explain, new TypeToken<List<Explain>>() {
                }.getType());
                if (null != explains.get(0).desc) {
                    nosharkParkingDescText.setText(explains.get(0).desc);
                    nosharkParkingDescText.setVisibility(View.VISIBLE);
                }
            }
        } catch (Throwable e) {
            AppLog.warnWithTrace(TAG, "showNosharkParkingDesc", e);
        }
    }

    /**
     * Unlike the new-protocol pass, nothing is hidden first: listed items are only made visible on
     * top of the layout defaults, and several names are accepted with no change. BT_REMOTE shows
     * its row, then hides it again in two cases: on BT-remote-version models whose firmware fails
     * VersionChecker.isAtLeast1211, and on J521 or no-BT-remote models. With no session or camera
     * the row stays shown.
     */
    private void applyOldProtocolVisibility() {
        for (CameraSettingSupport.Item item : settingSupport.getItems()) {
            switch (item.name) {
                case "Sound":
                    if (item.paramType == CameraSettingSupport.ParamType.SettingType_String) {
                        operateVoiceSwitch.setVisibility(View.GONE);
                        voiceOptionLayout.setVisibility(View.VISIBLE);
                    } else {
                        operateVoiceSwitch.setVisibility(View.VISIBLE);
                        voiceOptionLayout.setVisibility(View.GONE);
                    }
                    break;
                case "AUTO_RECORDING":
                    findViewById(R.id.layoutSwitchREC).setVisibility(View.VISIBLE);
                    break;
                case "VOICE_RECORDING":
                    break;
                case "LCD_TIMEOUT":
                    break;
                case "MOTION_DETECTOR":
                    break;
                case "G_SENSOR":
                    break;
                case "RESOLUTION":
                    break;
                case "DURATION":
                    recordDurationLayout.setVisibility(View.VISIBLE);
                    if (DrApplication.getInstance().isNoDurationModel()) {
                        recordDurationLayout.setVisibility(View.GONE);
                    }
                    break;
                case "ADAS_FCW":
                    adasFcwLayout.setVisibility(View.VISIBLE);
                    break;
                case "ADAS_LDW":
                    adasLdwLayout.setVisibility(View.VISIBLE);
                    break;
                case "BT_REMOTE":
                    btRemoteLayout.setVisibility(View.VISIBLE);
                    BanmaClient currCamera = DrApplication.getInstance().getCameraSession();
                    if (null != currCamera) {
                        Camera camera = currCamera.getCamera();
                        if (null != camera) {
                            if (DrApplication.getInstance().isBtRemoteVersionModel()) {
                                boolean isCameraFirware = VersionChecker.isAtLeast1211(camera.getFwVersion());
                                if (!isCameraFirware) {
                                    btRemoteLayout.setVisibility(View.GONE);
                                }
                            } else if (DrApplication.getInstance().isJ521Model() || DrApplication.getInstance().isNoBtRemoteModel()) {
                                btRemoteLayout.setVisibility(View.GONE);
                            }
                        }
                    }
                    break;
                case "HAND_GESTURE":
                    gestureLayout.setVisibility(View.VISIBLE);
                    break;
                case "DISTORTION_CORRECTION":
                    if (DrApplication.getInstance().isDistortionCorrectionModel()) {
                        findViewById(R.id.layoutDistortionCorrection).setVisibility(View.VISIBLE);
                    }
                    break;
                default:
                    AppLog.info(TAG, "unknown setting item" + item.name);
                    break;
            }
        }
        // Runs last so model-based hiding wins over rows the loop just made visible; for example,
        // DURATION on a no-duration model ends hidden.
        updateModelVisibility();
    }

    /**
     * Hides the video category header only when none of the six video rows is VISIBLE; one visible
     * row keeps the header. Call it after the visibility pass so it sees the final row states.
     */
    private void updateVideoCategoryVisibility() {
        if (!isViewVisible(pictureQualityLayout) && !isViewVisible(recordDurationLayout) && !isViewVisible(recordSoundLayout) && !isViewVisible(distortionCorrectionLayout) && !isViewVisible(videoBuiltSpeedLayout) && !isViewVisible(timeSyncLayout)) {
            findViewById(R.id.category_video_layout).setVisibility(View.GONE);
        } else {
            findViewById(R.id.category_video_layout).setVisibility(View.VISIBLE);
        }
    }

    /**
     * A null view counts as not visible, and INVISIBLE counts the same as GONE.
     */
    private boolean isViewVisible(View view) {
        return null != view && view.getVisibility() == View.VISIBLE;
    }


    /**
     * Returns without change when no support list has been loaded. The protocol branch here
     * follows the application-wide session's isNewProtocal flag, not the model check in
     * isNewProtocolModel used elsewhere. Either branch ends by recomputing the video category
     * header.
     */
    private void applySupportedItems() {
        if (null == settingSupport) return;
        updateEdogUpdateItem();
        BanmaClient currCamera = DrApplication.getInstance().getCameraSession();
        if (null != currCamera) {
            Camera camera = currCamera.getCamera();
            if (null != camera && camera.isNewProtocal()) {
                applyNewProtocolVisibility();
                updateVideoCategoryVisibility();
                return;
            }
        }
        applyOldProtocolVisibility();
        updateVideoCategoryVisibility();
    }

    /**
     * Does nothing while a load is in flight. New-protocol cameras show the loading view and hide
     * the settings until values arrive, because their rows depend on the support list loaded
     * alongside. Old-protocol cameras keep the already prepared settings visible during the load.
     * The error view is hidden on every start, so a retry tap clears it.
     */
    private void loadSettingAsync() {
        if (loadSettingTask != null) {
            return;
        }
        loadSettingTask = new LoadCameraSettingTask();
        loadSettingTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        setLoadErrorVisible(false);
        setLoadingVisible(isCurrentCameraNewProtocol());
        setSettingsVisible(!isCurrentCameraNewProtocol());
    }

    /**
     * Runs on the thread pool. The background step fetches the support list for new-protocol
     * cameras and the current values for all cameras; the main-thread step applies them.
     */
    class LoadCameraSettingTask extends AsyncTask<Void, Void, CameraSetting> {
        @Override
        protected CameraSetting doInBackground(Void... param) {
            return loadInBackground(param);
        }

        @Override
        protected void onCancelled(CameraSetting setting) {
            onLoadCancelled(setting);
        }

        @Override
        protected void onPostExecute(CameraSetting setting) {
            onSettingLoaded(setting);
        }

        /**
         * Clears the task field first so a later loadSettingAsync can start again. A missing
         * support list is fatal: toast, then dismiss. A null setting shows the retry view for
         * new-protocol cameras only, while old-protocol cameras keep whatever values are on
         * screen. New-protocol cameras run the visibility pass here, because their support list
         * only became available in this load.
         */
        protected void onSettingLoaded(CameraSetting setting) {
            super.onPostExecute(setting);
            loadSettingTask = null;
            setLoadingVisible(false);
            if (null == settingSupport) {
                ToastUtil.showToastById(getContext(), R.string.get_camera_settings_failed);
                dismiss();
                return;
            }

            if (setting == null) {
                if (isCurrentCameraNewProtocol()) {
                    setLoadErrorVisible(true);
                }
                return;
            }

            cameraSetting = setting;
            if (isCurrentCameraNewProtocol()) {
                applySupportedItems();
            }
            updateSettingsUi(setting);
        }

        /**
         * Clears the task field and hides the loading view so a later load can start; no values
         * are applied.
         */
        protected void onLoadCancelled(CameraSetting setting) {
            super.onCancelled();
            loadSettingTask = null;
            setLoadingVisible(false);
        }

        /**
         * Returns null, which the main-thread step treats as a failed load, when the session or
         * its connector is gone. settingSupport is written here on the worker thread and read in
         * onSettingLoaded once AsyncTask delivers the result to the main thread.
         */
        protected CameraSetting loadInBackground(Void... params) {
            if (cameraSession == null) return null;
            CameraConnector conn = cameraSession.getConnector();
            if (conn == null) return null;
            if (isCurrentCameraNewProtocol()) {
                settingSupport = conn.getCameraSettingSupport();
            }
            return conn.getCameraSetting();
        }
    }

    /**
     * The camera name and password text come from the session's camera first; a HAS_PASSWORD item
     * later in the list overrides the password text. Each item is applied in its own try, so a
     * failing item is logged and the rest still apply. Option items also cache their value_code
     * for dialog preselection; RESOLUTION, for example, stores pictureQualityValue. Unknown names
     * are ignored, and reaching the end makes the settings visible.
     */
    private void updateSettingsUi(CameraSetting setting) {
        if (cameraSession == null) {
            return;
        }

        Camera camera = cameraSession.getCamera();
        if (null != camera) {
            if (null != driveText) {
                driveText.setText(camera.getName());
            }
            if (null != passwordText) {
                String pwd = camera.getCameraPassword();
                passwordText.setText(TextUtils.isEmpty(pwd) ? R.string.none : R.string.has);
                // The raw password is kept as the view's tag, while the text only says whether one
                // exists.
                passwordText.setTag(pwd);
            }
        }

        // A null setting or item array shows the retry view for new-protocol cameras only. The
        // name and password above are still filled in.
        if (setting == null) {
            setLoadErrorVisible(isCurrentCameraNewProtocol());
            return;
        }

        CameraSetting.Item[] items = setting.getItems();
        if (items == null) {
            setLoadErrorVisible(isCurrentCameraNewProtocol());
            return;
        }

        for (CameraSetting.Item item : items) {
            try {
                switch (item.name) {
                    case "Sound":
                        // Sound fills both the switch and the option text. Which of the two is
                        // visible depends on the item's paramType in the support list.
                        operateVoiceSwitch.setChecked(item.value_b);
                        voiceOptionValue = item.value_display;
                        if (!TextUtils.isEmpty(voiceOptionValue)) {
                            final String value = DisplayStrings.localizeVolume(voiceOptionValue, getContext());
                            voiceOptionText.setText(value);
                        }
                        break;
                    case "AUTO_RECORDING":
                        autoRecordSwitch.setChecked(item.value_b);
                        break;
                    case "VOICE_RECORDING":
                        recordSoundSwitch.setChecked(item.value_b);
                        break;
                    case "LCD_TIMEOUT":
                        if (item.paramType == CameraSetting.ParamType.SettingType_String) {
                            closeScreenValue = item.value_display;
                            if (!TextUtils.isEmpty(closeScreenValue)) {
                                final String value = DisplayStrings.localizeRecordLength(closeScreenValue, getContext());
                                closeScreenOptionText.setText(value);
                            }
                        } else {
                            closeScreenSwitch.setChecked(item.value_b);
                        }
                        break;
                    case "MOTION_DETECTOR":
                        moveDetectSwitch.setChecked(item.value_b);
                        if (!TextUtils.isEmpty(item.value_display)) {
                            final String value = DisplayStrings.localizeGsensor(item.value_display, getContext());
                            parkingMonitorText.setText(value);
                        }
                        // Noshark parking is shown only while motion detection is on. Passing null
                        // display text means value_b alone decides.
                        setNosharkParkingVisible(isSettingEnabled(item.value_b, null));
                        break;
                    case "G_SENSOR":
                        impactSensitivity = item.value_code;
                        if (!TextUtils.isEmpty(item.value_display)) {
                            impactInductionText.setText(DisplayStrings.localizeGsensor(item.value_display, getContext()));
                        }
                        break;
                    case "RESOLUTION":
                        qualityText.setText(DisplayStrings.localizeResolution(item.value_display, getContext()));
                        pictureQualityValue = item.value_code;
                        AppLog.info(TAG, "UpdateAllSetupSettingUI Quality=" + DisplayStrings.localizeResolution(item.value_display, getContext()));
                        break;
                    case "DURATION":
                        if (null != recordDurationText) {
                            // RecordDurationInfo builds the display name from both the code and
                            // the camera's display text.
                            final RecordDurationInfo di = new RecordDurationInfo(getContext(), item.value_code, item.value_display);
                            recordDurationText.setText(di.getDisplayName());
                        }
                        recordDurationValue = item.value_code;
                        break;
                    case "ADAS_FCW": {
                        adasFcwValue = item.value_code;
                        break;
                    }
                    case "ADAS_LDW": {
                        adasLdwValue = item.value_code;
                        break;
                    }
                    case "HAS_PASSWORD":
                        if (item.value_b) {
                            if (null != passwordText) {
                                passwordText.setText(R.string.has);
                            }
                        } else {
                            if (null != passwordText) {
                                passwordText.setText(R.string.none);
                            }
                        }
                        break;
                    case "BT_REMOTE": {
                        // An empty BT_REMOTE display value hides both the remote row and the
                        // gesture option row, overriding what the visibility pass showed.
                        btRemoteValue = item.value_display;
                        if (TextUtils.isEmpty(btRemoteValue)) {
                            btRemoteLayout.setVisibility(View.GONE);
                            gestureOptionLayout.setVisibility(View.GONE);
                        } else {
                            final String value = DisplayStrings.localizeBtRemoteMode(item.value_display, getContext());
                            btRemoteText.setText(value);
                            gestureOptionText.setText(value);
                        }
                        break;
                    }
                    case "HAND_GESTURE":
                        gestureSwitch.setChecked(item.value_b);
                        break;
                    case "DISTORTION_CORRECTION":
                        distortionCorrectionSwitch.setChecked(item.value_b);
                        break;
                    case "EDOG":
                        edogSwitch.setChecked(item.value_b);
                        break;
                    case "video_built_speed":
                        videoBuiltSpeedSwitch.setChecked(item.value_b);
                        break;
                    case "fatigue_drive":
                        fatigueDriveSwitch.setChecked(item.value_b);
                        break;
                    case "aispeech":
                        aispeechSwitch.setChecked(item.value_b);
                        break;
                    case "driving_aid":
                        drivingAidSwitch.setChecked(item.value_b);
                        break;
                    case "drive_behavior":
                        driveBehaviorSwitch.setChecked(item.value_b);
                        break;
                    case "time_sync":
                        timeSyncText.setText(DisplayStrings.localizeTimeSync(item.value_display, getContext()));
                        timeSyncValue = item.value_code;
                        break;
                    case "timelapse":
                        timelapseText.setText(DisplayStrings.localizeTimelapse(item.value_display, getContext()));
                        timelapseValue = item.value_code;
                        break;
                    case "noshark_parking":
                        nosharkParkingSwitch.setChecked(item.value_b);
                        break;
                    case "language":
                        languageText.setText(DisplayStrings.localizeLanguage(item.value_display, getContext()));
                        break;
                    case "measure_unit":
                        measureUnitText.setText(DisplayStrings.localizeMeasureUnit(item.value_display, getContext()));
                        break;
                }
            } catch (Throwable e) {
                AppLog.warnWithTrace(TAG, "UpdateAllSetupSettingUI", e);
            }
        }
        setSettingsVisible(true);
    }

    /**
     * Non-empty display text wins over the boolean: off in any letter case gives false, and any
     * other text gives true. For example, (true, OFF) gives false, (false, on) gives true, and
     * (true, null) falls back to true.
     */
    private boolean isSettingEnabled(boolean itemBool, String valueDisplay) {
        if (!TextUtils.isEmpty(valueDisplay)) {
            return !valueDisplay.equalsIgnoreCase("off");
        }
        return itemBool;
    }

    /**
     * Visible only when the support list contains noshark_parking and the caller's flag is true;
     * if either is missing the row is hidden. Called after loading and after a successful
     * MOTION_DETECTOR write.
     */
    private void setNosharkParkingVisible(boolean visible) {
        if (null == nosharkParkingLayout) return;
        if (CameraSettingUtils.hasSettingItem("noshark_parking", settingSupport) && visible) {
            nosharkParkingLayout.setVisibility(View.VISIBLE);
        } else {
            nosharkParkingLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Unlike the other boolean setters, it also moves the switch, so a caller outside the switch
     * listener keeps the UI in step. The return value is always true.
     */
    public boolean setRecordSoundEnabled(boolean enable) {
        if (recordSoundSwitch != null) {
            recordSoundSwitch.setCheckedAnimated(enable, true);
        }
        sendBooleanSetting("VOICE_RECORDING", enable);
        return true;
    }

    /**
     * The boolean setters share one pattern: send the key and flag through a new
     * SetCameraValueTask and return true whatever the outcome, which only arrives later in
     * handleResult.
     */
    private boolean setOperateVoiceEnabled(boolean enable) {
        sendBooleanSetting("Sound", enable);
        return true;
    }

    private boolean setAutoRecordEnabled(boolean enable) {
        sendBooleanSetting("AUTO_RECORDING", enable);
        return true;
    }

    private boolean setCloseScreenEnabled(boolean enable) {
        sendBooleanSetting("LCD_TIMEOUT", enable);
        return true;
    }

    private boolean setMoveDetectEnabled(boolean enable) {
        sendBooleanSetting("MOTION_DETECTOR", enable);
        return true;
    }

    private boolean setEdogEnabled(boolean enable) {
        sendBooleanSetting("EDOG", enable);
        return true;
    }

    private boolean setGestureEnabled(boolean enable) {
        sendBooleanSetting("HAND_GESTURE", enable);
        return true;
    }

    private boolean setDistortionCorrectionEnabled(boolean enable) {
        sendBooleanSetting("DISTORTION_CORRECTION", enable);
        return true;
    }

    /**
     * Caches the new code before the write so the dialog preselects it next time, and shows a
     * progress dialog for up to 5000 ms. handleResult closes it early only on failure; on success
     * it closes on its own timeout.
     */
    private void setPictureQualityValue(String value) {
        pictureQualityValue = value;
        showLoading(5000L);
        sendCameraValue("RESOLUTION", value);
    }

    /**
     * Caches the sensitivity code first, so a reopened dialog preselects it even before the camera
     * answers.
     */
    private void setImpactSensitivity(String value) {
        impactSensitivity = value;
        sendCameraValue("G_SENSOR", value);
    }

    /**
     * AgreeAdasTask also calls this to resend the value once the disclaimer has been accepted;
     * setAdasLdwValue plays the same role for LDW.
     */
    private void setAdasFcwValue(String newValue) {
        adasFcwValue = newValue;
        sendCameraValue("ADAS_FCW", newValue);
    }

    private void setAdasLdwValue(String newValue) {
        adasLdwValue = newValue;
        sendCameraValue("ADAS_LDW", newValue);
    }

    /**
     * These setters use the lower-case keys that also appear as item names in the support list and
     * the loaded values.
     */
    private boolean setVideoBuiltSpeedEnabled(boolean enable) {
        sendBooleanSetting("video_built_speed", enable);
        return true;
    }

    private boolean setFatigueDriveEnabled(boolean enable) {
        sendBooleanSetting("fatigue_drive", enable);
        return true;
    }
    private boolean setAispeechEnabled(boolean enable) {
        sendBooleanSetting("aispeech", enable);
        return true;
    }

    private boolean setDrivingAidEnabled(boolean enable) {
        sendBooleanSetting("driving_aid", enable);
        return true;
    }
    private boolean setDriveBehaviorEnabled(boolean enable) {
        sendBooleanSetting("drive_behavior", enable);
        return true;
    }

    private boolean setNosharkParkingEnabled(boolean enable) {
        sendBooleanSetting("noshark_parking", enable);
        return true;
    }

    /**
     * Reads the network name, Wi-Fi password and code from the confirmed dialog and hands them to
     * setBanmaStation, which does the network work off the UI thread.
     */
    private void showBanmaDialog() {
        BanmaSettingsDialog dialog = new BanmaSettingsDialog(getContext(), cameraSession, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                final BanmaSettingsDialog setDialog = (BanmaSettingsDialog) dialog;
                final String essid = setDialog.getEssid();
                final String wifiPassword = setDialog.getPassword();
                final String code = setDialog.getCode();
                setBanmaStation(essid, wifiPassword, code);
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    /**
     * Calls the session on a plain background thread and posts the outcome to the main thread.
     * Only a non-null response with Result_OK counts as success; success broadcasts the change and
     * closes this dialog, and any other response shows the failure message. An exception is only
     * logged and shows nothing to the user.
     */
    public void setBanmaStation(final String essid, final String wifiPassword, final String banmaPassword) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    final BaseResponse baseResponse = cameraSession.connectStation(essid, wifiPassword, banmaPassword );
                    final boolean success = baseResponse != null &&
                            baseResponse.getResultStatus() == BaseResponse.Result.Result_OK;

                    new Handler(Looper.getMainLooper()).post(new Runnable() {
                        @Override
                        public void run() {
                            if (success) {
                                finishAfterBanma();
                            } else {
                                DrApplication.saveCacheCode(R.string.setting_unieyedrive_set_banma_fail);
                            }
                        }
                    });
                } catch (Exception e) {
                    AppLog.warnWithTrace(TAG, "setBanma", e);
                }
            }
        }).start();
    }

    /**
     * The broadcast goes out before dismiss, so listeners hear of the change even though dismissal
     * drops the session.
     */
    private void finishAfterBanma() {
        BroadcastUtils.notifyBanmaStationSet(getContext());
        dismiss();
    }

    /**
     * Dispatches by view id for every row registered in initViews. Tapping a switch row inverts
     * the switch's current state; for example, a checked auto-record switch becomes unchecked and
     * false is sent. The language, measure-unit, LCD-timeout and motion-detector rows build a
     * fresh setting entry from the support list and current values, then open the shared option
     * dialog bound to the row's text.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btnBack:
                handleBack();
                break;
            case R.id.layoutADAS_fcw:
                showAdasFcwDialog();
                break;
            case R.id.layoutADAS_ldw:
                showAdasLdwDialog();
                break;
            case R.id.layoutBanma:
                showBanmaDialog();
                break;
            case R.id.layoutPassword:
                // The typed password is stored as the text's tag and shown as has or none before
                // the camera answers; an empty entry counts as none. passwordDialog is cleared so
                // onDismiss does not try to close it again.
                passwordDialog = new PasswordDialog(getContext(), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        final Dialog passdlg = (Dialog) dialog;
                        TextView passEdit = (TextView) passdlg.findViewById(R.id.etPassword);
                        String pass = null;
                        if (null != passEdit.getText()) {
                            pass = passEdit.getText().toString();
                        }
                        if (passwordText != null) {
                            passwordText.setTag(pass);
                            passwordText.setText(TextUtils.isEmpty(pass) ? R.string.none : R.string.has);
                        }
                        setCameraPassword(pass);
                        dialog.dismiss();
                        passwordDialog = null;
                    }
                });
                passwordDialog.show();
                break;
            case R.id.layoutPictureQuality:
                showPictureQualityDialog();
                break;
            case R.id.layoutMeasureUnit:
                final MeasureUnitSetting ms = new MeasureUnitSetting(settingSupport, cameraSetting);
                showOptionDialog(ms.bindTextView(measureUnitText));
                break;
            case R.id.layoutGestureOption:
                // The gesture mode dialog opens only when the gesture switch is both visible and
                // on; otherwise a tip asks the user to turn it on first.
                if (null != gestureSwitch && gestureSwitch.getVisibility() == View.VISIBLE && gestureSwitch.getChecked()) {
                    showBtRemoteDialog();
                } else {
                    ToastUtil.showToastById(getContext(), R.string.need_open_gesture_swicher_tips);
                }

                break;
            case R.id.layoutRecordDuration:
                showRecordDurationDialog();
                break;
            case R.id.layoutTime_sync:
                showTimeSyncDialog();
                break;
            case R.id.layoutVoiceOption:
                showVoiceOptionDialog();
                break;
            case R.id.layoutTimelapse:
                showTimelapseDialog();
                break;
            case R.id.layoutOptionCloseScreen:
                final LcdTimeoutSetting cs = new LcdTimeoutSetting(settingSupport, cameraSetting);
                showOptionDialog(cs.bindTextView(closeScreenOptionText));
                break;
            case R.id.layoutParkingMonitorOption:
                final MotionDetectorSetting ms2 = new MotionDetectorSetting(settingSupport, cameraSetting);
                showOptionDialog(ms2.bindTextView(parkingMonitorText));
                break;
            case R.id.layoutImpactInduction:
                showImpactInductionDialog();
                break;
            case R.id.layoutFormatSDCard:
                showFormatSdDialog();
                break;
            case R.id.layoutRecoverSet:
                showRecoverSetDialog();
                break;
            // Firmware and e-dog updates start only when this dialog's session is connected and
            // UpdateMgr reports a pending check. A connected camera with nothing pending gets the
            // version message instead; a disconnected one gets no response.
            case R.id.layoutFirmwareUpdate:
                BanmaClient currCamera = cameraSession;
                if (null != currCamera && currCamera.isConnected()) {
                    UpdateMgr updateMgr = DrApplication.getInstance().getUpdateMgr();
                    if (null != updateMgr && updateMgr.isFwCheckPending()) {
                        updateMgr.startFwUpdate(getContext(), null);
                    } else {
                        DrApplication.saveCacheCode(R.string.setting_version);
                    }
                }
                break;
            case R.id.layoutEDogUpdate:
                currCamera = cameraSession;
                if (null != currCamera && currCamera.isConnected()) {
                    UpdateMgr updateMgr = DrApplication.getInstance().getUpdateMgr();
                    if (null != updateMgr && updateMgr.isEdogCheckPending()) {
                        updateMgr.startEdogUpdate(getContext());
                    } else {
                        DrApplication.saveCacheCode(R.string.setting_version);
                    }
                }
                break;
            case R.id.layoutSwitchREC:
                if (null != autoRecordSwitch) {
                    boolean recOpen = !autoRecordSwitch.getChecked();
                    autoRecordSwitch.setCheckedAnimated(recOpen, true);
                    setAutoRecordEnabled(recOpen);
                }
                break;
            case R.id.layoutSwitchMoveDetect:
                if (null != moveDetectSwitch) {
                    boolean moveOpen = !moveDetectSwitch.getChecked();
                    moveDetectSwitch.setCheckedAnimated(moveOpen, true);
                    setMoveDetectEnabled(moveOpen);
                }
                break;
            case R.id.layoutSwitchCloseScreen:
                if (null != closeScreenSwitch) {
                    boolean closeScreenOpen = !closeScreenSwitch.getChecked();
                    closeScreenSwitch.setCheckedAnimated(closeScreenOpen, true);
                    setCloseScreenEnabled(closeScreenOpen);
                }
                break;
            case R.id.layoutBtRemote:
                showBtRemoteDialog();
                break;
            case R.id.layoutLanguage:
                final LanguageSetting set = new LanguageSetting(settingSupport, cameraSetting);
                showOptionDialog(set.bindTextView(languageText));
                break;
            // Tapping the error view retries the load, and loadSettingAsync hides the view again.
            case R.id.layoutLoadError:
                loadSettingAsync();
                break;
            default:
        }
    }

    /**
     * Opens at most one FCW choice dialog at a time. Options are code-to-text pairs from the
     * support list: a null map throws, and a value not yet loaded shows a wait message. Codes and
     * texts are copied in the map's iteration order, and the entry whose code equals adasFcwValue
     * is preselected, else the first. With codes a, b and c and a cached b, index 1 starts
     * selected; confirming index 2 sends c.
     */
    private void showAdasFcwDialog() {
        if (cameraSession == null) {
            return;
        }
        if (adasFcwDialog != null) {
            return;
        }
        Map<String, String> mapOptions = CameraSettingUtils.getAdasFcwParams(settingSupport);
        if (mapOptions == null) {
            AppLog.error(TAG, "showADASfcwSetDialog mapOptions == null");
            throw new NullPointerException("showADASfcwSetDialog mapResolutions == null");
        }
        if (null == adasFcwValue) {
            DrApplication.saveCacheCode(R.string.ID_Wait);
            return;
        }

        final String[] values = new String[mapOptions.size()];
        final String[] texts = new String[values.length];
        Set<Map.Entry<String, String>> set = mapOptions.entrySet();
        int index = 0;
        int selected = 0;
        for (Map.Entry<String, String> entry : set) {
            values[index] = entry.getKey();
            if (null != adasFcwValue && adasFcwValue.equals(entry.getKey())) {
                selected = index;
            }
            texts[index] = entry.getValue();
            index++;
        }
        final String[] localizedTexts = DisplayStrings.localizeGsensors(getContext(), texts);
        final SingleChoiceAdapter adapter = new SingleChoiceAdapter(getContext(), localizedTexts, selected);
        adasFcwDialog = DialogUtils.buildSingleChoiceDialog(getContext(), adapter, new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        adapter.setSelectedIndex(position);
                    }
                },
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        int index = adapter.getSelectedIndex();
                        CameraSettingDialog.this.setAdasFcwValue(values[index]);
                        dialog.dismiss();
                        adasFcwDialog = null;
                    }
                });
        // Clearing the field on any dismissal, including an outside tap, lets the next tap open
        // the dialog again.
        adasFcwDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialogInterface) {
                adasFcwDialog = null;
            }
        });
        adasFcwDialog.show();
    }

    /**
     * Same flow as the FCW dialog but for the ADAS_LDW options and adasLdwValue, with its own
     * guard field so the two dialogs are tracked separately.
     */
    private void showAdasLdwDialog() {
        if (cameraSession == null) {
            return;
        }
        if (adasLdwDialog != null) {
            return;
        }
        Map<String, String> mapOptions = CameraSettingUtils.getAdasLdwParams(settingSupport);
        if (mapOptions == null) {
            AppLog.error(TAG, "showADASldwSetDialog mapOptions == null");
            throw new NullPointerException("showADASldwSetDialog mapResolutions == null");
        }
        if (null == adasLdwValue) {
            DrApplication.saveCacheCode(R.string.ID_Wait);
            return;
        }

        final String[] values = new String[mapOptions.size()];
        final String[] texts = new String[values.length];
        Set<Map.Entry<String, String>> set = mapOptions.entrySet();
        int index = 0;
        int selected = 0;
        for (Map.Entry<String, String> entry : set) {
            values[index] = entry.getKey();
            if (null != adasLdwValue && adasLdwValue.equals(entry.getKey())) {
                selected = index;
            }
            texts[index] = entry.getValue();
            index++;
        }
        final String[] localizedTexts = DisplayStrings.localizeGsensors(getContext(), texts);
        final SingleChoiceAdapter adapter = new SingleChoiceAdapter(getContext(), localizedTexts, selected);
        adasLdwDialog = DialogUtils.buildSingleChoiceDialog(getContext(), adapter, new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        adapter.setSelectedIndex(position);
                    }
                },
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        int index = adapter.getSelectedIndex();
                        CameraSettingDialog.this.setAdasLdwValue(values[index]);
                        dialog.dismiss();
                        adasLdwDialog = null;
                    }
                });
        adasLdwDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                adasLdwDialog = null;
            }
        });
        adasLdwDialog.show();
    }


    /**
     * Builds the resolution choice from the support list and preselects the cached code, with the
     * same null-map and wait checks as the ADAS dialogs. The 1296p row is found by comparing
     * localized texts with the 1296p string; if none matches, the position stays -1, which no row
     * can equal, so no warning shows. The warning appears only when moving onto that row from
     * another one. Confirming updates the row text before the camera replies.
     */
    private void showPictureQualityDialog() {
        if (cameraSession == null) {
            return;
        }
        if (pictureQualityDialog != null) {
            return;
        }
        Map<String, String> mapResolutions = CameraSettingUtils.getResolutionParams(settingSupport);
        if (mapResolutions == null) {
            AppLog.error(TAG, "showPictureQualityDialog mapResolutions == null");
            throw new NullPointerException("showPictureQualityDialog mapResolutions == null");
        }
        if (null == pictureQualityValue) {
            DrApplication.saveCacheCode(R.string.ID_Wait);
            return;
        }

        final String[] values = new String[mapResolutions.size()];
        final String[] texts = new String[values.length];
        Set<Map.Entry<String, String>> set = mapResolutions.entrySet();
        int index = 0;
        int selected = 0;
        for (Map.Entry<String, String> entry : set) {
            values[index] = entry.getKey();
            if (null != pictureQualityValue && pictureQualityValue.equals(entry.getKey())) {
                selected = index;
            }
            texts[index] = entry.getValue();
            index++;
        }
        final String[] localizedTexts = DisplayStrings.localizeResolutions(getContext(), texts);

        // position of the 1296p option, which gets a warning when picked
        final int resolutionPos;
        final String resolution4k = getContext().getString(R.string.resolution_1296p);
        int res = -1;
        int i = 0;
        for (final String text : localizedTexts) {
            if (resolution4k.equals(text)) {
                res = i;
                break;
            }
            i++;
        }
        resolutionPos = res;

        final SingleChoiceAdapter adapter = new SingleChoiceAdapter(getContext(), localizedTexts, selected);
        pictureQualityDialog = DialogUtils.buildSingleChoiceDialog(getContext(), adapter,
                new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        if (position == resolutionPos && adapter.getSelectedIndex() != resolutionPos) {
                            DrApplication.saveCacheCode(R.string.resolution_1296p_not_suport);
                        }
                        adapter.setSelectedIndex(position);
                    }
                },
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        int index = adapter.getSelectedIndex();
                        qualityText.setText(localizedTexts[index]);
                        CameraSettingDialog.this.setPictureQualityValue(values[index]);
                        dialog.dismiss();
                        pictureQualityDialog = null;
                    }
                }
        );

        pictureQualityDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                pictureQualityDialog = null;
            }
        });
        pictureQualityDialog.show();
    }

    /**
     * Same pattern as the resolution dialog without the warning: timelapse codes come from the
     * support list, timelapseValue picks the preselected row, and confirming calls setTimelapse.
     * The dismiss listener is attached after show, and the positive button also clears the field
     * itself.
     */
    private void showTimelapseDialog() {
        if (cameraSession == null) {
            return;
        }
        if (timelapseDialog != null) {
            return;
        }
        Map<String, String> mapResolutions = CameraSettingUtils.getTimelapseParams(settingSupport);
        if (mapResolutions == null) {
            AppLog.error(TAG, "showTimeSyncDialog mapResolutions == null");
            throw new NullPointerException("showTimeSyncDialog mapResolutions == null");
        }
        if (null == timelapseValue) {
            DrApplication.saveCacheCode(R.string.ID_Wait);
            return;
        }

        final String[] values = new String[mapResolutions.size()];
        final String[] texts = new String[values.length];
        Set<Map.Entry<String, String>> set = mapResolutions.entrySet();
        int index = 0;
        int selected = 0;
        for (Map.Entry<String, String> entry : set) {
            values[index] = entry.getKey();
            if (null != timelapseValue && timelapseValue.equals(entry.getKey())) {
                selected = index;
            }
            texts[index] = entry.getValue();
            index++;
        }
        final String[] localizedTexts = DisplayStrings.localizeTimelapses(getContext(), texts);
        final SingleChoiceAdapter adapter = new SingleChoiceAdapter(getContext(), localizedTexts, selected);
        timelapseDialog = DialogUtils.buildSingleChoiceDialog(getContext(), adapter,
                new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        adapter.setSelectedIndex(position);
                    }
                },
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        int index = adapter.getSelectedIndex();
                        CameraSettingDialog.this.setTimelapse(values[index], localizedTexts[index]);
                        dialog.dismiss();
                        timelapseDialog = null;
                    }
                }
        );
        timelapseDialog.show();
        timelapseDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                timelapseDialog = null;
            }
        });
    }

    /**
     * Same flow for the time_sync codes and timeSyncValue. Confirming calls setTimeSync, and if
     * mobile is written successfully, handleResult then starts syncTime.
     */
    private void showTimeSyncDialog() {
        if (cameraSession == null) {
            return;
        }
        if (timeSyncDialog != null) {
            return;
        }
        Map<String, String> mapResolutions = CameraSettingUtils.getTimeSyncParams(settingSupport);
        if (mapResolutions == null) {
            AppLog.error(TAG, "showTimeSyncDialog mapResolutions == null");
            throw new NullPointerException("showTimeSyncDialog mapResolutions == null");
        }
        if (null == timeSyncValue) {
            DrApplication.saveCacheCode(R.string.ID_Wait);
            return;
        }

        final String[] values = new String[mapResolutions.size()];
        final String[] texts = new String[values.length];
        Set<Map.Entry<String, String>> set = mapResolutions.entrySet();
        int index = 0;
        int selected = 0;
        for (Map.Entry<String, String> entry : set) {
            values[index] = entry.getKey();
            if (null != timeSyncValue && timeSyncValue.equals(entry.getKey())) {
                selected = index;
            }
            texts[index] = entry.getValue();
            index++;
        }
        final String[] localizedTexts = DisplayStrings.localizeTimeSyncs(getContext(), texts);
        final SingleChoiceAdapter adapter = new SingleChoiceAdapter(getContext(), localizedTexts, selected);
        timeSyncDialog = DialogUtils.buildSingleChoiceDialog(getContext(), adapter,
                new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        adapter.setSelectedIndex(position);
                    }
                },
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        int index = adapter.getSelectedIndex();
                        CameraSettingDialog.this.setTimeSync(values[index], localizedTexts[index]);
                        dialog.dismiss();
                        timeSyncDialog = null;
                    }
                }
        );
        timeSyncDialog.show();
        timeSyncDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                timeSyncDialog = null;
            }
        });
    }

    /**
     * Uses RecordDurationInfo objects instead of a map: each supplies the duration code sent to
     * the camera and its display name. An empty or missing list returns without any message. With
     * no cached recordDurationValue, the first entry starts selected instead of a wait message
     * being shown.
     */
    private void showRecordDurationDialog() {
        if (cameraSession == null) {
            return;
        }
        if (recordDurationDialog != null) {
            return;
        }
        List<RecordDurationInfo> listDurations = CameraSettingUtils.getRecordDurations(settingSupport, getContext());
        if (null == listDurations || listDurations.size() == 0) {
            return;
        }
        final String[] values = new String[listDurations.size()];
        final String[] texts = new String[values.length];
        int selected = 0;
        for (int index = 0; index < listDurations.size(); index++) {
            values[index] = listDurations.get(index).getRecordDuration();
            if (null != recordDurationValue && recordDurationValue.equals(listDurations.get(index).getRecordDuration())) {
                selected = index;
            }
            texts[index] = listDurations.get(index).getDisplayName();
        }
        final SingleChoiceAdapter adapter = new SingleChoiceAdapter(getContext(), texts, selected);
        recordDurationDialog = DialogUtils.buildSingleChoiceDialog(getContext(), adapter,
                new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        adapter.setSelectedIndex(position);
                    }
                },
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        int index = adapter.getSelectedIndex();
                        CameraSettingDialog.this.setRecordDuration(values[index], texts[index]);
                        dialog.dismiss();
                        recordDurationDialog = null;
                    }
                }
        );
        recordDurationDialog.show();
        recordDurationDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                recordDurationDialog = null;
            }
        });
    }

    /**
     * Shows the text and caches the code before sending, so the row shows the new choice at once;
     * if the camera refuses, the failure reload restores the camera's value.
     */
    public void setRecordDuration(String value, String text) {
        recordDurationValue = value;
        if (null != recordDurationText) {
            recordDurationText.setText(text);
        }
        sendCameraValue("DURATION", value);
    }

    public void setTimeSync(String value, String text) {
        timeSyncValue = value;
        if (null != timeSyncText) {
            timeSyncText.setText(text);
        }
        sendCameraValue("time_sync", value);
    }

    public void setTimelapse(String value, String text) {
        timelapseValue = value;
        if (null != timelapseText) {
            timelapseText.setText(text);
        }
        sendCameraValue("timelapse", value);
    }

    /**
     * Unlike the code-to-text dialogs, this one uses only the map's values: each value is both the
     * code sent and the input to localization, and keys are ignored. A missing or empty map
     * returns silently. On J521 cameras whose firmware string starts with J521-1.1.28, an extra
     * CHANGE value is put into the map before the arrays are sized. The cached btRemoteValue picks
     * the selected row, else the first.
     */
    private void showBtRemoteDialog() {
        if (cameraSession == null) {
            return;
        }
        if (btRemoteDialog != null) {
            return;
        }
        Map<String, String> mapParams = CameraSettingUtils.getBtRemoteParams(settingSupport);
        if (null == mapParams || mapParams.size() == 0) {
            return;
        }
        if (DrApplication.getInstance().isJ521Model()) {
            BanmaClient currCamera = DrApplication.getInstance().getCameraSession();
            if (null != currCamera) {
                Camera camera = currCamera.getCamera();
                if (null != camera) {
                    String currentVersion = camera.getFwVersion();
                    if (currentVersion.startsWith("J521-1.1.28")) {
                        mapParams.put("change", "CHANGE");
                    }
                }
            }
        }
        final String[] values = new String[mapParams.size()];
        int selected = 0;
        int i = 0;
        Iterator<String> keys = mapParams.values().iterator();
        while (keys.hasNext()) {
            String value = keys.next();
            values[i] = value;
            if (null != btRemoteValue && btRemoteValue.equals(value)) {
                selected = i;
            }
            i++;
        }
        final String[] texts = DisplayStrings.localizeBtRemoteModes(getContext(), values);
        final SingleChoiceAdapter adapter = new SingleChoiceAdapter(getContext(), texts, selected);
        btRemoteDialog = DialogUtils.buildSingleChoiceDialog(getContext(), adapter,
                new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        adapter.setSelectedIndex(position);
                    }
                },
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        int index = adapter.getSelectedIndex();
                        CameraSettingDialog.this.setBtRemote(values[index], texts[index]);
                        dialog.dismiss();
                        btRemoteDialog = null;
                    }
                }
        );
        btRemoteDialog.show();
        btRemoteDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                btRemoteDialog = null;
            }
        });
    }

    /**
     * Updates both the remote row and the gesture option row, since either can show the mode
     * depending on the protocol, then sends BT_REMOTE.
     */
    public void setBtRemote(String value, String text) {
        btRemoteValue = value;
        if (null != btRemoteText) {
            btRemoteText.setText(text);
        }
        if(null != gestureOptionText){
            gestureOptionText.setText(text);
        }
        sendCameraValue("BT_REMOTE", value);
    }

    /**
     * Cached current codes or display values, one per option setting; null means not yet loaded.
     * The ADAS, resolution, timelapse, time-sync and impact dialogs show a wait message instead of
     * opening while their value is null.
     */
    private String impactSensitivity, adasFcwValue, adasLdwValue, recordDurationValue, closeScreenValue, pictureQualityValue;
    private String btRemoteValue, voiceOptionValue, timeSyncValue, timelapseValue;
    private CameraSettingSupport.Item aispeechItem;

    /**
     * Same value-based flow as the remote dialog, using the Sound parameters and voiceOptionValue,
     * with volume localization for the texts.
     */
    private void showVoiceOptionDialog() {
        if (cameraSession == null) {
            return;
        }
        if (voiceOptionDialog != null) {
            return;
        }
        Map<String, String> mapParams = CameraSettingUtils.getSoundParams(settingSupport);
        if (null == mapParams || mapParams.size() == 0) {
            return;
        }
        final String[] values = new String[mapParams.size()];
        int selected = 0;
        int i = 0;
        Iterator<String> keys = mapParams.values().iterator();
        while (keys.hasNext()) {
            String value = keys.next();
            values[i] = value;
            if (null != voiceOptionValue && voiceOptionValue.equals(value)) {
                selected = i;
            }
            i++;
        }
        final String[] texts = DisplayStrings.localizeVolumes(getContext(), values);
        final SingleChoiceAdapter adapter = new SingleChoiceAdapter(getContext(), texts, selected);
        voiceOptionDialog = DialogUtils.buildSingleChoiceDialog(getContext(), adapter,
                new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        adapter.setSelectedIndex(position);
                    }
                },
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        int index = adapter.getSelectedIndex();
                        CameraSettingDialog.this.setVoiceOption(values[index], texts[index]);
                        dialog.dismiss();
                        voiceOptionDialog = null;
                    }
                }
        );
        voiceOptionDialog.show();
        voiceOptionDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                voiceOptionDialog = null;
            }
        });
    }

    /**
     * Sends the raw value, not the localized text, under the Sound key.
     */
    public void setVoiceOption(String value, String text) {
        voiceOptionValue = value;
        if (null != voiceOptionText) {
            voiceOptionText.setText(text);
        }
        sendCameraValue("Sound", value);
    }

    private TextView impactIntroText;

    /**
     * Needs a cached sensitivity first, otherwise shows a wait message; a null option map simply
     * returns. Each tap builds a new dialog and replaces the field. It is built with
     * singleChoiceDialog, which takes no item-click listener, unlike the other choice dialogs
     * here.
     */
    private void showImpactInductionDialog() {
        if (null == impactSensitivity) {
            DrApplication.saveCacheCode(R.string.ID_Wait);
            return;
        }
        Map<String, String> mapOptions = CameraSettingUtils.getGSensorParams(settingSupport);
        if (mapOptions == null) return;

        final String[] values = new String[mapOptions.size()];
        final String[] texts = new String[values.length];
        Set<Map.Entry<String, String>> set = mapOptions.entrySet();
        int index = 0;
        int selected = 0;
        for (Map.Entry<String, String> entry : set) {
            values[index] = entry.getKey();
            if (impactSensitivity.equals(entry.getKey())) {
                selected = index;
            }
            texts[index] = entry.getValue();
            index++;
        }
        final String[] localizedTexts = DisplayStrings.localizeGsensors(getContext(), texts);
        final SingleChoiceAdapter adapter = new SingleChoiceAdapter(getContext(), localizedTexts, selected);
        impactInductionDialog = DialogUtils.singleChoiceDialog(getContext(), adapter,
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        int index = adapter.getSelectedIndex();
                        impactInductionText.setText(localizedTexts[index]);
                        setImpactSensitivity(values[index]);
                        dialog.dismiss();
                        impactInductionDialog = null;
                    }
                });

        impactInductionDialog.show();
    }

    /**
     * Asks for confirmation and formats only on the positive button. The field is kept so
     * onDismiss can close a confirmation that is still open.
     */
    private void showFormatSdDialog() {
        formatSdDialog = DialogUtils.confirm(getContext(), R.string.setting_format_sdcard_message,
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        CameraSettingDialog.this.formatSdCard();
                        dialog.dismiss();
                        formatSdDialog = null;
                    }
                });
        formatSdDialog.show();
    }

    /**
     * Same confirmation pattern for restoring defaults; recoverDefaultSettings runs only on the
     * positive button.
     */
    private void showRecoverSetDialog() {
        recoverSetDialog = DialogUtils.confirm(getContext(), R.string.setting_recover_set_message,
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        CameraSettingDialog.this.recoverDefaultSettings();
                        dialog.dismiss();
                        recoverSetDialog = null;
                    }
                });
        recoverSetDialog.show();
    }

    /**
     * Success shows the format-OK message and resets application state; failure shows the
     * format-failed message. A progress dialog of up to 10000 ms is shown, and handleRemoteResult
     * closes it 1 second after a FORMATSD result. The task uses execute, so it runs on AsyncTask's
     * serial executor instead of the thread pool used for setting writes.
     */
    private void formatSdCard() {
        remoteControlTask = new RemoteControlTask(R.string.ID_FormatOK, R.string.ID_FormatNG, new Runnable() {
            @Override
            public void run() {
                DrApplication.getInstance().resetState();
            }
        });
        showLoading(10000L);
        remoteControlTask.execute(Constants.RemoteControlAction.FORMATSD);
    }

    /**
     * Restores defaults with no progress dialog, passing -1 where formatting passes a success
     * message id. On success, handleRemoteResult clears the stored camera password and reloads all
     * settings.
     */
    private void recoverDefaultSettings() {
        remoteControlTask = new RemoteControlTask(-1, R.string.ID_SaveNG);
        remoteControlTask.execute(Constants.RemoteControlAction.DEFAULT);
    }

    /**
     * Shown when the camera refuses an ADAS value until its disclaimer is accepted; agreeKey is
     * the refused value, sent again once AgreeAdasTask succeeds. OK is enabled only while the
     * agreement box is checked, and the box is checked in a posted runnable so its listener
     * enables OK once the dialog is showing. The checkbox row and the first text toggle the box,
     * and the second text opens the statement page.
     */
    private void showAdasAgreementDialog(final String agreeKey) {
        adasAgreementDialog = DialogUtils.twoButtonDialog(getContext(), R.layout.dialog_adas_agreement,
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        agreeAdas(agreeKey);
                        dialog.dismiss();
                    }
                }, null);

        final View btnOk = adasAgreementDialog.findViewById(R.id.btnOK);
        final CheckBox userProtocalCheckBox = (CheckBox) adasAgreementDialog.findViewById(R.id.user_protocal_checkbox);

        userProtocalCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    btnOk.setEnabled(true);
                } else {
                    btnOk.setEnabled(false);
                }
            }
        });
        userProtocalCheckBox.post(new Runnable() {
            public void run() {
                userProtocalCheckBox.setChecked(true);
            }
        });
        adasAgreementDialog.findViewById(R.id.checkbox_layout).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                userProtocalCheckBox.performClick();
            }
        });
        adasAgreementDialog.findViewById(R.id.user_protocal_text1).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                userProtocalCheckBox.performClick();
            }
        });
        adasAgreementDialog.findViewById(R.id.user_protocal_text2).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                openAdasStatement();
            }
        });

        adasAgreementDialog.findViewById(R.id.btnCancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (null != adasAgreementDialog) {
                    adasAgreementDialog.cancel();
                }
            }
        });
        // Cancel, whether from the Cancel button or the system, reloads the settings so the ADAS
        // controls return to the camera's state. Dismissal after OK does not reload.
        adasAgreementDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                adasAgreementDialog = null;
                loadSettingAsync();
            }
        });
        adasAgreementDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                adasAgreementDialog = null;
            }
        });
        adasAgreementDialog.show();
    }

    /**
     * Shared dialog for the setting-entry classes; only one can be open at a time. In the entry's
     * option map, each key is the value sent to the camera, while each map value is matched
     * against getCurrentValue for preselection and passed to getOptions for display. With entries
     * k1 to v1 and k2 to v2 and a current value v2, row 1 starts selected; confirming it stores v2
     * and its text in the entry and sends k2 under the entry's name.
     */
    private void showOptionDialog(final CameraSettingEntry entry) {
        if (cameraSession == null || entry == null) return;
        if (optionDialog != null) return;
        Map<String, String> mapOptions = entry.getSupportParams();
        if (mapOptions == null || mapOptions.size() == 0) return;

        final String[] values = new String[mapOptions.size()];
        final String[] displays = new String[mapOptions.size()];
        Set<Map.Entry<String, String>> set = mapOptions.entrySet();
        int index = 0;
        int selected = 0;
        for (Map.Entry<String, String> option : set) {
            displays[index] = option.getKey();
            values[index] = option.getValue();

            String curr = entry.getCurrentValue();
            if (null != curr && curr.equals(option.getValue())) {
                selected = index;
            }
            index++;
        }
        final String[] finalDisplays = entry.getOptions(getContext(), values);
        final SingleChoiceAdapter adapter = new SingleChoiceAdapter(getContext(), finalDisplays, selected);
        optionDialog = DialogUtils.buildSingleChoiceDialog(getContext(), adapter,
                new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        adapter.setSelectedIndex(position);
                    }
                },
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        int index = adapter.getSelectedIndex();
                        entry.setValue(values[index], finalDisplays[index]);
                        CameraSettingDialog.this.sendCameraValue(entry.getName(), displays[index]);
                        dialog.dismiss();
                        optionDialog = null;
                    }
                }
        );
        optionDialog.show();
        optionDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                optionDialog = null;
            }
        });
    }

    /**
     * Builds the statement address from the configured web host. International builds use a fixed
     * host instead, with a traditional-Chinese page when the device locale is traditional Chinese
     * and an English page otherwise. The page opens with the agreement title.
     */
    private void openAdasStatement() {
        final String ADAS_STATEMENT_URL_PATH = "/help/statement_android?sub_type=adas";
        String statementUrl = CommonUtils.getHttpsUrl(AppConfig.wapHost,ADAS_STATEMENT_URL_PATH);
        if (CommonUtils.isInternational(getContext())) {
            if (DeviceUtils2.isTraditionalChinese()) {
                statementUrl = CommonUtils.getHttpsUrl("portal.dashcam.example", "/help/statement_zh_cht?sub_type=adas");
            } else {
                statementUrl = CommonUtils.getHttpsUrl("portal.dashcam.example", "/help/statement_en_us?sub_type=adas");
            }
        }
        AccountManager.openWebPage(getContext(),
                getContext().getString(R.string.setting_adas_agreement_activity_title), statementUrl);
    }

    /**
     * Runs the agreement request on the thread pool. The task is tracked so onDismiss can cancel
     * it.
     */
    private void agreeAdas(final String agreeKey) {
        agreeAdasTask = new AgreeAdasTask(agreeKey);
        agreeAdasTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * Asks the camera to record that the ADAS disclaimer was accepted, then resends the refused
     * value. A missing session or connector yields null, which counts as failure and is only
     * logged.
     */
    class AgreeAdasTask extends AsyncTask<Void, Void, ErrorResponse> {

        private String agreeKey;

        public AgreeAdasTask(String agreeKey) {
            this.agreeKey = agreeKey;
        }

        @Override
        protected ErrorResponse doInBackground(Void... params) {
            return requestAgreement(params);
        }

        @Override
        protected void onPostExecute(ErrorResponse result) {
            handleAgreeResult(result);
        }

        /**
         * Returns null without contacting the camera when the session or its connector is gone,
         * for example after onDismiss.
         */
        protected ErrorResponse requestAgreement(Void... params) {
            if (cameraSession == null) {
                return null;
            }
            if (cameraSession.getConnector() == null) {
                return null;
            }
            return cameraSession.getConnector().agreeAdas();
        }

        protected void handleAgreeResult(ErrorResponse result) {
            super.onPostExecute(result);
            if (result != null && result.getResultStatus() != null && !result.getResultStatus().equals(BaseResponse.Result.Result_Fail)) {
                AppLog.info(TAG, "AgreeADASTask onPostExecute success=true");
                // Agreement succeeded, so the stored value is sent again under the refused
                // setting key. Only a non-null status other than Result_Fail counts as success.
                if ("ADAS_FCW".equals(adasAgreeSettingKey)) {
                    CameraSettingDialog.this.setAdasFcwValue(agreeKey);
                } else {
                    CameraSettingDialog.this.setAdasLdwValue(agreeKey);
                }
            } else {
                AppLog.info(TAG, "AgreeADASTask onPostExecute success=false");
            }

        }
    }

    /**
     * Runs one remote action, such as formatting or restoring defaults, and reports it with the
     * given message ids. The optional runnable runs on the main thread, only after success.
     */
    class RemoteControlTask extends AsyncTask<Constants.RemoteControlAction, Void, RemoteControlResponse> {

        private int successMsgId;
        private int failMsgId;
        private Runnable onSuccessAction;

        public RemoteControlTask(int successMsgId, int failMsgId, Runnable onSuccessAction) {
            this.successMsgId = successMsgId;
            this.failMsgId = failMsgId;
            this.onSuccessAction = onSuccessAction;
        }

        /**
         * Convenience form for actions that need nothing extra after success; it passes a null
         * runnable.
         */
        public RemoteControlTask(int successMsgId, int failMsgId) {
            this(successMsgId, failMsgId, null);
        }

        @Override
        protected RemoteControlResponse doInBackground(Constants.RemoteControlAction... params) {
            return runRemoteAction(params);
        }

        @Override
        protected void onPostExecute(RemoteControlResponse result) {
            handleRemoteResult(result);
        }

        /**
         * Success needs a non-null result whose status equals Result_OK. After a DEFAULT success,
         * the stored password for this camera is set to empty and the settings are reloaded. The
         * progress dialog is closed 1 second later for a FORMATSD result, or when the result or
         * its action is null; DEFAULT showed no progress dialog, so nothing is closed for it.
         */
        protected void handleRemoteResult(RemoteControlResponse result) {
            super.onPostExecute(result);
            final boolean success = (result != null) && result.getResultStatus().equals(BaseResponse.Result.Result_OK);
            DrApplication.saveCacheCode(success ? successMsgId : failMsgId);
            // Runs only after success. For formatting, the application state is reset after a
            // successful result.
            if (success && null != onSuccessAction) {
                onSuccessAction.run();
            }
            if (cameraSession != null && success && result.getAction().equals(Constants.RemoteControlAction.DEFAULT)) {
                cameraSession.saveCameraPassword(cameraSession.getCamera().getCameraID(), cameraSession.getCamera().getCameraName(), "");
                loadSettingAsync();
            }
            if ((result == null) || (result.getAction() == null) || result.getAction().equals(Constants.RemoteControlAction.FORMATSD)) {
                mainHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        dismissLoading();
                    }
                }, 1000);
            }
        }

        @Override
        protected void onCancelled() {
            super.onCancelled();
        }

        /**
         * Sends only the first action passed to execute. After dismissal there is no session, so
         * it yields null.
         */
        protected RemoteControlResponse runRemoteAction(Constants.RemoteControlAction... params) {
            if (cameraSession != null) {
                return cameraSession.sendRemoteControl(params[0]);
            }
            return null;
        }
    }

    /**
     * Performs one write of one setting key: a String argument goes out as a command, a Boolean as
     * a switch, and anything else yields null. The value is kept in a field so the main-thread
     * result step can use it for follow-up actions.
     */
    class SetCameraValueTask extends AsyncTask<Object, Void, ErrorResponse> {

        private String settingKey;
        private boolean valueBool;
        private String valueString;

        SetCameraValueTask(String key) {
            this.settingKey = key;
        }

        @Override
        protected ErrorResponse doInBackground(Object[] params) {
            return sendValue(params);
        }

        @Override
        protected void onPostExecute(ErrorResponse result) {
            handleResult(result);
        }

        /**
         * Reads the session field once into a local, so the connector checks and the call all use
         * the same session even if onDismiss clears the field meanwhile.
         */
        protected ErrorResponse sendValue(Object... params) {
            final BanmaClient session = cameraSession;
            if (session == null) {
                return null;
            }
            if (session.getConnector() == null) {
                return null;
            }
            if (params[0] instanceof String) {
                valueString = (String) params[0];
                return session.getConnector().setCommand(settingKey, valueString);
            } else if (params[0] instanceof Boolean) {
                valueBool = (boolean) params[0];
                return session.getConnector().setSwitch(settingKey, valueBool);
            } else {
                return null;
            }
        }

        /**
         * Any non-null status other than Result_Fail is success, so a null status counts as
         * failure. On success, MOTION_DETECTOR updates noshark parking visibility, and time_sync
         * set to mobile pushes the phone's time. On failure, ADAS keys refused with
         * ADAS_DISCLAIMER_OFF open the agreement dialog. Every other failure, including other ADAS
         * errors through the fall-through, shows the save-failed message and reloads settings so
         * the controls revert. The progress dialog is closed after any failure.
         */
        protected void handleResult(ErrorResponse result) {
            super.onPostExecute(result);
            if (result != null && result.getResultStatus() != null && !result.getResultStatus().equals(BaseResponse.Result.Result_Fail)) {
                AppLog.info(TAG, "SetCameraValueTask onPostExecute success=true" + "key=" + settingKey);
                switch (settingKey) {
                    case "MOTION_DETECTOR":
                        // For a string write valueBool stays false, so the display text decides;
                        // off, for example, hides noshark parking. For a boolean write valueString
                        // stays null, so the flag decides.
                        final boolean enabled = isSettingEnabled(valueBool, valueString);
                        setNosharkParkingVisible(enabled);
                        break;
                    case "time_sync":
                        if (!TextUtils.isEmpty(valueString) && valueString.equals("mobile")) {
                            syncTime();
                        }
                        break;
                }
            } else {
                switch (settingKey) {
                    case "ADAS_FCW":
                    case "ADAS_LDW":
                        // the camera refuses ADAS until the disclaimer is accepted
                        if (null != result && null != result.getErrorCode() && result.getErrorCode().equals("ADAS_DISCLAIMER_OFF")) {
                            AppLog.warn(TAG, "SetCameraValueTask CAMERA_SETTING_ADAS  result = " + result);
                            adasAgreeSettingKey = settingKey;
                            showAdasAgreementDialog(valueString);
                            break;
                        }
                    default: {
                        DrApplication.saveCacheCode(R.string.ID_SaveNG);
                        AppLog.info(TAG, "SetCameraValueTask onPostExecute success=false" + "key=" + settingKey);
                        loadSettingAsync();
                    }
                }
                dismissLoading();
            }
        }
    }

    /**
     * Sends the phone's current calendar time to the camera on a plain background thread. The
     * response is only logged, and a failure produces no message.
     */
    private void syncTime() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    Calendar now = Calendar.getInstance();
                    BaseResponse baseResponse = cameraSession.syncTime(now);
                    AppLog.warn(TAG, "syncTime baseResponse = " + baseResponse);
                } catch (Exception e) {
                    AppLog.warnWithTrace(TAG, "syncTime", e);
                }
            }
        }).start();
    }

    /**
     * Boxes the flag as a Boolean so sendValue picks the switch call. Each call starts a new task
     * on the thread pool, so several writes can run at once and finish in any order.
     */
    private void sendBooleanSetting(String key, boolean value) {
        setValueTask = new SetCameraValueTask(key);
        setValueTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, value);
    }

    /**
     * String counterpart of sendBooleanSetting: it logs the key and value, then sendValue routes
     * the write to the command call.
     */
    private void sendCameraValue(String key, String value) {
        AppLog.info(TAG, "setCameraValue key=" + key + " value=" + value);
        setValueTask = new SetCameraValueTask(key);
        setValueTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, value);
    }

    /**
     * Runs only when the session has a camera. The camera's id, name and the new password are
     * passed in that order, so the background step reads index 1 as the name and index 2 as the
     * password. The access-point password is changed on the camera first; only on Result_OK is the
     * password saved to the session store and to the camera list for the current user. Back on the
     * main thread, success updates the in-memory camera and shows the success message; any other
     * status shows the failure message.
     */
    public void setCameraPassword(final String pwd) {
        setPasswordTask = new AsyncTask<String, Void, BaseResponse>() {
            @Override
            protected BaseResponse doInBackground(String[] params) {
                return requestPassword(params);
            }

            @Override
            protected void onPostExecute(BaseResponse result) {
                onResult(result);
            }

            protected BaseResponse requestPassword(String... params) {
                if (cameraSession == null) {
                    return null;
                }
                BaseResponse response = cameraSession.setApPassword(params[1], params[2]);
                if (response.getResultStatus().equals(BaseResponse.Result.Result_OK)) {
                    cameraSession.saveCameraPassword(params[0], params[1], params[2]);
                    MyCameraList.getInstance(getContext()).setCameraPassword(params[1], params[2], AccountManager.getUserId());
                }
                return response;
            }

            protected void onResult(BaseResponse result) {
                super.onPostExecute(result);
                if (cameraSession == null) {
                    return;
                }
                if (result.getResultStatus().equals(BaseResponse.Result.Result_OK)) {
                    Camera camera = cameraSession.getCamera();
                    if (camera != null) {
                        camera.setCameraPassword(pwd);
                    }
                    DrApplication.saveCacheCode(R.string.setting_unieyedrive_set_pwd_success);
                } else {
                    DrApplication.saveCacheCode(R.string.setting_unieyedrive_set_pwd_fail);
                }
            }
        };
        final BanmaClient currCamera = cameraSession;
        if (null != currCamera) {
            Camera camera = currCamera.getCamera();
            if (null != camera) {
                String cameraId = camera.getCameraID();
                String cameraName = camera.getCameraName();
                setPasswordTask.execute(cameraId, cameraName, pwd);
            }
        }
    }

    /**
     * Closes every child dialog this class tracks, drops the session so late callbacks stop early,
     * cancels the tracked load, write, password and agreement tasks with interruption, then
     * notifies the owner. The listener is called before the remote, voice, time-sync, timelapse
     * and option dialogs are closed.
     */
    @Override
    public void onDismiss(DialogInterface dialog) {
        if (null != passwordDialog) {
            passwordDialog.dismiss();
            passwordDialog = null;
        }
        if (null != impactInductionDialog) {
            impactInductionDialog.dismiss();
            impactInductionDialog = null;
        }
        if (null != pictureQualityDialog) {
            pictureQualityDialog.dismiss();
            pictureQualityDialog = null;
        }

        if (null != recordDurationDialog) {
            recordDurationDialog.dismiss();
            recordDurationDialog = null;
        }
        if (null != formatSdDialog) {
            formatSdDialog.dismiss();
            formatSdDialog = null;
        }
        if (null != recoverSetDialog) {
            recoverSetDialog.dismiss();
            recoverSetDialog = null;
        }

        if (null != adasFcwDialog) {
            adasFcwDialog.dismiss();
            adasFcwDialog = null;
        }

        if (null != adasLdwDialog) {
            adasLdwDialog.dismiss();
            adasLdwDialog = null;
        }

        if (null != adasAgreementDialog) {
            adasAgreementDialog.dismiss();
            adasAgreementDialog = null;
        }
        if (null != cameraSession) {
            cameraSession = null;
        }

        if (null != setValueTask) {
            setValueTask.cancel(true);
            setValueTask = null;
        }

        if (null != setPasswordTask) {
            setPasswordTask.cancel(true);
            setPasswordTask = null;
        }

        if (null != loadSettingTask) {
            loadSettingTask.cancel(true);
            loadSettingTask = null;
        }

        if (null != agreeAdasTask) {
            agreeAdasTask.cancel(true);
            agreeAdasTask = null;
        }
        if (null != dismissListener) {
            dismissListener.onDismissed(this);
        }

        if (null != btRemoteDialog) {
            btRemoteDialog.dismiss();
            btRemoteDialog = null;
        }

        if (null != voiceOptionDialog) {
            voiceOptionDialog.dismiss();
            voiceOptionDialog = null;
        }

        if (null != timeSyncDialog) {
            timeSyncDialog.dismiss();
            timeSyncDialog = null;
        }

        if (null != timelapseDialog) {
            timelapseDialog.dismiss();
            timelapseDialog = null;
        }

        if (null != optionDialog) {
            optionDialog.dismiss();
            optionDialog = null;
        }
    }

    /**
     * This and the two toggles below are null-safe switches for the loading, settings and error
     * areas. The load flow sets them before and after results arrive.
     */
    public void setLoadingVisible(boolean visible) {
        if (null != loadingLayout) {
            loadingLayout.setVisibility(visible ? View.VISIBLE : View.GONE);
        }
    }

    public void setSettingsVisible(boolean visible) {
        if (null != settingsLayout) {
            settingsLayout.setVisibility(visible ? View.VISIBLE : View.GONE);
        }
    }

    public void setLoadErrorVisible(boolean visible) {
        if (null != loadErrorLayout) {
            loadErrorLayout.setVisibility(visible ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * Callback fired from onDismiss after the tracked tasks are cancelled, so the owner can
     * release its reference to this dialog.
     */
    public static interface CameraSettingListener {
        public void onDismissed(CameraSettingDialog dialog);
    }

    public void setDismissListener(CameraSettingListener dismissListener) {
        this.dismissListener = dismissListener;
    }
}
