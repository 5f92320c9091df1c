/*
 * Gson-mapped province: province fills provinceName, shortName fills shortName, and the JSON array
 * citys becomes the CityItem list CityListPresenter groups by letter.
 */
package com.qihoo.dr.community.v2.service.citypicker.selection.provinceList;

import com.google.gson.annotations.SerializedName;
import com.qihoo.dr.community.v2.service.citypicker.selection.cityList.CityItem;

import java.util.List;

public class ProvinceItem {
  @SerializedName("province") public String provinceName;
  @SerializedName("shortName") public String shortName;
  @SerializedName("citys") public List<CityItem> cities;
}
