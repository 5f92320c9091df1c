/*
 * Reports whether a service-type string equals the fixed illegal-inquiry code; TextUtils.equals
 * makes a null argument return false.
 */
package com.qihoo.dr.community.v2.service.illegalinquiry;

import android.text.TextUtils;

public class ServiceTypes {
    public static boolean isIllegalInquiryType(String serviceType) {
        return TextUtils.equals("cs_wzcx", serviceType);
    }
}
