/*
 * Gson model of the city list response. Its result wraps the province entries, which
 * CityRepository reads from result.data after checking errorCode and also caches as JSON.
 */
package com.qihoo.dr.community.v2.service.citypicker;

import com.google.gson.annotations.SerializedName;
import com.qihoo.dr.appmodel.WebModel;
import com.qihoo.dr.community.v2.service.citypicker.provincePicker.ProvinceEntry;

import java.util.List;

public class WebCityList extends WebModel {
    public WebCityList() {
    }
    @SerializedName("result")
    public WCityListResult result;

    public static class WCityListResult extends WebModel<List<ProvinceEntry>> {
    }
}
