/*
 * Runs classic Bluetooth discovery through getBluetoothAdapter() and receives its results as
 * system broadcasts. The constructor registers a receiver for discovery started, device found and
 * discovery finished. Each broadcast is forwarded to the inherited onScanStart, onFound and
 * onScanFinish hooks. startScan and stopScan only start or cancel discovery, guarded by
 * isScanning. close unregisters the receiver, so a closed scanner gets no more results.
 */
package com.qihoo.seat.childseatlib.scanner;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.qihoo.dr.utils.AppLog;
import com.qihoo.seat.childseatlib.ota.callback.ScanCallback;

/**
 * 经典蓝牙扫描，通过系统广播接收扫描结果
 */
public class ClassicScanner extends BaseScanner {
    private static final String TAG = "ClassicScanner";
    private Context mContext;

    /**
     * mContext must be set before initReceiver registers with it. mReceiver is already assigned by
     * then, because field initializers run before the rest of the constructor body.
     */
    public ClassicScanner(Context context) {
        super(context);
        mContext = context;
        initReceiver();
    }

    @Override
    public void startScan(ScanCallback scanCallback) {
        // The callback goes to the base class first; if a scan is already running, discovery is
        // not started a second time.
        super.startScan(scanCallback);
        if (isScanning()) {
            return;
        }
        getBluetoothAdapter().startDiscovery();
    }

    @Override
    public void stopScan() {
        // Cancels discovery only while a scan is reported as running, so calling this when idle
        // does nothing.
        if (!isScanning()) {
            return;
        }
        getBluetoothAdapter().cancelDiscovery();
    }

    @Override
    public void close() {
        // Unregistering a receiver that is not registered throws, for example after initReceiver
        // failed or on a second close; that is caught and only logged.
        try {
            mContext.unregisterReceiver(mReceiver);
        } catch (Throwable throwable){
            AppLog.warnWithTrace(TAG, "close", throwable);
        }
    }

    private void initReceiver() {
        try {
            IntentFilter intentFilter = new IntentFilter();
            intentFilter.addAction(BluetoothAdapter.ACTION_DISCOVERY_STARTED);
            intentFilter.addAction(BluetoothAdapter.ACTION_DISCOVERY_FINISHED);
            intentFilter.addAction(BluetoothDevice.ACTION_FOUND);
            mContext.registerReceiver(mReceiver, intentFilter);
        } catch (Throwable throwable){
            AppLog.warnWithTrace(TAG, "initReceiver", throwable);
        }
    }

    private BroadcastReceiver mReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            switch (intent.getAction()) {
                case BluetoothAdapter.ACTION_DISCOVERY_STARTED:
                    onScanStart();
                    break;
                case BluetoothDevice.ACTION_FOUND:
                    BluetoothDevice device = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
                    intent.getShortExtra(BluetoothDevice.EXTRA_RSSI, (short) -100);
                    // The device name can be null for devices that advertise none; it is passed on
                    // as is, together with the MAC address.
                    onFound(device, device.getName(), device.getAddress());
                    break;
                case BluetoothAdapter.ACTION_DISCOVERY_FINISHED:
                    onScanFinish();
                    break;
            }
        }
    };
}
