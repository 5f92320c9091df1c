/*
 * Activates a seat device before letting the caller continue. Only in international mode does it
 * register the listener with SeatBleControlManager, request activation and post a 60-second
 * fallback that logs a timeout and calls onSuccess. Otherwise onSuccess is called at once. destroy
 * removes the pending fallback.
 */
package com.qihoo.seat.childseatlib.manager;

import android.content.Context;
import android.os.Handler;

import com.qihoo.dr.utils.AppLog;
import com.qihoo.dr.utils.CommonUtils;

public class DeviceActiveHelper {
    private static final String TAG = "DeviceActiveHelper";

    private Context mContext;
    private Handler mHandler;

    public DeviceActiveHelper(Context context) {
        mContext = context;
    }

    public void activeDevice(final SeatBleControlManager.ActiveListener listener) {
        if (CommonUtils.isInternational(mContext)) {
            SeatBleControlManager.getInstance(mContext).setActiveListener(listener);
            SeatBleControlManager.getInstance(mContext).getActive();

            // One Handler is reused across calls, so destroy clears every fallback posted by
            // earlier activeDevice calls.
            if (mHandler == null) {
                mHandler = new Handler();
            }
            mHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    AppLog.warn(TAG, "activeDevice timeout!");

                    if (listener != null) {
                        listener.onSuccess();
                    }
                }
            }, 60 * 1000);
        } else {
            if (listener != null) {
                listener.onSuccess();
            }
        }
    }

    public void destroy() {
        if (mHandler != null) {
            mHandler.removeCallbacksAndMessages(null);
        }
    }
}
