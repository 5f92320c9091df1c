/*
 * Caches one Retrofit service proxy per interface class, creating each from RetrofitFactory's
 * session-backed Retrofit the first time that class is requested.
 */
package com.qihoo.dr.community.v2.net;

import java.util.concurrent.ConcurrentHashMap;

public class ServiceProvider {

    private ConcurrentHashMap<Class, Object> services;

    private ServiceProvider() {
        services = new ConcurrentHashMap<>();
    }

    public <T> T getService(Class<T> clazz) {
        if (services.containsKey(clazz)) {
            return (T) services.get(clazz);
        }

        Object service = RetrofitFactory.RetrofitFactoryHolder.INSTANCE
                .getAltRetrofit().create(clazz);
        // If two threads create a proxy at the same time, putIfAbsent keeps the first one stored.
        services.putIfAbsent(clazz, service);

        return (T) service;
    }

    public static class ServiceProviderHolder {
        public static ServiceProvider INSTANCE = new ServiceProvider();
    }

}
