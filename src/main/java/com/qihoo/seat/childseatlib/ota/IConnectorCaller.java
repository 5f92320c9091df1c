/*
 * These are the callbacks and shared state an AbsConnector reaches through its caller: connection
 * and write events, progress text by resource id, MTU values, the exit flag and delayed steps.
 */
package com.qihoo.seat.childseatlib.ota;

import android.bluetooth.BluetoothDevice;

public interface IConnectorCaller {
    void onConnecting();

    BluetoothDevice getDevice();

    void onWritten(boolean status);

    int getMtuValue();

    int getMtuDefault();

    void otaNextDelayed(long delayMillis);

    void setSendMsgFailCount(long failCount);

    boolean isExit();

    void updateInfo(int resId);

    void handleConnectionStateChanged(boolean state);

    void sendCmdDelayed(int cmd, long delay);

    void setMtuValue(int value);
}
