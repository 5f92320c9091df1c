/*
 * Holds the ProvinceEntry being browsed; CityPickerPresenter builds rows from its cities and puts
 * it into the posted CityListHolder, and its text is the province name.
 */
package com.qihoo.dr.community.v2.service.citypicker.cityPicker;

import com.qihoo.dr.community.v2.service.citypicker.provincePicker.ProvinceEntry;
import com.qihoo.dr.community.v2.service.simpletextlist.SimpleTextListContract.TextItem;

/**
 * 数据存这里
 */

public class CityPickerModel extends TextItem<ProvinceEntry> {
  public CityPickerModel(ProvinceEntry model) {
    super(model);
  }

  @Override public String getText() {
    return getValue().provinceName;
  }
}
