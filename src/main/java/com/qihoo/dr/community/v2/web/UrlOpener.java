/*
 * Opens a URL in a web activity, optionally with account credentials and a mobile-data
 * confirmation. openInternal validates the URL and the network, then builds the intent. When a
 * token is needed but the user is not logged in, it stores a single PendingLaunch and starts
 * login. The login broadcast receiver then replays that launch, while the logout receiver drops
 * it. Both receivers unregister themselves on either broadcast. The shared instance is
 * InstanceHolder.instance.
 */
package com.qihoo.dr.community.v2.web;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.text.TextUtils;

import com.qihoo.drive.DrAccount.AccountManager;
import com.qihoo.drive.DrAccount.WebViewActivity;
import com.qihoo.dr.appcommon.log.Logger2;
import com.qihoo.dr.community.AppResources;
import com.qihoo.dr.community.Constants2;
import com.qihoo.dr.utils.BroadcastUtils;
import com.qihoo.dr.utils.DialogUtils;
import com.qihoo.dr.utils.NetworkUtils;
import com.qihoo.dr.utils.ToastUtil;

import java.lang.ref.WeakReference;

/**
 * 跳转。
 *
 * @className: UrlOpener
 */
public class UrlOpener {

    /**
     * Fires once per login attempt. It removes both receivers first so that a later broadcast
     * cannot replay the same launch.
     */
    private BroadcastReceiver loginReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // 去除当前监听
            BroadcastUtils.unregisterReceiver(context, loginReceiver);
            BroadcastUtils.unregisterReceiver(context, logoutReceiver);

