/*
 * Runs a child-seat firmware-update screen that chooses between a BLE connector and a classic
 * Bluetooth (SPP) connector when it scans. It then hands the parent activity's connect,
 * persistence and data-sending hooks to that connector. doScanSeat resets shared counters and
 * starts both scan paths, where the BLE path skips itself when the serial-number check passes and
 * the classic path skips itself when it fails. The first matching device creates mConnector, and
 * the caller's onScanFinish fires once both paths have reported finishing. Until a device is found
 * mConnector is null, so each hook falls back to a default value or to the parent's behaviour.
 */
package com.qihoo.seat.childseatlib.ui.activity;

import android.bluetooth.BluetoothDevice;
import android.os.Bundle;
import android.text.TextUtils;

import com.clj.fastble.callback.BleScanCallback;
import com.clj.fastble.data.BleDevice;
import com.qihoo.dr.utils.AppLog;
import com.qihoo.seat.childseatlib.manager.KidSeatConfigManager;
import com.qihoo.seat.childseatlib.manager.SeatBleControlManager;
import com.qihoo.seat.childseatlib.ota.AbsConnector;
import com.qihoo.seat.childseatlib.ota.LeConnectorWrapper;
import com.qihoo.seat.childseatlib.ota.SppConnectorWrapper;
import com.qihoo.seat.childseatlib.ota.callback.ScanCallback;
import com.qihoo.seat.childseatlib.scanner.ClassicScanner;

import java.util.List;

public class KidSeatOTACommonActivity extends KidSeatOTAActivity {

    /**
     * Set by whichever scan path finds a matching device first and replaced on a later scan; null
     * before any match, which every override checks for.
     */
    private AbsConnector mConnector;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        TAG = "KidSeatOTACommonActivity";
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The connector is released after the parent teardown, and the classic scanner is stopped,
        // closed and cleared so it is not reused.
        if (null != mConnector) {
            mConnector.onDestroy();
        }
        if (null != classicScanner) {
            classicScanner.stopScan();
            classicScanner.close();
            classicScanner = null;
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // The connector's pause hook runs only when the activity is really finishing, not when it
        // merely goes to the background.
        if (isFinishing() && null != mConnector) {
            mConnector.onPause();
        }
    }

    @Override
    protected String loadLastDeviceName() {
        // Without a connector there is nothing stored to read, so the "--" placeholder is shown.
        return null != mConnector ? mConnector.loadLastDeviceName() : "--";
    }

    @Override
    protected void saveLastDeviceName(String deviceName) {
        if (null != mConnector) {
            mConnector.saveLastDeviceName(deviceName);
        }
    }

    @Override
    protected String loadLastDeviceAddress() {
        return null != mConnector ? mConnector.loadLastDeviceAddress() : "--";
    }

    @Override
    protected void saveLastDeviceAddress(String deviceAddress) {
        if (null != mConnector) {
            mConnector.saveLastDeviceAddress(deviceAddress);
        }
    }

    @Override
    protected void connect() {
        AppLog.warn(TAG, "connect mExit = " + mExit + " mConnector = " + mConnector);
        if (!mExit && null != mConnector) {
            mConnector.connect();
        }
    }

    @Override
    protected void disconnect() {
        if (null != mConnector) {
            mConnector.disconnect();
        }
    }

    @Override
    protected boolean sendData(byte[] data) {
        // Returns true only when not exiting and the connector accepted the bytes; a missing
        // connector or a refused write adds one to sendMsgFailCount, while a call during exit
        // returns false without counting.
        if (!mExit) {
            if (null == mConnector || !mConnector.sendData(data)) {
                sendMsgFailCount++;
                AppLog.warn(TAG, "sendData mConnector.write(data) return false failCount = " + sendMsgFailCount);
            } else {
                return true;
            }
        }
        return false;
    }

    @Override
    public void sendNextPacket(long delay) {
        // The connector may pace packets itself; if it returns false or does not exist, the
        // parent's delayed scheduling is used.
        if (null == mConnector || !mConnector.sendNextPacket(delay)) {
            super.sendNextPacket(delay);
        }
    }

    @Override
    public void onConnectionStateChanged(boolean connected) {
        AppLog.warn(TAG, "onConnectionStateChanged connected = " + connected);
        // Once mExit is set, state changes are dropped entirely; otherwise the parent handles them
        // unless the connector claims the event by returning true.
        if (!mExit && (null == mConnector || !mConnector.onConnectorStateChanged(connected))) {
            super.onConnectionStateChanged(connected);
        }
    }

    @Override
    protected int getMtu() {
        // An MTU of 1 is reported while no connector exists.
        return null != mConnector ? mConnector.getMtu() : 1;
    }

    /**
     * Shared by both scan paths: mFoundCount lets only the first matching device win across BLE
     * and classic, and mScanFinishCount counts finished paths.
     */
    private int mFoundCount = 0;
    private int mScanFinishCount = 0;

    private void resetScanCount() {
        mFoundCount = 0;
        mScanFinishCount = 0;
    }

    private boolean hasFound() {
        return mFoundCount > 0;
    }

    private void foundOne() {
        mFoundCount++;
    }

    // Both the BLE and the classic Bluetooth scan have to report completion.
    private boolean isAllFinish() {
        return mScanFinishCount >= 2;
    }

    private void finishOne() {
        mScanFinishCount++;
    }
    /**
     * Records one finished path and reports whether at least two have finished, e.g. a skipped
     * classic scan makes it 1 and the BLE scan finishing makes it 2, returning true.
     */
    private boolean onFinish() {
        finishOne();
        return isAllFinish();
    }

