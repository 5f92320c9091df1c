/*
 * Web activity that shows its page in a CommentWebFragment and, when a launched activity returns a
 * result, only logs the call without passing it to the superclass.
 */
package com.qihoo.drive;

import com.qihoo.drive.DrAccount.WebViewActivity;
import android.content.Intent;

import com.qihoo.dr.DrAccount.WebViewFragment;
import com.qihoo.dr.utils.AppLog;

public class SystemMessageDetialWebActivity extends WebViewActivity {

    @Override
    public WebViewFragment createFragment() {
        return new CommentWebFragment();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        AppLog.warn("SystemMessageDetialWebActivity", "onActivityResult");
    }
}
