/*
 * Drives the first step of the selection flow. loadData fetches provinces through
 * CityRepository.loadCarCities, wraps each as a ProvinceListItem and hands them to the view.
 * Clicking an excluded province shows a toast; any other opens a SimpleTextListActivity run by a
 * CityListPresenter for it. start listens on the EventBus, so the SelectionResult that screen
 * posts also closes this one.
 */
package com.qihoo.dr.community.v2.service.citypicker.selection.provinceList;

import android.widget.Toast;

import com.qihoo.dr.appcommon.eventbus.EventBus;
import com.qihoo.dr.appcommon.log.Logger2;
import com.qihoo.dr.community.AppResources;
import com.qihoo.dr.community.v2.service.citypicker.CityRepository;
import com.qihoo.dr.community.v2.service.citypicker.provincePicker.ProvincePickerModel;
import com.qihoo.dr.community.v2.service.citypicker.selection.SelectionResult;
import com.qihoo.dr.community.v2.service.citypicker.selection.cityList.CityListPresenter;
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

public class ProvinceListPresenter extends SimpleTextListPresenter {

  /**
   * Provinces the list refuses, compared with provinceName by String.equals through
   * excludedProvinces.
   */
  private static String[] EXCLUDED_PROVINCES = new String[]{
      "台湾", "香港", "澳门"
  };
  private ProvinceListItem selectedProvince;
  private ArrayList<String> excludedProvinces = new ArrayList<>();

  public ProvinceListPresenter() {
    super();
    // The model is assigned directly, while createModel returns null; this ProvincePickerModel
    // wraps no value.
    model = new ProvincePickerModel();

    for (String name : EXCLUDED_PROVINCES) {
      excludedProvinces.add(name);
    }

  }

  @Override public void loadMore() {

  }

  @Override protected ProvincePickerModel createModel() {
    return null;
  }

  @Override public void onItemClick(TextListItem item) {
    ProvinceListItem provinceItem = (ProvinceListItem) item;

    // A refused province stops with a toast and leaves selectedProvince unchanged.
    if (excludedProvinces.contains(provinceItem.getValue().provinceName)) {
      Toast.makeText(AppContext.getContext(), AppResources.CommunityStringRes.add_car_pick_province_not_support, Toast.LENGTH_SHORT).show();
    } else {
      selectedProvince = provinceItem;
      // The CityListPresenter receives the ProvinceItem with its cities already loaded, so no
      // second fetch is made.
      CityListPresenter pres = new CityListPresenter(selectedProvince.getValue());
      SimpleTextListActivity.start(view.getActivity(), pres);
    }
  }

  @Override public void start() {
    // Events are delivered on the Android main thread, so view.finish runs on the UI thread; the
    // subscription goes into subscriptions.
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
            // Any SelectionResult closes this screen, whoever posted it.
            if (item instanceof SelectionResult) {
              view.finish();
            }
          }
        })
    );
  }

  /**
   * onLoadStarted runs before the load, and hideLoading runs on success, error and completion
   * alike.
   */
  @Override public void loadData() {
    view.onLoadStarted();

    canceller.add(
        CityRepository.getInstance()
        .loadCarCities(AppContext.getContext())
        .map(new Function<List<ProvinceItem>, List<ProvinceListItem>>() {
          @Override public List<ProvinceListItem> apply(List<ProvinceItem> provinces) throws Exception {
            if (provinces != null) {
              // Rows keep the order loadCarCities returns; excluded provinces are still listed and
              // are only refused on click.
              List<ProvinceListItem> items = new ArrayList<>();
              for (ProvinceItem province : provinces) {
                items.add(new ProvinceListItem(province));
              }
              return items;
            }
            return null;
          }
        })
        .subscribe(new Consumer<List<ProvinceListItem>>() {
              @Override public void accept(List<ProvinceListItem> items) throws Exception {
                // hideLoading runs before setItems, and after a successful emission the completion
                // action calls it once more.
                view.hideLoading();
                view.setItems(items);
              }
            }, new Consumer<Throwable>() {
              @Override public void accept(Throwable throwable) throws Exception {
                // Errors are only logged, under the same tag the province picker uses; setItems is
                // not called.
                view.hideLoading();
                Logger2.logError("loadCityList", throwable);
              }
            }, new Action() {
          @Override public void run() throws Exception {
            view.hideLoading();
          }
        }));
  }
}