    // Seats whose serial number holds a value above 1931 at positions 9..12 update over classic Bluetooth.
    private boolean isSupportBtOTA() {
        // Example: an 18-character serial whose characters at indexes 9 to 12 read 2001 gives 2001
        // > 1931, so true; 1900 gives false. A different length, empty serial or non-numeric slice
        // also gives false, the last through the caught exception.
        try {
            String sn = KidSeatConfigManager.getInstance(this).getCurrentSn();
            if (!TextUtils.isEmpty(sn) && sn.length() == 18) {
                final String data = sn.substring(9, 13);
                AppLog.warn(TAG, "isSupportBtOTA data = " + data + " sn = " + sn);
                final int forCheck = Integer.parseInt(data);
                if (forCheck > 1931) {
                    AppLog.warn(TAG, "isSupportBtOTA return true");
                    return true;
                }
            }
        } catch (Throwable tr) {
            AppLog.warnWithTrace(TAG, "isSupportBtOTA", tr);
        }
        AppLog.warn(TAG, "isSupportBtOTA return false");
        return false;
    }

    @Override
    protected void doScanSeat(final ScanCallback callback) {
        AppLog.warn(TAG, "doScanSeat");
        // Counters must be reset before either path starts, because a skipped path calls onFinish
        // immediately inside its start method.
        resetScanCount();
        doScanSeatBLE(callback);
        doScanSeatBT(callback);
    }

    private ClassicScanner classicScanner;
    private void doScanSeatBT(final ScanCallback callback) {
        // A seat that fails the serial check counts this path as already finished so the BLE path
        // alone can complete the pair.
        if (!isSupportBtOTA()) {
            onFinish();
            return;
        }
        // Any earlier classic scan is stopped and closed before a new scanner replaces it.
        if (null != classicScanner) {
            classicScanner.stopScan();
            classicScanner.close();
        }
        classicScanner = new ClassicScanner(this);
        classicScanner.startScan(new ScanCallback() {
            @Override
            public void onScanStart(boolean success) {

            }

            @Override
            public void onFound(BluetoothDevice device, String name,
                                String deviceAddress) {
                AppLog.error("OTA_TAG", "doScanSeatBT onFound name = " + name);
                AppLog.error("OTA_TAG", "doScanSeatBT onFound mac = " + deviceAddress);

                // Devices are matched by name prefix; once any path has found one, later matches
                // are ignored and the connector is not replaced.
                if (null != name
                        && name.startsWith("OTA_BT_360Kids-Seat")
                        && null != deviceAddress) {
                    if (hasFound()) {
                        return;
                    }
                    foundOne();
                    AppLog.warn(TAG, "doScanSeatBT onFound");
                    mConnector = new SppConnectorWrapper(KidSeatOTACommonActivity.this, KidSeatOTACommonActivity.this, KidSeatOTACommonActivity.this);
                    if (null != callback) {
                        callback.onFound(device, name, deviceAddress);
                    }
                }
            }

            @Override
            public void onScanFinish() {
                AppLog.warn(TAG, "onScanFinish");
                // The caller hears of completion only when this finish is the one that brings the
                // shared count to two.
                if (onFinish()) {
                    if (null != callback) {
                        callback.onScanFinish();
                    }
                }
            }
        });
    }

    @Override
    protected void pickDevice(int selectedDevice) {
    }

    @Override
    protected boolean isBle() {
        // Reports false whichever connector the scan ended up choosing.
        return false;
    }

    protected void doScanSeatBLE(final ScanCallback callback) {
        // Mirror of the classic path: seats that pass the serial check skip BLE scanning and count
        // it as finished.
        if (isSupportBtOTA()) {
            onFinish();
            return;
        }
        mSeatBleControlManager.searchBLEDevice(new BleScanCallback() {
            @Override
            public void onScanFinished(List<BleDevice> scanResultList) {
                AppLog.warn(TAG, "scanSeat onScanFinished scanResultList = "
                        + scanResultList);
                if (onFinish()) {
                    if (null != callback) {
                        callback.onScanFinish();
                    }
                }
            }

            @Override
            public void onScanStarted(boolean success) {
                AppLog.warn(TAG, "scanSeat onScanStarted success = " + success);
                // A failed start counts this path as finished so the caller's completion can still
                // be reached.
                if (!success) {
                    if (onFinish()) {
                        if (null != callback) {
                            callback.onScanFinish();
                        }
                    }
                }
            }

            @Override
            public void onScanning(BleDevice result) {
                AppLog.error("OTA_TAG", "doScanSeatBLE onFound name = " + result.getName());
                AppLog.error("OTA_TAG", "doScanSeatBLE onFound mac = " + result.getMac());

                // A match needs a non-null name starting with the manager's OTA prefix and a
                // non-null MAC; the first one creates the BLE connector.
                if (null != result.getName()
                        && result.getName().startsWith(SeatBleControlManager.BLE_DEVICE_OTA_START_NAME)
                        && null != result.getMac()) {
                    if (hasFound()) {
                        return;
                    }
                    foundOne();
                    AppLog.warn(TAG, "doScanSeatBLE onFound");
                    mConnector = new LeConnectorWrapper(KidSeatOTACommonActivity.this, KidSeatOTACommonActivity.this, KidSeatOTACommonActivity.this);
                    if (null != callback) {
                        callback.onFound(result.getDevice(), result.getName(), result.getMac());
                    }
                }
            }
        });
    }
}
