/*
 * Passes each BLE write failure on to the WriteFailureCallback singleton and ignores successful
 * writes, so whichever listener is registered there handles failures.
 */
package com.qihoo.seat.childseatlib.callback;

import com.clj.fastble.callback.BleWriteCallback;
import com.clj.fastble.exception.BleException;

public class KidSeatBleWriteCallback extends BleWriteCallback {
    @Override
    public void onWriteSuccess(int current, int total, byte[] justWrite) {
        //写数据成功
    }

    @Override
    public void onWriteFailure(BleException exception) {
        //写数据失败
        WriteFailureCallback.getInstance().setWriteFailureReceivedResponseListener(exception);
    }
}
