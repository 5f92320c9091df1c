/*
 * Builds the OkHttp client for the session server. Its application interceptor adds a Cookie
 * header joining the account cookie with the stored IoT login session, plus user agent and device
 * headers. It then reads each response to detect an expired session and broadcast it. The cookie
 * jar stores nothing and supplies no cookies, so the interceptor's Cookie header is the only
 * cookie sent.
 */
package com.qihoo.dr.community.v2.net;

import com.qihoo.drive.DrAccount.AccountManager;
import com.qihoo.dr.appcommon.GsonUtils;
import com.qihoo.dr.appcommon.log.Logger2;
import com.qihoo.dr.appmodel.WebModel;
import com.qihoo.dr.community.share.UserAgentUtils;
import com.qihoo.dr.community.v2.CommunityContext;
import com.qihoo.dr.community.v2.util.AppContext;
import com.qihoo.dr.utils.BroadcastUtils;
import com.qihoo.dr.utils.DeviceUtils2;
import com.qihoo.dr.utils.HttpUtil;
import com.qihoo.dr.utils.Md5Utils;
import com.qihoo.dr.utils.SettingCommon;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import okhttp3.Cookie;
import okhttp3.CookieJar;
import okhttp3.HttpUrl;
import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

public class SessionHttpClientFactory extends BaseHttpClientFactory {

    private static class SessionAuthInterceptor implements Interceptor {
        @Override
        public Response intercept(Chain chain) throws IOException {
            Request request = chain.request();

            HttpUrl url = request.url().newBuilder()
                    .build();
            // addHeader appends, so a header the caller already set is kept and the new value is
            // sent alongside it; APPDEVICEID carries the MD5 of the device id, not the raw id.
            request = request.newBuilder()
                    .url(url)
                    .addHeader("Cookie", buildCookieHeader())
                    .addHeader("User-Agent", "cars-android-" + UserAgentUtils.buildUserAgent(CommunityContext.InstanceHolder.INSTANCE.getContext()))
                    .addHeader("APPUSERAGENT", HttpUtil.buildUserAgent(CommunityContext.InstanceHolder.INSTANCE.getContext()))
                    .addHeader("APPDEVICEID", Md5Utils.stringMd5(DeviceUtils2.getDeviceId(CommunityContext.InstanceHolder.INSTANCE.getContext())))
                    .build();

            return interceptResponse(chain.proceed(request));
        }

        public String buildCookieHeader() {
            AccountManager account = AccountManager.getInstance();
            String cookie = "";
            if (account != null) {
                // The account cookie is concatenated as is, so it must end with its own separator:
                // cookie a=1; and stored session s give a=1;usid=s;, and an empty session gives
                // a=1;usid=;.
                cookie = "" + account.getCookie();
                String session = SettingCommon.getConfigString(CommunityContext.InstanceHolder.INSTANCE.getContext(),
                        "IOT_LOGING_SESSION", "");
                cookie += "usid=" + session + ";";
            } else {
                // With no account the header value is empty and the error is only logged.
                Logger2.logError("getCookie drAccountMgr is NULL.");
            }
            return cookie;
        }

        public Response interceptResponse(Response response) throws IOException {
            ResponseBody body = response.body();
            // Reading the body consumes OkHttp's one-shot stream, which is why a new body is built
            // from this string before returning.
            String asString = response.body().string();
            try {
                //判断session 是否无效
                if (response.code() == HttpURLConnection.HTTP_OK) {
                    WebModel webModel = GsonUtils.fromJson(WebModel.class, asString);
                    if (webModel.errorCode == 9 || webModel.errorCode == 10) {
                        BroadcastUtils.sendSessionInvalid(AppContext.getContext());
                    }
                }
            } catch (Exception e) {
                // Non-JSON or unexpected bodies are only logged, and the response still passes
                // through.
                Logger2.logError("interceptResponse", e);
            }
            // The original content type is kept, so converters parse the rebuilt body the same
            // way.
            return response.newBuilder()
                    .body(ResponseBody.create(body.contentType(), asString.getBytes()))
                    .build();
        }
    }

    private class SessionCookieJar implements CookieJar {
        @Override
        public void saveFromResponse(HttpUrl url, List<Cookie> cookies) {
        }

        @Override
        public List<Cookie> loadForRequest(HttpUrl url) {

            // Both branches yield an empty list because getCookies returns none, and
            // saveFromResponse drops any Set-Cookie values.
            boolean https = url.toString().startsWith("https");
            if (https) {
                return BaseHttpClientFactory.getCookies(url.host());
            }

            List<Cookie> cookies = new ArrayList<>();
            return cookies;
        }
    }

    public static void addDefaultParams(Map<String, String> body) {
        // Adds fixed from and ver values and a fresh random taskId on each call, overwriting those
        // keys if already present.
        body.put("from", "mpc_car_and");
        body.put("taskId", UUID.randomUUID().toString());
        body.put("ver", "1.0");
    }

    @Override
    public OkHttpClient.Builder createBuilder() {
        OkHttpClient.Builder builder = new OkHttpClient.Builder();
        builder.cookieJar(new SessionCookieJar());
        // In debug builds createClient then adds a logging network interceptor, which sees the
        // headers added here.
        builder.addInterceptor(new SessionAuthInterceptor());
        return builder;
    }

}
