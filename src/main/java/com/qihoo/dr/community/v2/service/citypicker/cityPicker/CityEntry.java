/*
 * Gson-mapped city record: the JSON field city fills cityName, and cityId fills cityId.
 */
package com.qihoo.dr.community.v2.service.citypicker.cityPicker;

import com.google.gson.annotations.SerializedName;

/**
 * 城市列表
 */
public class CityEntry {
  @SerializedName("cityId") public String cityId;
  @SerializedName("city") public String cityName;
}
