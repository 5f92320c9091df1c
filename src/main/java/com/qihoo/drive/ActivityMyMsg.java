/*
 * Shows the system-message list that PushMsgListAdapter fills through BaseListActivity, headed by
 * two rows that open ActivityAtMeList and ActivityMyCommentList. The base class takes its adapter,
 * title, empty text and completed text from the overrides here, and onClick sends each header row
 * to its screen by view id.
 */
package com.qihoo.drive;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.qihoo.dr.adapter.PagingListAdapter;
import com.qihoo.dr.adapter.PushMsgListAdapter;

/**
 * "My messages" from the Mine drawer: the system messages, under two rows that open the @me list
 * and the comments on my posts.
 */
public class ActivityMyMsg extends BaseListActivity implements View.OnClickListener {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Inflated with no parent, then handed to addHearder, which places it above the message
        // rows.
        View header = getLayoutInflater().inflate(R.layout.my_msg_header, null);
        header.findViewById(R.id.my_msg_at_me).setOnClickListener(this);
        header.findViewById(R.id.my_msg_comment).setOnClickListener(this);
        addHearder(header);
    }

    @Override
    public void onClick(View v) {
        // Ids other than the two header rows fall through and start nothing.
        if (v.getId() == R.id.my_msg_at_me) {
            startActivity(new Intent(this, ActivityAtMeList.class));
        } else if (v.getId() == R.id.my_msg_comment) {
            startActivity(new Intent(this, ActivityMyCommentList.class));
        }
    }

    @Override
    public PagingListAdapter createAdapter() {
        return new PushMsgListAdapter(this);
    }

    @Override
    public int getTitleResId() {
        return R.string.item_my_msg;
    }

    @Override
    public int getEmptyMessageId() {
        return R.string.my_msg_list_no_msg;
    }

    @Override
    public int getCompleteMessageId() {
        return R.string.ID_Completed_common;
    }
}
