/*
 * Supplies the texts for the inspection screen. The title, tip, button, prompt and bottom tip come
 * from string resources, the stored date comes from the car's inspection time, and the
 * remaining-days text is built from an HTML-formatted resource.
 */
package com.qihoo.dr.community.v2.service.datesetting.inspection;

import android.text.Html;
import android.text.Spanned;
import android.text.TextUtils;

import com.qihoo.dr.appmodel.car.CarInfo;
import com.qihoo.dr.community.AppResources;
import com.qihoo.dr.community.v2.service.datesetting.BaseDateSettingInfo;
import com.qihoo.dr.community.v2.util.AppUtils;

public class InspectionDueDateInfo extends BaseDateSettingInfo {
    public InspectionDueDateInfo(CarInfo carInfo) {
        super(carInfo);
    }

    @Override
    public String getTitle() {
        return AppUtils.getString(AppResources.CommunityStringRes.due_setting_title1);
    }

    @Override
    public String getTip() {
        return AppUtils.getString(AppResources.CommunityStringRes.due_setting_tip1);
    }

    @Override
    public String getButtonText() {
        return AppUtils.getString(AppResources.CommunityStringRes.due_setting_btn1);
    }

    @Override
    public String getPromptText() {
        return AppUtils.getString(AppResources.CommunityStringRes.due_setting_prompt1);
    }

    @Override
    public String getBottomTip() {
        // Without a first registration date, a fixed placeholder string is shown. Otherwise,
        // dashes in the date become slashes, so a value shaped yyyy-MM-dd is inserted as
        // yyyy/MM/dd.
        if (TextUtils.isEmpty(getCarInfo().firstTime)) {
            return "\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014";
        } else {
            return AppUtils.getFormattedString(AppResources.CommunityStringRes.due_setting_bottom_tip1, getCarInfo().firstTime.replace("-", "/"));
        }
    }

    @Override
    public String getInspectionTime() {
        return getCarInfo().inspectionTime;
    }

    @Override
    public Spanned formatRemainingDays(int days) {
        // The count is inserted into the resource text and then parsed as HTML, so markup in the
        // resource can style the number.
        return Html.fromHtml(AppUtils.getFormattedString(AppResources.CommunityStringRes.due_setting_remaining_days1, days));
    }
}
