/*
 * Base for the connectors used by the ota package. It leaves connecting, disconnecting, sending
 * packets and remembering the last device to subclasses. Every IConnectorCaller method is passed
 * through to the caller given at construction, so the connector reports progress to that object
 * and reads MTU, exit and device state from it. With no caller, the forwarding methods do nothing
 * and the getters return null, 0 or false.
 */
package com.qihoo.seat.childseatlib.ota;

import android.bluetooth.BluetoothDevice;
import android.content.Context;

import com.qihoo.seat.childseatlib.ota.callback.ConnectCallback;

public abstract class AbsConnector implements IConnectorCaller {
    protected Context mContext;
    protected IConnectorCaller mCaller;
    protected ConnectCallback mConnectCallback;

    public AbsConnector(Context context, ConnectCallback connectCallback, IConnectorCaller caller) {
        mContext = context;
        mConnectCallback = connectCallback;
        mCaller = caller;

        // initConfig runs from this constructor, before any subclass constructor body or field
        // initializer, so an override sees its own fields still at their default values.
        initConfig();
    }

    public abstract void initConfig();

    public Context getContext() {
        return mContext;
    }

    public ConnectCallback getConnectCallback() {
        return mConnectCallback;
    }

    @Override
    public BluetoothDevice getDevice() {
        // Each forwarding method checks mCaller because the constructor accepts a null caller.
        if (mCaller != null) {
            return mCaller.getDevice();
        }

        return null;
    }

    @Override
    public void onConnecting() {
        if (mCaller != null) {
            mCaller.onConnecting();
        }
    }

    @Override
    public void onWritten(boolean status) {
        if (mCaller != null) {
            mCaller.onWritten(status);
        }
    }

    @Override
    public int getMtuValue() {
        if (mCaller != null) {
            return mCaller.getMtuValue();
        }

        // Here 0 means there is no caller, and it cannot be told apart from a caller that returns
        // 0 itself.
        return 0;
    }

    @Override
    public int getMtuDefault() {
        if (mCaller != null) {
            return mCaller.getMtuDefault();
        }

        return 0;
    }

    @Override
    public void otaNextDelayed(long delayMillis) {
        if (mCaller != null) {
            mCaller.otaNextDelayed(delayMillis);
        }
    }

    @Override
    public void setSendMsgFailCount(long failCount) {
        if (mCaller != null) {
            mCaller.setSendMsgFailCount(failCount);
        }
    }

    @Override
    public boolean isExit() {
        if (mCaller != null) {
            return mCaller.isExit();
        }

        return false;
    }

    @Override
    public void updateInfo(int resId) {
        if (mCaller != null) {
            mCaller.updateInfo(resId);
        }
    }

    @Override
    public void handleConnectionStateChanged(boolean state) {
        if (mCaller != null) {
            mCaller.handleConnectionStateChanged(state);
        }
    }

    @Override
    public void sendCmdDelayed(int cmd, long delay) {
        if (mCaller != null) {
            mCaller.sendCmdDelayed(cmd, delay);
        }
    }

    @Override
    public void setMtuValue(int mtuValue) {
        if (mCaller != null) {
            mCaller.setMtuValue(mtuValue);
        }
    }

    public abstract int getMtu();

    public abstract boolean isBle();

    public abstract void connect();

    public abstract void disconnect();

    public abstract boolean sendData(byte[] bytes);

    public abstract void saveLastDeviceAddress(String address);

    public abstract void saveLastDeviceName(String name);

    public abstract String loadLastDeviceAddress();

    public abstract String loadLastDeviceName();

    public abstract boolean onConnectorStateChanged(boolean connected);

    public abstract void onDestroy();

    public abstract void onPause();

    public abstract boolean sendNextPacket(long packetIndex);
}
