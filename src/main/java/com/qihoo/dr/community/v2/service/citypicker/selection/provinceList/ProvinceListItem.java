/*
 * Wraps one ProvinceItem as a row with shortName as main text and provinceName as subtitle;
 * ProvinceListPresenter's exclusion check uses provinceName.
 */
package com.qihoo.dr.community.v2.service.citypicker.selection.provinceList;

import com.qihoo.dr.community.v2.service.simpletextlist.TextListItem;

public class ProvinceListItem extends TextListItem<ProvinceItem> {
  public ProvinceListItem(ProvinceItem data) {
    super(data);
  }

  @Override public String getText() {
    return getValue().shortName;
  }

  @Override public String getSubtitle() {
    return getValue().provinceName;
  }
}
