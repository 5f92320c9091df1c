/*
 * Wraps a WebCarInfo for the car-select list. It exposes the plate and brand picture URL, a
 * completeness check and a CarInfo conversion.
 */
package com.qihoo.dr.community.v2.service.illegalinquiry;

import android.text.TextUtils;

import com.qihoo.dr.appmodel.car.CarInfo;
import com.qihoo.dr.community.v2.service.carlist.WebCarInfo;

public class CarSelectItem {
    private WebCarInfo item;

    public CarSelectItem(WebCarInfo carInfo) {
        this.item = carInfo;
    }

    public String getPlateNumber() {
        return item.plateNumber;
    }

    public String getLogoUrl() {
        return item.brandPic;
    }

    public boolean hasEngineNumber() {
        // True only when engineNum and vin are both non-empty; either one null or empty gives
        // false.
        return !TextUtils.isEmpty(item.engineNum) && !TextUtils.isEmpty(item.vin);
    }

    public CarInfo getCarInfo() {
        return item.toCarInfo();
    }
}
