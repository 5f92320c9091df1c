/*
 * Wraps one GSetting, created empty on construction so the getter is non-null until
 * setCameraGeneralSetting replaces it, possibly with null.
 */
package com.qihoo.dr.pojo;

public class CameraGeneralSetting extends BaseResponse {
    private GSetting gSetting = new GSetting();

    public CameraGeneralSetting() {
    }

    public GSetting getCameraGeneralSetting() {
        return gSetting;
    }

    public void setCameraGeneralSetting(GSetting gSetting) {
        this.gSetting = gSetting;
    }

    @Override
    public String toString() {
        return "GeneralSetting [gSetting=" + gSetting + ", resultStatus="
                + resultStatus + "]";
    }
}
