/*
 * Binds CarEditFragment's annotated fields and click handlers to views found in the inflated
 * layout. The base binding runs first. Each required view is then looked up by id, cast to its
 * field type and assigned to the fragment, and each click-bound view gets a debouncing listener
 * that calls the matching fragment method. Butter Knife's required-view helpers throw when an id
 * is missing or a view has the wrong type, and the error names the field or method from the
 * description string.
 */
package com.qihoo.dr.community.v2.service.caredit;

import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.qihoo.dr.community.AppResources;
import com.qihoo.dr.community.v2.base.BaseFragment_ViewBinding;

public class CarEditFragment_ViewBinding extends BaseFragment_ViewBinding {
  /**
   * The fragment whose fields this binding fills and whose handlers the listeners call.
   */
  private CarEditFragment target;

  /**
   * Each click-bound view is kept in one of these fields after its listener is set.
   */
  private View rightBtnView;

  private View commitBtnView;

  private View carBrandView;

  private View carNumberTitleView;

  private View engineNumberTitleView;

  private View carCityView;

  private View carAreaView;

  private View registTimeView;

  public CarEditFragment_ViewBinding(final CarEditFragment target, View source) {
    // The base class binds its own fields first, so they are set before this class's lookups.
    super(target, source);

    this.target = target;

    View view;
    target.mCarBrandTv = Utils.findRequiredViewAsType(source, AppResources.ViewIds.tv_car_brand, "field 'mCarBrandTv'", TextView.class);
    target.mCityTv = Utils.findRequiredViewAsType(source, AppResources.ViewIds.tv_car_city, "field 'mCityTv'", TextView.class);
    target.mTitleTv = Utils.findRequiredViewAsType(source, AppResources.ViewIds.textTitle, "field 'mTitleTv'", TextView.class);
    // One lookup serves both the field and the click handler, so the description names both for
    // the error message.
    view = Utils.findRequiredView(source, AppResources.ViewIds.right_btn, "field 'mRightBtn' and method 'onRightBtnClick'");
    target.mRightBtn = Utils.castView(view, AppResources.ViewIds.right_btn, "field 'mRightBtn'", TextView.class);
    rightBtnView = view;
    // DebouncingOnClickListener drops a click that arrives before the previous one has been
    // handled, so a double tap calls onRightBtnClick once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(
        View v
      ) {
        target.onRightBtnClick();
      }
    });
    target.mRegistTimeTv = Utils.findRequiredViewAsType(source, AppResources.ViewIds.tv_regist_time, "field 'mRegistTimeTv'", TextView.class);
    // The region button is bound as a Button field, and its click opens the short-name picker.
    view = Utils.findRequiredView(source, AppResources.ViewIds.tv_car_area, "field 'mCarCityNameBtn' and method 'onClickCarCityShortName'");
    target.mCarCityNameBtn = Utils.castView(view, AppResources.ViewIds.tv_car_area, "field 'mCarCityNameBtn'", Button.class);
    carAreaView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(
        View v
      ) {
        target.onClickCarCityShortName();
      }
    });
    // Plain field bindings with no listener; initViews adds the text watchers later.
    target.mLicenseNumberTv = Utils.findRequiredViewAsType(source, AppResources.ViewIds.tv_license_number, "field 'mLicenseNumberTv'", EditText.class);
    target.mMileageTv = Utils.findRequiredViewAsType(source, AppResources.ViewIds.tv_mileage, "field 'mMileageTv'", EditText.class);
    target.mEngineNumEt = Utils.findRequiredViewAsType(source, AppResources.ViewIds.et_engine_number, "field 'mEngineNumEt'", EditText.class);
    target.mCarNumEt = Utils.findRequiredViewAsType(source, AppResources.ViewIds.et_car_number, "field 'mCarNumEt'", EditText.class);
    // The commit button's click goes to onClickCommit, which shows the delete confirmation.
    view = Utils.findRequiredView(source, AppResources.ViewIds.btn_commit, "field 'mCommitBtn' and method 'onClickCommit'");
    target.mCommitBtn = Utils.castView(view, AppResources.ViewIds.btn_commit, "field 'mCommitBtn'", TextView.class);
    commitBtnView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(
        View v
      ) {
        target.onClickCommit();
      }
    });
    // These title views are bound only for clicks and have no field; each is looked up and kept so
    // its listener can be set.
    carNumberTitleView = Utils.findRequiredView(source, AppResources.ViewIds.tv_car_number, "method 'onClickCarNumberTitle'");
    carNumberTitleView.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(
        View v
      ) {
        target.onClickCarNumberTitle();
      }
    });
    engineNumberTitleView = Utils.findRequiredView(source, AppResources.ViewIds.tv_engine_number, "method 'onClickEngineNumberTitle'");
    engineNumberTitleView.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(
        View v
      ) {
        target.onClickEngineNumberTitle();
      }
    });
    // A click on the brand row starts the brand chooser for a result.
    carBrandView = Utils.findRequiredView(source, AppResources.ViewIds.ll_car_brand, "method 'onClickCarBrand'");
    carBrandView.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(
        View v
      ) {
        target.onClickCarBrand();
      }
    });
    // A click on the city row opens the province picker.
    carCityView = Utils.findRequiredView(source, AppResources.ViewIds.ll_car_city, "method 'onClickCity'");
    carCityView.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(
        View v
      ) {
        target.onClickCity();
      }
    });
    // A click on the registration row opens the date picker.
    registTimeView = Utils.findRequiredView(source, AppResources.ViewIds.ll_regist_time, "method 'onClickRegistDate'");
    registTimeView.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(
        View v
      ) {
        target.onClickRegistDate();
      }
    });
  }
}
