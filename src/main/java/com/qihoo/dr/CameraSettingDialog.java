/*
 * Full-screen dialog that reads a dash camera's settings through CameraServiceMgr, shows them as
 * switches and labels, and writes each change back to the camera. On creation it builds the views
 * and then starts a background task that fetches general, time, AP-mode and car-camcorder
 * settings, caches them in the service and refreshes the UI from those cached values. Each switch
 * or picker edits the local setting model and calls setCameraValue, which sends one key/value
 * request on a thread-pool task. Formatting the SD card and restoring defaults go through confirm
 * dialogs and their own remote-control tasks, and a successful reset reloads every setting.
 * Dismissing the dialog cancels the latest task of each kind.
 */
package com.qihoo.dr;

import com.qihoo.drive.DrApplication;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.Jalvotro.smartphone.util.CecString;
import com.Jalvotro.smartphone.util.Log;
import com.qihoo.dr.adapter.SingleSelectionAdapter;
import com.qihoo.dr.pojo.APModeInfo2;
import com.qihoo.dr.pojo.BaseResponse;
import com.qihoo.dr.pojo.Camera;
import com.qihoo.dr.pojo.CameraGeneralSetting;
import com.qihoo.dr.pojo.CameraTimeSetting;
import com.qihoo.dr.pojo.CarCamcorderGeneralSetting;
import com.qihoo.dr.service.LiveUpdateService;
import com.qihoo.dr.util.SmartPhoneAsyncTask;

