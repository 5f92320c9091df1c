/*
 * Shows the feed of followed content, using a PagedSharePresenter as the adapter, and swaps the
 * empty or error panel for a follow-recommend prompt or a login prompt as needed. Broadcast
 * receivers drive reloads: a follow change refreshes after a short delay, a scroll-to-top request
 * jumps to the first row and refreshes, and a login or account change clears the adapter and
 * retries. When a load finishes, the time is stored in seconds and a parent FragmentRecommend is
 * asked to scroll to its top. The panel methods depend on call order: showNoNetworkState resets
 * the panel first, and each prompt then overrides parts of it.
 */
package com.qihoo.dr.community;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.TextView;

import com.qihoo.drive.DrAccount.AccountManager;
import com.qihoo.dr.community.comment.PagedSharePresenter;
import com.qihoo.dr.community.comment.SharePhotoAdapter2;
import com.qihoo.dr.community.item.ItemSharePhotoView;
import com.qihoo.dr.community.share.FeedSource;
import com.qihoo.dr.utils.AppLog;
import com.qihoo.dr.utils.BroadcastUtils;
import com.qihoo.dr.utils.SettingCommon;

public class CheYouQuanFragment extends CommunityFragment {

    /**
     * Waits 500 ms before onRefresh instead of refreshing at once. The Handler binds to the looper
     * of the thread running onReceive, and any exception from creating or posting it is swallowed,
     * so in that case no refresh happens.
     */
    private BroadcastReceiver followChangedReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            AppLog.warn("FragmentCheYouQuan", "mFollowChangedReceiver onRefresh() " + intent.getAction());
            try {
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        onRefresh();
                    }
                }, 500);
            } catch (Exception e) {

            }
        }
    };

    /**
     * Each scroll-to-top broadcast also reloads, because it passes true.
     */
    private BroadcastReceiver scrollToTopReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            scrollToTop(true);
        }
    };

    /**
     * Each step is skipped while its view or adapter is still null, so a call made before the
     * views exist does nothing; the refresh still runs when bRefresh is true.
     */
    @Override
    public void scrollToTop(boolean bRefresh) {
        AppLog.info("FragmentCheYouQuan", "7755 scrollToTop bRefresh=" + (bRefresh ? "true" : "false"));
        if (adapter != null) {adapter.notifyDataSetChanged();}
        if (listView != null) {listView.setSelection(0);}
        if (bRefresh) {
            onRefresh();
        }
    }

    private void registerFollowReceiver() {
        BroadcastUtils.registerFollowChangedReceiver(getActivity(), followChangedReceiver);
    }

    private void unregisterFollowReceiver() {
        BroadcastUtils.unregisterReceiver(getActivity(), followChangedReceiver);
    }

    private void registerScrollReceiver() {
        BroadcastUtils.registerScrollToTopReceiver(getContext(), scrollToTopReceiver);
    }

    private void unregisterScrollReceiver() {
        BroadcastUtils.unregisterReceiver(getContext(), scrollToTopReceiver);
    }


    /**
     * The base receivers are registered first, then the four added here; unregisterReceivers
     * removes the same set in the same order.
     */
    @Override
    protected void registerReceivers() {
        super.registerReceivers();
        registerFollowReceiver();
        registerScrollReceiver();
        registerLoginChangedReceiver();
        registerAccountReceiver();
    }

    @Override
    protected void unregisterReceivers() {
        super.unregisterReceivers();
        unregisterFollowReceiver();
        unregisterScrollReceiver();
        unregisterLoginChangedReceiver();
        unregisterAccountReceiver();
    }

    private TextView actionButton;

    @Override
    protected void initViews(View root) {
        super.initViews(root);
        // The button of the no-network panel is reused by both the recommend prompt and the login
        // prompt, which change its text and click action.
        actionButton = (TextView) root.findViewById(R.id.btn_no_network);
    }

    /**
     * Puts the panel back to its plain network-error look (icon, hidden button, retry text,
     * clickable) before the base shows it. This keeps an earlier prompt's icon and button from
     * remaining on a later network error.
     */
    @Override
    protected void showNoNetworkState(boolean show, String message) {
        noNetworkIcon.setImageResource(R.drawable.no_network);
        actionButton.setVisibility(View.GONE);
        refreshText.setVisibility(View.VISIBLE);
        noNetworkView.setClickable(true);
        super.showNoNetworkState(show, message);
    }

    /**
     * The cast holds because createAdapter here always builds a PagedSharePresenter. Before an
     * adapter exists the method returns 1, so isStatusEmpty reports false.
     */
    public int getPageStatus() {
        if (adapter != null) {
            return ((PagedSharePresenter) adapter).getLoadStatus();
        }
        return 1;
    }

    /**
     * A load status of -1 is what counts as empty here.
     */
    public boolean isStatusEmpty() {
        return getPageStatus() == -1;
    }


    @Override
    public void onLoadFinished(boolean isEmpty, int retcode) {
        super.onLoadFinished(isEmpty, retcode);
        // The prompt appears either when the presenter reports empty status, or when this load
        // came back empty and no items are held. For example, isEmpty true with 3 items kept from
        // an earlier page leaves the list showing.
        if (isStatusEmpty() || (isEmpty && (adapter == null || adapter.getItems().size() == 0))) {
            showRecommendTips();
        }
        // Stored in whole seconds; for example, 12345 ms becomes 12.
        SettingCommon.setConfigLong(getContext(), "CHECK_CHE_YOU_QUAN_NEW_NTIME", System.currentTimeMillis() / 1000);
        refreshParentFragment();
    }

    /**
     * Acts only when nested in a FragmentRecommend, and passes false so the parent scrolls without
     * reloading.
     */
    private void refreshParentFragment() {
        Fragment f = getParentFragment();
        if (f instanceof FragmentRecommend) {
            ((FragmentRecommend) f).scrollRecommendToTop(false);
        }
    }

    /**
     * showNoNetworkState must run first because it resets the icon, button and clickable state;
     * the lines after it then replace those with the recommend look. Reversing the order would
     * undo the prompt.
     */
    private void showRecommendTips() {
        showNoNetworkState(true, getString(R.string.cheyouquan_recommend_tips));
        noNetworkIcon.setImageResource(R.drawable.icon_need_follow);
        actionButton.setText(R.string.cheyouquan_recommend);
        actionButton.setVisibility(View.VISIBLE);
        refreshText.setVisibility(View.GONE);
        noNetworkView.setClickable(false);
        actionButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                openFollowRecommend();
            }
        });
    }

    private void openFollowRecommend() {
        startActivity(new Intent(getContext(), ActivityFollowRecommend.class));
    }

    @Override
    public void onLoadError(int errorCode) {
        // After a failed load, the recommend prompt also replaces the error panel when the
        // presenter reports empty status.
        super.onLoadError(errorCode);
        if (isStatusEmpty()) {
            showRecommendTips();
        }
    }

    @Override
    protected int getLayoutId() {return R.layout.fragment_cheyouquan;}

    @Override
    public SharePhotoAdapter2 createAdapter(FeedSource feedSource, Activity activity, SharePhotoAdapter2.OnSharePhotoListener listener, String feedTagId, ItemSharePhotoView.GiftClickListener giftClickListener, View doubleTapIcon) {
        // The tag id and name come from the channel fields inherited from the base class, not from
        // the feedTagId parameter.
        SharePhotoAdapter2 adapter = new PagedSharePresenter(feedSource, activity, listener, this, giftClickListener, doubleTapIcon);
        adapter.setTagId(channelTagId);
        adapter.setTagName(channelTagName);
        return adapter;
    }

    @Override
    public void onVisible() {
        AppLog.warn("FragmentCheYouQuan", "onPageStart");
    }

    @Override
    public void onInvisible() {
        AppLog.warn("FragmentCheYouQuan", "onPageEnd");
    }


    /**
     * Without a login, no request is made; the footer is hidden and the login prompt is shown
     * instead.
     */
    @Override
    protected void retryLoad() {
        if (!AccountManager.getInstance().isLoggedIn()) {
            setFooterVisible(false);
            showLoginPrompt();
        } else {
            super.retryLoad();
        }
    }


    /**
     * Built in the same order as showRecommendTips: reset the panel through showNoNetworkState,
     * then override the icon, text, button and click behaviour.
     */
    private void showLoginPrompt() {
        showNoNetworkState(true, getString(R.string.cheyouquan_need_login_tips));
        noNetworkIcon.setImageResource(R.drawable.icon_no_data);
        actionButton.setText(R.string.cheyouquan_login);
        actionButton.setVisibility(View.VISIBLE);
        refreshText.setVisibility(View.GONE);
        noNetworkView.setClickable(false);
        actionButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                openLogin();
            }
        });
    }

    /**
     * The account receiver and the login-changed receiver below both end in refreshOnLoginChange.
     */
    private BroadcastReceiver accountReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            refreshOnLoginChange();
        }
    };

    public void registerAccountReceiver() {
        BroadcastUtils.registerAccountReceiver(getContext(), accountReceiver);
    }

    public void unregisterAccountReceiver() {
        BroadcastUtils.unregisterReceiver(getContext(), accountReceiver);
    }


    private BroadcastReceiver accountChangedReceiver=new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            refreshOnLoginChange();
        }
    };

    public void registerLoginChangedReceiver() {
        BroadcastUtils.registerLoginChangedReceiver(getContext(), accountChangedReceiver);
    }

    public void unregisterLoginChangedReceiver() {
        BroadcastUtils.unregisterReceiver(getContext(),accountChangedReceiver);
    }

    /**
     * Returns quietly if no AccountManager instance is available.
     */
    private void openLogin() {
        AccountManager am = AccountManager.getInstance();
        if (am == null)
            return;
        am.login(getActivity());
    }

    /**
     * Restores the footer and hides the panel, empties the adapter, then calls retryLoad. That
     * either loads for the new account or shows the login prompt again if nobody is logged in.
     */
    private void refreshOnLoginChange() {
        AppLog.warn("FragmentCheYouQuan", "refreshWhenLoginChanged");
        setFooterVisible(true);
        showNoNetworkState(false, null);
        if (adapter != null) {
            adapter.clearAndReload();
        }
        retryLoad();
    }
}
