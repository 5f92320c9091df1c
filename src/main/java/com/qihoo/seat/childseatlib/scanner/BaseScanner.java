/*
 * Subclasses call onScanStart, onFound and onScanFinish. Each passes the event to the callback
 * last given to startScan, and drops it when no callback has been set.
 */
package com.qihoo.seat.childseatlib.scanner;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothManager;
import android.content.Context;

import com.qihoo.seat.childseatlib.ota.callback.ScanCallback;

/**
 * Holds the adapter and the callback of one scan, and passes scan events on to it.
 */
public abstract class BaseScanner implements BtScanner {
    private final BluetoothAdapter mBluetoothAdapter;
    private ScanCallback mScanCallback;

    public BaseScanner(Context context) {
        BluetoothManager manager = (BluetoothManager) context.getSystemService(Context.BLUETOOTH_SERVICE);
        // Null when the Bluetooth service is not available; isScanning then returns false.
        mBluetoothAdapter = manager == null ? null : manager.getAdapter();
    }

    @Override
    public void startScan(ScanCallback scanCallback) {
        // A subclass that overrides this needs super.startScan, or the forwarding methods never
        // reach the callback.
        mScanCallback = scanCallback;
    }

    public BluetoothAdapter getBluetoothAdapter() {
        return mBluetoothAdapter;
    }

    public boolean isScanning() {
        // Reports the adapter's discovery state, so it can also be true for a discovery that this
        // scanner did not start.
        return mBluetoothAdapter != null && mBluetoothAdapter.isDiscovering();
    }

    protected void onScanStart() {
        if (mScanCallback != null) {
            mScanCallback.onScanStart(true);
        }
    }

    protected void onFound(BluetoothDevice device, String name, String address) {
        if (mScanCallback != null) {
            mScanCallback.onFound(device, name, address);
        }
    }

    protected void onScanFinish() {
        if (mScanCallback != null) {
            mScanCallback.onScanFinish();
        }
    }
}
