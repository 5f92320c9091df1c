/*
 * Activity base that records itself in the KidSmartUnbindUtils list before the parent's onCreate
 * runs, and removes itself before the parent's onDestroy runs.
 */
package com.qihoo.seat.kidwidgetlib.base;

import android.os.Bundle;

/**
 * Activity基类
 */
public class StoryBaseActivity extends BaseActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        KidSmartUnbindUtils.getInstance(this).add(this);
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void onDestroy() {
        KidSmartUnbindUtils.getInstance(this).remove(this);
        super.onDestroy();
    }

}
