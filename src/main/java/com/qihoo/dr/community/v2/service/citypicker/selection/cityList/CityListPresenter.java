/*
 * Lists one province's cities as one row per letter and reports the pick. The constructor wraps
 * the ProvinceItem in a CityListModel, and loadData passes its cities through groupByInitial and
 * turns the result into CityListItem rows. A click posts a SelectionResult holding that province
 * and the chosen CityItem on the EventBus, then finishes the view.
 */
package com.qihoo.dr.community.v2.service.citypicker.selection.cityList;

import android.text.TextUtils;

import com.qihoo.dr.appcommon.eventbus.EventBus;
import com.qihoo.dr.community.v2.service.citypicker.selection.SelectionResult;
import com.qihoo.dr.community.v2.service.citypicker.selection.provinceList.ProvinceItem;
import com.qihoo.dr.community.v2.service.simpletextlist.SimpleTextListContract.SimpleTextListPresenter;
import com.qihoo.dr.community.v2.service.simpletextlist.TextListItem;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CityListPresenter extends SimpleTextListPresenter {
  public CityListPresenter(ProvinceItem province) {
    super();
    // The model is set directly here, while createModel returns null.
    model = new CityListModel(province);
  }

  @Override public void loadMore() {

  }

  @Override protected CityListModel createModel() {
    return null;
  }

  @Override public void onItemClick(TextListItem item) {
    CityListItem cityListItem = (CityListItem) item;

    final SelectionResult result = new SelectionResult();
    result.province = ((CityListModel) model).getValue();
    result.city = cityListItem.getValue();

    EventBus.SingletonHolder.instance.post(result);

    view.finish();
  }

  @Override public void start() {

  }

  @Override public void loadData() {
    // With a null cities list no rows are set at all.
    if (((CityListModel) model).getValue().cities != null) {
      List<CityItem> sortedCities = groupByInitial(((CityListModel) model).getValue().cities);
      List<TextListItem> items = new ArrayList<>();
      for (CityItem city : sortedCities) {

        items.add(new CityListItem(city));
      }

      view.setItems(items);
    }
  }

  /**
   * Lowercase letters that become uppercase keys; the array has 25 entries and no 'i', so the
   * result never has a row for I.
   */
  private static char[] LETTERS = new char[] {
      'a', 'b', 'c', 'd', 'e', 'f', 'g', 'h', 'j', 'k', 'l', 'm', 'n', 'o', 'p', 'q', 'r', 's', 't',
      'u', 'v', 'w', 'x', 'y', 'z'
  };

  private List<CityItem> groupByInitial(List<CityItem> list) {

    // hashmap
    Map<String, CityItem> letterCities = new HashMap<>();
    for (CityItem city : list) {
      // Keyed by cityCode: when two cities share a code, the later one replaces the earlier.
      letterCities.put(city.cityCode, city);
    }

    List<CityItem> letterCityList = new ArrayList<>();

    // letters without an entry get a placeholder item holding only the letter
    for (char ch : LETTERS) {
      String upper = String.valueOf(ch).toUpperCase();
      // Only codes that are exactly one uppercase letter from LETTERS are looked up, so a city
      // with any other code is dropped; the output always has 25 items, one per letter.
      if (letterCities.containsKey(upper)) {
        letterCityList.add(letterCities.get(upper));
      } else {
        CityItem city = new CityItem();
        city.cityCode = upper;
        letterCityList.add(city);
      }
    }

    // sort by initial
    Collections.sort(letterCityList, new Comparator<CityItem>() {
      @Override public int compare(CityItem o1, CityItem o2) {
        if (!TextUtils.isEmpty(o1.cityName) && TextUtils.isEmpty(o2.cityName)) {
          return -1;
        } else if (TextUtils.isEmpty(o1.cityName) && !TextUtils.isEmpty(o2.cityName)) {
          return 1;
        } else {
          char init1 = o1.cityCode.charAt(0);
          char init2 = o2.cityCode.charAt(0);
          if (init1 > init2) {
            return 1;
          } else if (init1 < init2) {
            return -1;
          } else {
            return 0;
          }
        }
      }
    });

    return letterCityList;
  }
}
