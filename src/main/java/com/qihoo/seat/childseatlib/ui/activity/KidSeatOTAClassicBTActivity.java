/*
 * Runs a firmware OTA update over classic Bluetooth (SPP) by filling in the transport hooks of
 * KidSeatOTAActivity. initConfig fetches the shared SppConnector, registers this activity as its
 * connect callback and registers mBtReceiver for Bluetooth broadcasts. Scanning uses a
 * ClassicScanner and passes on only devices with the expected name prefix. Connecting, sending and
 * pacing packets all go through the connector and are skipped once mExit is set. The last device's
 * name and address are kept in preferences. Teardown happens in onPause when the activity is
 * finishing and again in onDestroy.
 */
package com.qihoo.seat.childseatlib.ui.activity;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;

import com.qihoo.dr.utils.AppLog;
import com.qihoo.seat.childseatlib.ota.SppConnector;
import com.qihoo.seat.childseatlib.ota.callback.ScanCallback;
import com.qihoo.seat.childseatlib.ota.util.SPHelper;
import com.qihoo.seat.childseatlib.scanner.ClassicScanner;

public class KidSeatOTAClassicBTActivity extends KidSeatOTAActivity {

	private static final String KEY_OTA_DEVICE_ADDRESS = "spp_ota_device_addr";
	private static final String KEY_OTA_DEVICE_NAME = "spp_ota_device_name";

	private SppConnector mSppConnector;
	private ClassicScanner classicScanner;

