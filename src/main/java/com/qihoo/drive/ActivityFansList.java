/*
 * Shows a paged list of users for a given qid, with the list type taken from the intent. Type 1 is
 * logged as page "page_fans" and type 3 as "page_follow". listType and qid select the adapter, the
 * title, the empty and completed messages, and the analytics page. Two receivers refresh the
 * presenter for the whole life of the activity. A third receiver, registered only while the
 * activity is paused, passes follow results straight to the adapter. When the user's own type-1
 * list changes between empty and non-empty, fan messages are marked read and a count broadcast is
 * sent.
 */
package com.qihoo.drive;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.qihoo.drive.DrAccount.AccountManager;
import com.qihoo.dr.adapter.FansListAdapter;
import com.qihoo.dr.adapter.PagingListAdapter;
import com.qihoo.dr.community.AppResources.CommunityStringRes;
import com.qihoo.dr.community.BtnFollow;
import com.qihoo.dr.push.provider.MsgDbMgr;
import com.qihoo.dr.utils.BroadcastUtils;
import com.qihoo.dr.utils.analytics.StatAgentHelper;

public class ActivityFansList extends BaseListActivity {

    FansListAdapter adapter;

    private int listType;
    /**
     * Registered in onCreate and unregistered in onDestroy. Any profile refresh reloads the list
     * from the first page.
     */
    private BroadcastReceiver profileRefreshReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            if (presenter != null) {
                presenter.refresh();
            }

        }
    };
    private BroadcastReceiver followRefreshReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            if (presenter != null) {
                presenter.refresh();
            }

        }
    };
    /**
     * Registered in onPause and unregistered in onResume and onDestroy. Follow results that arrive
     * while the screen is not in front are applied to the adapter's rows.
     */
    private BroadcastReceiver followResultReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            if (adapter != null) {
                adapter.onFollowChanged(intent.<BtnFollow.FollowResult>getParcelableExtra("ARG_DATA"));
            }
        }
    };
    private String qid;

    public void registerProfileRefresh() {
        BroadcastUtils.registerProfileRefreshReceiver(this, profileRefreshReceiver);
    }

    public void unregisterProfileRefresh() {
        BroadcastUtils.unregisterReceiver(this, profileRefreshReceiver);
    }

    public void registerFollowRefresh() {
        BroadcastUtils.registerFollowRefreshReceiver(this, followRefreshReceiver);
    }

    public void unregisterFollowRefresh() {
        BroadcastUtils.unregisterReceiver(this, followRefreshReceiver);
    }

    private void registerFollowResult() {
        BroadcastUtils.registerFollowResultReceiver(this, followResultReceiver);
    }

    private void unregisterFollowResult() {
        BroadcastUtils.unregisterReceiver(this, followResultReceiver);
    }

    @Override
    public void onEmptyChanged(boolean isEmpty) {
        super.onEmptyChanged(isEmpty);
        // This runs only for type 1 lists that belong to the logged-in user. For example, with
        // adapter.fansTotal 12 it marks the account's fan messages read and calls
        // sendMessageCountBroadcast(this, 3, 12). The count is -1 when there is no adapter.
        if (listType == 1 && isSelfList()) {
            AccountManager am = AccountManager.getInstance();
            if (am != null) {
                MsgDbMgr.setAllFansMsgReaded(this, am.getQid());
            }

            int fansTotal = adapter != null ? adapter.fansTotal : -1;
            BroadcastUtils.sendMessageCountBroadcast(this, 3, fansTotal);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        StatAgentHelper.onResume(this);
        if (listType == 1) {
            StatAgentHelper.onPageStart(this, "page_fans");
        } else if (listType == 3) {
            StatAgentHelper.onPageStart(this, "page_follow");
        }
        unregisterFollowResult();
    }

    @Override
    protected void onPause() {
        if (listType == 1) {
            StatAgentHelper.onPageEnd(this, "page_fans");
        } else if (listType == 3) {
            StatAgentHelper.onPageEnd(this, "page_follow");
        }
        StatAgentHelper.onPause(this);
        super.onPause();
        registerFollowResult();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // listType and qid are set before super.onCreate, so they are in place for any of this
        // class's overrides that the base setup calls. The type defaults to 1 and qid may be null.
        listType = getIntent().getIntExtra("ARG_TYPE", 1);
        qid = getIntent().getStringExtra("ARG_QID");

        super.onCreate(savedInstanceState);

        // presenter is provided by the base class after its onCreate; this call triggers the first
        // load.
        presenter.refresh();
        registerFollowRefresh();
        registerProfileRefresh();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        unregisterFollowRefresh();
        unregisterProfileRefresh();
        unregisterFollowResult();
    }

    /**
     * An empty qid means the list belongs to the logged-in user. Otherwise it does only when that
     * user is logged in and their qid equals this one; for example, "abc" against a logged-in
     * "abc" gives true.
     */
    private boolean isSelfList() {
        if (TextUtils.isEmpty(qid)) {
            return true;
        } else {
            return AccountManager.getInstance().isLoggedIn() && !TextUtils.isEmpty(AccountManager.getInstance().getQid())
                    && AccountManager.getInstance().getQid().equals(qid);
        }
    }

    @Override
    public int getTitleResId() {
        // The same type mapping (1, 3, anything else) is used by the title, empty message and
        // completed message methods.
        if (listType == 1) {
            return CommunityStringRes.setting_followed_count;
        } else if (listType == 3) {
            return CommunityStringRes.setting_follow_count;
        } else {
            return CommunityStringRes.activity_friend_title;
        }
    }

    @Override
    public PagingListAdapter createAdapter() {
        // The adapter is kept in a field so that onEmptyChanged and the follow-result receiver can
        // reach it.
        adapter = new FansListAdapter(this, listType, qid);
        return adapter;
    }

    @Override
    public int getEmptyMessageId() {
        if (listType == 1) {
            if (isSelfList()) {
                return CommunityStringRes.my_fans_list_no_comment;
            } else {
                return CommunityStringRes.ta_fans_list_no_comment;
            }
        } else if (listType == 3) {
            if (isSelfList()) {
                return CommunityStringRes.my_follow_list_no_comment;
            } else {
                return CommunityStringRes.ta_follow_list_no_comment;
            }
        } else {
            return CommunityStringRes.my_friend_list_no_comment;
        }
    }

    @Override
    public int getCompleteMessageId() {
        if (listType == 1) {
            return CommunityStringRes.my_fans_list_completed;
        } else if (listType == 3) {
            return CommunityStringRes.my_follow_list_completed;
        } else {
            return CommunityStringRes.my_friend_list_completed;
        }
    }

}
