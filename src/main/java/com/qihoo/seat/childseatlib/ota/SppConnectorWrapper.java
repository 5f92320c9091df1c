/*
 * Adapts the shared SppConnector singleton to the AbsConnector contract for OTA over classic
 * Bluetooth serial. Connect, disconnect and writes go to the singleton, and successful outcomes
 * are reported back through the base class's onConnecting and onWritten. Building an instance
 * registers a receiver for adapter, bond and pairing broadcasts, which onDestroy unregisters.
 * onPause detaches the connect callback and drops the link, so initConfig has to run again before
 * the wrapper is reused. The last device name and address are kept through SPHelper under their
 * own keys.
 */
package com.qihoo.seat.childseatlib.ota;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.qihoo.dr.utils.AppLog;
import com.qihoo.seat.childseatlib.ota.callback.ConnectCallback;
import com.qihoo.seat.childseatlib.ota.util.SPHelper;

/**
 * spp连接器
 */
public class SppConnectorWrapper extends AbsConnector {
    private static final String TAG = "SppConnectorWrapper";
    /**
     * Keys in the app_config preferences file; both loads fall back to "--" when the key is unset.
     */
    private static final String KEY_OTA_DEVICE_NAME = "spp_ota_device_name";
    private static final String KEY_OTA_DEVICE_ADDRESS = "spp_ota_device_addr";

    /**
     * Assigned in initConfig and null before it; connect and sendNextPacket's sibling sendData use
     * it unchecked, so they require initConfig to have run.
     */
    private SppConnector mSppConnector;

    public SppConnectorWrapper(Context context, ConnectCallback callback, IConnectorCaller caller) {
        super(context, callback, caller);
        // Registered here: mBtReceiver is set only after the super constructor has run initConfig.
        registerBtReceiver();
    }

    /**
     * Classic Bluetooth serial, not BLE.
     */
    @Override
    public boolean isBle() {
        return false;
    }

    /**
     * Returns false whatever the value of open.
     */
    @Override
    public boolean onConnectorStateChanged(boolean open) {
        return false;
    }

    /**
     * Registers the connect callback. onPause removes the callback, so this must run again before
     * callbacks are delivered.
     */
    @Override
    public void initConfig() {
        mSppConnector = SppConnector.getConnector();
        mSppConnector.addConnectCallback(getConnectCallback());
    }

    @Override
    public void onDestroy() {
        // Unregistering a receiver that was never registered, as when registerBtReceiver failed,
        // throws; the error is logged and swallowed.
        try {
            getContext().unregisterReceiver(mBtReceiver);
        } catch (Throwable e) {
            AppLog.warnWithTrace(TAG, "onDestroy", e);
        }
    }

    @Override
    public void onPause() {
        // Null only if initConfig never ran, in which case both the callback removal and the
        // disconnect are skipped.
        if (mSppConnector != null) {
            mSppConnector.removeConnectCallback(getConnectCallback());
            mSppConnector.disconnect();
        }
    }

    @Override
    public String loadLastDeviceName() {
        // The String default makes getPreference read a String, so nothing saved yields "--".
        return SPHelper.getPreference(getContext(), KEY_OTA_DEVICE_NAME, "--").toString();
    }

    @Override
    public void saveLastDeviceName(String lastDeviceName) {
        // A null name matches no type in putPreference, so the previously stored name stays.
        SPHelper.putPreference(getContext(), KEY_OTA_DEVICE_NAME, lastDeviceName);
    }

    @Override
    public String loadLastDeviceAddress() {
        return SPHelper.getPreference(getContext(), KEY_OTA_DEVICE_ADDRESS, "--").toString();
    }

    @Override
    public void saveLastDeviceAddress(String lastDeviceAddr) {
        SPHelper.putPreference(getContext(), KEY_OTA_DEVICE_ADDRESS, lastDeviceAddr);
    }

    @Override
    public void connect() {
        connectSpp();
    }

    private void connectSpp() {
        // onConnecting is reported only when the connector accepts the request; a false result
        // reports nothing.
        if (mSppConnector.connect(getDevice())) {
            onConnecting();
        }
    }

    @Override
    public void disconnect() {
        if(mSppConnector != null){
            mSppConnector.disconnect();
        }
    }

    @Override
    public boolean sendData(final byte[] data) {
        // On failure onWritten is not called and the caller only sees false.
        if (mSppConnector.write(data)) {
            onWritten(true);
            return true;
        }
        return false;
    }

    @Override
    public int getMtu() {
        // A non-positive negotiated value, such as 0 before any negotiation, falls back to the
        // default.
        return getMtuValue() > 0 ? getMtuValue() : getMtuDefault();
    }

    @Override
    public boolean sendNextPacket(long packetSendTime) {
        // Pads each packet cycle to 100: a packet that took 30 waits 70 more, while one that took
        // 150 gives -50, clamped to 0 so the next packet goes at once.
        long delay = 100 - packetSendTime;
        AppLog.warn(TAG, "sendNextPacket duration = " + packetSendTime + " delay = " + delay);
        otaNextDelayed(delay > 0 ? delay : 0);
        return true;
    }

    private void registerBtReceiver() {
        try {
            IntentFilter intent = new IntentFilter();
            intent.addAction(BluetoothAdapter.ACTION_STATE_CHANGED);
            intent.addAction(BluetoothDevice.ACTION_BOND_STATE_CHANGED);
            intent.addAction(BluetoothDevice.ACTION_PAIRING_REQUEST); // 需要繁琐地配对
            getContext().registerReceiver(mBtReceiver, intent);
        } catch (Throwable e) {
            AppLog.warnWithTrace(TAG, "registerBtReceiver", e);
        }
    }

    private BroadcastReceiver mBtReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            try {
                AppLog.warn(TAG, "onReceive " + intent);
                AppLog.warn(TAG, "onReceive " + intent.getAction());

                // A null action makes the string switch throw NullPointerException, which the
                // outer catch logs.
                switch (intent.getAction()) {
                    // Adapter on/off changes are received but trigger nothing.
                    case BluetoothAdapter.ACTION_STATE_CHANGED:
                        break;
                    case BluetoothDevice.ACTION_BOND_STATE_CHANGED:
                        BluetoothDevice bluetoothDevice = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
                        // A missing bond-state extra is read as BOND_NONE.
                        int bondstate = intent.getIntExtra(BluetoothDevice.EXTRA_BOND_STATE, BluetoothDevice.BOND_NONE);
                        onReceiveBondState(bluetoothDevice, bondstate);
                        break;
                    case BluetoothDevice.ACTION_PAIRING_REQUEST:
                        try {
                            // abortBroadcast throws for a non-ordered broadcast; catching it here
                            // still lets the PIN be set below.
                            abortBroadcast();
                        } catch (Throwable e) {
                            AppLog.warnWithTrace(TAG, "mBtReceiver", e);
                        }
                        if (mSppConnector != null) {
                            // Hands the connector a fixed PIN for this pairing request; skipped if
                            // initConfig has not run.
                            mSppConnector.setPin("0000");
                        }
                        break;
                }
            } catch (Throwable e) {
                AppLog.warnWithTrace(TAG, "mBtReceiver", e);
            }
        }
    };

    private void onReceiveBondState(BluetoothDevice bluetoothDevice, int bondstate) {

    }

    private void onBonded() {


    }

    private void onBondNone() {

    }
}
