/*
 * Process-wide relay that forwards an unbind success, identified by a qid string, to one
 * registered listener. The instance comes from a holder class initialised on the first getInstance
 * call.
 */
package com.qihoo.seat.kidutilslib.callback;

public class UnbindDeviceCallback {

    private UnbindDeviceListener mPlayListUpdateListener;

    private UnbindDeviceCallback() {

    }

    public static UnbindDeviceCallback getInstance() {
        return UnbindDeviceCallbackHolder.instance;
    }

    /**
     * Replaces any earlier listener. Only the latest one hears later events.
     */
    public void setUnbindDeviceRecievedListener(UnbindDeviceListener listener) {
        this.mPlayListUpdateListener = listener;
    }

    /**
     * Fires the event instead of storing anything. With no listener registered, the qid is
     * dropped.
     */
    public void setUnbindDeviceSuccessListener(String qid) {
        if (mPlayListUpdateListener != null) {
            mPlayListUpdateListener.onUnbindDeviceSuccessReceived(qid);
        }

    }

    public interface UnbindDeviceListener {
        void onUnbindDeviceSuccessReceived(String data);
    }

    private static class UnbindDeviceCallbackHolder {
        private static UnbindDeviceCallback instance = new UnbindDeviceCallback();

        private UnbindDeviceCallbackHolder() {

        }
    }
}
