/*
 * History list screen: it inflates a layout with a title bar and a container, places a new
 * InformHistoryListFragment in the container, sets the title text and closes when the back button
 * is pressed.
 */
package com.qihoo.dr.community.v2.inform.historyv1;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.qihoo.drive.FinishOnBroadcastActivity;
import com.qihoo.dr.community.AppResources;
import com.qihoo.dr.utils.UtilsResources;

/**
 * 投诉历史
 */
public class InformHistoryActivityV1 extends FinishOnBroadcastActivity {

    private InformHistoryListFragment fragment;

    /**
     * Launches with a plain intent; no extras are passed.
     */
    public static void start(Context context) {
        context.startActivity(new Intent(context, InformHistoryActivityV1.class));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(AppResources.CommunityLayoutRes.activity_inset_fragment_include_title);
        // A new fragment is created and put in the container on every onCreate, including after
        // the activity is recreated.
        fragment = new InformHistoryListFragment();

        // commit is asynchronous, so the fragment is attached after onCreate returns.
        getSupportFragmentManager().beginTransaction().replace(AppResources.ViewIds.container, fragment).commit();
        TextView tvTitle = (TextView) findViewById(UtilsResources.ViewIds.textTitle);
        tvTitle.setText(AppResources.CommunityStringRes.v2_inform_history_title);

        findViewById(AppResources.ViewIds.btnBack).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }
}
