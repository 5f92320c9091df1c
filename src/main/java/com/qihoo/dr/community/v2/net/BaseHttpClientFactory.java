/*
 * Template for OkHttp client creation: a subclass supplies a configured builder through
 * createBuilder, and createClient finishes it by adding body logging when the debug flag is on,
 * then builds the client.
 */
package com.qihoo.dr.community.v2.net;

import com.qihoo.dr.appcommon.Config;

import java.util.ArrayList;
import java.util.List;

import okhttp3.Cookie;
import okhttp3.OkHttpClient;
import okhttp3.logging.HttpLoggingInterceptor;

/**
 * 基础HTTP客户端创建工厂
 */
public abstract class BaseHttpClientFactory {

    /**
     * Copied from Config.debug once, when the factory is constructed; later changes to the flag do
     * not affect this instance.
     */
    private boolean debugEnabled = Config.debug;

    /**
     * 构建Builder，由子类实现
     *
     * @return OkHttpClient.Builder
     */
    public abstract OkHttpClient.Builder createBuilder();

    /**
     * 创建HttpClient
     *
     * @return client对象
     */
    public OkHttpClient createClient() {
        OkHttpClient.Builder builder = createBuilder();
        if (isDebugEnabled()) {
            addLogging(builder);
        }
        return builder.build();
    }

    protected boolean isDebugEnabled() {
        return debugEnabled;
    }

    /**
     * 添加日志
     */
    protected void addLogging(OkHttpClient.Builder builder) {
        HttpLoggingInterceptor logging = new HttpLoggingInterceptor();
        logging.setLevel(HttpLoggingInterceptor.Level.BODY);
        // As a network interceptor it logs requests as sent on the wire, including headers added
        // by application interceptors.
        builder.addNetworkInterceptor(logging); // Network模式
    }

    /**
     * 获取cookie
     *
     * @param host host
     * @return List
     */
    public static List<Cookie> getCookies(String host) {
        // Returns a new empty list for every host, so cookie jars that use it supply no cookies.
        List<Cookie> cookies = new ArrayList<>();
        return cookies;
    }

}
