/*
 * Fragment for the history list, built on CommunityFragment. It creates an InformHistoryLoader,
 * builds the base views, then sets up an IotClient for error handling whose retry action restarts
 * loading from the first page. The loader calls back into onLoadError, showData and
 * showErrorMessage, and onDestroyView releases both the client and the loader.
 */
package com.qihoo.dr.community.v2.inform.historyv1;

import android.app.Activity;
import android.view.View;

import com.qihoo.drive.DrAccount.AccountManager;
import com.qihoo.dr.appmodel.inform.InformHistoryListWebData;
import com.qihoo.dr.community.AppResources;
import com.qihoo.dr.community.CommunityFragment;
import com.qihoo.dr.community.comment.SharePhotoAdapter2;
import com.qihoo.dr.community.item.ItemSharePhotoView;
import com.qihoo.dr.community.share.FeedSource;
import com.qihoo.dr.utils.IotClient;

/**
 * 投诉历史列表
 */
public class InformHistoryListFragment extends CommunityFragment {

    private InformHistoryListAdapter historyAdapter;
    private InformHistoryLoader loader;
    private IotClient statusClient;

    @Override
    protected void initViews(View root) {

        // The loader is assigned before super.initViews, so createAdapter receives it if the base
        // class creates the adapter during that call.
        loader = new InformHistoryLoader(this);
        super.initViews(root);
        setUpStatusClient();
    }

    private void setUpStatusClient() {
        createStatusClient();
    }

    private void createStatusClient() {
        statusClient = new IotClient(getContext(), null);
        AccountManager accountManager = AccountManager.getInstance();
        // If AccountManager returns null, the client gets no credentials and no retry action.
        if (accountManager != null) {
            statusClient.setUserName(accountManager.getUserName());
            statusClient.setSessionKey(accountManager.getSessionKey());
            statusClient.setDeviceId(accountManager.getDeviceId());
            // A retry cancels any pending request and reloads from the first page.
            statusClient.setRetryAction(new Runnable() {
                @Override
                public void run() {
                    loader.reset();
                }
            });
        }
    }

    @Override
    protected int getLayoutId() {
        return AppResources.CommunityLayoutRes.fragment_inform_history_v1_list;
    }

    @Override
    public SharePhotoAdapter2 createAdapter(FeedSource feedSource, Activity activity, SharePhotoAdapter2.OnSharePhotoListener listener, String feedTagId, ItemSharePhotoView.GiftClickListener giftClickListener, View doubleTapIcon) {
        historyAdapter = new InformHistoryListAdapter(loader, feedSource, activity, listener, null, giftClickListener, doubleTapIcon);
        return historyAdapter;
    }

    @Override
    protected int getNoShareMessageId() {
        return AppResources.CommunityStringRes.v2_inform_history_list_empty_prompt;
    }

    /**
     * The code is passed with an empty message; nothing happens if the client was never created.
     */
    public void showErrorMessage(int code) {
        if (statusClient != null) {
            statusClient.handleFail(code, "");
        }
    }

    /**
     * historyAdapter is set only by createAdapter, so this call needs the adapter to exist.
     */
    public void showData(InformHistoryListWebData result, boolean isFirstPage) {
        historyAdapter.showData(result, isFirstPage);
    }

    @Override
    public void onRefresh() {
        super.onRefresh();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (statusClient != null) {
            statusClient.release();
        }
        // initViews makes a new loader each time, since an unsubscribed CompositeSubscription
        // cancels anything added to it afterwards.
        loader.release();
    }
}
