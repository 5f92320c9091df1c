/*
 * Setting entry for the camera key "measure_unit". Its supported values are labelled by
 * DisplayStrings' measure-unit localizer, and the value is read and written through the base
 * class.
 */
package com.qihoo.dr.camera.setting;

import android.content.Context;

import com.qihoo.drive.DisplayStrings;
import com.qihoo.dr.pojo.CameraSetting;
import com.qihoo.dr.pojo.CameraSettingSupport;

public class MeasureUnitSetting extends CameraSettingEntry {
    public MeasureUnitSetting(CameraSettingSupport support, CameraSetting setting) {
        super("measure_unit", support, setting);
    }

    @Override
    public String[] getOptions(Context context, String[] supportValues) {
        return DisplayStrings.localizeMeasureUnits(context, supportValues);
    }
}
