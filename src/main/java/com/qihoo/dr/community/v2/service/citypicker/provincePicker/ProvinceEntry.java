/*
 * Gson-mapped province record: province fills provinceName, provinceId fills provinceId, and the
 * JSON array citys becomes the CityEntry list the city picker shows.
 */
package com.qihoo.dr.community.v2.service.citypicker.provincePicker;

import com.google.gson.annotations.SerializedName;
import com.qihoo.dr.community.v2.service.citypicker.cityPicker.CityEntry;

import java.util.List;

/**
 * 省份列表
 */
public class ProvinceEntry {
  @SerializedName("province") public String provinceName;
  @SerializedName("provinceId") public String provinceId;
  @SerializedName("citys") public List<CityEntry> cities;
}
