/*
 * Setting entry for the camera key "MOTION_DETECTOR". Its option labels come from DisplayStrings'
 * gsensor localizer, and the value is read and written through the base class.
 */
package com.qihoo.dr.camera.setting;

import android.content.Context;

import com.qihoo.drive.DisplayStrings;
import com.qihoo.dr.pojo.CameraSetting;
import com.qihoo.dr.pojo.CameraSettingSupport;

public class MotionDetectorSetting extends CameraSettingEntry {
    public MotionDetectorSetting(CameraSettingSupport support, CameraSetting setting) {
        super("MOTION_DETECTOR", support, setting);
    }

    @Override
    public String[] getOptions(Context context, String[] supportValues) {
        return DisplayStrings.localizeGsensors(context, supportValues);
    }
}
