/*
 * Returns a device identifier from the QHDevice SDK, always requesting its M2 data type.
 */
package com.qihoo.seat.kidutilslib.utils;

import android.content.Context;

import com.qihoo.sdk.qhdeviceid.QHDevice;

public class DeviceUtil {
    public static String getDeviceId(Context mContext){
        return QHDevice.getDeviceId(mContext, QHDevice.DataType.M2);
    }
}
