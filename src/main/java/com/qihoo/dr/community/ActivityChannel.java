/*
 * Hosts one ChannelDlgFragment for the channel named in the launch intent and routes the
 * fragment's publish buttons (photo, video, quick report) to the matching screen. Each publish
 * action runs at once when the user is logged in. Otherwise requestLogin records it in
 * pendingAction, registers accountReceiver and starts login. When the receiver sees a logged-in
 * account it sets pendingBroadcast, and the next onResume replays the recorded action, then
 * unregisters the receiver and resets both flags. Subclasses override createFragment to host a
 * different fragment.
 */
package com.qihoo.dr.community;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;

import com.qihoo.drive.DrAccount.AccountManager;
import com.qihoo.drive.FinishOnBroadcastActivity;
import com.qihoo.dr.utils.AppLog;
import com.qihoo.dr.utils.BroadcastUtils;
import com.qihoo.dr.utils.CommonUtils;
import com.qihoo.dr.utils.analytics.StatAgentHelper;

public class ActivityChannel extends FinishOnBroadcastActivity {

    /**
     * Set by accountReceiver once a login broadcast arrives while an account is logged in; read
     * and cleared in onResume.
     */
    private boolean pendingBroadcast = false;

    /**
     * Channel id and name saved by the photo and video handlers so onResume can reopen the right
     * screen after login; the quick report path does not use them.
     */
    private String pendingId;
    private String pendingName;
    /**
     * Action to replay after login; set in requestLogin and reset to doNone at the end of every
     * onResume.
     */
    private PublishAction pendingAction;
    private ChannelDlgFragment fragment;

    private enum PublishAction {
        doNone, doClickPublishPhoto, doClickPublishVideo, doClickPublishIReport
    }

    private BroadcastReceiver accountReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // The receiver unregisters itself on the first broadcast, so each login request
            // observes at most one account change. A broadcast with no logged-in account leaves
            // pendingBroadcast false, and nothing is replayed.
            BroadcastUtils.unregisterReceiver(ActivityChannel.this, this);

            AccountManager am = AccountManager.getInstance();
            if (!am.isLoggedIn()) {
                return;
            }

            pendingBroadcast = true;
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(AppResources.CommunityLayoutRes.activity_fragment);
        CommonUtils.setStatusBarBgTransparent(getWindow(), this, true);


