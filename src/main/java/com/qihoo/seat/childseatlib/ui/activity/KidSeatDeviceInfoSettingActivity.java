/*
 * Shows a read-only page with the current seat's name, model, version and serial number, all
 * filled in once when the activity is created. onCreate inflates the layout and then runs
 * initView, fillData and addListeners in that order, because the last two use the views that
 * initView looks up. The serial stored in KidSeatConfigManager drives both the model lookup and
 * the serial row. The back icon is the only control, and it closes the page.
 */
package com.qihoo.seat.childseatlib.ui.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;

import com.qihoo.dr.pojo.CameraModel;
import com.qihoo.dr.utils.KidseatCommonUtils;
import com.qihoo.dr.utils.AppLog;
import com.qihoo.seat.childseatlib.R;
import com.qihoo.seat.childseatlib.manager.KidSeatConfigManager;
import com.qihoo.seat.kidwidgetlib.base.StoryBaseActivity;
import com.qihoo.seat.kidwidgetlib.view.SettingItemView;

public class KidSeatDeviceInfoSettingActivity extends StoryBaseActivity implements View.OnClickListener {

	private ImageView mBack;

	private SettingItemView mSeatDeviceName;
	private SettingItemView mSeatDeviceModel;
	private SettingItemView mSeatDeviceVersion;
	private SettingItemView mSeatDeviceSn;

	private static final String TAG = "KidSeatDeviceInfoSettingActivity";

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_seat_setting_device_info);
		init();
	}

	private void init() {
		initView();
		fillData();
		addListeners();
	}

	private void initView() {
		mSeatDeviceName = (SettingItemView) findViewById(R.id.seat_setting_device_name);
		mSeatDeviceModel = (SettingItemView) findViewById(R.id.seat_setting_device_model);
		mSeatDeviceVersion = (SettingItemView) findViewById(R.id.seat_setting_device_version);
		mSeatDeviceSn = (SettingItemView) findViewById(R.id.seat_setting_device_sn);
		mBack = (ImageView) findViewById(R.id.iv_back_seat_setting_device_info_view);
	}

	private void fillData() {
		mSeatDeviceName.setRightInfo(getString(R.string.kid_seat_name));
		mSeatDeviceModel.setRightInfo(getModel());
		mSeatDeviceVersion.setRightInfo(KidSeatConfigManager.getInstance(this).getVersion());
		// The serial is read again here rather than reused from getModel. When it is empty, the
		// serial row keeps whatever the layout shows by default.
		String sn = KidSeatConfigManager.getInstance(this).getCurrentSn();
		if (!TextUtils.isEmpty(sn)) {
			mSeatDeviceSn.setRightInfo(sn);
		}
	}

	/**
	 * Resolves the model label from the CameraModel record stored for the current serial, through
	 * KidseatCommonUtils.getKidseatModelDisplay. Three cases fall through to the fixed fallback
	 * string: an empty serial, a missing record, or an empty display value.
	 */
	private String getModel() {
		String model = null;
		String sn = KidSeatConfigManager.getInstance(this).getCurrentSn();
		if (!TextUtils.isEmpty(sn)) {
			CameraModel cameraModel = KidseatCommonUtils.getCameraModel(this, sn);
			if (cameraModel != null) {
				model = KidseatCommonUtils.getKidseatModelDisplay(this, cameraModel.getModel());
				AppLog.warn(TAG, "getModel model = " + model);
			}
		}
		// fall back to the default seat model when none is known
		model = TextUtils.isEmpty(model) ? "T705" : model;

		return model;
	}

	private void addListeners() {
		mBack.setOnClickListener(KidSeatDeviceInfoSettingActivity.this);
	}

	/**
	 * Only the back icon has this listener, so every other view is ignored.
	 */
	@Override
	public void onClick(View v) {
		if (v == mBack) {
			finish();
		}
	}
}
