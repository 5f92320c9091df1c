/*
 * Opens a web entry's URL, either in a given activity class or in the account WebViewActivity,
 * after checking for an empty URL, the network, login and mobile binding. When login is needed but
 * missing, the arguments are stored in fields and the login and login-cancel receivers are
 * registered. A later login broadcast calls open again with the stored values. Before starting, a
 * dialog asks for confirmation on a non-Wi-Fi network when requested. release() unregisters both
 * receivers for owners that go away while a login is still pending.
 */
package com.qihoo.dr.community;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.text.TextUtils;

import com.qihoo.drive.DrAccount.AccountManager;
import com.qihoo.drive.DrAccount.WebViewActivity;
import com.qihoo.dr.appmodel.ServiceUtils;
import com.qihoo.dr.appmodel.webconfiguration.WebConfigH5Entry;
import com.qihoo.dr.utils.BroadcastUtils;
import com.qihoo.dr.utils.DialogUtils;
import com.qihoo.dr.utils.NetworkUtils;
import com.qihoo.dr.utils.ToastUtil;

public class WebEntryLauncher {

    private Activity activity;

    public WebEntryLauncher(Activity _activity){
        activity = _activity;
    }

    private Context getContext(){
        return activity;
    }

    private Activity getActivity(){
        return activity;
    }


    /**
     * Arguments stored for the retry after login; only the latest pending call is kept, and a
     * newer one overwrites it.
     */
    boolean needBindMobile;
    boolean warnTraffic;
    Class pendingActivityClass;
    WebConfigH5Entry pendingEntry;

    public void open(boolean needBindMobile, boolean warnTraffic, Class activityClass, WebConfigH5Entry entry) {

        if(entry==null){
            return ;
        }
        String url = entry.getH5Url();
        String title = entry.getTitle();
        boolean needLogin = entry.isNeedLogin();

        // Computed before the URL check, so it is passed as KEY_FORCE_BROWSER whether the target
        // is the WebViewActivity or a custom class.
        boolean forceOpenUrlInBrowser = ServiceUtils.isForceBrowser(entry.link_open_type,entry.link_deal_type) ;

        if (TextUtils.isEmpty(url)) {
            return;
        }

        if (!NetworkUtils.isNetworkAvailable(getContext(), Constants2.hostList)) {
            ToastUtil.showToast(getContext(), getContext().getString(AppResources.CommunityStringRes.network_error_message_no_network));
            return;
        }

        Activity activity = getActivity();
        Intent intent;
        // A custom activity class does not get the check_usid extra; only the default
        // WebViewActivity does.
        if(activityClass!=null){
            intent  =new Intent(activity, activityClass);
        }else {

            intent = new Intent(activity, WebViewActivity.class);
            intent.putExtra("check_usid", needLogin);
        }
        if (!TextUtils.isEmpty(title)) {
            intent.putExtra("title", title);
        }
        intent.putExtra("url", url);
        intent.putExtra("AUTO_CLOSE_OPEN_OTHER_BROWSER", false);
        intent.putExtra("KEY_FORCE_BROWSER", forceOpenUrlInBrowser);

        if (!needLogin) {
            startWithTrafficCheck(intent, warnTraffic);
        } else {
            AccountManager accountManager = AccountManager.getInstance();
            if (accountManager != null && accountManager.isLoggedIn()) {
                // When login is done but a bound mobile number is required and missing, the bind
                // screen is shown instead and the URL is not opened, and no retry is scheduled.
                if (needBindMobile && !accountManager.isBindMobile()) {
                    accountManager.showBindMobile(getActivity(),AppResources.CommunityStringRes.bind_mobile_phone_service_title,"");
                } else {
                    // The Q and T cookies and the qid go into the intent only on this logged-in
                    // path.
                    intent.putExtra("Q", accountManager.getQCookie());
                    intent.putExtra("T", accountManager.getTCookie());
                    intent.putExtra("qid", accountManager.getQid());
                    startWithTrafficCheck(intent, warnTraffic);
                }
            } else {


                this.needBindMobile=needBindMobile;
                this.warnTraffic=warnTraffic;
                pendingActivityClass=activityClass;
                pendingEntry=entry;
                requestLogin(needBindMobile);
            }
        }
    }

    private BroadcastReceiver loginReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Both receivers are removed first so that the retried open can register them again;
            // if the user is still not logged in, nothing opens.
            BroadcastUtils.unregisterReceiver(getContext(), loginReceiver);
            BroadcastUtils.unregisterReceiver(getContext(), cleanupReceiver);
            AccountManager accountManager = AccountManager.getInstance();
            if(accountManager.isLoggedIn()) {
                open(needBindMobile, warnTraffic, pendingActivityClass, pendingEntry);
            }
        }
    };

    private BroadcastReceiver cleanupReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // A cancelled login only removes the receivers, so the stored entry is never opened.
            BroadcastUtils.unregisterReceiver(getContext(), loginReceiver);
            BroadcastUtils.unregisterReceiver(getContext(), cleanupReceiver);
        }
    };

    private void requestLogin(boolean needBindMobile) {
        AccountManager accountManager = AccountManager.getInstance();
        // Without an AccountManager, no receivers are registered and the request is dropped
        // silently.
        if (accountManager == null)
            return;
        BroadcastUtils.registerLoginReceiver(getContext(), loginReceiver);
        BroadcastUtils.registerLoginCancelReceiver(getContext(), cleanupReceiver);
        accountManager.login(getActivity(), true, needBindMobile);
    }

    private void startWithTrafficCheck(final Intent intent, boolean warnTraffic) {
        // On mobile data with warnTraffic true, the dialog is shown and the activity starts only
        // through its confirm button; on Wi-Fi or with warnTraffic false, the activity starts
        // immediately.
        if (!NetworkUtils.isWifi(getContext(), Constants2.hostList)&&warnTraffic) {
            DialogUtils.buttonTextDialog(getContext(), AppResources.CommunityLayoutRes.common_dialog_confirm,
                    AppResources.CommunityStringRes.notify_play_traffic, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            getActivity().startActivity(intent);
                            dialog.dismiss();
                        }
                    },
                    null,
                    AppResources.CommunityStringRes.continue_play).show();
        } else {
            getActivity().startActivity(intent);
        }
    }

    public void release(){
        // Both receivers are unregistered here, even if they were never registered.
        BroadcastUtils.unregisterReceiver(getContext(), loginReceiver);
        BroadcastUtils.unregisterReceiver(getContext(), cleanupReceiver);
    }



}
