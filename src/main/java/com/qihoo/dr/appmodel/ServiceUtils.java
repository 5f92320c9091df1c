/*
 * Classifies deal and open type codes. isSupport accepts an empty value or any of the three known
 * deal types, isWebviewSupportType accepts only the upload-and-pay type, and isForceBrowser
 * combines the open type with that check. complementUrlParams passes URLs through the optional
 * static Callback and returns them unchanged when none is set.
 */
package com.qihoo.dr.appmodel;

import android.text.TextUtils;

/**
 * 现阶段作用: 支持类型校验
 * 现阶段用法: 需要进行支持类型校验的地方, 调用 isSupport() 方法进行校验, true 通过
 */

public class ServiceUtils {

    public static final String SUPPORT_TYPE_NORMAL = "1";
    public static final String SUPPORT_TYPE_QID = "2";
    public static final String SUPPORT_TYPE_UPLOAD_AND_PAY = "3";

    public static final String H5_OPEN_TYPE_WEBVIEW = "1";
    public static final String H5_OPEN_TYPE_BROWSER = "2";

    private static final String TAG = ServiceUtils.class.getSimpleName();

    /**
     * Built once when the class is initialized, so it keeps whatever Constants.mShareH5Host held
     * then; a later change to the host is not seen here.
     */
    public static final String DEFAULT_H5_URL = "https://" + Constants.mShareH5Host + "/help/needupdate/android";

    public static boolean isSupport(String deal_type) {
        if (TextUtils.isEmpty(deal_type)) {
            return true; // 为空时视为支持
        }

        if (deal_type.equals(SUPPORT_TYPE_NORMAL) || deal_type.equals(SUPPORT_TYPE_QID)
                || deal_type.equals(SUPPORT_TYPE_UPLOAD_AND_PAY)) {
            return true;
        }
        return false;
    }

    public static boolean isWebviewSupportType(String deal_type) {
        if (TextUtils.isEmpty(deal_type)) {
            return false;
        }
        if (deal_type.equals(SUPPORT_TYPE_UPLOAD_AND_PAY)) {
            return true;
        }
        return false;
    }

    /**
     * Example: open type "2" with deal type "1" returns true, while deal type "3" returns false
     * because isWebviewSupportType accepts it.
     */
    public static boolean isForceBrowser(String open_type, String deal_type) {
        if (!TextUtils.isEmpty(open_type)) {
            if (open_type.equals(H5_OPEN_TYPE_BROWSER)) {
                if (!ServiceUtils.isWebviewSupportType(deal_type)) {
                    return true;
                }
            }
        }
        return false;
    }

    public static String complementUrlParams(String url) {
        if (mCallback != null) {
            return mCallback.complementUrlParams(url);
        } else {
            return url;
        }
    }

    public interface Callback {
        String complementUrlParams(String url);
    }

    public static Callback mCallback;
}
