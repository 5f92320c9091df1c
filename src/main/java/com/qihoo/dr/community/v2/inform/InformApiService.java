/*
 * Retrofit interface for the violation history list: a form-encoded POST to violation/getList
 * whose response arrives as an Rx Observable of InformHistoryListWebData.
 */
package com.qihoo.dr.community.v2.inform;

import com.qihoo.dr.appmodel.inform.InformHistoryListWebData;

import java.util.Map;

import retrofit2.http.FieldMap;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.POST;

import rx.Observable;

public interface InformApiService {

    @FormUrlEncoded
    @POST("violation/getList")
    Observable<InformHistoryListWebData> getViolationList(@FieldMap Map<String, String> map);
}
