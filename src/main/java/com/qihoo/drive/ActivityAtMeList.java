/*
 * List screen for at-me items, backed by a paging adapter. It reacts to every empty-state change
 * by broadcasting a request to show page 4.
 */
package com.qihoo.drive;

import com.qihoo.drive.DrAccount.AccountManager;
import com.qihoo.dr.adapter.AtMeListAdapter;
import com.qihoo.dr.adapter.PagingListAdapter;
import com.qihoo.dr.utils.BroadcastUtils;

public class ActivityAtMeList extends BaseListActivity {

	protected AtMeListAdapter adapter;

	@Override
	public PagingListAdapter createAdapter() {
		adapter = new AtMeListAdapter(this, String.valueOf(23));
		return adapter;
	}

	/**
	 * Runs on each change, empty or not: after the base handling it reads the current user name,
	 * falls back to an empty string when there is no account manager, and passes the name on.
	 */
	@Override
	public void onEmptyChanged(boolean isEmpty) {
		super.onEmptyChanged(isEmpty);
        AccountManager am = DrApplication.getInstance().getAccountManager();
        String from = "";
        if(am != null) {
            from = am.getUserName();
        }
        openAtMePage(from);
	}
	
    protected void openAtMePage(String from){
        BroadcastUtils.sendShowPageBroadcast(this, 4);
    }
	
	@Override
	public int getTitleResId() {
		return R.string.item_at_me;
	}

	@Override
	public int getEmptyMessageId() {
		return R.string.at_me_list_no_comment;
	}

	@Override
	public int getCompleteMessageId() {
		return R.string.ID_Completed_common;
	}

}
