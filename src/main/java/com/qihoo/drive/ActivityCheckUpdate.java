/*
 * Transparent activity that runs a firmware update check and closes itself when the check is done.
 * When the intent carries a firmware push message, it reuses the application's UpdateMgr to handle
 * that message; otherwise it creates a new UpdateMgr and checks all firmware. The manager's finish
 * callback, a touch on the root view and cancelling the loading dialog each finish the activity.
 * onStop destroys the manager.
 */
package com.qihoo.drive;

import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.view.MotionEvent;
import android.view.View;

import com.qihoo.dr.update.UpdateMgr;
import com.qihoo.dr.utils.AppLog;
import com.qihoo.dr.utils.pojo.JavaBean.FwOtaPushMsg;
import com.qihoo.dr.utils.ui.KeepScreenActivity;
import com.qihoo.dr.utils.ui.TextLoadingDialog;

public class ActivityCheckUpdate extends KeepScreenActivity {

    private UpdateMgr updateManager;
    private TextLoadingDialog loadingDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_transparent);
        // Any touch finishes the activity; returning false leaves the touch unconsumed.
        findViewById(R.id.rootView).setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                ActivityCheckUpdate.this.finish();
                return false;
            }
        });
        loadingDialog=TextLoadingDialog.createWithResId(this, R.string.activity_check_update_loading);
        loadingDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                AppLog.warn("ActivityCheckUpdate", "mLoading onCancel");
                ActivityCheckUpdate.this.finish();
            }
        });
        // Posting defers the check until onCreate has returned and the layout is set.
        new Handler().post(new Runnable() {
            @Override
            public void run() {
                checkUpdate();
            }
        });
    }

    private void checkUpdate(){
        FwOtaPushMsg fw = getIntent().getParcelableExtra("ARG_FW_MSG");
        if(fw != null){
            updateManager = DrApplication.getInstance().getUpdateMgr();
        }else {
            updateManager = new UpdateMgr();
        }
        // Null is possible here only when the application supplies no UpdateMgr for a push
        // message.
        if(updateManager != null) {
            updateManager.setFinishListener(new UpdateMgr.FinishListener() {
                @Override
                public void onFinish() {
                    AppLog.warn("ActivityCheckUpdate", "onAllFinish");
                    ActivityCheckUpdate.this.finish();
                }
            });
            // The context is set again in onResume so the manager keeps pointing at this activity.
            updateManager.setContext(this);
            if(fw != null){
                updateManager.handlePushMsg(fw, false);
            }else{
                updateManager.checkAllFwUpdates(false);
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        if(updateManager != null){
            updateManager.setContext(this);
        }
    }

    @Override
    protected void onPause() {
        AppLog.warn("ActivityCheckUpdate", "onPause");
        super.onPause();
    }

    @Override
    public void finish() {
        // Dismissing here means every finish path closes the dialog;
        // overridePendingTransition(0,0) removes the exit animation.
        if(loadingDialog!=null){
            loadingDialog.dismiss();
        }
        super.finish();
        overridePendingTransition(0,0);
    }

    @Override
    protected void onStop() {
        super.onStop();
        if(updateManager != null){
            updateManager.destroy();
        }
    }


}
