/*
 * Retrofit interface for the car endpoints, each returning an RxJava Observable. All but the
 * config fetch post form-encoded field maps, and CarBrandService chooses which Retrofit, and so
 * which base URL, creates the proxy.
 */
package com.qihoo.dr.community.v2.service.data;

import com.qihoo.dr.appmodel.WebModel;
import com.qihoo.dr.community.v2.service.caredit.WebViolationInquiryUrl;
import com.qihoo.dr.community.v2.service.caredit.add.CarAddResult;
import com.qihoo.dr.community.v2.service.carlist.WCarList;

import java.util.Map;

import retrofit2.http.FieldMap;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.POST;

import rx.Observable;

public interface CarServiceApi {

    /**
     * This is a relative path, resolved against the base URL that loadServiceConfiguration builds
     * from Constants2.configHost.
     */
    @GET("static/config/services/services.json")
    Observable<ServiceConfiguration> fetchServiceConfiguration();

    /**
     * CarBrandService creates this proxy through the shared ServiceProvider, while the vehicle
     * calls go through the alternate Retrofit.
     */
    @FormUrlEncoded
    @POST("valuation/getModel")
    Observable<CarBrandWebData> fetchBrandModels(@FieldMap Map<String, String> fieldMap);

    //===车资料===
    @FormUrlEncoded
    @POST("vehicle/getList")
    Observable<WCarList> modifyCarList(@FieldMap Map<String, String> fieldMap);

    @FormUrlEncoded
    @POST("vehicle/add")
    Observable<CarAddResult> addCar(@FieldMap Map<String, String> fieldMap);

    @FormUrlEncoded
    @POST("vehicle/modify")
    Observable<WebModel> modifyCar(@FieldMap Map<String, String> fieldMap);

    /**
     * The leading slash makes Retrofit resolve this path from the host root, so any path segment
     * in the base URL is dropped, unlike the other relative paths here.
     */
    @FormUrlEncoded
    @POST("/vehicle/del")
    Observable<WebModel> deleteCar(@FieldMap Map<String, String> fieldMap);
    //车资料-保养险检
    @FormUrlEncoded
    @POST("vehicle/setInspection")
    Observable<WebModel> setInspection(@FieldMap Map<String, String> fieldMap);

    @FormUrlEncoded
    @POST("vehicle/setInsurance")
    Observable<WebModel> setInsurance(@FieldMap Map<String, String> fieldMap);
    //违章查询

    @FormUrlEncoded
    @POST("vehicle/getViolationUrl")
    Observable<WebViolationInquiryUrl> getViolationUrl(@FieldMap Map<String, String> fieldMap);
}
