/*
 * Base activity that keeps each instance registered with an app-wide exit tracker from creation to
 * destruction, marks itself as the current activity on every resume, and reports resume and pause
 * to a statistics manager through two overridable hooks. It also offers helpers that build
 * explicit intents from a source context and a target class and then launch them.
 */
package com.qihoo.seat.kidwidgetlib.base;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.qihoo.seat.kidutilslib.manager.KidSmartActivityManager;
import com.qihoo.seat.kidutilslib.manager.KidSmartQDasManager;
import com.qihoo.seat.kidutilslib.utils.ExitAppUtils;
import com.qihoo.seat.kidwidgetlib.R;
import com.qihoo.seat.kidwidgetlib.utils.PendingTransitionUtils;

/**
 * Activity基类
 */
public class BaseActivity extends Activity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registered after super.onCreate and removed in onDestroy, so the exit tracker holds this
        // activity only while it is alive.
        ExitAppUtils.getInstance().addActivity(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        ExitAppUtils.getInstance().removeActivity(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every resume, not only the first, so the manager points at whichever activity
        // most recently came to the foreground.
        KidSmartActivityManager.getInstance().setCurrentActivity(this);
        // Subclasses can override onQDasResume and onQDasPause to change or skip the statistics
        // calls for one screen.
        onQDasResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        onQDasPause();
    }



    protected void startActivity(Context srcContext, Class<?> targetClass) {
        Intent intent = new Intent(srcContext, targetClass);
        startActivity(intent);
    }

    protected void startActivity(Context srcContext, Class<?> targetClass, String key, String value) {
        Intent intent = new Intent(srcContext, targetClass);
        intent.putExtra(key, value);
        startActivity(intent);
    }

    protected void startActivity(Context srcContext, Class<?> targetClass, Bundle bundle) {
        Intent intent = new Intent(srcContext, targetClass);
        // Copies every entry of the bundle into the intent's extras.
        intent.putExtras(bundle);
        startActivity(intent);
    }

    protected void startActivityForResult(Context srcContext, Class<?> targetClass) {
        Intent intent = new Intent(srcContext, targetClass);
        // The request code is fixed at 103, so any result reaches onActivityResult with
        // requestCode 103.
        startActivityForResult(intent, 103);
        // Called right after the launch so that the custom enter animation replaces the default
        // transition for this start.
        PendingTransitionUtils.overridePendingTransition(srcContext, R.anim.push_left_acc, R.anim.animation_no);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }


    /**
     * 设置QDas Resume
     */
    public void onQDasResume() {
        KidSmartQDasManager.statisticActivityResumeQDas(this, true);
    }

    /**
     * 设置QDas Pause
     */
    public void onQDasPause() {
        KidSmartQDasManager.statisticActivityPauseQDas(this, true);
    }


}
