/*
 * Builds the OkHttp client for the main community server. Its interceptor appends ts, av and mid
 * query parameters and user agent and device headers to every request. Unlike the session client
 * it sends no Cookie header and leaves responses untouched, and its cookie jar stores and supplies
 * no cookies.
 */
package com.qihoo.dr.community.v2.net;

import com.qihoo.dr.community.share.UserAgentUtils;
import com.qihoo.dr.community.v2.CommunityContext;
import com.qihoo.dr.utils.DeviceUtils2;
import com.qihoo.dr.utils.HttpUtil;
import com.qihoo.dr.utils.Md5Utils;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import okhttp3.Cookie;
import okhttp3.CookieJar;
import okhttp3.HttpUrl;
import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * 为请求附加时间戳、版本和设备参数
 */
public class SignedHttpClientFactory extends BaseHttpClientFactory {

    private static class SignInterceptor implements Interceptor {
        @Override
        public Response intercept(Interceptor.Chain chain) throws IOException {
            Request request = chain.request();
            // ts is whole seconds, truncated by integer division: 12345678 ms becomes 12345.
            long time = new Date().getTime() / 1000;
            // addQueryParameter appends and percent-encodes values; av is android_ followed by the
            // app version name, and mid sends the raw device id, while the APPDEVICEID header
            // below carries its MD5.
            HttpUrl url = request.url().newBuilder()
                    .addQueryParameter("ts", Long.toString(time))
                    .addQueryParameter("av", "android_" + DeviceUtils2.getVersionName(CommunityContext.InstanceHolder.INSTANCE.getContext()))
                    .addQueryParameter("mid", DeviceUtils2.getDeviceId(CommunityContext.InstanceHolder.INSTANCE.getContext()))
                    .build();

            request = request.newBuilder()
                    .url(url)
                    .addHeader("User-Agent", "cars-android-" + UserAgentUtils.buildUserAgent(CommunityContext.InstanceHolder.INSTANCE.getContext()))
                    .addHeader("APPUSERAGENT", HttpUtil.buildUserAgent(CommunityContext.InstanceHolder.INSTANCE.getContext()))
                    .addHeader("APPDEVICEID", Md5Utils.stringMd5(DeviceUtils2.getDeviceId(CommunityContext.InstanceHolder.INSTANCE.getContext())))
                    .build();
            // Responses pass through unchanged, with no session check.
            return chain.proceed(request);
        }
    }

    private class SignedCookieJar implements CookieJar {
        @Override
        public void saveFromResponse(HttpUrl url, List<Cookie> cookies) {
        }

        @Override
        public List<Cookie> loadForRequest(HttpUrl url) {
            // Both branches return an empty list, since getCookies returns none for every host.
            boolean https = url.toString().startsWith("https");
            if (https) {
                return BaseHttpClientFactory.getCookies(url.host());
            }
            List<Cookie> cookies = new ArrayList<>();
            return cookies;
        }
    }

    @Override
    public OkHttpClient.Builder createBuilder() {
        OkHttpClient.Builder builder = new OkHttpClient.Builder();
        builder.cookieJar(new SignedCookieJar());
        builder.addInterceptor(new SignInterceptor());
        return builder;
    }

}
