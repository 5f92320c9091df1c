/*
 * Edits an existing car. It reuses the add presenter's bus handling and selection fields, and
 * falls back to the stored CarInfo for anything the user did not pick again. onStart shows the
 * saved province and city by id, and delete sends the car id. save builds parameters much like the
 * add flow, but adds optional values only when non-empty, then calls modifyCar. After a successful
 * save it posts CarRefreshEvent; in modifyMode it opens the violation inquiry through the
 * inherited loadViolationUrl, otherwise it closes the page. modifyMode also controls whether the
 * commit label switches.
 */
package com.qihoo.dr.community.v2.service.caredit.modify;

import android.text.TextUtils;

import com.qihoo.dr.appcommon.eventbus.EventBus;
import com.qihoo.dr.appcommon.log.Logger2;
import com.qihoo.dr.appcommon.presenter.BaseModel;
import com.qihoo.dr.appmodel.WebModel;
import com.qihoo.dr.appmodel.car.CarInfo;
import com.qihoo.dr.community.AppResources;
import com.qihoo.dr.community.v2.service.CarAddEvent;
import com.qihoo.dr.community.v2.service.CarRefreshEvent;
import com.qihoo.dr.community.v2.service.caredit.CarEditContract.CarEditModel;
import com.qihoo.dr.community.v2.service.caredit.CarFormData;
import com.qihoo.dr.community.v2.service.caredit.add.AddCarPresenter;
import com.qihoo.dr.community.v2.service.citypicker.CityRepository;
import com.qihoo.dr.community.v2.service.citypicker.cityPicker.CityEntry;
import com.qihoo.dr.community.v2.service.citypicker.provincePicker.ProvinceEntry;
import com.qihoo.dr.community.v2.service.data.CarBrandService;
import com.qihoo.dr.community.v2.net.NetErrorHelper;
import com.qihoo.dr.community.v2.util.AppContext;
import com.qihoo.dr.community.v2.util.AppUtils;
import com.qihoo.dr.utils.ToastUtil;

import io.reactivex.Observable;
import io.reactivex.ObservableSource;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;
import io.reactivex.functions.Predicate;
import io.reactivex.schedulers.Schedulers;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

import rx.Observer;

public class CarModifyPresenter extends AddCarPresenter {

  /**
   * Set only by the two-argument constructor and false otherwise. When true, a successful save
   * opens the violation lookup and onInputChanged updates the commit label.
   */
  private boolean modifyMode;

  /**
   * Returns null; the model is assigned directly by the constructors instead.
   */
  @Override protected CarEditModel createCarInfo() {
    return null;
  }

  @Override protected BaseModel createModel() {
    return createCarInfo();
  }

  public CarModifyPresenter(final CarInfo carInfo) {
    // Assigns the model directly; modifyMode keeps its default of false.
    model = new CarModifyModel(carInfo);
  }

  public CarModifyPresenter(final CarInfo carInfo, final boolean modifyMode) {
    this.modifyMode = modifyMode;
    model = new CarModifyModel(carInfo);
  }

  /**
   * After the inherited bus subscription starts, shows the saved location. getCarInfo must not be
   * null here, because its ids are read.
   */
  @Override public void onStart() {
    super.onStart();
    final CarInfo car = ((CarEditModel) getModel()).getCarInfo();
    // Passes ids, not names, to this class's own private lookup, which matches on provinceId and
    // cityId. The inherited name-based lookup still runs on later city picks.
    loadCityShortName(car.provinceId, car.cityId);
  }

