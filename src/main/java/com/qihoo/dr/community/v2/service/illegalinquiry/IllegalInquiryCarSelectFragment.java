/*
 * Implements the car-selection view on top of the list-loading base fragment. It uses a vertical
 * LinearLayoutManager and a CarSelectAdapter that hands the presenter to every row.
 */
package com.qihoo.dr.community.v2.service.illegalinquiry;

import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;

import com.qihoo.dr.community.AppResources;
import com.qihoo.dr.community.v2.base.BaseLoadListFragmentV2;

import java.util.List;

public class IllegalInquiryCarSelectFragment extends BaseLoadListFragmentV2<IllegalInquiryContract.IllegalInquiryPresenter, RecyclerView.Adapter> implements IllegalInquiryContract.IllegalInquiryView {

    @Override
    protected RecyclerView.Adapter createAdapter() {
        return createCarSelectAdapter();
    }

    @Override
    public int getLayoutId() {
        return AppResources.CommunityLayoutRes.v2_illegal_inquiry_car_select_fragment;
    }

    protected CarSelectAdapter createCarSelectAdapter() {
        // Rows keep the presenter value held at the moment the adapter is created.
        return new CarSelectAdapter(getContext(), presenter);
    }

    @Override
    protected RecyclerView.LayoutManager createLayoutManager() {
        return new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false);
    }

    @Override
    protected void initLoading() {
        super.initLoading();
    }

    @Override
    public void showCarList(List<CarSelectItem> itemList) {
        ((CarSelectAdapter) adapter).setItems(itemList);
    }
}
