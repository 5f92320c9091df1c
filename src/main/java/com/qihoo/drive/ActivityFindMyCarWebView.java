/*
 * A web view screen, built on ActivityLianWangMokuaiWebView, that reloads its page when a car
 * location push arrives whose sn matches the screen's URL value. The receiver is registered in
 * onCreate and unregistered in onDestroy.
 */
package com.qihoo.drive;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.qihoo.dr.utils.AppLog;
import com.qihoo.dr.utils.BroadcastUtils;
import com.qihoo.dr.utils.pojo.JavaBean.IotPushMsg;

public class ActivityFindMyCarWebView extends ActivityLianWangMokuaiWebView {

    private BroadcastReceiver carLocationReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            try {
                IotPushMsg msg = intent.getParcelableExtra("ARG_DATA");
                AppLog.warn("ActivityFindMyCarWebView", "mCarLocationRefreshReceiver onReceive msg = " + msg);
                // A null message, missing data, or an empty sn or URL is ignored.
                if (msg != null && msg.data != null && !TextUtils.isEmpty(msg.data.sn) && !TextUtils.isEmpty(getUrl())) {
                    // The raw sn is compared for exact equality with getUrl(). For example, sn
                    // "X1" reloads only when getUrl() also returns "X1".
                    if (msg.data.sn.equals(getUrl())) {
                        reloadPage();
                    }
                }
            } catch (Throwable th) {
                // Any failure while reading the push is logged and swallowed, so a malformed
                // broadcast cannot crash the screen.
                AppLog.warnWithTrace("ActivityFindMyCarWebView", "mCarLocationRefreshReceiver onReceive", th);
            }

        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        BroadcastUtils.registerCarLocationRefreshReceiver(this, carLocationReceiver);
    }

    @Override
    public void onDestroy() {
        // The receiver is unregistered before super.onDestroy, so no reload can be triggered
        // during teardown.
        BroadcastUtils.unregisterReceiver(this, carLocationReceiver);
        super.onDestroy();
    }

}
