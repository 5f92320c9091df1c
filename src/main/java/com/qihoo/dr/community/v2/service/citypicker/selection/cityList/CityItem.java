/*
 * Gson-mapped city: the JSON field city fills cityName, and code fills cityCode, the key
 * CityListPresenter groups by.
 */
package com.qihoo.dr.community.v2.service.citypicker.selection.cityList;

import com.google.gson.annotations.SerializedName;

public class CityItem {
  @SerializedName("city") public String cityName;
  @SerializedName("code") public String cityCode;
}
