/*
 * Holds app ids for sharing and replaces wxAppId when the app's own signature equals a fixed
 * value, ignoring case; applyChannelWxAppId must run before wxAppId is read.
 */
package com.qihoo.dr.utils;

import android.content.Context;

public class ShareAppConfig {
    public static String wxAppId = "YOUR_WECHAT_APP_ID";
    public static String qqAppId = "YOUR_QQ_APP_ID";
    public static String sinaAppId = "YOUR_WEIBO_APP_KEY";

    public static void applyChannelWxAppId(Context ctx) {

        String sig = CommonUtils.getSelfSignature(ctx);
        if (sig.equalsIgnoreCase("6e605e8b283dd5789e3c7d00cb2010d8")) {
            wxAppId = "YOUR_CHANNEL_WECHAT_APP_ID";
        }
    }
}
