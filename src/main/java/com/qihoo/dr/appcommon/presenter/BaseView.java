package com.qihoo.dr.appcommon.presenter;

/**
 * What a list page's presenter (T) asks of its view while loading.
 */
public interface BaseView<T> {
    void showLoading();

    void hideLoading();

    void hideBottomLoading();

    void showEmptyView();

    void showNoMoreToast();

    void hideRefreshing();
}
