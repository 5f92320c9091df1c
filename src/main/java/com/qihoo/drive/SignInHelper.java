/*
 * Opens the sign-in web page for a logged-in user, or first sends the user to login and retries
 * afterwards. When the user is not logged in, startSignIn opens login and registers a login
 * receiver and a logout receiver against the given activity. A login broadcast unregisters both
 * receivers and calls startSignIn again with the stored activity; a logout broadcast only
 * unregisters them. stop ends any such wait.
 */
package com.qihoo.drive;

import com.qihoo.dr.config.AppConfig;
import com.qihoo.drive.DrAccount.WebViewActivity;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.qihoo.drive.DrAccount.AccountManager;
import com.qihoo.dr.community.v2.util.AppContext;
import com.qihoo.dr.utils.BroadcastUtils;

public class SignInHelper {

    private Activity activity;

    private BroadcastReceiver loginReceiver = new BroadcastReceiver() {
        // Both receivers are dropped before the retry so that it does not register them twice; if
        // the account now reports logged in, the retry takes the web-page branch.
        @Override
        public void onReceive(Context context, Intent intent) {
            unregisterReceivers();
            startSignIn(activity);
        }
    };

    private BroadcastReceiver logoutReceiver = new BroadcastReceiver() {
        // A logout ends the wait without opening anything.
        @Override
        public void onReceive(Context context, Intent intent) {
            unregisterReceivers();
        }
    };

    private void unregisterReceivers() {
        BroadcastUtils.unregisterReceiver(activity, loginReceiver);
        BroadcastUtils.unregisterReceiver(activity, logoutReceiver);
    }

    public void startSignIn(Activity activity) {
        if (activity == null)
            return;

        // Kept so the receivers, which are registered against this activity, can be unregistered
        // and can restart sign-in.
        this.activity = activity;

        AccountManager accountManager = AccountManager.getInstance();
        if (accountManager == null || !accountManager.isLoggedIn()) {
            accountManager.openLogin(activity);

            BroadcastUtils.registerLoginReceiver(this.activity, loginReceiver);
            BroadcastUtils.registerLogoutReceiver(this.activity, logoutReceiver);
        } else {
            String url;
            // AppConfig.testMode chooses between the test page and the production page.
            if (AppConfig.testMode) {
                url = "https://wap-test.drivecam.example/duiba_mall/check_login?dbredirect=https%3A%2F%2Factivity.m.duiba.com.cn%2Fsignactivity%2Findex%3Fid%3D183%26dpm%3D30212.41.1.0%26dcm%3D216.183.141.0";
            } else {
                url = "https://wap.drivecam.example/duiba_mall/check_login?dbredirect=https%3A%2F%2Factivity.m.duiba.com.cn%2Fsignactivity%2Findex%3Fid%3D183%26dpm%3D30272.41.1.0%26dcm%3D216.183.141.0";
            }

            // The app-wide context only names the target class; because the activity starts the
            // intent, no new-task flag is needed.
            Intent intent = new Intent(AppContext.context, WebViewActivity.class);
            intent.putExtra("url", url);
            intent.putExtra("title", AppContext.context.getString(R.string.btn_sign_in));
            intent.putExtra("AUTO_CLOSE_OPEN_OTHER_BROWSER", true);
            // The account's qid, Q and T values are passed along as extras alongside the page URL.
            intent.putExtra("qid", accountManager.getQid());
            intent.putExtra("Q", accountManager.getQ());
            intent.putExtra("T", accountManager.getT());
            intent.putExtra("KEY_SUPPORT_ALL", true);
            activity.startActivity(intent);
        }
    }

    public void stop() {
        // Call this when the host goes away so that a pending login wait leaves no receivers
        // registered against its activity.
        unregisterReceivers();
    }
}
