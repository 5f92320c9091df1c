/*
 * Gson model of the brand lookup response: the errorCode inherited from WebModel decides caching,
 * and result carries the brand, model and style lists.
 */
package com.qihoo.dr.community.v2.service.data;

import com.google.gson.annotations.SerializedName;
import com.qihoo.dr.appmodel.WebModel;
import com.qihoo.dr.community.v2.service.carbrandchoose.CarBrand;
import com.qihoo.dr.community.v2.service.carbrandchoose.CarModelItem;

import java.util.List;

public class CarBrandWebData extends WebModel {
    @SerializedName("result")
    public CarBrandResult result;

    public class CarBrandResult {
        @SerializedName("brand")
        public List<CarBrand> brands;
        @SerializedName("model")
        public List<CarModelItem> models;
        @SerializedName("style")
        public List<CarModelItem> styles;
    }
}
