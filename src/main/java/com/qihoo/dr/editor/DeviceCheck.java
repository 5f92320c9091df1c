/*
 * Reports whether the device is one of two fixed models; the Huawei brand check is case-sensitive,
 * while the Samsung brand and model checks ignore case.
 */
package com.qihoo.dr.editor;

/**
 * 特殊机型判断
 */
public class DeviceCheck {
    /**
     * 是否是特殊设备
     *
     * @return
     */
    public static boolean isSpecialDevice() {
        return (android.os.Build.BRAND.equals("Huawei") && android.os.Build.PRODUCT.equals("MT7-TL10"))
                || (android.os.Build.BRAND.equalsIgnoreCase("samsung") && android.os.Build.MODEL.equalsIgnoreCase("SM-C9000"));
    }
}
