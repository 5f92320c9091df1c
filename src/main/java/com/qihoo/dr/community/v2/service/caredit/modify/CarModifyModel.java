/*
 * Edit-screen model wrapping an existing car. It returns the modify title, shows the commit
 * control and returns the CarInfo it was given at construction.
 */
package com.qihoo.dr.community.v2.service.caredit.modify;

import com.qihoo.dr.appmodel.car.CarInfo;
import com.qihoo.dr.community.AppResources;
import com.qihoo.dr.community.v2.service.caredit.CarEditContract.CarEditModel;
import com.qihoo.dr.community.v2.util.AppUtils;

public class CarModifyModel extends CarEditModel {
  CarInfo carInfo;

  /**
   * CarModifyPresenter reads ids, names and brand fields from this car through getCarInfo.
   */
  public CarModifyModel(final CarInfo carInfo) {
    this.carInfo = carInfo;
  }

  @Override public String getTitle() {
    return AppUtils.getString(AppResources.Str.add_car_modify_title);
  }

  @Override public CarInfo getCarInfo() {
    return carInfo;
  }

  @Override public boolean isCommitVisible() {
    return true;
  }
}
