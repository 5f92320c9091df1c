/*
 * Province-picker model with no wrapped value: super receives null, so its text comes from a
 * string resource rather than from getValue().
 */
package com.qihoo.dr.community.v2.service.citypicker.provincePicker;

import com.qihoo.dr.community.AppResources;
import com.qihoo.dr.community.v2.service.simpletextlist.SimpleTextListContract.TextItem;
import com.qihoo.dr.community.v2.util.AppUtils;

public class ProvincePickerModel extends TextItem {
  public ProvincePickerModel() {
    super(null);
  }

  @Override public String getText() {
    return AppUtils.getString(AppResources.CommunityStringRes.add_car_pick_province);
  }
}
