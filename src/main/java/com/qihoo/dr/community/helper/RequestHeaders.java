/*
 * Starts an OkHttp request builder carrying three identity headers: a prefixed User-Agent, the
 * app's own user-agent string and an MD5 hash of the device id. Callers add the URL and build.
 */
package com.qihoo.dr.community.helper;

import android.content.Context;

import com.qihoo.dr.community.share.UserAgentUtils;
import com.qihoo.dr.utils.Md5Utils;
import com.qihoo.dr.utils.DeviceUtils2;
import com.qihoo.dr.utils.HttpUtil;
import com.squareup.okhttp.Request;

public class RequestHeaders {

    public static Request.Builder buildHeaders(Context context) {
        return new Request.Builder()
                .addHeader("User-Agent", "cars-android-" + UserAgentUtils.buildUserAgent(context))
                .addHeader("APPUSERAGENT", HttpUtil.buildUserAgent(context))
                .addHeader("APPDEVICEID", Md5Utils.stringMd5(DeviceUtils2.getDeviceId(context)));
    }
}
