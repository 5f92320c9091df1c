/*
 * Receives incoming raw bytes and link up or down changes from a connector.
 */
package com.qihoo.seat.childseatlib.ota.callback;

public interface ConnectCallback {
    public void onReceive(byte[] data);
    public void onConnectionStateChanged(boolean connected);
}
