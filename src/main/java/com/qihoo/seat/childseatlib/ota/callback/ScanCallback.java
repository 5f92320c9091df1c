/*
 * Reports a device scan: whether it started, each found device with name and address, and its end.
 */
package com.qihoo.seat.childseatlib.ota.callback;

import android.bluetooth.BluetoothDevice;

public interface ScanCallback {

    public void onFound(BluetoothDevice device, String name, String address);
    public void onScanFinish();
    public void onScanStart(boolean ok);
}
