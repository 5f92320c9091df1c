// Stand-in for fastble (com.clj.fastble, served by no registry): a scanned BLE device.
package com.clj.fastble.data;

import android.bluetooth.BluetoothDevice;

/**
 * Unlike fastble's BleDevice, this stub is not Parcelable and keeps no scan timestamp.
 */
public class BleDevice {
    private final BluetoothDevice device;
    private final int rssi;
    private final byte[] scanRecord;

    public BleDevice(BluetoothDevice device, int rssi, byte[] scanRecord) {
        this.device = device;
        this.rssi = rssi;
        this.scanRecord = scanRecord;
    }

    public BluetoothDevice getDevice() {
        return device;
    }

    public String getName() {
        return device == null ? null : device.getName();
    }

    public String getMac() {
        return device == null ? null : device.getAddress();
    }

    public int getRssi() {
        return rssi;
    }

    public byte[] getScanRecord() {
        return scanRecord;
    }
}
