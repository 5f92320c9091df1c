package com.qihoo.dr.appcommon.presenter;

/**
 * 对应于Android组件(Activity/Fragment)生命周期相关的工作
 */

public interface Lifecycle extends Releasable {

    /**
     * Paired with loadData; release comes from Releasable.
     */
    void loadMore();

    void loadData();
}
