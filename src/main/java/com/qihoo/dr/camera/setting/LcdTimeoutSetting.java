/*
 * Setting entry for the camera key "LCD_TIMEOUT". Its option labels come from the same
 * DisplayStrings localizer used for record lengths; the value is read and written through the base
 * class.
 */
package com.qihoo.dr.camera.setting;

import android.content.Context;

import com.qihoo.drive.DisplayStrings;
import com.qihoo.dr.pojo.CameraSetting;
import com.qihoo.dr.pojo.CameraSettingSupport;

public class LcdTimeoutSetting extends CameraSettingEntry {
    public LcdTimeoutSetting(CameraSettingSupport support, CameraSetting setting) {
        super("LCD_TIMEOUT", support, setting);
    }

    @Override
    public String[] getOptions(Context context, String[] supportValues) {
        return DisplayStrings.localizeRecordLengths(context, supportValues);
    }
}