        try {
            // createFragment fills this array with the channel id and name, and the photo listener
            // reads it later, so the array is final and shared with the anonymous listener. If a
            // subclass's createFragment leaves args untouched, both entries stay null.
            final String[] args = new String[2];
            ChannelDlgFragment channelFragment = createFragment(args);

            // In the base createFragment, null means finish() was already called because the
            // intent had no channel id, so nothing is attached.
            if (channelFragment == null) {
                return;
            }

            channelFragment.setChannelDlgListener(new ChannelDlgFragment.ChannelDlgListener() {
                @Override
                public void onPublishVideo(String id, String name) {
                    ActivityChannel.this.onVideoClicked(id, name);
                }

                @Override
                public void onPublishPhoto(String id, String name) {
                    ActivityChannel.this.onPhotoClicked(args[0], args[1]);
                }

                @Override
                public void onFastShareClick() {
                    ActivityChannel.this.onIReportClicked();
                }
            });

            // Kept so onKeyDown can pass the back key to the fragment.
            fragment = channelFragment;

            getSupportFragmentManager().beginTransaction().replace(AppResources.ViewIds.container, channelFragment).commit();

        } catch (Throwable t) {
            // Any failure during setup is only logged; the activity stays open with an empty
            // container.
            AppLog.warnWithTrace("ActivityChannel", "onCreate", t);
        }
    }

    protected ChannelDlgFragment createFragment(String[] args) {
        String id = getIntent().getStringExtra("ARG_GOTO_SUB_PAGE_CHANNEL_ID");
        // Without a channel id there is no channel to show, so the activity finishes and returns
        // null, which onCreate treats as nothing to attach.
        if (TextUtils.isEmpty(id)) {
            finish();
            return null;
        }
        String name = getIntent().getStringExtra("ARG_GOTO_SUB_PAGE_CHANNEL_NAME");
        // A missing name becomes "", so the fragment and later intents get an empty string rather
        // than null.
        if (TextUtils.isEmpty(name)) {
            name = "";
        }

        args[0] = id;
        args[1] = name;

        ChannelDlgFragment dlg = new ChannelDlgFragment();
        dlg.setTagInfo(id, name);
        // The feed's adapter reads the channel from the channel info, as CategoryPagerAdapter sets it.
        dlg.setChannelInfo(id, name);

        return dlg;
    }

    protected void onPhotoClicked(String channelId, String channelName) {
        AccountManager am = AccountManager.getInstance();
        if (am.isLoggedIn()) {
            openLocalPhoto(channelId, channelName);
        } else {
            pendingId = channelId;
            pendingName = channelName;
            requestLogin(PublishAction.doClickPublishPhoto, false);
        }
    }

    protected void onVideoClicked(String channelId, String channelName) {
        AccountManager am = AccountManager.getInstance();
        if (am.isLoggedIn()) {
            openLocalVideo(channelId, channelName);
        } else {
            pendingId = channelId;
            pendingName = channelName;
            requestLogin(PublishAction.doClickPublishVideo, false);
        }
    }

    protected void onIReportClicked (){
        AccountManager am = AccountManager.getInstance();
        if (am.isLoggedIn()) {
            if (Constants2.mainPageListener != null) {
                Constants2.mainPageListener.startIReport();
            }
        } else {
            // No channel id is stored here, because replaying doClickPublishIReport calls
            // onIReportClicked again and that needs none.
            requestLogin(PublishAction.doClickPublishIReport, false);
        }
    }

    private void openLocalPhoto(String channelId, String channelName) {
        // Opens the photo screen by an implicit action string and passes the channel under the
        // same extra keys this activity reads from its own intent.
        Intent intent = new Intent("com.qihoo.dr.action.ActivityLocalPhoto");
        intent.putExtra("ARG_GOTO_SUB_PAGE_CHANNEL_ID", channelId);
        intent.putExtra("ARG_GOTO_SUB_PAGE_CHANNEL_NAME", channelName);
        startActivity(intent);
    }

    private void openLocalVideo(String channelId, String channelName) {
        // The video screen takes the channel under different extra keys, ARG_TAG_ID and
        // ARG_TAG_NAME.
        Intent intent = new Intent("com.qihoo.dr.ShareVideo.action.ActivityLocalVideo");
        intent.putExtra("ARG_TAG_ID", channelId);
        intent.putExtra("ARG_TAG_NAME", channelName);
        startActivity(intent);
    }

    @Override
    protected void onPause() {
        StatAgentHelper.onPause(this);
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();

        StatAgentHelper.onResume(this);

        // Resume the action that was waiting for a login
        if (pendingBroadcast && AccountManager.getInstance().isLoggedIn()) {
            // requestLogin sets pendingAction before login starts, so here it holds the action
            // that triggered the login.
            switch (pendingAction) {
                case doClickPublishPhoto:
                    openLocalPhoto(pendingId, pendingName);
                    break;

                case doClickPublishVideo:
                    openLocalVideo(pendingId, pendingName);
                    break;

                case doClickPublishIReport:
                    onIReportClicked();
                    break;

                default:
                    break;
            }
        }
        // Unregistering here also covers a login that never broadcast, so the receiver does not
        // outlive the request. The flags are cleared even when nothing was replayed, so each
        // recorded action is replayed at most once.
        BroadcastUtils.unregisterReceiver(this, accountReceiver);

        pendingAction = PublishAction.doNone;
        pendingBroadcast = false;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent keyEvent) {
        switch (keyCode) {
            // The back key goes to the fragment but is not consumed: the super call below still
            // runs, so the default back handling also happens.
            case KeyEvent.KEYCODE_BACK: {
                if (fragment != null) {
                    fragment.handleBackKey();
                }
            }
        }

        return super.onKeyDown(keyCode, keyEvent);
    }

    private void requestLogin(PublishAction action, boolean relogin) {

        // Registered before login starts, so the broadcast from the login flow is not missed.
        BroadcastUtils.registerReceiver(this, accountReceiver);

        AccountManager am = AccountManager.getInstance();
        if (am == null) {
            return;
        }

        pendingAction = action;

        // Every caller in this class passes false, so the current session is not logged out first.
        if (relogin) {
            am.logout();
        }

        am.login(this);
    }
}
