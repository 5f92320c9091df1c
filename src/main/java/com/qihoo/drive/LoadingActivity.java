/*
 * Shows a loading screen while a background task installs the secondary dex files and has the
 * application save a digest, then finishes the activity and ends the process. The back key is
 * swallowed meanwhile so the user cannot leave before the task ends.
 */
package com.qihoo.drive;

import android.os.AsyncTask;
import android.os.Bundle;
import android.support.multidex.MultiDex;
import android.view.KeyEvent;

import com.qihoo.dr.community.ResultForwardActivity;
import com.qihoo.dr.utils.AppLog;

public class LoadingActivity extends ResultForwardActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_loading);
        new LoadDexTask().execute();
    }

    // 安装完dex后结束当前进程
    class LoadDexTask extends AsyncTask{

        @Override
        protected Object doInBackground(Object[] params) {
            try {
                // Runs off the main thread because installing dex files can take long.
                MultiDex.install(getApplication());
                AppLog.warn("loadDex", "install finish");
                DrApplication.getInstance().saveDex2Sha1Digest(getApplication());
            }catch (Exception e){
                AppLog.warnWithTrace("LoadingActivity", "loadDex", e);
            }

            return null;
        }

        @Override
        protected void onPostExecute(Object o) {
            AppLog.warn("loadDex", "get install finish");
            // Runs even when the install above threw, since exceptions are only logged, so the
            // process is ended either way.
            finish();
            System.exit(0);
        }
    }

    // 加载期间屏蔽返回键
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                break;
            default:
                return super.onKeyDown(keyCode, event);
        }

        // Back is consumed here; every other key takes the default path above.
        return true;
    }
}
