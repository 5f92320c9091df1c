/*
 * Shows a paged list of reward records for one shared item, identified by the share id passed in
 * the launching intent. The base list activity gets its title, adapter and empty or load-complete
 * messages from the overridden getters, and page analytics are started in onResume and ended in
 * onPause.
 */
package com.qihoo.dr.community;

import android.os.Bundle;
import android.text.TextUtils;

import com.qihoo.drive.BaseListActivity;
import com.qihoo.dr.adapter.PagingListAdapter;
import com.qihoo.dr.adapter.RewardRecordAdapter;
import com.qihoo.dr.utils.Analytics;

/**
 * 打赏记录列表
 */
public class ActivityRewardRecordList extends BaseListActivity {
    private String shareId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Read before super.onCreate so that shareId is already set if the base class calls
        // createAdapter during its own onCreate.
        shareId = getIntent().getStringExtra("ARG_SHARE_ID");
        super.onCreate(savedInstanceState);
        // A missing or empty id closes the screen, even though super.onCreate has already run.
        if (TextUtils.isEmpty(shareId)) {
            finish();
        }
    }

    @Override
    public int getTitleResId() {
        return AppResources.CommunityStringRes.activity_title_rewoard_record_list;
    }

    @Override
    public PagingListAdapter createAdapter() {
        return new RewardRecordAdapter(this, shareId);
    }

    @Override
    public int getEmptyMessageId() {
        return AppResources.CommunityStringRes.rewoard_record_list_no_data_tips;
    }

    @Override
    public int getCompleteMessageId() {
        return AppResources.CommunityStringRes.rewoard_record_list_load_complete;
    }

    @Override
    protected void onResume() {
        super.onResume();
        Analytics.StatAgentHelper.onResume(this);
        Analytics.StatAgentHelper.onPageStart(this, "page_reward_record_list");
    }

    @Override
    protected void onPause() {
        // Page end is reported before the pause calls, the reverse of the order used in onResume.
        Analytics.StatAgentHelper.onPageEnd(this, "page_reward_record_list");
        Analytics.StatAgentHelper.onPause(this);
        super.onPause();
    }

}
