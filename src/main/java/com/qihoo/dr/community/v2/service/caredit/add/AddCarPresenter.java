/*
 * Drives the add-car form. onStart listens on the event bus for city-list picks, plate-prefix
 * picks and brand picks, and stores them in the protected selected fields. save reads those fields
 * and the form snapshot to build string parameters and calls addCar. On success it broadcasts and
 * posts CarAddEvent, then either opens the violation inquiry through loadViolationUrl (when engine
 * number and VIN are both filled) or closes the page. onInputChanged uses that same condition to
 * pick the commit label, and CarModifyPresenter reuses the fields, the bus handling and
 * loadViolationUrl.
 */
package com.qihoo.dr.community.v2.service.caredit.add;

import android.text.TextUtils;

import com.qihoo.dr.appcommon.eventbus.EventBus;
import com.qihoo.dr.appcommon.log.Logger2;
import com.qihoo.dr.appcommon.presenter.BaseModel;
import com.qihoo.dr.community.AppResources;
import com.qihoo.dr.community.v2.service.CarAddEvent;
import com.qihoo.dr.community.v2.service.carbrandchoose.CarBrand;
import com.qihoo.dr.community.v2.service.carbrandchoose.CarModelItem;
import com.qihoo.dr.community.v2.service.carbrandchoose.CarSelection;
import com.qihoo.dr.community.v2.service.caredit.CarEditContract.CarEditModel;
import com.qihoo.dr.community.v2.service.caredit.CarEditContract.CarEditPresenter;
import com.qihoo.dr.community.v2.service.caredit.CarFormData;
import com.qihoo.dr.community.v2.service.caredit.WebViolationInquiryUrl;
import com.qihoo.dr.community.v2.service.citypicker.CityListHolder;
import com.qihoo.dr.community.v2.service.citypicker.CityRepository;
import com.qihoo.dr.community.v2.service.citypicker.cityPicker.CityEntry;
import com.qihoo.dr.community.v2.service.citypicker.provincePicker.ProvinceEntry;
import com.qihoo.dr.community.v2.service.citypicker.selection.SelectionResult;
import com.qihoo.dr.community.v2.service.citypicker.selection.cityList.CityItem;
import com.qihoo.dr.community.v2.service.citypicker.selection.provinceList.ProvinceItem;
import com.qihoo.dr.community.v2.service.data.CarBrandService;
import com.qihoo.dr.community.v2.net.NetErrorHelper;
import com.qihoo.dr.community.v2.web.UrlOpener;
import com.qihoo.dr.community.v2.util.AppContext;
import com.qihoo.dr.community.v2.util.AppUtils;
import com.qihoo.dr.utils.BroadcastUtils;
import com.qihoo.dr.utils.ToastUtil;

import io.reactivex.Observable;
import io.reactivex.ObservableSource;
import io.reactivex.functions.Action;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;
import io.reactivex.functions.Predicate;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

