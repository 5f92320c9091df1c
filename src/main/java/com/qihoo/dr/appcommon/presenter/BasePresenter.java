/*
 * Presenter base holding two RxJava 1 subscription groups and one RxJava 2 disposable group, all
 * emptied by release.
 */
package com.qihoo.dr.appcommon.presenter;

import rx.subscriptions.CompositeSubscription;

/**
 * Presenter基类
 */
public abstract class BasePresenter implements Lifecycle {

    // 所有页面需要监听的订阅
    protected CompositeSubscription subscriptions = new CompositeSubscription();

    // 取消
    protected io.reactivex.disposables.CompositeDisposable canceller = new io.reactivex.disposables.CompositeDisposable();

    // 每个请求的订阅关系
    protected CompositeSubscription requestSubscriptions = new CompositeSubscription();;

    @Override
    public void release() {
        // 清理所有的subscription
        subscriptions.clear();
        requestSubscriptions.clear();
        // clear unsubscribes the current members but leaves each container usable, so work can
        // still be added after release.
        canceller.clear();
    }

    public void start() {
    }
}
