/*
 * Pairs the chosen ProvinceItem and CityItem; CityListPresenter posts it on the EventBus, and
 * ProvinceListPresenter closes when one arrives.
 */
package com.qihoo.dr.community.v2.service.citypicker.selection;

import com.qihoo.dr.community.v2.service.citypicker.selection.cityList.CityItem;
import com.qihoo.dr.community.v2.service.citypicker.selection.provinceList.ProvinceItem;

public class SelectionResult {
  public ProvinceItem province;
  public CityItem city;
}
