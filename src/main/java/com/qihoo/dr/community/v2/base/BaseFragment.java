/*
 * Base fragment that inflates getLayoutId() without attaching it to the container, binds its views
 * with ButterKnife, and then calls initViews. Once the activity is created, it builds the loading
 * dialog and then the Rx containers. onDestroyView releases those containers, so their lifetime
 * follows the fragment's view. The activity field is set only between onAttach and onDetach.
 * isBackIntercepted is the hook SingleFragmentActivity checks before finishing on back.
 */
package com.qihoo.dr.community.v2.base;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Optional;

import com.qihoo.dr.community.AppResources;
import com.qihoo.dr.utils.ui.TextLoadingDialog;

import rx.subscriptions.CompositeSubscription;

public abstract class BaseFragment extends Fragment {


    /**
     * Null before onAttach and after onDetach; code using it from callbacks must check for null.
     */
    protected Activity activity;
    protected ViewGroup rootView;

    protected CompositeSubscription subscriptions;
    protected io.reactivex.disposables.CompositeDisposable helper;

    protected TextLoadingDialog loadingDialog;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = (ViewGroup)inflater.inflate(getLayoutId(), container,false);

        // Runs before initViews, so the bound fields are already set when subclasses set up views
        // there.
        ButterKnife.bind(this,rootView);
        initViews();

        return rootView;
    }

    /** Sets up the bound views; runs once they are bound. */
    protected void initViews() {
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Runs after onCreateView, so rootView already exists when subclasses override these
        // hooks.
        initLoading();
        initSubscriptions();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        releaseSubscriptions();
    }

    @Override
    public void onAttach(Activity a) {
        super.onAttach(a);
        this.activity = a;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        this.activity = null;
    }

    /**
     * Creates the loading dialog; sub-classes can override this.
     */
    protected void initLoading() {
        loadingDialog = TextLoadingDialog.createWithResId(getActivity(), AppResources.string.common_please_wait);
    }

    protected void initSubscriptions() {
        // Both containers are replaced with new ones each time this runs, so a disposed helper is
        // not reused for a later view.
        subscriptions = new CompositeSubscription();
        helper = new io.reactivex.disposables.CompositeDisposable();

    }

    protected void releaseSubscriptions() {
        if (subscriptions!=null) {
            subscriptions.clear();
        }

        if(helper != null) {
            // dispose, unlike clear on the RxJava 1 container, leaves helper unusable until
            // initSubscriptions replaces it.
            helper.dispose();
        }
    }


    @OnClick(AppResources.id.btn_back)
    @Optional
    public void onBackClick() {
        getActivity().finish();
    }

    /**
     * Returning true makes SingleFragmentActivity skip finish() on back, leaving the fragment to
     * handle it.
     */
    public boolean isBackIntercepted() {
        return false;
    }

    /**
     * Returns the layout resource of this fragment.
     */
    public abstract int getLayoutId();
}