  /**
   * Unlike the add version, this searches the general city list by id and sets only the city text,
   * not the plate prefix. There is no completion fallback, so an unmatched id changes nothing.
   */
  private void loadCityShortName(final String provinceId, final String cityId) {
    final ProvinceEntry[] provinceHolder = new ProvinceEntry[1];
    canceller.add(CityRepository.getInstance().loadCityList()
        .flatMap(new Function<List<ProvinceEntry>, ObservableSource<ProvinceEntry>>() {
          @Override public ObservableSource<ProvinceEntry> apply(List<ProvinceEntry> entries) throws Exception {
            return Observable.fromIterable(entries);
          }
        })
        .filter(new Predicate<ProvinceEntry>() {
          @Override public boolean test(ProvinceEntry provinceEntry) throws Exception {
            return TextUtils.equals(provinceEntry.provinceId, provinceId);
          }
        })
        .flatMap(new Function<ProvinceEntry, ObservableSource<CityEntry>>() {
          @Override public ObservableSource<CityEntry> apply(ProvinceEntry provinceEntry) throws Exception {
            // Keeps the matched province so the city callback can put its name first.
            provinceHolder[0] = provinceEntry;
            return Observable.fromIterable(provinceEntry.cities);
          }
        })
        .filter(new Predicate<CityEntry>() {
          @Override public boolean test(CityEntry cityEntry) throws Exception {
            return TextUtils.equals(cityEntry.cityId, cityId);
          }
        })
        .subscribeOn(Schedulers.io())
        .observeOn(AndroidSchedulers.mainThread())
        .subscribe(new Consumer<CityEntry>() {
          @Override public void accept(CityEntry cityEntry) throws Exception {
            // Example: province name P and city name C show as "P C", the same format a city pick
            // shows in the add flow.
            if (cityEntry != null && provinceHolder[0] != null) {
              view.setCity(provinceHolder[0].provinceName + " " + cityEntry.cityName);
            }
          }
        }, new Consumer<Throwable>() {
          @Override public void accept(Throwable throwable) throws Exception {
            Logger2.logError("loadCarCityShortName", throwable);
          }
        })
    );
  }

  /**
   * Delegates to deleteCar, replacing the add presenter's empty version.
   */
  @Override public void delete() {
    deleteCar();
  }

  private void deleteCar() {
    view.showLoading();
    final Map<String, String> params = new HashMap<>();
    final CarInfo car = ((CarEditModel) getModel()).getCarInfo();
    // Only the car id is sent, turned into text by String.valueOf.
    params.put("id", String.valueOf(car.id));
    subscriptions.add(CarBrandService.Holder.INSTANCE.deleteCar(params)
        .subscribe(new Observer<Object>() {
          @Override public void onCompleted() {
            // Loading is hidden on completion whether or not the delete succeeded, so the failure
            // branch does not hide it.
            view.hideLoading();
          }

          @Override public void onError(Throwable e) {
            view.hideLoading();
            ToastUtil.showToast(AppContext.getContext(), NetErrorHelper.getErrorMessage(e));
            Logger2.logError("commit error:", e);
          }

          @Override public void onNext(Object o) {
            WebModel webModel = (WebModel) o;
            handleResult(webModel);
          }

          public void handleResult(final WebModel model) {
            if (model != null && model.errorCode == 0) {
              ToastUtil.showToastById(AppContext.getContext(), AppResources.Str.add_car_delete_success);
              // A delete posts CarAddEvent too, the same event the add flow posts after adding.
              EventBus.SingletonHolder.instance.post(new CarAddEvent());
              view.finishPage();
            } else {
              ToastUtil.showToast(AppContext.getContext(), model.getErrorMsg());
            }
          }
        })
    );
  }

