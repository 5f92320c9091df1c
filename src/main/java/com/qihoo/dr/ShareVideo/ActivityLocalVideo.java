/*
 * Full-screen host for LocalVideoFragment. It configures the fragment from launch extras, forwards
 * activity results and key presses to it, and reports page start and end to analytics under
 * getPageName(). A share-result broadcast receiver lives from onCreate to onDestroy. For results
 * addressed to this screen, it opens the share dialog through ActivityMain.
 */
package com.qihoo.dr.ShareVideo;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;

import com.qihoo.drive.ActivityMain;
import com.qihoo.drive.FinishOnBroadcastActivity;
import com.qihoo.drive.LocalVideoFragment;
import com.qihoo.drive.R;
import com.qihoo.dr.community.share2.QQSharer;
import com.qihoo.dr.pojo.ShareVideoResult;
import com.qihoo.dr.utils.AppLog;
import com.qihoo.dr.utils.BroadcastUtils;
import com.qihoo.dr.utils.CommonUtils;
import com.qihoo.dr.utils.analytics.StatAgentHelper;

public class ActivityLocalVideo extends FinishOnBroadcastActivity {


    private LocalVideoFragment fragment;
    /**
     * Reacts only to results whose fromActivityName equals ActivityLocalVideo's class name,
     * compared against that literal class rather than the runtime class. Other results and any
     * exception are dropped silently.
     */
    private BroadcastReceiver shareReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            try {
                ShareVideoResult data = intent.getParcelableExtra("ARG_DATA");
                if (data == null) return;
                if (!TextUtils.isEmpty(data.fromActivityName) && data.fromActivityName.equals(ActivityLocalVideo.class.getName())) {
                    ActivityMain.showShareDialogIfNeeded(ActivityLocalVideo.this, 0, data, true);
                }
            } catch (Throwable ignored) {
            }
        }
    };

    private void registerShareReceiver() {
        BroadcastUtils.registerShareVideoResultReceiver(this, shareReceiver);
    }

    private void unregisterShareReceiver() {
        BroadcastUtils.unregisterShareVideoResultReceiver(this, shareReceiver);
    }

    /**
     * fragment is null if onCreate's setup threw, hence the check. QQSharer receives every result
     * regardless of the fragment.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        if (fragment != null) {
            fragment.onActivityResult(requestCode, resultCode, intent);
        }
        QQSharer.onActivityResult(this, requestCode, resultCode, intent);
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_inset_fragment_include_title);
        CommonUtils.setStatusBarBgTransparent(getWindow(), this, true);
        View titleLayout = findViewById(R.id.title_layout);
        // The shared layout's title bar is not used on this screen.
        titleLayout.setVisibility(View.GONE);
        try {
            String tagId = getIntent().getStringExtra("ARG_TAG_ID");
            String tagName = getIntent().getStringExtra("ARG_TAG_NAME");
            boolean needEdit = getIntent().getBooleanExtra("ARG_NEED_EDIT", false);
            String from = getIntent().getStringExtra("from");
            boolean needConnectDvr = getIntent().getBooleanExtra("ARG_NEED_CONNECT_DVR", true);

            fragment = new LocalVideoFragment();
            // Pick mode is the inverse of ARG_NEED_EDIT. With no extras, needEdit defaults to
            // false, so the fragment opens in pick mode and shows the DVR connect button unless
            // ARG_NEED_CONNECT_DVR is false.
            fragment.setPickMode(needEdit ? false : true);
            fragment.setSort(tagId, tagName);
            fragment.setFolderPath(from);
            fragment.setShowConnectButton(needConnectDvr);
            getSupportFragmentManager().beginTransaction().replace(R.id.container, fragment).commit();
        } catch (Throwable e) {
            AppLog.warnWithTrace("ActivityLocalVideo", "onCreate", e);
        }
        // Registered even when fragment setup failed, so onDestroy's unregister always has a
        // matching registration.
        registerShareReceiver();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The fragment gets the first chance at each key; returning true consumes the event and
        // skips the default handling.
        if (fragment != null) {
            if (fragment.handleKeyEvent(keyCode, event)) {
                return true;
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onResume() {
        super.onResume();
        StatAgentHelper.onResume(this);
        StatAgentHelper.onPageStart(this, getPageName());
    }

    @Override
    protected void onPause() {
        // Page end is reported before super.onPause, mirroring onResume, where the page starts
        // after super.onResume.
        StatAgentHelper.onPageEnd(this, getPageName());
        StatAgentHelper.onPause(this);
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        unregisterShareReceiver();
    }

    /**
     * Analytics page name; subclasses override it to report under their own name.
     */
    protected String getPageName() {
        return "page_local_video_activity";
    }
}
