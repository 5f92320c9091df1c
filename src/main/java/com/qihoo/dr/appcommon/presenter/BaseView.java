package com.qihoo.dr.appcommon.presenter;

/**
 * What a list page's presenter (T) asks of its view while loading. The presenter registers itself
 * through setPresenter, which hands on to accept.
 */
public interface BaseView<T> extends Consumer2<T> {
    void showLoading();

    void hideLoading();

    void hideBottomLoading();

    void showEmptyView();

    void showNoMoreToast();

    void hideRefreshing();

    default void setPresenter(T presenter) {
        accept(presenter);
    }

    default void startLoading() {
        showLoading();
    }

    /** Ends every loading indicator: the dialog, the pull-to-refresh spinner and the bottom one. */
    default void finishLoading() {
        hideLoading();
        hideRefreshing();
        hideBottomLoading();
    }

    /** Nothing more is to be loaded, so the bottom loading indicator goes away. */
    default void disableLoadMore() {
        hideBottomLoading();
    }

    default void showProgress() {
        showLoading();
    }

    default void hideProgress() {
        hideLoading();
    }
}
