/*
 * Web view activity whose only change from its parent is to supply a WebShareFragment as its
 * fragment.
 */
package com.qihoo.dr.community;

import com.qihoo.drive.DrAccount.WebViewActivity;
import com.qihoo.dr.DrAccount.WebViewFragment;

/**
 * 分享按钮 webview
 */
public class ActivityShareBtnWebView extends WebViewActivity {
    @Override
    public WebViewFragment createFragment() {
        return new WebShareFragment();
    }
}