            if (!AccountManager.getInstance().isLogin()) {
                return;
            }
            // The launch runs only if the weakly held context is still alive and is an Activity.
            // Otherwise the pending launch is kept and an error is logged.
            if (null != pending && null != pending.context) {
                Context mContext = pending.context.get();
                if (null != mContext && mContext instanceof Activity) {
                    // Replays with needToken true, so credentials are attached now that the user
                    // is logged in.
                    openInternal(mContext, pending.url, pending.title, true, pending.requireBinding, pending.checkTraffic, pending.autoCloseOtherBrowser, pending.activityClass, pending.forceBrowser);
                    pending = null;
                } else {
                    Logger2.logError("invalid context.");
                }
            }
        }
    };
    private BroadcastReceiver logoutReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // 去除当前监听
            BroadcastUtils.unregisterReceiver(context, loginReceiver);
            BroadcastUtils.unregisterReceiver(context, logoutReceiver);
            // Logging out, or ending a login attempt that way, discards the stored launch.
            pending = null;
        }
    };

    public static class InstanceHolder {
        public static final UrlOpener instance = new UrlOpener();
    }

    /**
     * Holds the arguments of a launch that is waiting for login. The context is held weakly so a
     * pending launch does not keep an Activity alive.
     */
    public static class PendingLaunch {
        public String url;
        public String title;
        public boolean autoCloseOtherBrowser;
        public boolean checkTraffic;
        public boolean requireBinding;
        public Class activityClass;
        public WeakReference<Context> context;
        public boolean forceBrowser;
    }

    /**
     * Only one launch is remembered, so a newer login-required open replaces an earlier one.
     */
    private PendingLaunch pending;

    /**
     * @param context      跳转上下文。非空。
     * @param url          跳转地址。非空。
     * @param title        网页标题.
     */
    public void open(Context context, String url, String title, boolean needToken, boolean needTraffic, boolean autoCloseWeb) {
        openInternal(context, url, title, needToken, false, needTraffic, false, null, autoCloseWeb);
    }

    public void openAutoClose(Context context, String url, String title, boolean needToken, boolean needTraffic, boolean autoCloseWeb) {
        openInternal(context, url, title, needToken, false, needTraffic, true, null, autoCloseWeb);
    }

    /**
     * 打开带有 activity 的webview
     */
    public void openWithActivity(Context context, String url, String title, boolean needToken, boolean needBindPhone,
                                 boolean needTraffic, Class activityClass, boolean autoCloseWeb) {
        openInternal(context, url, title, needToken, needBindPhone, needTraffic, false, activityClass, autoCloseWeb);
    }

    /**
     * A URL that is null or empty does nothing. When no network is available, a toast is shown and
     * nothing opens.
     */
    public void openInternal(final Context context, String url, String title, final boolean needToken,
                             boolean needBindPhone, final boolean needTraffic, boolean autoCloseOtherBrowser, Class activityClass, boolean autoCloseWeb) {
        // 参数合法
        if (TextUtils.isEmpty(url)) {
            return;
        }
        // The context must not be null here, because it is used for the network check, the toast
        // text and the intent.
        if (!NetworkUtils.isNetworkAvailable(context, Constants2.hostList)) {
            ToastUtil.showToast(context, context.getString(AppResources.CommunityStringRes.network_error_message_no_network));
            return;
        }
        Intent intent = null;
        // A custom activity class gets no check_usid extra. Only the default WebViewActivity
        // receives it.
        if (null != activityClass) {
            intent = new Intent(context, activityClass);
        } else {
            intent = new Intent(context, WebViewActivity.class);
            intent.putExtra("check_usid", needToken);
        }
        // 标题
        if (!TextUtils.isEmpty(title)) {
            intent.putExtra("title", title);
        }
        intent.putExtra("url", url);
        intent.putExtra("AUTO_CLOSE_OPEN_OTHER_BROWSER", autoCloseOtherBrowser);
        // The autoCloseWeb argument is carried in the KEY_FORCE_BROWSER extra.
        intent.putExtra("KEY_FORCE_BROWSER", autoCloseWeb);

        if (!needToken) {
            startWithTrafficCheck(context, intent, needTraffic);
        } else {
            AccountManager manager = AccountManager.getInstance();
            // The login and bind-phone paths cast the context to Activity, so a context that is
            // not an Activity throws ClassCastException.
            if (manager == null || !manager.isLogin()) {
                // 先去登录，登录成功之后，再跳转
                // 记录跳转任务
                pending = new PendingLaunch();
                pending.url = url;
                pending.title = title;
                pending.autoCloseOtherBrowser = autoCloseOtherBrowser;
                pending.activityClass = activityClass;
                pending.checkTraffic = needTraffic;
                pending.context = new WeakReference<Context>(context);
                pending.forceBrowser = autoCloseWeb;
                // 登录
                loginThenOpen(context, true, needBindPhone);
            } else if (needBindPhone && !manager.isBindMobile()) {
                // When binding is needed, the bind-mobile prompt is shown and the page is not
                // opened. The caller must open it again afterwards.
                manager.showBindMobile((Activity) context, AppResources.CommunityStringRes.bind_mobile_phone_service_title, "");
            } else {
                // 打开
                intent.putExtra("Q", manager.getQ());
                // Credentials from the account manager travel as the Q, T and qid extras.
                intent.putExtra("T", manager.getT());
                intent.putExtra("qid", manager.getQid());
                startWithTrafficCheck(context, intent, needTraffic);
            }
        }
    }

    private void startWithTrafficCheck(final Context context, final Intent intent, boolean needTraffic) {
        // The confirm dialog appears only when the traffic check is requested and the network is
        // not Wi-Fi. The activity starts only if the user confirms.
        if (!NetworkUtils.isWifi(context, Constants2.hostList) && needTraffic) {
            DialogUtils.buttonTextDialog(context, AppResources.CommunityLayoutRes.common_dialog_confirm, AppResources.CommunityStringRes.notify_play_traffic, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    context.startActivity(intent);
                    dialog.dismiss();
                }
            }, null, AppResources.CommunityStringRes.continue_play)
                    .show();
        } else {
            context.startActivity(intent);
        }
    }

    private void loginThenOpen(Context context, boolean safeLogin, boolean needBind) {
        // Without an account manager, neither the receivers nor login start, and the pending
        // launch stays stored.
        AccountManager manager = AccountManager.getInstance();
        if (manager == null) {
            return;
        }
        // 添加监听
        BroadcastUtils.registerLoginReceiver(context, loginReceiver);
        BroadcastUtils.registerLogoutReceiver(context, logoutReceiver);
        // 登录
        manager.login((Activity) context, safeLogin, needBind);
    }
}
