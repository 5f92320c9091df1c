/*
 * Retrofit endpoint returning the home configuration, resolved against the base URL the repository
 * supplies.
 */
package com.qihoo.dr.community.v2.homepage.cloudconfiguration;

import retrofit2.http.GET;

import rx.Observable;

public interface CloudConfigurationApi {
    @GET("static/config/home/app_home.json")
    Observable<CloudConfiguration> fetchConfiguration();
}
