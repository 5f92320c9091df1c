/*
 * Lists gift entries in a paging grid: PagingGridFragment gets a CherryDetailListAdapter built
 * with 2, plus the gift empty and load-complete message ids.
 */
package com.qihoo.drive;

import com.qihoo.dr.adapter.CherryDetailListAdapter;
import com.qihoo.dr.adapter.PagingListAdapter;

public class GiftDetailFragment extends PagingGridFragment {
    @Override
    public PagingListAdapter createAdapter() {
        return new CherryDetailListAdapter(getContext(), 2, getActivity());
    }

    @Override
    public int getEmptyMessageId() {
        return R.string.cherry_account_detail_gift_no_tips;
    }

    @Override
    public int getCompleteMessageId() {
        return R.string.ID_load_complete_gift;
    }
}
