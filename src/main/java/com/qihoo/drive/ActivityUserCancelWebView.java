package com.qihoo.drive;

import com.qihoo.drive.DrAccount.WebViewActivity;

import com.qihoo.dr.DrAccount.WebViewFragment;

/**
 * Web screen that hosts the account's cancel page (FragmentUserCancelWebView).
 */
public class ActivityUserCancelWebView extends WebViewActivity {

    @Override
    public WebViewFragment createFragment() {
        return new FragmentUserCancelWebView();
    }
}
