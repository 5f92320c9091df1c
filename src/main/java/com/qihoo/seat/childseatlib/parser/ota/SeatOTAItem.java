/*
 * Wraps a parsed OTA response: the inherited base response fields plus an array of SeatOTAData
 * records; data stays null until set.
 */
package com.qihoo.seat.childseatlib.parser.ota;

import com.qihoo.seat.kidnetlib.httputils.parser.base.KidSmartResBaseItem;

/**
 * 解析了原始的response
 */
public class SeatOTAItem extends KidSmartResBaseItem{

    private SeatOTAData[] data;

    public SeatOTAData[] getData() {
        return data;
    }

    public void setData(SeatOTAData[] data) {
        this.data = data;
    }
}
