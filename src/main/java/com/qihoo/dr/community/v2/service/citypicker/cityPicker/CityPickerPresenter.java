/*
 * Shows the cities of one province and reports the user's pick. The constructor wraps the province
 * in a CityPickerModel, and loadData turns its cities into CityPickerItem rows. A click posts a
 * CityListHolder pairing that province with the chosen city on the shared EventBus, then closes
 * the screen.
 */
package com.qihoo.dr.community.v2.service.citypicker.cityPicker;

import com.qihoo.dr.appcommon.eventbus.EventBus;
import com.qihoo.dr.community.v2.service.citypicker.CityListHolder;
import com.qihoo.dr.community.v2.service.citypicker.provincePicker.ProvinceEntry;
import com.qihoo.dr.community.v2.service.simpletextlist.SimpleTextListContract.SimpleTextListPresenter;
import com.qihoo.dr.community.v2.service.simpletextlist.TextListItem;

import java.util.ArrayList;
import java.util.List;

public class CityPickerPresenter extends SimpleTextListPresenter {
  public CityPickerPresenter(ProvinceEntry province) {
    super();
    // The model is set directly here, while createModel returns null for this presenter.
    model = new CityPickerModel(province);
  }

  @Override public void loadMore() {

  }

  @Override protected CityPickerModel createModel() {
    return null;
  }

  /**
   * Posts the picked province and city, then closes. ProvincePickerPresenter
   * finishes on the same CityListHolder.
   */
  @Override public void onItemClick(TextListItem item) {
    CityPickerItem cityPickerItem = (CityPickerItem) item;

    final CityListHolder cityListHolder = new CityListHolder();
    cityListHolder.province = ((CityPickerModel) model).getValue();
    cityListHolder.city = cityPickerItem.getValue();

    EventBus.SingletonHolder.instance.post(cityListHolder);

    view.finish();
  }

  @Override public void start() {

  }

  @Override public void loadData() {
    // A null cities list skips setItems entirely, so no rows are set; an empty list sets an empty
    // row list.
    if (((CityPickerModel) model).getValue().cities != null) {
      List<TextListItem> items = new ArrayList<>();
      for (CityEntry city : ((CityPickerModel) model).getValue().cities) {
        items.add(new CityPickerItem(city));
      }

      view.setItems(items);
    }
  }
}
