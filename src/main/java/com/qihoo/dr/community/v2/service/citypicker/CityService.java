/*
 * Retrofit interface that posts the given map as form fields to valuation/getCity and emits the
 * response parsed as WebCityList.
 */
package com.qihoo.dr.community.v2.service.citypicker;

import io.reactivex.Observable;

import java.util.Map;

import retrofit2.http.FieldMap;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.POST;

public interface CityService {
    @FormUrlEncoded
    @POST("valuation/getCity")
    Observable<WebCityList> fetchCities(@FieldMap Map<String, String> params);

}
