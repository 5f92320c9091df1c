/*
 * Drives the first step of a two-screen province and city pick. loadData fetches provinces from
 * CityRepository, wraps each as a ProvincePickerItem and hands the rows to the view. Clicking an
 * excluded province shows a toast; any other opens a SimpleTextListActivity run by a
 * CityPickerPresenter for that province. start listens on the EventBus, so the CityListHolder the
 * city screen posts also closes this screen.
 */
package com.qihoo.dr.community.v2.service.citypicker.provincePicker;

import android.widget.Toast;

import com.qihoo.dr.appcommon.eventbus.EventBus;
import com.qihoo.dr.appcommon.log.Logger2;
import com.qihoo.dr.community.AppResources;
import com.qihoo.dr.community.v2.service.citypicker.CityListHolder;
import com.qihoo.dr.community.v2.service.citypicker.CityRepository;
import com.qihoo.dr.community.v2.service.citypicker.cityPicker.CityPickerPresenter;
import com.qihoo.dr.community.v2.service.simpletextlist.SimpleTextListActivity;
import com.qihoo.dr.community.v2.service.simpletextlist.SimpleTextListContract.SimpleTextListPresenter;
import com.qihoo.dr.community.v2.service.simpletextlist.TextListItem;
import com.qihoo.dr.community.v2.util.AppContext;

import io.reactivex.functions.Action;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;

import java.util.ArrayList;
import java.util.List;

import rx.Observer;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

/**
 * 省份列表
 */

public class ProvincePickerPresenter extends SimpleTextListPresenter {

  /**
   * Province names the picker refuses, matched exactly against provinceName.
   */
  private static String[] EXCLUDED_PROVINCES = new String[]{
      "台湾", "香港", "澳门"
  };
  private ProvincePickerItem selectedProvince;
  /**
   * Filled from EXCLUDED_PROVINCES in the constructor; ArrayList.contains compares with
   * String.equals, so a null provinceName never matches.
   */
  private ArrayList<String> excludedProvinces = new ArrayList<>();

  public ProvincePickerPresenter() {
    super();

    for (String name : EXCLUDED_PROVINCES) {
      excludedProvinces.add(name);
    }

  }

  @Override public void loadMore() {

  }

  @Override protected ProvincePickerModel createModel() {
    return new ProvincePickerModel();
  }

  @Override public void onItemClick(TextListItem item) {
    // selectedProvince is recorded before the exclusion check, so it also holds a refused
    // province.
    selectedProvince = (ProvincePickerItem) item;

    // A refused province stops here with a short toast; nothing opens and no event is posted.
    if (excludedProvinces.contains(selectedProvince.getValue().provinceName)) {
      Toast.makeText(AppContext.getContext(), AppResources.CommunityStringRes.add_car_pick_province_not_support, Toast.LENGTH_SHORT).show();
    } else {
      // The new presenter carries the chosen ProvinceEntry with its cities, so the city screen
      // makes no second fetch.
      CityPickerPresenter pres = new CityPickerPresenter(selectedProvince.getValue());
      SimpleTextListActivity.start(view.getActivity(), pres);
    }
  }

  @Override public void start() {
    // Events are delivered on the Android main thread, so view.finish runs on the UI thread; the
    // subscription is kept in subscriptions.
    subscriptions.add(EventBus.SingletonHolder.instance
        .observe()
        .subscribeOn(Schedulers.io())
        .observeOn(AndroidSchedulers.mainThread())
        .subscribe(new Observer<Object>() {
          @Override public void onCompleted() {
          }

          @Override public void onError(Throwable e) {
            Logger2.logError("RxBus event error.", e);
          }

          @Override public void onNext(Object item) {
            // Any CityListHolder on the bus closes this screen, not only one from the city screen
            // this presenter opened.
            if (item instanceof CityListHolder) {
              view.finish();
            }
          }
        })
    );
  }

  /**
   * onLoadStarted runs before the load. Success, error and completion each call hideLoading.
   */
  @Override public void loadData() {
    view.onLoadStarted();

    canceller.add(
        CityRepository.getInstance()
            .loadCityList()
            .map(new Function<List<ProvinceEntry>, List<ProvincePickerItem>>() {
              @Override public List<ProvincePickerItem> apply(List<ProvinceEntry> provinces) throws Exception {
                if (provinces != null) {
                  List<ProvincePickerItem> items = new ArrayList<>();
                  // Rows keep the order the repository returns; excluded provinces are still
                  // listed and are only refused on click.
                  for (ProvinceEntry province : provinces) {
                    items.add(new ProvincePickerItem(province));
                  }
                  return items;
                }
                return null;
              }
            })
            .subscribe(new Consumer<List<ProvincePickerItem>>() {
                         @Override public void accept(List<ProvincePickerItem> items) throws Exception {
                           // On a successful load hideLoading runs before setItems, and the
                           // completion action calls it once more.
                           view.hideLoading();
                           view.setItems(items);
                         }
                       }, new Consumer<Throwable>() {
                         @Override public void accept(Throwable throwable) throws Exception {
                           view.hideLoading();
                           // Errors are only logged under the tag loadCityList; setItems is not
                           // called.
                           Logger2.logError("loadCityList", throwable);
                         }
                       }, new Action() {
                         @Override public void run() throws Exception {
                           view.hideLoading();
                         }
                       }));
  }
}
