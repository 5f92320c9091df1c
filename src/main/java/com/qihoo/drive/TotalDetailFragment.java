/*
 * Supplies PagingGridFragment with a CherryDetailListAdapter built with 0, plus the total-detail
 * empty message and the cherry load-complete message.
 */
package com.qihoo.drive;

import com.qihoo.dr.adapter.CherryDetailListAdapter;
import com.qihoo.dr.adapter.PagingListAdapter;

public class TotalDetailFragment extends PagingGridFragment {
    @Override
    public PagingListAdapter createAdapter() {
        return new CherryDetailListAdapter(getContext(), 0, getActivity());
    }

    @Override
    public int getEmptyMessageId() {
        return R.string.cherry_account_detail_total_no_tips;
    }

    @Override
    public int getCompleteMessageId() {
        return R.string.ID_load_complete_cherry;
    }
}
