/*
 * Setting entry for the camera key "language". DisplayStrings turns its supported values into
 * localized language names; reading and updating use the base-class lookup by this key.
 */
package com.qihoo.dr.camera.setting;

import android.content.Context;

import com.qihoo.drive.DisplayStrings;
import com.qihoo.dr.pojo.CameraSetting;
import com.qihoo.dr.pojo.CameraSettingSupport;

public class LanguageSetting extends CameraSettingEntry {
    public LanguageSetting(CameraSettingSupport support, CameraSetting setting) {
        super("language", support, setting);
    }

    @Override
    public String[] getOptions(Context context, String[] supportValues) {
        return DisplayStrings.localizeLanguages(context, supportValues);
    }
}
