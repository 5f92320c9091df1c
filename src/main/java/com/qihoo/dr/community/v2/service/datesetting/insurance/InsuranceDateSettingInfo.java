/*
 * Supplies the insurance variant of the due-date setting screen's data. Each text getter reads a
 * fixed string resource. The stored date comes from the car's insuranceTime field. The
 * remaining-day count is put into a resource string, which is then parsed as HTML.
 */
package com.qihoo.dr.community.v2.service.datesetting.insurance;

import android.text.Html;
import android.text.Spanned;

import com.qihoo.dr.appmodel.car.CarInfo;
import com.qihoo.dr.community.AppResources;
import com.qihoo.dr.community.v2.service.datesetting.BaseDateSettingInfo;
import com.qihoo.dr.community.v2.util.AppUtils;

public class InsuranceDateSettingInfo extends BaseDateSettingInfo {
    public InsuranceDateSettingInfo(CarInfo carInfo) {
        super(carInfo);
    }

    @Override
    public String getTitle() {
        return AppUtils.getString(AppResources.CommunityStringRes.due_setting_title2);
    }

    @Override
    public String getTip() {
        return AppUtils.getString(AppResources.CommunityStringRes.due_setting_tip2);
    }

    @Override
    public String getButtonText() {
        return AppUtils.getString(AppResources.CommunityStringRes.due_setting_btn2);
    }

    @Override
    public String getPromptText() {
        return AppUtils.getString(AppResources.CommunityStringRes.due_setting_prompt2);
    }

    @Override
    public String getInspectionTime() {
        // Answers the base class's inspection-time query with the insurance date. The cast
        // requires getData() to hold the CarInfo that was passed to the constructor.
        return (((CarInfo) getData()).insuranceTime);
    }

    @Override
    public Spanned formatRemainingDays(int remainingDays) {
        String t = AppUtils.getFormattedString(AppResources.CommunityStringRes.due_setting_remaining_days2, remainingDays);
        // The count is substituted into the format first, and then the whole string is parsed, so
        // markup in the resource becomes styled spans. For example, 12 appears in the styled
        // result wherever the format places it.
        return Html.fromHtml(t);
    }

    @Override
    public String getBottomTip(){
        return "————————";
    }

    @Override
    public boolean isAutoFilled() {
        return false;
    }


}