public class CameraSettingDialog extends Dialog implements View.OnClickListener,
		DialogInterface.OnDismissListener {
	private final String LOG_TAG = "CameraSettingDialog";
	/**
	 * Keys passed to setCameraValue; apart from IDPassword, each one is used directly as the
	 * element name in the request sent to the camera.
	 */
	private final String CAMERA_SETTING_IDPASSWORD = "IDPassword";
	private final String CAMERA_SETTING_SOUND = "Sound";
	private final String CAMERA_SETTING_AUTO_RECORDING = "AUTO_RECORDING";
	private final String CAMERA_SETTING_VOICE_RECORDING = "VOICE_RECORDING";
	private final String CAMERA_SETTING_LCD_TIMEOUT = "LCD_TIMEOUT";
	private final String CAMERA_SETTING_MOTION_DETECTOR = "MOTION_DETECTOR";
	private final String CAMERA_SETTING_G_SENSOR = "G_SENSOR";
	private final String CAMERA_SETTING_RESOLUTION = "RESOLUTION";

	/**
	 * Each task field holds only the most recently started task of its kind, so onDismiss can
	 * cancel that one but not earlier tasks that are still running.
	 */
	private SmartPhoneAsyncTask<Void, Void, BaseResponse> mRemoteCameraSetupTask;
	private SmartPhoneAsyncTask<Void, Void, BaseResponse> mRemoteCameraSetup2Task;
	private SmartPhoneAsyncTask<Void, Void, BaseResponse> mStartFirmwareUpdate;
	private SmartPhoneAsyncTask<Void, Void, BaseResponse> mSetCameraSetupTask;
	private SmartPhoneAsyncTask<Void, Void, APModeInfo2> mGetAllSetupSettingTask;

	private TextView textDrive;
	private TextView textHavePassWord;
	private TextView textQuality;

	private SimpleListCheck switchOperateVoice;
	private SimpleListCheck switchREC;
	private SimpleListCheck switchRecordSound;
	private SimpleListCheck switchMoveDetect;
	private SimpleListCheck switchCloseScreen;

	/**
	 * Filled on a worker thread by the load task and read on the UI thread in doOnSuccess and by
	 * the setters; stays null until a load succeeds, and the setters return early while it is
	 * null.
	 */
	private CameraGeneralSetting cameraSetting = null;
	private CarCamcorderGeneralSetting carcamcorderSetting = null;
	private CameraTimeSetting timeSetting = null;
	private APModeInfo2 apModeInfo = null;
	private RelativeLayout layoutNewFirmware;

	/**
	 * Values the camera reports for resolution and G-sensor sensitivity; they are compared with
	 * equals, so case must match exactly.
	 */
	private final String ResolutionType_1296P = "1296P";
	private final String ResolutionType_FHD = "FHD";
	private final String ResolutionType_HD30 = "HD30";
	private final String ResolutionType_HD60 = "HD60";
	private final String GsensorType_H = "H";
	private final String GsensorType_L = "L";
	private final String GsensorType_OFF = "OFF";

	String sd = "0";

	// 记录SD卡容量
	int SDTotalSpace = 0;
	/**
	 * Percentage sent with the FORMATSD command when that command carries a payload.
	 */
	int SDPercentForCar = 50;
	private boolean isResetDefaulted = false;
	/**
	 * Countdown of one-second waits after a format request; reset to 5 before each wait loop.
	 */
	private int formatTimeOutCount = 5;
	private String formatstatus;
	private CameraServiceMgr mCameraService;
	private BaseResponse mBaseResponse;
	private CameraGeneralSetting cameraSettingTmp;

	/**
	 * One of "H", "L" or "OFF" once a load has succeeded; it is null before that, and
	 * showImpactInductionDialog copes with null through String.valueOf.
	 */
	private String mGsensorType;

	public CameraSettingDialog(Context context, CameraServiceMgr camerService) {
		// The fullscreen_dialog style, together with the MATCH_PARENT window size set in onCreate,
		// makes the dialog cover the whole screen.
		super(context, R.style.fullscreen_dialog);
		this.mCameraService = camerService;
	}

	/**
	 * Can be called before onCreate has bound layoutNewFirmware, so the null check keeps an early
	 * call from failing; it shows the badge when hasNew is true and hides it otherwise.
	 */
	public void onCheckLocalNewFirmwareCompleted(boolean hasNew) {
		if (layoutNewFirmware != null) {
			layoutNewFirmware.setVisibility(hasNew ? View.VISIBLE : View.GONE);
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		Window window = getWindow();
		// Removing the decor padding and forcing MATCH_PARENT width and height lets the content
		// fill the screen edge to edge instead of using the default dialog margins.
		window.getDecorView().setPadding(0, 0, 0, 0);
		WindowManager.LayoutParams lp = window.getAttributes();
		lp.width = WindowManager.LayoutParams.MATCH_PARENT;
		lp.height = WindowManager.LayoutParams.MATCH_PARENT;
		window.setAttributes(lp);

		setContentView(R.layout.dialog_camerasetting);

		// Views must be bound before initData, because the load task's success handler writes into
		// these fields.
		initView();
		initData();

		// Registering itself as the dismiss listener is what lets onDismiss cancel the running
		// tasks.
		setOnDismissListener(this);
	}

	/**
	 * Finds every view, wires each row to onClick and each switch to its setter, and sets the
	 * first state of the firmware badge from LiveUpdateService.
	 */
	private void initView() {

		findViewById(R.id.btnBack).setOnClickListener(this);
		((TextView) findViewById(R.id.textTitle))
				.setText(R.string.setting_unieyedrive);

		/*
		 * 行车记录仪
		 */

		textDrive = (TextView) findViewById(R.id.textDrive);

		textHavePassWord = (TextView) findViewById(R.id.textPassword);

		textQuality = (TextView) findViewById(R.id.textQuality);



		/*
		 * switch
		 */

		switchOperateVoice = (SimpleListCheck) findViewById(R.id.switchOperateVoice);
		switchOperateVoice.setOnChangeListener(new SimpleListCheck.OnChangeListener() {
			@Override
			public void onChange(boolean check) {
				// The switch is flipped only when the request goes out. A failed save only shows a
				// toast and leaves the switch and the local model in the new state.
				if (setOperateVoice(check)) {
					switchOperateVoice.setChecked(check, true);
				}
			}
		});

		// Same pattern as the operate-voice switch: the switch only changes when the setter has a
		// loaded model to edit.
		switchREC = (SimpleListCheck) findViewById(R.id.switchREC);
		switchREC.setOnChangeListener(new SimpleListCheck.OnChangeListener() {
			@Override
			public void onChange(boolean check) {
				if (setAutoRecording(check)) {
					switchREC.setChecked(check, true);
				}
			}
		});

		switchRecordSound = (SimpleListCheck) findViewById(R.id.switchRecordSound);
		switchRecordSound.setOnChangeListener(new SimpleListCheck.OnChangeListener() {

			@Override
			public void onChange(boolean check) {
				if (setRecordSound(check)) {
					switchRecordSound.setChecked(check, true);
				}
			}
		});

		switchCloseScreen = (SimpleListCheck) findViewById(R.id.switchCloseScreen);
		switchCloseScreen.setOnChangeListener(new SimpleListCheck.OnChangeListener() {

			@Override
			public void onChange(boolean check) {
				if (setAutoCloseScreen(check)) {
					switchCloseScreen.setChecked(check, true);
				}
			}
		});

		switchMoveDetect = (SimpleListCheck) findViewById(R.id.switchMoveDetect);
		switchMoveDetect.setOnChangeListener(new SimpleListCheck.OnChangeListener() {

			@Override
			public void onChange(boolean check) {
				if (setMotionDetector(check)) {
					switchMoveDetect.setChecked(check, true);
				}
			}
		});

		findViewById(R.id.layoutRecorder).setOnClickListener(this);
		findViewById(R.id.layoutPassword).setOnClickListener(this);
		findViewById(R.id.layoutPictureQuality).setOnClickListener(this);
		findViewById(R.id.layoutImpactInduction).setOnClickListener(this);
		findViewById(R.id.layoutFormatSDCard).setOnClickListener(this);
		findViewById(R.id.layoutRecoverSet).setOnClickListener(this);

		findViewById(R.id.layoutFirmwareUpdate).setOnClickListener(this);
		layoutNewFirmware = (RelativeLayout) findViewById(R.id.layoutNewFirmware);
		// The badge starts from LiveUpdateService's current answer;
		// onCheckLocalNewFirmwareCompleted updates it later once a check finishes.
		boolean hasNew = DrApplication.getApp().getLiveUpdateService()
				.hasNewFirmware();

		if (layoutNewFirmware != null) {
			layoutNewFirmware.setVisibility(hasNew ? View.VISIBLE : View.GONE);
		}

	}

	/**
	 * With no camera bound, ip and port stay as empty strings and the settings load is still
	 * started.
	 */
	private void initData() {
		String ip = "";
		String port = "";
		Camera camera = mCameraService.getCamera();
		if (camera != null) {
			ip = camera.getIp();
			port = camera.getPort();
		}
		getCameraAllSetupSetting(ip, port);
	}

	/**
	 * Fetches four setting groups in sequence on a worker thread; an exception in any of them is
	 * rethrown, so the base task's handleException deals with it and doOnSuccess is not reached.
	 */
	private void getCameraAllSetupSetting(String ip, String port) {

		mGetAllSetupSettingTask = new SmartPhoneAsyncTask<Void, Void, APModeInfo2>(
				getContext(), mCameraService, true) {

			@Override
			protected APModeInfo2 doInBackground(Void param) throws Exception {

				try {

					cameraSetting = mCameraService.getCameraGeneralSetting();
					timeSetting = mCameraService.getCameraTimeSetting();
					apModeInfo = mCameraService.getAPModeSetting2();
					carcamcorderSetting = mCameraService
							.getCarCamcorderGeneralSetting();

				} catch (Exception e) {
					e.printStackTrace();
					throw e;
				}

				// The AP-mode result is returned only to satisfy the task's type; doOnSuccess
				// reads the four fields instead.
				return apModeInfo;
			}

			protected boolean handleException(Exception ex) {

				return super.handleException(ex);
			}

			protected void onFinishHandle() {

				super.onFinishHandle();

			}

			@Override
			protected void doOnSuccess(APModeInfo2 result) {
				boolean bAutoRecordingOn = false;
				boolean bVoiceRecordingOn = false;
				boolean bLcdTimeOutOn = false;
				boolean bMotionDectorOn = false;
				boolean bTimeLapseOn = false;
				String resolutionType = "";
				String delayShutdownOn = "";
				// Defaults to "L" so the impact picker has a value even when the car-camcorder
				// settings were not returned.
				mGsensorType = GsensorType_L;

				if (null != cameraSetting) {
					mCameraService.setCameraGeneralSetting_Cache(cameraSetting);
					// If the car-camcorder group is missing, none of the service setters below
					// run, so the service keeps whatever values it cached earlier and the UI shows
					// those.
					if (null != carcamcorderSetting) {
						mCameraService
								.setCarCamcorder_GeneralSetting(carcamcorderSetting);

						bAutoRecordingOn = carcamcorderSetting
								.getCarCamGeneralSetting().getAutoRecording()
								.equals("ON") ? true : false;

						bMotionDectorOn = carcamcorderSetting
								.getCarCamGeneralSetting().getMotionDetector()
								.equals("ON") ? true : false;

						bVoiceRecordingOn = carcamcorderSetting
								.getCarCamGeneralSetting().getVoiceRecording()
								.equals("ON") ? true : false;

						bLcdTimeOutOn = carcamcorderSetting
								.getCarCamGeneralSetting().getLcdTimeOut()
								.equals("ON") ? true : false;

						bTimeLapseOn = carcamcorderSetting
								.getCarCamGeneralSetting().getTime_lapse()
								.equals("ON") ? true : false;

						delayShutdownOn = carcamcorderSetting
								.getCarCamGeneralSetting().getDelayedShutdown()
								.equals("OFF") ? "OFF" : "10SEC";

						if (carcamcorderSetting.getCarCamGeneralSetting()
								.getResolution().equals(ResolutionType_1296P)) {
							resolutionType = ResolutionType_1296P;
						} else if (carcamcorderSetting
								.getCarCamGeneralSetting().getResolution()
								.equals(ResolutionType_FHD)) {
							resolutionType = ResolutionType_FHD;
						} else if (carcamcorderSetting
								.getCarCamGeneralSetting().getResolution()
								.equals(ResolutionType_HD30)) {
							resolutionType = ResolutionType_HD30;
						} else {
							resolutionType = ResolutionType_HD60;
						}

						if (carcamcorderSetting.getCarCamGeneralSetting()
								.getGsensor().equals(GsensorType_H)) {
							mGsensorType = GsensorType_H;
						} else if (carcamcorderSetting
								.getCarCamGeneralSetting().getGsensor()
								.equals(GsensorType_L)) {
							mGsensorType = GsensorType_L;
						} else {
							mGsensorType = GsensorType_OFF;
						}
						mCameraService.setAutoRecordingType(bAutoRecordingOn);
						mCameraService
								.setMotionDectorType(bMotionDectorOn);
						mCameraService.setDelayedShutdownType(delayShutdownOn);
						mCameraService.setResolutionType(resolutionType);
						mCameraService.setVoiceRecording(bVoiceRecordingOn);
						mCameraService.setLcdTimeOut(bLcdTimeOutOn);
						mCameraService.setGSensor(mGsensorType);
						mCameraService.setTimeLapseType(bTimeLapseOn);
					}
				}
				// Runs even when nothing loaded, so the labels and switches are redrawn from the
				// service's cached values.
				UpdateAllSetupSettingUI();
			}
		};

		mGetAllSetupSettingTask
				.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
	}

	/**
	 * Fills the views from the camera record, the sound setting and the service cache; the
	 * switches read the cache, not carcamcorderSetting, so they match what doOnSuccess just
	 * stored.
	 */
	private void UpdateAllSetupSettingUI() {
		if (mCameraService == null)
			return;

		Camera camera = mCameraService.getCamera();
		if (camera != null) {
			textDrive.setText(camera.getName());
			String password = camera.getCameraPassword();
			// The label shows "无" for an empty password and "有" otherwise; the raw password is
			// kept in the view's tag.
			textHavePassWord.setText(password.isEmpty() ? "无" : "有");
			textHavePassWord.setTag(password);
		}

		if (null != cameraSetting) {

			boolean bSoundOn = cameraSetting.getCameraGeneralSetting()
					.getSound().equals("ON") ? true : false;
			switchOperateVoice.setChecked(bSoundOn);

		}
		switchREC.setChecked(mCameraService.getAutoRecordingType());
		switchRecordSound.setChecked(mCameraService.getVoiceRecording());
		switchMoveDetect.setChecked(mCameraService.getMotionDectorType());

		// Only 1296P gets the "超高清" label; FHD, HD30 and HD60 all show "高清".
		if (mCameraService.getResolutionType().equals(ResolutionType_1296P)) {
			textQuality.setText("超高清");
		} else {
			textQuality.setText("高清");
		}

		switchCloseScreen.setChecked(mCameraService.getLcdTimeOut());
	}

	/**
	 * This and the next four setters share one contract: they return false without doing anything
	 * until the matching setting group has loaded, and otherwise update the local model, send the
	 * change, and return true before any reply arrives.
	 */
	private boolean setRecordSound(boolean check) {
		if (null == carcamcorderSetting)
			return false;
		String str;
		str = check ? "ON" : "OFF";
		carcamcorderSetting.getCarCamGeneralSetting().setVoiceRecording(str);
		setCameraValue(CAMERA_SETTING_VOICE_RECORDING, str);
		return true;
	}

	private boolean setOperateVoice(boolean bOn) {
		if (null == cameraSetting)
			return false;
		String str;
		str = (bOn ? "ON" : "OFF");
		this.cameraSetting.getCameraGeneralSetting().setSound(str);
		setCameraValue(CAMERA_SETTING_SOUND, str);
		return true;
	}

	private boolean setAutoRecording(boolean check) {
		if (null == carcamcorderSetting)
			return false;

		String str;
		str = check ? "ON" : "OFF";
		carcamcorderSetting.getCarCamGeneralSetting().setAutoRecording(str);
		setCameraValue(CAMERA_SETTING_AUTO_RECORDING, str);
		return true;
	}

	private boolean setAutoCloseScreen(boolean check) {
		if (null == carcamcorderSetting)
			return false;

		String str;
		str = check ? "ON" : "OFF";
		carcamcorderSetting.getCarCamGeneralSetting().setLcdTimeOut(str);
		setCameraValue(CAMERA_SETTING_LCD_TIMEOUT, str);
		return true;
	}

	private boolean setMotionDetector(boolean check) {
		if (null == carcamcorderSetting)
			return false;
		String str;
		// Enabling motion detection also sets time lapse to "OFF" in the local model, but only the
		// motion-detector key is sent to the camera.
		if (check) {
			str = "ON";

			carcamcorderSetting.getCarCamGeneralSetting().setMotionDetector(str);

			carcamcorderSetting.getCarCamGeneralSetting().setTime_lapse("OFF");

			setCameraValue(CAMERA_SETTING_MOTION_DETECTOR, str);
		} else {
			str = "OFF";
			carcamcorderSetting.getCarCamGeneralSetting().setMotionDetector(str);
			setCameraValue(CAMERA_SETTING_MOTION_DETECTOR, str);
		}

		return true;
	}

	/**
	 * Unlike the switch setters, this also updates the service cache, so a later
	 * UpdateAllSetupSettingUI or picker opening reflects the new value before any reload.
	 */
	private void setResolution(String type) {
		if (null == carcamcorderSetting)
			return;

		carcamcorderSetting.getCarCamGeneralSetting().setResolution(type);
		mCameraService.setResolutionType(type);
		setCameraValue(CAMERA_SETTING_RESOLUTION, type);
	}

	private void setGsensor(String type) {
		if (null == carcamcorderSetting)
			return;

		carcamcorderSetting.getCarCamGeneralSetting().setGsensor(type);
		// Stored here so the next opening of the impact picker starts on the chosen level.
		mGsensorType = type;
		setCameraValue(CAMERA_SETTING_G_SENSOR, type);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btnBack:
			dismiss();
			break;
		case R.id.layoutPassword:
			ModifyPassword modifyPassword = new ModifyPassword(getContext(),
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							// The password is read from the ModifyPassword dialog's own etPassword
							// view; the label and tag update at once, before the camera confirms
							// the change.
							TextView textPassWord = (TextView) ((Dialog) dialog)
									.findViewById(R.id.etPassword);
							String password = textPassWord.getText()
									.toString();
							textHavePassWord.setTag(password);
							textHavePassWord
									.setText(password.isEmpty() ? "无" : "有");
							setCameraValue(CAMERA_SETTING_IDPASSWORD, password);
							dialog.dismiss();
						}
					});
			modifyPassword.show();
			break;
		case R.id.layoutPictureQuality:
			showPictureQualityDialog();
			break;
		case R.id.layoutImpactInduction:
			showImpactInductionDialog();
			break;

		case R.id.layoutFirmwareUpdate:
			// Firmware update only runs while the service reports a login; otherwise the tap does
			// nothing.
			if (mCameraService != null && mCameraService.isLogined()) {
				LiveUpdateService liveUpdateService = DrApplication.getApp()
						.getLiveUpdateService();
				if (liveUpdateService.hasNewFirmware()) {
					liveUpdateService.doFirmwareUpdate(getContext());
				} else {
					DrApplication.showToast(R.string.setting_version);
				}

			}
			break;
		case R.id.layoutFormatSDCard:
			showFormatSDCardDialog();
			break;
		case R.id.layoutRecoverSet:
			showRecoverSetDialog();
			break;
		default:
			break;
		}

	}

	/**
	 * Maps the cached resolution to a list index: 1296P is item 0, FHD is item 1, and any other
	 * value, HD30 or HD60 included, also starts on item 1.
	 */
	private void showPictureQualityDialog() {
		if (mCameraService == null) {
			return;
		}

		String[] typeArr = getContext().getResources().getStringArray(
				R.array.picture_quality);
		int defaultItem = 1;
		String resolutionType = mCameraService.getResolutionType();
		if (resolutionType != null) {
			if (resolutionType.equals(ResolutionType_1296P)) {
				defaultItem = 0;
			} else if (resolutionType.equals(ResolutionType_FHD)) {
				defaultItem = 1;
			}
		}

		final SingleSelectionAdapter adapter = new SingleSelectionAdapter(
				getContext(), typeArr, defaultItem);

		Dialog dialog = DialogUtils.buildSingleSelectionDialog(getContext(),
				adapter, new AdapterView.OnItemClickListener() {

					@Override
					public void onItemClick(AdapterView<?> parent, View view,
							int position, long id) {
						// The toast only warns when 1296P is picked while another item is checked;
						// the selection still moves to item 0 and is saved if the user confirms.
						if (position == 0 && adapter.getchecked() != 0) {
							DrApplication
									.showToast(R.string.resolution_1296p_not_suport);
						}
						adapter.setchecked(position);
					}

				}, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						int idx = adapter.getchecked();
						// Index 0 sends 1296P; index 1 and any other index send FHD, but only
						// indexes 0 and 1 update the quality label.
						String resolutionType = ResolutionType_FHD;
						if (idx == 0) {
							resolutionType = ResolutionType_1296P;
							textQuality
									.setText(getContext().getString(
											R.string.resolution_1296p));
						} else if (idx == 1) {
							resolutionType = ResolutionType_FHD;
							textQuality.setText(getContext().getString(
									R.string.resolution_fhd));
						}
						setResolution(resolutionType);
						dialog.dismiss();
					}
				});
		dialog.show();
	}

	private void showImpactInductionDialog() {

		String[] typeArr = getContext().getResources().getStringArray(
				R.array.impact_sensitivity);
		int defaultItem = 0;

		try {
			// String.valueOf turns a null mGsensorType into "null", which matches none of the
			// cases, so the picker then starts on item 0 (L).
			String gStr = String.valueOf(mGsensorType);
			if (gStr.equals(GsensorType_L)) {
				defaultItem = 0;
			} else if (gStr.equals(GsensorType_H)) {
				defaultItem = 1;
			} else if (gStr.equals(GsensorType_OFF)) {
				defaultItem = 2;
			}

		} catch (Exception ex) {

		}

		final SingleSelectionAdapter adapter = new SingleSelectionAdapter(
				getContext(), typeArr, defaultItem);

		Dialog dialog = DialogUtils.buildSingleSelectionDialog(getContext(),
				adapter, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// Index 0 maps to L, 1 to H and 2 to OFF; any other index keeps the
						// default L.
						int idx = adapter.getchecked();
						String gsensor = GsensorType_L;
						if (idx == 0) {
							gsensor = GsensorType_L;
						} else if (idx == 1) {
							gsensor = GsensorType_H;
						} else if (idx == 2) {
							gsensor = GsensorType_OFF;
						}
						setGsensor(gsensor);
						dialog.dismiss();
					}
				});
		dialog.show();
	}

	private void showFormatSDCardDialog() {

		DialogUtils.buildConfirmDialog(getContext(),
				R.string.setting_format_sdcard_message,
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						callCameraFormatSD(
								Constants.SetupItem.FORMAT_SD, null, null);
						dialog.dismiss();
					}
				}).show();

	}

	private void showRecoverSetDialog() {
		DialogUtils.buildConfirmDialog(getContext(),
				R.string.setting_recover_set_message,
				new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						callCameraDefaultSetting(
								Constants.SetupItem.DEFAULT_SETTING, null, null);
						dialog.dismiss();
					}
				}).show();
	}

	/**
	 * Sends the format command and then waits a few seconds before reporting the result; the
	 * setupItem and credential arguments are not read here.
	 */
	private void callCameraFormatSD(final Constants.SetupItem setupItem,
			final String userName, final String userPassword) {
		mRemoteCameraSetupTask = new SmartPhoneAsyncTask<Void, Void, BaseResponse>(
				getContext(), mCameraService, true) {
			String formatStatusTemp;

			@Override
			protected BaseResponse doInBackground(Void params) throws Exception {

				try {
					// A payload with SDPercentForCar is sent only when cameraSettingTmp holds that
					// value; otherwise the command goes out with an empty payload.
					if ((null != cameraSettingTmp)
							&& (null != cameraSettingTmp
									.getCameraGeneralSetting()
									.getSDPercentForCar())) {
						mBaseResponse = mCameraService
								.remoteControl(
										Constants.RemoteControlAction.FORMATSD,
										CecString.makeXmlElement(
												"SDPercentForCar",
												SDPercentForCar));
					} else {
						mBaseResponse = mCameraService.remoteControl(
								Constants.RemoteControlAction.FORMATSD, "");
					}

					formatstatus = "0";
					formatTimeOutCount = 5;
					// wait up to formatTimeOutCount seconds for the format to finish
					do {
						formatStatusTemp = formatstatus;
						Log.d(LOG_TAG, "callCameraFormatSD: FORMATSD formatstatus:" + formatstatus);
						try {
							Thread.sleep(1000);
						} catch (InterruptedException e) {
							Log.e(LOG_TAG, "debuglog: InterruptedException formatTimeOutCount= "+formatTimeOutCount);
							e.printStackTrace();
							// Re-setting the interrupt flag after catching the exception lets the
							// task machinery still see the cancellation that onDismiss requested.
							Thread.currentThread().interrupt();
							break;
						}

						formatTimeOutCount--;
					} while ((formatTimeOutCount > 0)
							&& (formatStatusTemp.equals("0")));
				} catch (Exception e) {
					e.printStackTrace();
					// Returning null, rather than rethrowing, routes every failure to doOnSuccess,
					// which then shows the format-failed toast.
					return null;
				}

				return mBaseResponse;
			}

			@Override
			protected boolean handleException(Exception ex) {

				return super.handleException(ex);
			}

			@Override
			protected void doOnSuccess(BaseResponse result) {
				// Counts as success only for a non-null response whose status is exactly "OK".
				boolean bSuccess = result != null
						&& result.getResultStatus().equals("OK");
				DrApplication
						.showToast(bSuccess ? R.string.ID_FormatOK
								: R.string.ID_FormatNG);
			}

		};
		mRemoteCameraSetupTask
				.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);

	}

	/**
	 * Sends the restore-defaults command; the credential arguments are not read here.
	 */
	private void callCameraDefaultSetting(final Constants.SetupItem setupItem,
			final String userName, final String userPassword) {
		mRemoteCameraSetup2Task = new SmartPhoneAsyncTask<Void, Void, BaseResponse>(
				getContext(), mCameraService, true) {

			@Override
			protected BaseResponse doInBackground(Void params) throws Exception {

				try {
					mBaseResponse = mCameraService.remoteControl(
							Constants.RemoteControlAction.DEFAULT, "");

				} catch (Exception e) {
					e.printStackTrace();
					return null;
				}

				return mBaseResponse;
			}

			@Override
			protected void doOnSuccess(BaseResponse result) {
				if (result != null) {

					if (result.getResultStatus().equals("OK")) {
						// After a factory reset the locally saved password for this camera is
						// replaced with an empty one, matching the camera's default.
						if (setupItem.equals(Constants.SetupItem.DEFAULT_SETTING)) {
							mCameraService.saveCameraPassword(mCameraService.getCamera().getCameraID(), mCameraService.getCamera().getCameraName(), "");
						}
						isResetDefaulted = true;
						Camera camera = mCameraService.getCamera();
						// Reloads every setting so the switches and labels show the camera's
						// restored defaults. A non-OK response gives no message; only a null
						// response, which comes from an exception, shows the save-failed toast.
						getCameraAllSetupSetting(camera.getIp(), camera.getPort());
					}
				} else {
					DrApplication.showToast(R.string.ID_SaveNG);
				}
			}

			@Override
			protected void onPostExecute(Object result) {

				super.onPostExecute(result);
			}

		};
		mRemoteCameraSetup2Task
				.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);

	}

	/**
	 * Builds one XML fragment and sends it through setCameraGeneralSetup. A password change wraps
	 * ID, taken from the camera name, and Password inside an IDPassword element; every other key
	 * becomes a single element named by the key.
	 */
	private void setCameraValue(final String key, final String value) {
		mSetCameraSetupTask = new SmartPhoneAsyncTask<Void, Void, BaseResponse>(
				getContext(), mCameraService, true) {
			@Override
			protected BaseResponse doInBackground(Void params) throws Exception {

				BaseResponse response = null;
				try {
					StringBuilder sb = new StringBuilder();
					if (key.equals(CAMERA_SETTING_IDPASSWORD)) {
						sb.append("<IDPassword>");
						sb.append(CecString.makeXmlElement("ID", mCameraService.getCamera().getCameraName()));
						sb.append(CecString.makeXmlElement("Password", value));
						sb.append("</IDPassword>");
						Log.e("dev", "chane pass");
					} else {
						sb.append(CecString.makeXmlElement(key, value));
					}
					response = mCameraService.setCameraGeneralSetup(sb.toString());

				} catch (Exception e) {
					e.printStackTrace();
					Log.e(LOG_TAG, e.getMessage());
					return null;
				}

				return response;
			}

			@Override
			protected void doOnSuccess(BaseResponse result) {
				// Only a password change has a success action: it saves the password locally and
				// shows a toast. Other keys succeed silently and show a toast only on failure.
				if (result != null
						&& result.getResultStatus().equals("OK")) {
					if (key.equals(CAMERA_SETTING_IDPASSWORD)) {
						mCameraService.saveCameraPassword(mCameraService.getCamera().getCameraID(), mCameraService.getCamera().getCameraName(), value);
						DrApplication
								.showToast(R.string.setting_unieyedrive_set_pwd_success);
					}
				} else {
					if (key.equals(CAMERA_SETTING_IDPASSWORD)) {
						DrApplication
								.showToast(R.string.setting_unieyedrive_set_pwd_fail);
					} else {
						DrApplication.showToast(R.string.ID_SaveNG);
					}
				}
			}

			@Override
			protected boolean handleException(Exception ex) {
				return super.handleException(ex);
			}

		};

		mSetCameraSetupTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
	}


	@Override
	public void onDismiss(DialogInterface dialog) {
		if (mRemoteCameraSetupTask != null) {
			mRemoteCameraSetupTask.cancel(true);
			mRemoteCameraSetupTask = null;
		}
		if (mRemoteCameraSetup2Task != null) {
			mRemoteCameraSetup2Task.cancel(true);
			mRemoteCameraSetup2Task = null;
		}
		if (mSetCameraSetupTask != null) {
			mSetCameraSetupTask.cancel(true);
			mSetCameraSetupTask = null;
		}
		if (mGetAllSetupSettingTask != null) {
			mGetAllSetupSettingTask.cancel(true);
			mGetAllSetupSettingTask = null;
		}
		if (mStartFirmwareUpdate != null) {
			mStartFirmwareUpdate.cancel(true);
			mStartFirmwareUpdate = null;
		}
	}

}
