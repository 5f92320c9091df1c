/*
 * Forwards BLE write failures to at most one registered WriteFailureListener through the shared
 * instance that getInstance returns.
 */
package com.qihoo.seat.childseatlib.callback;

import com.clj.fastble.exception.BleException;

/**
 * 写失败时做什么处理
 */
public class WriteFailureCallback {
    private WriteFailureListener mWriteFailureListener;

    public static WriteFailureCallback getInstance(){
        // Created on the first call, through class initialization of the holder.
        return  WriteFailureCallbackHolder.instance;
    }

    private static   class WriteFailureCallbackHolder {
        private static WriteFailureCallback instance = new WriteFailureCallback();
    }

    public void setWriteFailureReceivedListener(WriteFailureListener writeFailureListener) {
        this.mWriteFailureListener = writeFailureListener;
    }

    /**
     * 为写失败执行一个回调
     */
    public void setWriteFailureReceivedResponseListener(BleException data) {
        // A failure that arrives while no listener is set is dropped and is not kept for a later
        // listener.
        if (mWriteFailureListener != null) {
            mWriteFailureListener.onWriteFailureReceived(data);
        }
    }

    public interface WriteFailureListener {
         void onWriteFailureReceived(BleException data);
    }
}
