package com.qihoo.dr.community.v2.service.datesetting;

import android.text.Spanned;

import com.qihoo.dr.appcommon.presenter.BaseModel;
import com.qihoo.dr.appmodel.car.CarInfo;

/**
 * The texts and the due date of the date setting screen for one car: inspection or insurance.
 */
public abstract class BaseDateSettingInfo extends BaseModel {
    private final CarInfo carInfo;

    public BaseDateSettingInfo(CarInfo carInfo) {
        this.carInfo = carInfo;
    }

    public CarInfo getCarInfo() {
        return carInfo;
    }

    /** The car the dates belong to. */
    public Object getData() {
        return carInfo;
    }

    public abstract String getTitle();

    public abstract String getTip();

    public abstract String getButtonText();

    public abstract String getPromptText();

    public abstract String getBottomTip();

    /** The due date held for the car, "yyyy-MM-dd", or empty. */
    public abstract String getInspectionTime();

    public abstract Spanned formatRemainingDays(int days);

    /** The commit button is shown. */
    public boolean isCommitVisible() {
        return true;
    }

    /** Whether the date comes filled in from the car's data. */
    public boolean isAutoFilled() {
        return true;
    }
}
