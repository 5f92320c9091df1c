/*
 * Pairs the car-selection view with its presenter. The view can show a list of CarSelectItems and
 * give its Context. The presenter adds submitInquiry for a plate number, declared package-private,
 * so only classes in this package can implement or call it.
 */
package com.qihoo.dr.community.v2.service.illegalinquiry;

import android.content.Context;

import com.qihoo.dr.appcommon.presenter.BasePresenter;
import com.qihoo.dr.appcommon.presenter.BaseView;

import java.util.List;

public interface IllegalInquiryContract {
    interface IllegalInquiryView extends BaseView<IllegalInquiryPresenter> {
        void showCarList(List<CarSelectItem> itemList);
        Context getContext();
    }

    abstract class IllegalInquiryPresenter extends BasePresenter {
        abstract void submitInquiry(String plateNumber);
    }
}
