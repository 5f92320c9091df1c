/*
 * Bound-device list response: the base response fields plus an array of KidSmartBoundDeviceItem.
 * The array stays null, not empty, when never set.
 */
package com.qihoo.seat.kidnetlib.httputils.parser.devicelist;

import com.qihoo.seat.kidnetlib.httputils.parser.base.KidSmartResBaseItem;

public class KidSmartBoundDeviceListItem extends KidSmartResBaseItem {

    private KidSmartBoundDeviceItem[] data;

    public KidSmartBoundDeviceItem[] getData() {
        return data;
    }

    public void setData(KidSmartBoundDeviceItem[] data) {
        this.data = data;
    }
}
