/*
 * Wraps one ProvinceEntry as a province-picker row whose text is the province name, the same name
 * checked against the exclusion list.
 */
package com.qihoo.dr.community.v2.service.citypicker.provincePicker;

import com.qihoo.dr.community.v2.service.simpletextlist.TextListItem;

/**
 * 省份列表
 */

public class ProvincePickerItem extends TextListItem<ProvinceEntry> {
  public ProvincePickerItem(ProvinceEntry data) {
    super(data);
  }

  @Override public String getText() {
    return getValue().provinceName;
  }

}
