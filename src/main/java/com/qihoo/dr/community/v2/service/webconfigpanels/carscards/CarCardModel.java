/*
 * Wraps one WebCarInfo record and turns its raw fields into the strings a car card shows, with "-"
 * used wherever a value is missing. The due-date texts count the days from now to a "yyyy-MM-dd"
 * date and pick a localized day-count or overdue string from the shared CommunityContext. Every
 * getter reads the wrapped record directly, and that record is set once in the constructor.
 */
package com.qihoo.dr.community.v2.service.webconfigpanels.carscards;

import android.text.TextUtils;

import com.qihoo.dr.appcommon.DateTimeUtils;
import com.qihoo.dr.appmodel.car.CarInfo;
import com.qihoo.dr.community.AppResources;
import com.qihoo.dr.community.v2.CommunityContext;
import com.qihoo.dr.community.v2.service.carlist.WebCarInfo;

import org.joda.time.DateTime;

public class CarCardModel {
    private WebCarInfo carListItem;

    public CarCardModel(WebCarInfo carItem) {
        carListItem = carItem;
    }

    public String getPlateNumber() {
        return carListItem.plateNumber;
    }

    public String getBrand() {
        return carListItem.brand;
    }

    public String getModel() {
        return carListItem.carModel;
    }

    public String getLogoUrl() {
        return !TextUtils.isEmpty(carListItem.brandPic) ? carListItem.brandPic.replace(
                "\\/", "/") : null;
    }

    public String getValuationText() {
        return hasValuation() ? carListItem.valuation.price : "-";
    }

    /**
     * True only when a valuation object exists and its price is non-empty. getValuationText and
     * the view holder's visibility switch both branch on this.
     */
    public boolean hasValuation() {
        return carListItem.valuation != null && !TextUtils.isEmpty(carListItem.valuation.price);
    }

    public CarInfo getCarInfo() {
        return carListItem.toCarInfo();
    }

    public String getInsuranceDueText() {
        // The count stays 0 unless a date is present, so an empty date never reaches the parser.
        int day_count = 0;
        if (!WebCarInfo.isEmptyDate(carListItem.insuranceTime)) {
            day_count = DateTimeUtils.daysBetween(
                    DateTime.now(),
                    DateTimeUtils.parseDateTime(carListItem.insuranceTime, "yyyy-MM-dd"));
        }
        // A missing date gives "-". A result of 0 or more is formatted as a day count, and a
        // negative result gives the overdue text.
        return WebCarInfo.isEmptyDate(carListItem.insuranceTime) ? "-" :
                day_count >= 0 ? CommunityContext.InstanceHolder.INSTANCE.getContext().getString(AppResources.CommunityStringRes.day_count, day_count)
                        : CommunityContext.InstanceHolder.INSTANCE.getContext().getString(AppResources.CommunityStringRes.due_setting_over_due);
    }

    /**
     * Same rule as getInsuranceDueText, applied to the inspection date.
     */
    public String getInspectionDueText() {
        int day_count = 0;
        if (!WebCarInfo.isEmptyDate(carListItem.inspectionTime)) {
            day_count = DateTimeUtils.daysBetween(
                    DateTime.now(),
                    DateTimeUtils.parseDateTime(carListItem.inspectionTime, "yyyy-MM-dd"));
        }

        return WebCarInfo.isEmptyDate(carListItem.inspectionTime) ? "-" :
                day_count >= 0 ? CommunityContext.InstanceHolder.INSTANCE.getContext().getString(AppResources.CommunityStringRes.day_count, day_count)
                        : CommunityContext.InstanceHolder.INSTANCE.getContext().getString(AppResources.CommunityStringRes.due_setting_over_due);
    }
}
