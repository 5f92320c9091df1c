/*
 * Lazily loaded grid page that wraps a PagingList. onCreateView inflates the layout, builds the
 * pager from the subclass adapter and message ids, and registers this fragment as the pager's
 * paging listener, reload callback and message provider. The hook methods here do nothing and
 * getMessage returns null, so subclasses override only what they need. Pausing or becoming
 * invisible cancels the pager's network check. Destroying the view also unregisters its refresh
 * receiver and clears every callback.
 */
package com.qihoo.drive;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.qihoo.dr.adapter.PagingListAdapter;
import com.qihoo.dr.community.AppResources;
import com.qihoo.dr.utils.AppLog;
import com.qihoo.dr.utils.ui.LazyFragment;

/**
 * Base for grid pages backed by a PagingList. Subclasses supply the adapter and the string ids of
 * the empty-list and load-complete messages, and may override the empty hooks.
 */
public abstract class PagingGridFragment extends LazyFragment implements PagingListAdapter.PagingListener,
                PagingList.MessageProvider, PagingList.ReloadCallback {
    /**
     * Neither tag nor position is assigned in this class, so the pager receives a null broadcast
     * action and refresh id -1.
     */
    private String tag=null;
    private int position = -1;
    protected PagingList pager;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle args) {
        View rootView = LayoutInflater.from(getContext()).inflate(getLayoutId(), null);
        pager = new PagingList(rootView, createAdapter(), getEmptyMessageId(),getCompleteMessageId());
        // The callbacks are wired before pager.onCreate(args), so anything it fires already
        // reaches this fragment; onPagerCreated runs afterwards, once the pager exists.
        pager.setListener(this);
        pager.setReloadCallback(this);
        pager.setMessageProvider(this);
        pager.setBroadcastAction(tag);
        pager.setRefreshId(position);
        pager.onCreate(args);
        onPagerCreated();
        return rootView;
    }

    protected int getLayoutId() {
        return AppResources.CommunityLayoutRes.paging_grid;

    }

    protected void onPagerCreated() {
    }

    public abstract PagingListAdapter createAdapter();

    public abstract int getEmptyMessageId();

    public abstract int getCompleteMessageId();

    @Override
    public void onEmptyChanged(boolean empty) {
    }

    @Override
    public void onLayoutReady() {
    }

    @Override
    public void onReload() {
    }

    @Override
    public void onLoadingStart() {

    }

    @Override
    public void onError(int errorCode) {

    }

    @Override
    public String getMessage(int itemCount) {
        return null;
    }

    @Override
    public void onUserInvisible() {
        AppLog.warn("aa","onInvisible");
        if(pager!=null)pager.cancelNetworkCheck();
        super.onUserInvisible();
    }

    @Override
    public void onDestroyView() {
        if (pager != null){
            pager.unregisterRefreshReceiver();
            // Clearing the callbacks stops the pager from calling into this fragment after its
            // view is gone.
            pager.setListener(null);
            pager.setReloadCallback(null);
            pager.setMessageProvider(null);
            pager.cancelNetworkCheck();
        }
        super.onDestroyView();
    }
    @Override
    public void onPause() {
        AppLog.warn("aa","onPause");
        if(pager!=null)pager.cancelNetworkCheck();
        super.onPause();
    }
}
