/*
 * Wires a CarsCardsItemViewHolder to its layout. ButterKnife.bind locates this class for the
 * holder and calls its constructor. The constructor looks up each view by id, stores it in the
 * holder's fields, and routes clicks to the holder's handler methods. Views that only carry a
 * click handler are kept here, not in the holder, so that unbind can detach their listeners.
 * unbind reverses all of this and may run only once.
 */
package com.qihoo.dr.community.v2.service.webconfigpanels.carscards;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.qihoo.dr.community.AppResources;

public class CarsCardsItemViewHolder_ViewBinding implements Unbinder {
  /**
   * Holder being wired. unbind sets it to null and uses that null to detect a second unbind.
   */
  private CarsCardsItemViewHolder target;

  /**
   * Six click-source views are kept in these fields only so that unbind can remove their
   * listeners.
   */
  private View logoView;

  private View seeValueView;

  private View editView;

  private View insuranceClickZoneView;

  private View checkClickZoneView;

  private View valuationClickZoneView;

  public CarsCardsItemViewHolder_ViewBinding(final CarsCardsItemViewHolder target, View source) {
    this.target = target;
    // Each required lookup throws if the id is absent or the view has the wrong type, and names
    // the field in the message. A layout missing any of these ids therefore fails here, not at
    // first use.
    target.mPlateNumber = Utils.findRequiredViewAsType(source, AppResources.ViewIds.car_number, "field 'mPlateNumber'", TextView.class);
    target.mCarBrand = Utils.findRequiredViewAsType(source, AppResources.ViewIds.car_brand, "field 'mCarBrand'", TextView.class);
    target.mCarModel = Utils.findRequiredViewAsType(source, AppResources.ViewIds.car_model, "field 'mCarModel'", TextView.class);
    // The logo is both a field and a click source, so it is found once and then cast to ImageView.
    View view = Utils.findRequiredView(source, AppResources.ViewIds.car_logo, "field 'mLogoImageView' and method 'onCardLogoClick'");
    target.mLogoImageView = Utils.castView(view, AppResources.ViewIds.car_logo, "field 'mLogoImageView'", ImageView.class);
    logoView = view;
    // The debouncing listener collapses rapid repeated taps into a single handler call.
    logoView.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onCardLogoClick();
      }
    });
    target.mInsuranceDayValue = Utils.findRequiredViewAsType(source, AppResources.ViewIds.car_insurance_value, "field 'mInsuranceDayValue'", TextView.class);
    target.mCarCheckDayValue = Utils.findRequiredViewAsType(source, AppResources.ViewIds.car_check_value, "field 'mCarCheckDayValue'", TextView.class);
    target.mCarValue = Utils.findRequiredViewAsType(source, AppResources.ViewIds.car_valuetion_value, "field 'mCarValue'", TextView.class);
    // The chained assignment stores the same view as the holder's field and as the reference
    // unbind uses.
    seeValueView = target.mSeeCarValueBtn = Utils.findRequiredView(source, AppResources.ViewIds.car_valuation_btn_see_value, "field 'mSeeCarValueBtn' and method 'onSeeValueClick'");
    seeValueView.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onSeeValueClick();
      }
    });
    editView = target.mBtnEdit = Utils.findRequiredView(source, AppResources.ViewIds.edit, "field 'mBtnEdit' and method 'onEditClick'");
    editView.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onEditClick();
      }
    });
    // These three click zones have no holder field; the listener reference kept here is their only
    // binding.
    insuranceClickZoneView = Utils.findRequiredView(source, AppResources.ViewIds.car_insurance_click_zone, "method 'onCardInsuranceValueClick'");
    insuranceClickZoneView.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onCardInsuranceValueClick();
      }
    });
    checkClickZoneView = Utils.findRequiredView(source, AppResources.ViewIds.car_check_click_zone, "method 'onCardCheckValueClick'");
    checkClickZoneView.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onCardCheckValueClick();
      }
    });
    valuationClickZoneView = Utils.findRequiredView(source, AppResources.ViewIds.car_valuation_click_zone, "method 'onValuationUrlClick'");
    valuationClickZoneView.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onValuationUrlClick();
      }
    });
  }

  public void unbind() {
    CarsCardsItemViewHolder target = this.target;
    // A second call throws instead of silently doing nothing.
    if (target == null)
      throw new IllegalStateException("Bindings already cleared.");
    this.target = null;
    // Holder fields are nulled so the holder no longer references the layout's views.
    target.mPlateNumber = null;
    target.mCarBrand = null;
    target.mCarModel = null;
    target.mLogoImageView = null;
    target.mInsuranceDayValue = null;
    target.mCarCheckDayValue = null;
    target.mCarValue = null;
    target.mSeeCarValueBtn = null;
    target.mBtnEdit = null;
    // Each listener is removed before its reference is dropped, so the view stops calling into the
    // holder.
    logoView.setOnClickListener(null);
    logoView = null;
    seeValueView.setOnClickListener(null);
    seeValueView = null;
    editView.setOnClickListener(null);
    editView = null;
    insuranceClickZoneView.setOnClickListener(null);
    insuranceClickZoneView = null;
    checkClickZoneView.setOnClickListener(null);
    checkClickZoneView = null;
    valuationClickZoneView.setOnClickListener(null);
    valuationClickZoneView = null;
  }
}
