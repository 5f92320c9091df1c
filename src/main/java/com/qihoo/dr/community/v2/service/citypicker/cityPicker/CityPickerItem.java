/*
 * Wraps one CityEntry as a city-picker row whose text is the city's name.
 */
package com.qihoo.dr.community.v2.service.citypicker.cityPicker;

import com.qihoo.dr.community.v2.service.simpletextlist.TextListItem;

/**
 * 城市列表
 */

public class CityPickerItem extends TextListItem<CityEntry> {
  public CityPickerItem(CityEntry data) {
    super(data);
  }

  @Override public String getText() {
    return getValue().cityName;
  }

}