	/**
	 * Forwards bond-state changes to onReceiveBondState. On a pairing request it aborts the
	 * broadcast and gives the connector a fixed PIN. Adapter state changes are registered but fall
	 * through with no case. Any exception is only logged.
	 */
	private BroadcastReceiver mBtReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			try {
				AppLog.warn(TAG, "onReceive " + intent);
				String action = intent.getAction();
				AppLog.warn(TAG, "onReceive " + action);
				switch(action) {
					case BluetoothDevice.ACTION_BOND_STATE_CHANGED:
						BluetoothDevice device =  (BluetoothDevice) intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
						final int state = intent.getIntExtra(BluetoothDevice.EXTRA_BOND_STATE, BluetoothDevice.BOND_NONE);
						onReceiveBondState(device, state);
						break;
					case BluetoothDevice.ACTION_PAIRING_REQUEST:
						// Aborting is wrapped in its own try, so the PIN is still set if
						// abortBroadcast fails.
						try {
							abortBroadcast();
						} catch (Throwable t) {
							AppLog.warnWithTrace(TAG, "mBtReceiver", t);
						}
						if (mSppConnector != null) {
							mSppConnector.setPin("0000");
						}
						break;
				}
			} catch (Throwable t) {
				AppLog.warnWithTrace(TAG, "mBtReceiver", t);
			}
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// TAG is set before super.onCreate so that logging during the base class's creation
		// already uses this class's tag.
		TAG = "KidSeatOTAClassicBTActivity";
		super.onCreate(savedInstanceState);
	}

	@Override
	protected void initConfig() {
		super.initConfig();

		mSppConnector = SppConnector.getConnector();
		mSppConnector.addConnectCallback(this);

		registerBtReceiver();
	}

	@Override
	protected void onDestroy() {
		// Releases the connector callback, stops and closes the scanner, then unregisters the
		// receiver. unregisterReceiver throws IllegalArgumentException if the receiver was never
		// registered, for example when registerBtReceiver failed, so it is guarded.
		super.onDestroy();
		if (mSppConnector != null) {
			mSppConnector.removeConnectCallback(this);
		}
		if (classicScanner != null) {
			classicScanner.stopScan();
			classicScanner.close();
			classicScanner = null;
		}
		try{
			unregisterReceiver(mBtReceiver);
		} catch(Throwable t) {
			AppLog.warnWithTrace(TAG, "onDestroy", t);
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		// The connector is disconnected only when the activity is finishing, not on an ordinary
		// pause.
		if (isFinishing()) {
			if (mSppConnector != null) {
				mSppConnector.removeConnectCallback(this);
				mSppConnector.disconnect();
			}
		}
	}

	@Override
	protected String loadLastDeviceName() {
		// Falls back to "--" when nothing has been saved. The stored object is turned into text
		// with toString.
		Object nameObj = SPHelper.getPreference(this, KEY_OTA_DEVICE_NAME, "--");
		return nameObj.toString();
	}

	@Override
	protected void saveLastDeviceName(String name) {
		SPHelper.putPreference(this, KEY_OTA_DEVICE_NAME, name);
	}

	@Override
	protected String loadLastDeviceAddress() {
		Object mac = SPHelper.getPreference(this, KEY_OTA_DEVICE_ADDRESS, "--");
		return mac.toString();
	}

	@Override
	protected void saveLastDeviceAddress(String mac) {
		SPHelper.putPreference(this, KEY_OTA_DEVICE_ADDRESS, mac);
	}

	@Override
	protected void connect() {
		if (!mExit) {
			connectSpp();
		}
	}

	@Override
	protected void disconnect() {
		if (mSppConnector != null) {
			mSppConnector.disconnect();
		}
	}

	/**
	 * onConnecting is reported only when the connector accepts the connect request.
	 */
	private void connectSpp() {
		if (!mExit && mSppConnector.connect(mDevice)) {
			onConnecting();
		}
	}

	@Override
	protected boolean sendData(byte[] data) {
		if (!mExit) {
			if (mSppConnector.write(data)) {
				onWritten(true);
				return true;
			} else {
				AppLog.warn(TAG, "sendData mConnector.write(data) return false failCount = " + sendMsgFailCount);
			}
		}
		return false;
	}

	/**
	 * Pads the time between packets to at least 100 ms. A packet that took 30 ms gives delay 70.
	 * One that took 150 ms gives -50, which is clamped to 0.
	 */
	@Override
	public void sendNextPacket(long duration) {
		// keep at least 100 ms between packets
		final long delay = 100 - duration;
		AppLog.warn(TAG, "sendNextPacket duration = " + duration + " delay = " + delay);
		otaNextDelayed(delay > 0 ? delay : 0);
	}

	/**
	 * Connection changes that arrive after exit are dropped.
	 */
	@Override
	public void onConnectionStateChanged(boolean connected) {
		if (!mExit) {
			super.onConnectionStateChanged(connected);
		}
	}

	private void registerBtReceiver() {
		try{
			IntentFilter intentFilter = new IntentFilter();
			intentFilter.addAction(BluetoothAdapter.ACTION_STATE_CHANGED);
			intentFilter.addAction(BluetoothDevice.ACTION_BOND_STATE_CHANGED);
			intentFilter.addAction(BluetoothDevice.ACTION_PAIRING_REQUEST);
			registerReceiver(mBtReceiver, intentFilter);
		} catch (Throwable t) {
			AppLog.warnWithTrace(TAG, "registerBtReceiver", t);
		}
	}
	
	/**
	 * Ignores bond events for any device other than mDevice, the one this activity is connecting
	 * to.
	 */
	private void onReceiveBondState(BluetoothDevice dv, int state) {

		AppLog.warn(TAG, "onReceiveBondState " + state + "; device to connect " + mDevice + "; bond changed device " + dv);
		if (!dv.equals(mDevice)) {
			return;
		}

		if (state == BluetoothDevice.BOND_BONDED) {
			onBonded();
		} else if (state == BluetoothDevice.BOND_NONE) {
			onBondNone();
		}
	}

	/**
	 * Uses the base class's mMtu when it is positive, otherwise 512.
	 */
	@Override
	protected int getMtu() {
		return mMtu > 0 ? mMtu : 512;
	}

	private void onBondNone() {

	}

	private void onBonded() {

	}

	@Override
	protected boolean isBle() {
		return false;
	}

	@Override
	protected void pickDevice(int requestCode) {
	}

	/**
	 * Stops and closes any earlier scanner before starting a new one, so only one scan runs at a
	 * time. Found devices are forwarded only when the name has the expected prefix and the address
	 * is non-null. Every forward checks that callback is not null first.
	 */
	@Override
	protected void doScanSeat(ScanCallback callback) {
		AppLog.warn(TAG, "doScanSeat");
		if (classicScanner != null) {
			classicScanner.stopScan();
			classicScanner.close();
		}
		classicScanner = new ClassicScanner(this);
		classicScanner.startScan(new ScanCallback() {
			@Override
			public void onFound(BluetoothDevice device, String name, String address) {
				AppLog.error("OTA_TAG", "onFound name = " + name);
				AppLog.error("OTA_TAG", "onFound mac = " + address);
				if (name != null && name.startsWith("360Kids-Seat") && address != null) {
					if (callback != null) {
						callback.onFound(device, name, address);
					}
				}
			}

			@Override
			public void onScanStart(boolean success) {
				if (callback != null) {
					callback.onScanStart(success);
				}
			}

			@Override
			public void onScanFinish() {
				if (callback != null) {
					callback.onScanFinish();
				}
			}
		});
	}

}
