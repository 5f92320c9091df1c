/*
 * Wraps one CityItem as a row whose main text is cityCode and whose subtitle is cityName, which is
 * null for the letter-only rows CityListPresenter adds.
 */
package com.qihoo.dr.community.v2.service.citypicker.selection.cityList;

import com.qihoo.dr.community.v2.service.simpletextlist.TextListItem;

public class CityListItem extends TextListItem<CityItem> {
  public CityListItem(CityItem data) {
    super(data);
  }

  @Override public String getText() {
    return getValue().cityCode;
  }

  @Override public String getSubtitle() {
    return getValue().cityName;
  }
}
