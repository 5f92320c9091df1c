/*
 * Adds BLE GATT results to connection events: service discovery, notify enabling, MTU change and
 * write status.
 */
package com.qihoo.seat.childseatlib.ota.callback;

public interface LeConnectCallback extends ConnectCallback {

    public void onServicesDiscovered(int status);

    public void onCharacteristicNotifyEnabled(int status);

    public void onMtuChanged(int mtu, int status);

    public void onWritten(int status);
}
