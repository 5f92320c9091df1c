/*
 * Public-field list entry for a camera category that can be linked to a CameraModel. The two
 * linking setters differ in which fields they copy and how they set isOldCustom. The query methods
 * forward to the linked model and return false or null when none is linked.
 */
package com.qihoo.dr.pojo;

import android.content.Context;

public class CameraCategory {
    /**
     * The two protocol constants share the values "1" and "2" with the two connect-type constants.
     */
    public static final String PROTOCAL_J501 = "1";
    public static final String PROTOCAL_J511 = "2";
    public static final String CONNECT_TYPE_NORMAL = "1";
    public static final String CONNECT_TYPE_QR_CODE = "2";
    public String model;
    public String icon;
    public String title;
    public String thumbnail;
    public String protocol;
    public String mode;
    public String modelCustom; //兼容旧版本标签的model字段
    public CameraModel cameraModelCustom;
    /**
     * Holds "0", "1" or "2" as a string, with the meanings given in the field's own comment.
     */
    public String qhStat; //账号登陆状态(0未登陆账号,1已登陆账号且已绑定该设备,2已登陆账号,但未绑定该设备)
    public boolean isOldCustom; //是否是旧版本的点击逻辑

    /**
     * Copies only the model name, leaving icon and thumbnail as they were, and marks the entry
     * old-style. It sets the flag even for a null model. Returns this for chaining.
     */
    public CameraCategory setCameraModel(CameraModel cameraModel) {
        this.cameraModelCustom = cameraModel;
        if (cameraModelCustom != null) {
            modelCustom = cameraModelCustom.getModel();
        }
        isOldCustom = true;

        return this;
    }
    /**
     * Also copies icon and thumbnail and clears isOldCustom; a null model still clears the flag
     * but leaves the other fields untouched.
     */
    public CameraCategory setCameraModelFromMyList(CameraModel cameraModel) {
        this.cameraModelCustom = cameraModel;
        if (cameraModelCustom != null) {
            modelCustom = cameraModelCustom.getModel();
            icon = cameraModelCustom.getIcon();
            thumbnail = cameraModelCustom.getThumbnail();
        }
        isOldCustom = false;

        return this;
    }

    public boolean isKidseat() {
        if (cameraModelCustom != null) {
            return cameraModelCustom.isKidseat();
        }

        return false;
    }

    public String getNameDisplay(Context appContext) {
        if (cameraModelCustom != null) {
            return cameraModelCustom.getNameDisplay(appContext);
        }

        return null;
    }

    public boolean supportETC() {
        if (cameraModelCustom != null) {
            return cameraModelCustom.supportETC();
        }

        return false;
    }
}
