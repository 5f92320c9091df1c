/*
 * The activity's lifecycle and permission callbacks go through an ActivityPermissionHelper: the
 * helper is created in onCreate, handed permission results, asked to run pending work on each
 * resume, and released in onDestroy. A receiver registered through BroadcastUtils finishes the
 * activity. Two public methods add or clear the window flag that keeps the screen on.
 */
package com.qihoo.dr.utils.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.WindowManager;

import com.qihoo.drive.ActivityPermissionHelper;
import com.qihoo.dr.community.ResultForwardActivity;
import com.qihoo.dr.utils.BroadcastUtils;

/**
 * Activity that finishes itself when the BroadcastUtils finish broadcast arrives. It routes
 * permission results and resume-time pending actions to an ActivityPermissionHelper.
 */
public class KeepScreenActivity extends ResultForwardActivity {

    private ActivityPermissionHelper permissionDelegate;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The helper is created before super.onCreate, so it exists before any base-class onCreate
        // code runs.
        permissionDelegate = new ActivityPermissionHelper(this);
        super.onCreate(savedInstanceState);
        registerFinishReceiver();
    }

    @Override
    protected void onDestroy() {
        // The receiver is removed before super.onDestroy, and the helper is released after it.
        unregisterFinishReceiver();
        super.onDestroy();
        if (permissionDelegate != null) {
            permissionDelegate.releasePermissionHandler();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (permissionDelegate != null) {
            // Runs on every resume, so an action deferred while the activity was in the background
            // is attempted once it is back in front.
            permissionDelegate.runPendingAction();
        }
    }



    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Guards against results that arrive before onCreate has created the helper.
        if (permissionDelegate == null) {
            return;
        }
        permissionDelegate.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    /**
     * FLAG_KEEP_SCREEN_ON applies only while this window is visible; clearKeepScreenOn removes it.
     */
    public void setKeepScreenOn() {
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }

    public void clearKeepScreenOn() {
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }

    private BroadcastReceiver finishReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            finish();
        }
    };

    private void registerFinishReceiver() {
        BroadcastUtils.registerFinishReceiver(this, finishReceiver);
    }

    private void unregisterFinishReceiver() {
        BroadcastUtils.unregisterReceiver(this, finishReceiver);
    }
}
