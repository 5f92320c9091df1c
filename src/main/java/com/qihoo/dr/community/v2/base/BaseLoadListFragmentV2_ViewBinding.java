/*
 * Binding for BaseLoadListFragmentV2. The parent constructor binds the back button first, then
 * this sets the four view fields directly. Only the list goes through findRequiredViewAsType,
 * which throws if listview is missing or is not a RecyclerView; the other three simply stay null
 * when absent.
 */
package com.qihoo.dr.community.v2.base;

import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.qihoo.dr.community.AppResources;

/**
 * Binds the list, empty, error and bottom loading views of {@link BaseLoadListFragmentV2}.
 */

public class BaseLoadListFragmentV2_ViewBinding extends BaseFragment_ViewBinding {

    private BaseLoadListFragmentV2 target;

    public BaseLoadListFragmentV2_ViewBinding(BaseLoadListFragmentV2 target, View source) {
        super(target, source);
        this.target = target;

        target.mBottomLoadingView = source.findViewById(AppResources.id.foot_loading);
        target.mListView = butterknife.internal.Utils.findRequiredViewAsType(source, AppResources.id.listview, "field 'mListView'", RecyclerView.class);
        target.mEmptyView = source.findViewById(AppResources.id.empty_view);
        target.mErrorView = source.findViewById(AppResources.id.error_view);
    }


}
