/*
 * Supplies the add-car screen's model: it shows the add title, hides the commit control and
 * returns null car info, since no car exists yet.
 */
package com.qihoo.dr.community.v2.service.caredit.add;

import com.qihoo.dr.appmodel.car.CarInfo;
import com.qihoo.dr.community.AppResources;
import com.qihoo.dr.community.v2.service.caredit.CarEditContract.CarEditModel;
import com.qihoo.dr.community.v2.util.AppUtils;

public class AddCarModel extends CarEditModel {
  @Override public String getTitle() {
    return AppUtils.getString(AppResources.Str.add_car_title);
  }

  @Override public boolean isCommitVisible() {
    return false;
  }

  @Override public CarInfo getCarInfo() {
    return null;
  }
}
