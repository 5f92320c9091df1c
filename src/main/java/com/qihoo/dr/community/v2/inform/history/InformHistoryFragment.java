/*
 * List fragment for the history screen, built on BaseLoadListFragmentV2. It supplies the layout, a
 * vertical linear layout manager and an InformHistoryAdapter, and sets the title text once loading
 * is initialized.
 */
package com.qihoo.dr.community.v2.inform.history;

import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import butterknife.BindView;

import com.qihoo.dr.community.AppResources;
import com.qihoo.dr.community.v2.base.BaseLoadListFragmentV2;

public class InformHistoryFragment extends BaseLoadListFragmentV2<InformHistoryContract.InformHistoryPresenter, RecyclerView.Adapter> implements InformHistoryContract.InformHistoryView {

    /**
     * Assigned by InformHistoryFragment_ViewBinding from the title view id.
     */
    @BindView(AppResources.ViewIds.title)
    TextView mTitleTv;

    @Override
    public int getLayoutId() {
        return AppResources.CommunityLayoutRes.inform_history_fragment;
    }

    @Override
    protected void initLoading() {
        // The base loading setup runs first; the title text is set after it.
        super.initLoading();

        mTitleTv.setText(AppResources.CommunityStringRes.inform_history_tital);
    }

    /**
     * The adapter comes from createHistoryAdapter, so a subclass can supply another adapter by
     * overriding it.
     */
    @Override
    protected RecyclerView.Adapter createAdapter() {
        return createHistoryAdapter();
    }

    @Override
    protected RecyclerView.LayoutManager createLayoutManager() {
        // LinearLayoutManager defaults to a vertical list.
        LinearLayoutManager layoutManager = new LinearLayoutManager(getContext());
        return layoutManager;
    }

    protected InformHistoryAdapter createHistoryAdapter(){
        return new InformHistoryAdapter();
    }
}
