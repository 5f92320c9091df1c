/*
 * Lighter presenter base with one RxJava 1 group and one RxJava 2 group. release clears both,
 * leaving them usable, so new work may be added afterwards.
 */
package com.qihoo.dr.appcommon.presenter;

import rx.subscriptions.CompositeSubscription;

/**
 * MVP Presenter基类（更加精简）
 */
public abstract class SimplePresenter implements Releasable {

    // 所有页面需要监听的订阅
    protected CompositeSubscription subscriptions = new CompositeSubscription();

    // 取消
    protected io.reactivex.disposables.CompositeDisposable canceller = new io.reactivex.disposables.CompositeDisposable();

    @Override
    public void release() {
        // 清理所有的subscription
        subscriptions.clear();
        canceller.clear();
    }

    public void onStart() {
        // 默认为空
    }
}
