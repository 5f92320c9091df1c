/*
 * Gives page JavaScript a single method for reporting a successful submission, which the app
 * passes on as a submit-result broadcast through BroadcastUtils.
 */
package com.qihoo.dr.pojo.JavaBean;

import android.webkit.JavascriptInterface;

import com.qihoo.drive.DrApplication;
import com.qihoo.dr.utils.AppLog;
import com.qihoo.dr.utils.BroadcastUtils;
import com.qihoo.dr.utils.CommonUtils;

public class ChinaUnicomJavascriptInterface {

    public static final String INTERFACE_NAME = "webview";
    private static final String TAG = "ChinaUnicomJavascriptInterface";

    /**
     * The WebView calls this on its own background bridge thread, not the main thread. A call that
     * CommonUtils.isDoubleClick flags as a repeat returns without broadcasting. Any Throwable is
     * logged rather than thrown back into the page.
     */
    @JavascriptInterface
    public void onSubmitSuccess() {
        try {
            if (CommonUtils.isDoubleClick()) {
                return;
            }
            AppLog.warn(TAG, "onSubmitSuccess");
            BroadcastUtils.sendSubmitResult(DrApplication.getInstance().getApplicationContext(), true);
        } catch (Throwable e) {
            AppLog.warnWithTrace(TAG, "onSubmitSuccess", e);
        }
    }

}