  /**
   * Unlike add, there is no brand check: a missing pick falls back to the stored car. Optional
   * fields are sent only when non-empty, so a blank input leaves its key out rather than sending
   * an empty string.
   */
  @Override public void save() {
    final CarFormData formData = view.getFormData();
    final Map<String, String> params = new HashMap<>();
    // The picked brand is used only when all three parts were chosen; a partial pick sends the
    // stored brand, model and style.
    if (selectedBrand != null && selectedModel != null && selectedStyle != null) {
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
    } else {
      try {
        final JSONObject jsonObject = new JSONObject();
        // The fallback builds the same JSON keys from the stored car, so the request carries the
        // same brand object shape as a fresh pick.
        jsonObject.put("brand", ((CarEditModel) getModel()).getCarInfo().brand);
        jsonObject.put("brandId", ((CarEditModel) getModel()).getCarInfo().brandId);
        jsonObject.put("carModel", ((CarEditModel) getModel()).getCarInfo().brandModel);
        jsonObject.put("modelId", ((CarEditModel) getModel()).getCarInfo().brandModelId);
        jsonObject.put("style", ((CarEditModel) getModel()).getCarInfo().style);
        jsonObject.put("styleId", ((CarEditModel) getModel()).getCarInfo().styleId);
        jsonObject.put("brandPic", ((CarEditModel) getModel()).getCarInfo().brandPic);

        params.put("brand", jsonObject.toString());
      } catch (Exception e) {
        e.printStackTrace();
      }
    }
    if (!TextUtils.isEmpty(formData.firstRegistTime)) {
      params.put("firstTime", formData.firstRegistTime);
    }
    // Location comes from the picks only when both province and city were chosen. Otherwise each
    // stored field is sent when it is not null.
    if (selectedProvince != null && selectedCity != null) {
      if (selectedProvince.provinceName == null) selectedProvince.provinceName = "";
      params.put("province", selectedProvince.provinceName);
      if (selectedProvince.provinceId == null) selectedProvince.provinceId = "";
      params.put("provinceId", selectedProvince.provinceId);
      if (selectedCity.cityName == null) selectedCity.cityName = "";
      params.put("city", selectedCity.cityName);
      if (selectedCity.cityId == null) selectedCity.cityId = "";
      params.put("cityId", selectedCity.cityId);
    } else {
      final CarInfo car = ((CarEditModel) getModel()).getCarInfo();
      if (car.province != null) {
        params.put("province", car.province);
      }
      if (car.provinceId != null) {
        params.put("provinceId", car.provinceId);
      }
      if (car.city != null) {
        params.put("city", car.city);
      }
      if (car.cityId != null) {
        params.put("cityId", car.cityId);
      }
    }
    // The plate is the only required field. Its check runs after the map is built, so an empty
    // plate throws the map away and shows the prompt.
    if (!TextUtils.isEmpty(formData.plateNumber)) {
      params.put("plateNumber", formData.plateNumber);
    } else {
      ToastUtil.showToast(AppContext.getContext(), AppUtils.getString(AppResources.Str.add_car_commit_prompt)+
          AppUtils.getString(AppResources.Str.add_car_license_number));
      return;
    }
    // Empty mileage, engine number and VIN are left out here, while the add flow sends them as
    // empty strings.
    if (!TextUtils.isEmpty(formData.mileage)) {
      params.put("mileage", formData.mileage);
    }
    if (!TextUtils.isEmpty(formData.engineNumber)) {
      params.put("engineNum", formData.engineNumber);
    }
    if (!TextUtils.isEmpty(formData.vin)) {
      params.put("vin", formData.vin);
    }
    final CarInfo car = ((CarEditModel) getModel()).getCarInfo();
    // The id tells modifyCar which car to update.
    params.put("id", String.valueOf(car.id));

    view.showLoading();
    subscriptions.add(CarBrandService.Holder.INSTANCE.modifyCar(params)
        .subscribe(new Observer<Object>() {
          @Override public void onCompleted() {
            // Loading is hidden when the modify request completes, including in modifyMode while
            // the violation lookup is still running.
            view.hideLoading();
          }

          @Override public void onError(Throwable e) {
            view.hideLoading();
            ToastUtil.showToast(AppContext.getContext(), NetErrorHelper.getErrorMessage(e));
            Logger2.logError("commit error:", e);
          }

          @Override public void onNext(Object o) {
            WebModel webModel = (WebModel) o;
            handleResult(webModel);
          }

          public void handleResult(final WebModel model) {
            if (model != null && model.errorCode == 0) {
              // CarRefreshEvent rather than CarAddEvent signals a change to an existing car.
              EventBus.SingletonHolder.instance.post(new CarRefreshEvent());
              if (modifyMode) {
                // Uses the plate from the formData snapshot taken at the start of save, which is
                // the plate just submitted.
                loadViolationUrl(formData.plateNumber);
              } else {
                view.hideLoading();
                ToastUtil.showToastById(AppContext.getContext(), AppResources.Str.add_car_modify_success);
                view.finishPage();
              }
            } else {
              ToastUtil.showToast(AppContext.getContext(), model.getErrorMsg());
            }
          }
        })
    );
  }

  /**
   * Without modifyMode the commit label is left as it is. With it, the add presenter's
   * engine-number and VIN rule applies.
   */
  @Override public void onInputChanged() {
    if (modifyMode) {
      super.onInputChanged();
    }
  }
}