import rx.Observer;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class AddCarPresenter extends CarEditPresenter {
  /**
   * The five selection fields start null and are set only by bus events in onStart. save treats a
   * null brand, model or style as an incomplete form. A null province or city just leaves those
   * parameters out.
   */
  protected ProvinceEntry selectedProvince;
  protected CityEntry selectedCity;
  protected CarBrand selectedBrand;
  protected CarModelItem selectedModel;
  protected CarModelItem selectedStyle;

  /**
   * Delegates to createCarInfo, so a subclass changes the model by overriding that one method.
   */
  @Override protected BaseModel createModel() {
    return createCarInfo();
  }

  @Override public void onStart() {
    super.onStart();
    // The bus subscription sits in subscriptions with the network requests. Delivery is moved to
    // the main thread because onNext writes to the view.
    subscriptions.add(EventBus.SingletonHolder.instance.observe()
        .subscribeOn(Schedulers.io())
        .observeOn(AndroidSchedulers.mainThread())
        .subscribe(new Observer<Object>() {
          @Override public void onCompleted() {

          }

          // Errors are only logged; under the RxJava contract the subscription ends after onError,
          // so later picks would no longer reach this form.
          @Override public void onError(Throwable e) {
            Logger2.logError("RxBus event error.", e);
          }

          @Override public void onNext(Object o) {
            if (o instanceof CityListHolder) {
              final CityListHolder holder = (CityListHolder) o;
              // holder.province supplies the province entry and holder.city the city entry.
              selectedProvince = holder.province;
              selectedCity = holder.city;
              view.setCity(selectedProvince.provinceName + " " + selectedCity.cityName);
              // Names, not ids, are passed because the car-city list is matched on provinceName
              // and cityName.
              loadCityShortName(selectedProvince.provinceName,
                  selectedCity.cityName);
            } else if (o instanceof SelectionResult) {
              final SelectionResult selectionResult = (SelectionResult) o;
              // A direct plate-prefix pick joins the province short name and the city code with no
              // separator. It leaves selectedProvince and selectedCity untouched, so save still
              // sends the last city-list choice.
              view.setCarCityShortName(selectionResult.province.shortName + selectionResult.city.cityCode);
            } else if (o instanceof CarSelection) {
              final CarSelection selection = (CarSelection) o;
              selectedBrand = selection.brand;
              selectedModel = selection.model;
              selectedStyle = selection.style;
              // The shown text joins make name and model display text; the style is stored but not
              // shown.
              view.setCarBrand(selection.brand.makeName + " " + selection.model.displayText);
            }
          }
        })
    );
  }

  /**
   * Looks up the plate prefix for a province and city by name in the car-city list. The
   * one-element arrays let the anonymous stages share the matched province and the first matched
   * city.
   */
  private void loadCityShortName(final String province, final String city) {
    final ProvinceItem[] provinceHolder = new ProvinceItem[1];
    final CityItem[] cityHolder = new CityItem[1];
    canceller.add(CityRepository.getInstance().loadCarCities(AppContext.getContext())
        .flatMap(new Function<List<ProvinceItem>, ObservableSource<ProvinceItem>>() {
          @Override public ObservableSource<ProvinceItem> apply(List<ProvinceItem> digitSubItems) throws Exception {
            return Observable.fromIterable(digitSubItems);
          }
        })
        .filter(new Predicate<ProvinceItem>() {
          @Override public boolean test(ProvinceItem provinceItem) throws Exception {
            return TextUtils.equals(provinceItem.provinceName, province);
          }
        })
        .flatMap(new Function<ProvinceItem, ObservableSource<CityItem>>() {
          @Override public ObservableSource<CityItem> apply(ProvinceItem provinceItem) throws Exception {
            // Records the last province whose name matched; both the city callback and the
            // completion fallback read it.
            provinceHolder[0] = provinceItem;
            return Observable.fromIterable(provinceItem.cities);
          }
        })
        .filter(new Predicate<CityItem>() {
          @Override public boolean test(CityItem cityItem) throws Exception {
            return TextUtils.equals(cityItem.cityName, city);
          }
        })
        .subscribeOn(io.reactivex.schedulers.Schedulers.io())
        .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
        .subscribe(new Consumer<CityItem>() {
          @Override public void accept(CityItem cityItem) throws Exception {
            // Only the first matching city is applied; any later match is ignored because
            // cityHolder is already set.
            if (cityItem != null && cityHolder[0] == null) {
              cityHolder[0] = cityItem;
              // Example: a province short name X and a city code A give the prefix XA.
              view.setCarCityShortName(provinceHolder[0].shortName + cityItem.cityCode);
            }
          }
        }, new Consumer<Throwable>() {
          @Override public void accept(Throwable throwable) throws Exception {
            Logger2.logError("loadCarCityShortName", throwable);
          }
        }, new Action() {
          // No matching city: fall back to the province short name alone
          @Override public void run() throws Exception {
            // If no province name matched either, provinceHolder stays null and the prefix is left
            // unchanged.
            if (cityHolder[0] == null) {
              if (provinceHolder[0] != null) {
                view.setCarCityShortName(provinceHolder[0].shortName);
              }
            }
          }
        })
    );
  }

  /**
   * There is no saved car to delete while adding, so this does nothing; CarModifyPresenter
   * overrides it.
   */
  @Override public void delete() {

  }

  /**
   * Checks the brand, model and style first, then the plate number, and shows a prompt and returns
   * at the first gap. It then builds the parameters and calls addCar. The formData snapshot taken
   * here is read again by the success handler.
   */
  @Override public void save() {
    final CarFormData formData = view.getFormData();
    if (selectedBrand == null || selectedModel == null || selectedStyle == null) {
      ToastUtil.showToast(AppContext.getContext(), AppUtils.getString(AppResources.Str.add_car_commit_prompt)+
          AppUtils.getString(AppResources.Str.add_car_brand));
      return;
    }
    if (TextUtils.isEmpty(formData.plateNumber)) {
      ToastUtil.showToast(AppContext.getContext(), AppUtils.getString(AppResources.Str.add_car_commit_prompt)+
          AppUtils.getString(AppResources.Str.add_car_license_number));
      return;
    }
    // Every parameter is a string; the whole brand selection travels as one JSON string under the
    // key brand.
    final Map<String, String> params = new HashMap<>();
    try {
      final JSONObject jsonObject = new JSONObject();
      jsonObject.put("brand", selectedBrand.makeName);
      jsonObject.put("brandId", selectedBrand.makeId);
      jsonObject.put("carModel", selectedModel.displayText);
      jsonObject.put("modelId", selectedModel.value);
      jsonObject.put("style", selectedStyle.displayText);
      jsonObject.put("styleId", selectedStyle.value);
      jsonObject.put("brandPic", selectedBrand.imageUrl);

      params.put("brand", jsonObject.toString());
    } catch (Exception e) {
      e.printStackTrace();
    }

    // Null form values become empty strings before they are put, so these keys are always sent.
    // The replacement also writes back into formData and into the selected entries.
    if (formData.firstRegistTime == null) formData.firstRegistTime = "";
    params.put("firstTime", formData.firstRegistTime);
    // Province and city keys are added only when a city-list pick happened, and each is checked on
    // its own.
    if (selectedProvince != null) {
      if (selectedProvince.provinceName == null) selectedProvince.provinceName = "";
      params.put("province", selectedProvince.provinceName);
      if (selectedProvince.provinceId == null) selectedProvince.provinceId = "";
      params.put("provinceId", selectedProvince.provinceId);
    }
    if (selectedCity != null) {
      if (selectedCity.cityName == null) selectedCity.cityName = "";
      params.put("city", selectedCity.cityName);
      if (selectedCity.cityId == null) selectedCity.cityId = "";
      params.put("cityId", selectedCity.cityId);
    }
    params.put("plateNumber", formData.plateNumber);
    if (formData.mileage == null) formData.mileage = "";
    params.put("mileage", formData.mileage);
    if (formData.engineNumber == null) formData.engineNumber = "";
    params.put("engineNum", formData.engineNumber);
    if (formData.vin == null) formData.vin = "";
    params.put("vin", formData.vin);

    view.showLoading();
    subscriptions.add(CarBrandService.Holder.INSTANCE.addCar(params)
        .subscribe(new Observer<Object>() {
          @Override public void onCompleted() {

          }

          @Override public void onError(Throwable e) {
            // On a network failure the loading view is hidden and a NetErrorHelper message is
            // shown; the form stays open so the user can retry.
            view.hideLoading();
            ToastUtil.showToast(AppContext.getContext(), NetErrorHelper.getErrorMessage(e));
            Logger2.logError("commit error:", e);
          }

          @Override public void onNext(Object o) {
            // The service emits Object, so the value is cast to CarAddResult.
            CarAddResult carAddResult = (CarAddResult) o;
            handleResult(carAddResult);
          }

          public void handleResult(final CarAddResult model) {
            // errorCode 0 means success. Any other code shows the server message, hides loading
            // and keeps the page open.
            if (model != null && model.errorCode == 0) {
              BroadcastUtils.notifyCarAdded(AppContext.getContext());
              // A positive achieveAmount shows a reward toast instead of the plain success toast
              // below.
              if (model.result!=null && model.result.achieveAmount>0) {
                ToastUtil.showOkToast(AppContext.getContext(), AppResources.Str.add_car_success,
                    AppContext.getContext().getString(AppResources.Str.add_car_iinfo_success_cherry, model.result.achieveAmount));
              }
              // Other listeners may react to CarAddEvent. This presenter's own bus observer
              // ignores it, because it is none of the three types handled in onStart.
              EventBus.SingletonHolder.instance.post(new CarAddEvent());
              // This is the same test onInputChanged uses. When the label read save-and-inquire,
              // the violation page opens instead of the page just closing. The plate comes from
              // the snapshot that was just submitted.
              if (!TextUtils.isEmpty(formData.engineNumber) && !TextUtils.isEmpty(formData.vin)) {
                loadViolationUrl(formData.plateNumber);
              } else {
                if (model.result == null || model.result.achieveAmount <= 0) {
                  ToastUtil.showToastById(AppContext.getContext(), AppResources.Str.add_car_success);
                }
                view.hideLoading();
                view.finishPage();
              }
            } else {
              ToastUtil.showToast(AppContext.getContext(), model.getErrorMsg());
              view.hideLoading();
            }
          }
        })
    );
  }

  /**
   * Runs on form edits. The commit label becomes save-and-inquire when engine number and VIN are
   * both non-empty, and confirm otherwise.
   */
  @Override public void onInputChanged() {
    final CarFormData formData = view.getFormData();
    if (!TextUtils.isEmpty(formData.engineNumber) && !TextUtils.isEmpty(formData.vin)) {
      view.setCommitText(AppUtils.getString(AppResources.Str.add_car_save_and_inquire));
    } else {
      view.setCommitText(AppUtils.getString(AppResources.Str.ID_Confirm));
    }
  }

  /**
   * Fetches the violation inquiry URL for the plate and opens it in the host activity. onCompleted
   * and onError both hide loading, which the add and modify success paths leave visible when they
   * call this.
   */
  protected void loadViolationUrl(final String plateNumber) {
    subscriptions.add(CarBrandService.Holder.INSTANCE.getViolationUrl(plateNumber)
        .subscribe(new Observer<Object>() {
          @Override public void onCompleted() {
            view.hideLoading();
          }

          @Override public void onError(Throwable e) {
            view.hideLoading();
            ToastUtil.showToast(AppContext.getContext(), NetErrorHelper.getErrorMessage(e));
            Logger2.logError("commit error:", e);
          }

          @Override public void onNext(Object o) {
            WebViolationInquiryUrl webViolationInquiryUrl = (WebViolationInquiryUrl) o;
            handleResult(webViolationInquiryUrl);
          }

          public void handleResult(final WebViolationInquiryUrl model) {
            if (model != null && model.errorCode == 0) {
              UrlOpener.InstanceHolder.instance.open(view.getHostActivity(),
                  model.getResult().url,
                  AppUtils.getString(AppResources.Str.v2_car_lookup_issue), true, false, false);
              // The page closes only after the URL is opened. On an error code it stays open, and
              // onCompleted still hides loading.
              view.finishPage();
            } else {
              ToastUtil.showToast(AppContext.getContext(), model.getErrorMsg());
            }
          }
        })
    );
  }

  /**
   * Factory hook used by createModel; returns the add model, whose getCarInfo is null.
   */
  protected CarEditModel createCarInfo() {
    return new AddCarModel();
  }
}
