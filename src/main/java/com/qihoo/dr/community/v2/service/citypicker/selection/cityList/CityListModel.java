/*
 * Holds the ProvinceItem whose cities are listed; CityListPresenter reads its cities and puts it
 * into the SelectionResult. getText returns null, so this model supplies no text.
 */
package com.qihoo.dr.community.v2.service.citypicker.selection.cityList;

import com.qihoo.dr.community.v2.service.citypicker.selection.provinceList.ProvinceItem;
import com.qihoo.dr.community.v2.service.simpletextlist.SimpleTextListContract.TextItem;

/**
 * 数据存这里
 */

public class CityListModel extends TextItem<ProvinceItem> {
  public CityListModel(ProvinceItem city) {
    super(city);
  }

  @Override public String getText() {
    return null;
  }
}
