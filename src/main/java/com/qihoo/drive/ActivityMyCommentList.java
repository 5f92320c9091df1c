/*
 * Lists the user's comments through the paging list of BaseListActivity, with a CommentListAdapter
 * built with the string "1". Each refresh also marks all comment messages as read for the current
 * account, saves the adapter's comment total as the read count, and broadcasts the change.
 */
package com.qihoo.drive;

import com.qihoo.drive.DrAccount.AccountManager;
import com.qihoo.dr.adapter.CommentListAdapter;
import com.qihoo.dr.adapter.PagingListAdapter;
import com.qihoo.dr.env.SettingsPrefs;
import com.qihoo.dr.push.provider.MsgDbMgr;
import com.qihoo.dr.utils.BroadcastUtils;
import com.qihoo.dr.utils.analytics.StatAgentHelper;

public class ActivityMyCommentList extends BaseListActivity {

    protected CommentListAdapter adapter;

    @Override
    public PagingListAdapter createAdapter() {
        adapter = new CommentListAdapter(this, String.valueOf(1));
        return adapter;
    }

    /**
     * Returns -1 until createAdapter has run; markCommentsRead then stores that value.
     */
    public int getReadCount() {
        return adapter != null ? adapter.commentTotal : -1;
    }

    @Override
    public void refresh(boolean refreshImmediate) {
        super.refresh(refreshImmediate);

        AccountManager accountManager = DrApplication.getInstance().getAccountManager();
        // Without an account manager, an empty qid is passed.
        String qid = accountManager != null ? accountManager.getQid() : "";
        markCommentsRead(qid);
    }

    /**
     * The count is stored under a per-account key from SettingsPrefs.getAccountSetting. The
     * broadcast with value 1 is sent after the database and preference updates.
     */
    protected void markCommentsRead(String qid) {
        MsgDbMgr.setAllCommentMsgReaded(this, qid);

        int readedItemCount = getReadCount();
        String countKey = SettingsPrefs.getAccountSetting("MY_READED_COMMENT_COUNT_");
        SettingsPrefs.setLong(countKey, readedItemCount);
        BroadcastUtils.sendMessageReadChanged(this, 1);
    }

    @Override
    protected void onResume() {
        super.onResume();
        StatAgentHelper.onResume(this);
        StatAgentHelper.onPageStart(this, "page_my_comment_list");
    }

    @Override
    protected void onPause() {
        StatAgentHelper.onPageEnd(this, "page_my_comment_list");
        StatAgentHelper.onPause(this);
        super.onPause();
    }

    @Override
    public int getTitleResId() {
        return R.string.item_my_comment;
    }

    @Override
    public int getEmptyMessageId() {
        return R.string.my_comment_list_no_comment;
    }

    @Override
    public int getCompleteMessageId() {
        return R.string.ID_Completed;
    }
}
