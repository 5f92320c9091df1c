/*
 * Builds Retrofit instances on top of the shared clients in HttpClients. The singleton's
 * constructor builds three configurations at once, which creates the signed and session clients at
 * that moment. Only the session-backed one is exposed, through getAltRetrofit, and ServiceProvider
 * uses it to create service proxies. createRetrofit instead builds a fresh instance for any base
 * URL on the plain logging client.
 */
package com.qihoo.dr.community.v2.net;

import com.qihoo.dr.community.Constants2;

import retrofit2.Retrofit;
import retrofit2.adapter.rxjava.RxJavaCallAdapterFactory;
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;

public class RetrofitFactory {

    private Retrofit jsonRetrofit;
    private Retrofit rxRetrofit;
    private Retrofit altRetrofit;

    private RetrofitFactory() {
        jsonRetrofit = createJsonRetrofit();
        rxRetrofit = createRxRetrofit();
        altRetrofit = createAltRetrofit();
    }

    public static class RetrofitFactoryHolder {
        public static RetrofitFactory INSTANCE = new RetrofitFactory();

        /**
         * Replaces the singleton with a new factory that rebuilds all three Retrofits, reading the
         * server URLs from Constants2 again; the HTTP clients stay the same shared instances, and
         * proxies already cached by ServiceProvider keep using the old Retrofit.
         */
        public static void reset() {
            INSTANCE = new RetrofitFactory();
        }
    }


    /**
     * 使用普通HTTP客户端
     *
     * @param baseUrl 服务提供方的base url
     * @return retrofit对象
     */
    public Retrofit createRetrofit(String baseUrl) {
        // A new Retrofit is built on every call; registering both call adapters lets service
        // methods return either RxJava 1 or RxJava 2 types, with Gson converting bodies.
        return new Retrofit.Builder()
                .baseUrl(baseUrl)
                .client(HttpClients.HttpClientsHolder.INSTANCE.getLoggingClient())
                .addCallAdapterFactory(RxJavaCallAdapterFactory.create())
                .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                .addConverterFactory(GsonConverterFactory.create())
                .build();
    }

    /**
     * 创建json的Retrofit对象
     *
     * @return retrofit对象
     */
    private Retrofit createJsonRetrofit() {
        return new Retrofit.Builder()
                .baseUrl(String.format("https://%s/", Constants2.serverUrl))
                .client(HttpClients.HttpClientsHolder.INSTANCE.getSignedClient())
                .addConverterFactory(GsonConverterFactory.create())
                .build();
    }

    /**
     * 创建rx的Retrofit对象
     *
     * @return retrofit对象
     */
    private Retrofit createRxRetrofit() {
        return new Retrofit.Builder()
                .baseUrl(String.format("https://%s/", Constants2.serverUrl))
                .client(HttpClients.HttpClientsHolder.INSTANCE.getSignedClient())
                .addCallAdapterFactory(RxJavaCallAdapterFactory.create())
                .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                .addConverterFactory(GsonConverterFactory.create())
                .build();
    }

    /**
     * 创建使用session客户端的rx Retrofit对象
     *
     * @return retrofit对象
     */
    private Retrofit createAltRetrofit() {
        // Uses sessionServerUrl rather than serverUrl, together with the session client, so its
        // requests carry the Cookie, usid session and device headers.
        return new Retrofit.Builder()
                .baseUrl(String.format("https://%s/", Constants2.sessionServerUrl))
                .client(HttpClients.HttpClientsHolder.INSTANCE.getSessionClient())
                .addCallAdapterFactory(RxJavaCallAdapterFactory.create())
                .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                .addConverterFactory(GsonConverterFactory.create())
                .build();
    }

    public Retrofit getAltRetrofit() {
        return altRetrofit;
    }

}
