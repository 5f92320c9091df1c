/*
 * Gson model of a car list response. The result field carries the car entries and a total count,
 * while isLocal is transient, so Gson neither reads nor writes it.
 */
package com.qihoo.dr.community.v2.service.carlist;

import com.google.gson.annotations.SerializedName;
import com.qihoo.dr.appmodel.WebModel;

import java.util.List;

public class WCarList extends WebModel {
    @SerializedName("result") public WCarListResult result;
    public transient boolean isLocal;

    public static class WCarListResult extends WebModel<List<WebCarInfo>> {
        @SerializedName("total")
        public int total;
    }
}
