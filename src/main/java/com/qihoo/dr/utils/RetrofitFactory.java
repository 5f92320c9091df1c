/*
 * Builds Retrofit instances and OkHttp clients whose every request carries the app's identifying
 * headers, the common query parameters and an optional cookie. createRetrofit wraps
 * createHttpClient, and the client's interceptor rewrites each outgoing request before passing it
 * on the chain. The connections use the SSL socket factory from HttpsClientUtils.
 */
package com.qihoo.dr.utils;

import android.content.Context;
import android.text.TextUtils;

import java.io.IOException;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

import okhttp3.HttpUrl;
import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import retrofit2.Converter;
import retrofit2.Retrofit;
import retrofit2.adapter.rxjava.RxJavaCallAdapterFactory;
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;

public class RetrofitFactory {

    public static Retrofit createRetrofit(final Context context, String baseURL, String cookie, Converter.Factory converterFactory) {

        OkHttpClient httpClient = createHttpClient(context, cookie);

        // Both RxJava 1 and RxJava 2 call adapters are registered, so service methods can return
        // either library's types. The given converter factory is the only one registered, so it
        // must handle every body type the service uses.
        return new Retrofit.Builder()
                .baseUrl(baseURL)
                .client(httpClient)
                .addCallAdapterFactory(RxJavaCallAdapterFactory.create())
                .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                .addConverterFactory(converterFactory)
                .build();
    }

    public static OkHttpClient createHttpClient(final Context context, final String cookie) {
        return new OkHttpClient.Builder()
                .addInterceptor(new Interceptor() {
                    @Override
                    public Response intercept(Chain chain) throws IOException {
                        Request request = chain.request();
                        // header() replaces any value already set under the same name. The URL is
                        // rebuilt with the common parameters added, and the original method and
                        // body are carried over unchanged.
                        Request.Builder builder = request.newBuilder()
                                .header("User-Agent", "cars-android-" + DeviceUtils2.getAppVersion(context))
                                .header("APPUSERAGENT", HttpUtil.buildUserAgent(context))
                                .header("APPDEVICEID", Md5Utils.stringMd5(DeviceUtils2.getDeviceId(context)))
                                .url(addCommonQueryParams(context, request.url().newBuilder()).build())
                                .method(request.method(), request.body());

                        // The Cookie header is only set when a non-empty cookie was given when the
                        // client was built, and the same cookie is then used for every request.
                        if (!TextUtils.isEmpty(cookie)) {
                            builder.header("Cookie", cookie);
                        }
                        return chain.proceed(builder.build());
                    }
                })
                .sslSocketFactory(HttpsClientUtils.getSslContext().getSocketFactory())
                .build();
    }

    private static HttpUrl.Builder addCommonQueryParams(Context context, HttpUrl.Builder builder) {
        if (builder == null) {
            return null;
        }

        // A TreeMap adds the parameters in key order. Entries with a null or empty value are
        // skipped, so they never appear as bare "key=" pairs.
        TreeMap<String, String> params = new TreeMap<>();
        IotHttpClient.addCommonParams(context, params);
        final Set<Map.Entry<String, String>> entry = params.entrySet();
        for (Map.Entry<String, String> valueEntry : entry) {
            if (valueEntry.getValue() == null || valueEntry.getValue().isEmpty()) {
                continue;
            }
            // addQueryParameter appends the value and does not replace it, so a name already in
            // the request's URL ends up there twice.
            builder.addQueryParameter(valueEntry.getKey(), valueEntry.getValue());
        }
        return builder;
    }
}
