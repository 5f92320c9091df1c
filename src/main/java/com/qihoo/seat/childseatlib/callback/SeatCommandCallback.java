/*
 * Relays a received command id and its data to the single CommandListener that is set on one
 * shared instance.
 */
package com.qihoo.seat.childseatlib.callback;

import com.qihoo.dr.utils.AppLog;

/**
 * Seat command listener
 */
public class SeatCommandCallback {

    private static final String TAG = "SeatCommandCallback";
    /**
     * Only one listener is held; each setCommandListener call replaces the previous one, and
     * passing null removes it.
     */
    private CommandListener mCommandListener;

    private SeatCommandCallback(){}

    public static SeatCommandCallback getInstance(){
        return SeatCommandCallbackBackHolder.instance;
    }

    private static class SeatCommandCallbackBackHolder {
        /**
         * The holder class delays creating the instance until getInstance is first called, and
         * class initialization creates it only once.
         */
        private static SeatCommandCallback instance = new SeatCommandCallback();
    }

    public void setCommandListener(CommandListener mCommandListener) {

        this.mCommandListener = mCommandListener;
    }

    /**
     * Execute a callback for the newly received data
     *
     * @param commandId Protocol command ID
     * @param data command data
     */
    public void setOnCommandResponseListener(String commandId,String data) {
        // The listener is logged before the null check; with none set the command is dropped, and
        // a set listener runs on the calling thread.
        AppLog.warn(TAG, "setOnCommandResponseListener mCommandListener = " + mCommandListener);
        if (mCommandListener != null) {
            mCommandListener.onCommandReceived(commandId,data);
        }
    }

    public interface CommandListener {
         void onCommandReceived(String commandId,String data);
    }
}
