/*
 * Fills CarSelectItemViewHolder's plate-number and logo fields by looking up their ids in the
 * given root view. The lookup fails if either view is absent or of the wrong type.
 */
package com.qihoo.dr.community.v2.service.illegalinquiry;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.qihoo.dr.community.AppResources;

public class CarSelectItemViewHolder_ViewBinding implements Unbinder {
  private CarSelectItemViewHolder target;

  public CarSelectItemViewHolder_ViewBinding(CarSelectItemViewHolder target, View source) {
    this.target = target;

    target.mPlateNumberTextView = Utils.findRequiredViewAsType(source, AppResources.ViewIds.plate_number, "field 'mPlateNumberTextView'", TextView.class);
    target.mCarLogo = Utils.findRequiredViewAsType(source, AppResources.ViewIds.car_logo, "field 'mCarLogo'", ImageView.class);
  }

  @Override
  public void unbind() {
    CarSelectItemViewHolder target = this.target;
    // Clearing target before the null check makes any repeated unbind call do nothing.
    this.target = null;
    if (target != null) {
      target.mPlateNumberTextView = null;
      target.mCarLogo = null;
    }
  }

}
