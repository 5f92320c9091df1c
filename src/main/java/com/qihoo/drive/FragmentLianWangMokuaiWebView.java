/*
 * Hosts a web page in a fragment and makes its loading depend on the account state. A missing usid
 * raises a relogin prompt. A positive bind-record check starts a bind request, and its broadcast
 * loads the page later. The page reaches native code through the object registered as drWebview:
 * its action methods move to the main thread to show dialogs, start navigation, share or open a
 * photo, and its getters return the nickname, sn and imei read from the launching intent. Login
 * and bind each show a loading dialog, register a one-shot receiver and then send a request. The
 * two notice dialogs live in static IotClient fields that are cleared on dismiss or cancel.
 */
package com.qihoo.drive;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.JsPromptResult;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

import com.google.gson.Gson;
import com.qihoo.drive.DrAccount.AccountManager;
import com.qihoo.drive.DrAccount.NewSafeWebView;
import com.qihoo.dr.DrAccount.WebViewFragment;
import com.qihoo.dr.community.AppResources;
import com.qihoo.dr.community.ShareOptionPopup;
import com.qihoo.dr.community.SharePhotoViewActivity;
import com.qihoo.dr.pojo.Loc;
import com.qihoo.dr.pojo.NoProguard;
import com.qihoo.dr.utils.AppLog;
import com.qihoo.dr.utils.BroadcastUtils;
import com.qihoo.dr.utils.DialogUtils;
import com.qihoo.dr.utils.IotClient;
import com.qihoo.dr.utils.IotHttpClient;
import com.qihoo.dr.utils.NaviHelper;
import com.qihoo.dr.utils.SettingCommon;
import com.qihoo.dr.utils.ui.TextLoadingDialog;

public class FragmentLianWangMokuaiWebView extends WebViewFragment {
    private static final String TAG = "FragmentLianWangMokuaiWebView";

    /**
     * Set from the KEY_NICK_NAME extra; returned to the page by getNickName and also handed to the
     * share popup.
     */
    private String nickName;

    public String sn;
    private String imei;

    /**
     * Bound to the main looper because WebView calls the bridge methods off the UI thread; every
     * UI action from the page is posted here.
     */
    private Handler handler = new Handler(Looper.getMainLooper());

    /**
     * The one bridge instance given to the WebView; isUsidPresent builds a separate instance only
     * to reach showNeedReloginDlg.
     */
    private JavascriptInterface jsInterface2 = new JavascriptInterface();
    /**
     * Shared by loginAccount and bindAccount; the receiver that fires dismisses and nulls it, and
     * onDestroyView does the same if neither fired.
     */
    private TextLoadingDialog loadingDialog2;
    /**
     * Created lazily by the first openNavigation, so permission, resume and destroy callbacks
     * reach it only after navigation was requested once.
     */
    private NaviHelper navigator;

    public void openPhotoViewer(String url) {
        Intent intent = new Intent(getActivity(), SharePhotoViewActivity.class);
        intent.putExtra("thumbUrl", url);
        // The account cookie goes along so the viewer can load the image in the same session; the
        // description is hidden.
        intent.putExtra("Cookie", AccountManager.getInstance().getCookie());
        intent.putExtra("show_desc", false);
        startActivity(intent);
    }

    public void openNavigation(String parameterJson) {
        try {
            Gson gson = new Gson();
            // Malformed JSON, a null parse result or a failing navigation start all land in the
            // catch and are only logged; the page gets no reply.
            Loc loc = gson.fromJson(parameterJson, Loc.class);

            if (navigator == null) {
                navigator = new NaviHelper(getActivity());
            }

            navigator.startNavigation(loc);
        } catch (Throwable e) {
            AppLog.warn(TAG, "doStartNavigation", e);
        }
    }

    @Override
    public void onRequestPermissionsResult (int requestCode, String[] permissions, int[] grantResults) {
        AppLog.warn(TAG, "onRequestPermissionsResult requestCode = " + requestCode);
        // Before the first openNavigation there is no helper, so the result is only logged.
        if (navigator != null) {
            navigator.onPermissionResult(requestCode, permissions, grantResults);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (navigator != null) {
            navigator.onResume();
        }
    }

    @Override
    protected int getLayoutId() {
        return AppResources.CommunityLayoutRes.qihoo_accounts_new_webview_activity;
    }

    @Override
    protected boolean parseIntentParams(Intent intent) {
        // The extras are read only after the base parse succeeds; a false from it is returned
        // unchanged. In the log the usid shows as *** when present and as empty otherwise.
        if (super.parseIntentParams(intent)) {
            if (intent != null) {
                this.nickName = intent.getStringExtra("KEY_NICK_NAME");
                this.sn = intent.getStringExtra("KEY_SN");
                this.imei = intent.getStringExtra("KEY_IMEI");
            }
            AppLog.warn(TAG, "initParam mNidkName = " + nickName + " mSn = " + sn + " mImei = " + imei + " mUsid = " + (TextUtils.isEmpty(usid) ? "" : "***"));
            return true;
        }
        return false;
    }

    // The page is only loaded once a usid exists and the account is already bound.
    @Override
    protected void load() {
        boolean checkUsid = isUsidPresent();
        AppLog.warn(TAG, "initParam checkUsid = " + checkUsid);
        // The bind check runs only when a usid exists. Example: empty usid → relogin dialog
        // posted, checkBind false, nothing loads; usid set and bind records found → bindAccount
        // runs and bindReceiver loads the page later; usid set and no records → the page loads
        // now.
        boolean checkBind = checkUsid && checkBindRecords();
        if (checkUsid) {
            AppLog.warn(TAG, "initParam checkBind = " + checkBind);
        }
        if (checkBind) {
            super.load();
        }
    }

    private boolean isUsidPresent() {
        boolean usidPresent = true;

        if (TextUtils.isEmpty(this.usid)) {
            // A separate bridge instance works because showNeedReloginDlg only posts to this
            // fragment's handler, so the dialog appears after load has returned.
            JavascriptInterface dr = new JavascriptInterface();
            dr.showNeedReloginDlg();
            usidPresent = false;
        }

        return usidPresent;
    }

    private boolean checkBindRecords() {
        // True means a bind request has started and the load must wait, so false is returned;
        // bindReceiver calls loadPage when the reply arrives.
        if (IotHttpClient.hasBindRecords(getActivity())) {
            bindAccount();
            return false;
        }

        return true;
    }

    @Override
    protected void addJsInterface(WebView webView) {
        // The page calls these as drWebview.name(...); only methods annotated with
        // JavascriptInterface are visible to it.
        webView.addJavascriptInterface(jsInterface2, "drWebview");
    }

    @Override
    protected WebChromeClient createChromeClient() {
        return new WebChromeClient() {
            @Override
            public boolean onJsPrompt(WebView view, String url, String message, String defaultValue, JsPromptResult result) {
                // Every prompt goes to the NewSafeWebView held in webView, and true is returned so
                // WebView shows no prompt dialog of its own; handleJsPrompt must complete the
                // JsPromptResult. Errors are only logged.
                AppLog.warn(TAG, "onJsPrompt url = " + url + " message = " + message + " defaultValue = " + defaultValue + " result = " + result);
                try {
                    ((NewSafeWebView) webView).handleJsPrompt(view, url, message, defaultValue, result);
                } catch (Throwable e) {
                    AppLog.warn(TAG, "onJsPrompt", e);
                }

                return true;
            }
        };
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // These dialogs are static and can outlive this view, so they are dismissed here; their
        // listeners then reset the static fields to null.
        if (IotClient.mutexLoginDialog != null) {
            IotClient.mutexLoginDialog.dismiss();
        }

        if (IotClient.networkErrorDialog != null) {
            IotClient.networkErrorDialog.dismiss();
        }

        if (loadingDialog2 != null) {
            loadingDialog2.dismiss();
            loadingDialog2 = null;
        }

        // Both receivers are removed here in case a login or bind reply never arrived; each also
        // removes itself when it fires.
        BroadcastUtils.unregisterReceiver(getActivity(), loginReceiver2);
        BroadcastUtils.unregisterReceiver(getActivity(), bindReceiver);

        if (navigator != null) {
            navigator.onDestroy();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Every result is passed to the AccountManager singleton whenever one exists.
        AccountManager dm = AccountManager.getInstance();
        if (dm != null) {
            dm.onActivityResult(requestCode, resultCode, data);
        }
    }

    private void showMutexLoginDialog(boolean mutex) {
        try {
            // Returns early if a dialog is already up; the try guards only this check, and after a
            // failure a new dialog is still built.
            if (IotClient.mutexLoginDialog != null && IotClient.mutexLoginDialog.isShowing()) {
                return;
            }
        } catch (Throwable e) {
            AppLog.warn(TAG, "doShowMutexLoginDlg", e);
        }

        // mutex true picks the mutex-login text (showMutexLoginDlg); false picks the relogin text
        // (showNeedReloginDlg, isUsidPresent). Both share one button, and it starts loginAccount.
        int loginTips = AppResources.CommunityStringRes.mutex_login_tips;
        if (!mutex) {
            loginTips = AppResources.CommunityStringRes.need_relogin_tips;
        }
        IotClient.mutexLoginDialog = DialogUtils.buttonTextDialog(getActivity(), AppResources.CommunityLayoutRes.dialog_notify, loginTips, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                loginAccount();
            }
        }, null, AppResources.CommunityStringRes.ID_I_Know);

        // Nulling the static field on dismiss or cancel lets the next call build a new dialog
        // instead of returning early.
        IotClient.mutexLoginDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dlg) {
                IotClient.mutexLoginDialog = null;
            }
        });
        IotClient.mutexLoginDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                IotClient.mutexLoginDialog = null;
            }
        });
        IotClient.mutexLoginDialog.show();
    }

    /**
     * Gson fills these by matching the JSON keys title, description, url and imageUrl; any missing
     * key stays null.
     */
    public static class Share2SocialParameter extends NoProguard {
        public String title;
        public String description;
        public String url;
        public String imageUrl;
    }

    class JavascriptInterface extends NoProguard {
        @android.webkit.JavascriptInterface
        public void share2Social(final String parameterJson) {
            // Parsing and sharing run on the main thread. Empty input makes Gson return null, and
            // the following access throws; that is caught and logged.
            handler.post(new Runnable() {
                @Override
                public void run() {
                    try {
                        AppLog.warn(TAG, "share2Social parameterJson = " + parameterJson);

                        Gson gson = new Gson();
                        Share2SocialParameter parameter = gson.fromJson(parameterJson, Share2SocialParameter.class);

                        AppLog.warn(TAG, "share2Social title = " + parameter.title + " description = " + parameter.description + " url = " + parameter.url + " imageUrl = " + parameter.imageUrl);

                        shareToSocial(parameter.title, parameter.description, parameter.url, parameter.imageUrl);
                    } catch (Throwable e) {
                        AppLog.warn(TAG, "share2Social", e);
                    }
                }
            });
        }

        @android.webkit.JavascriptInterface
        public void showMutexLoginDlg() {
            AppLog.warn(TAG, "showMutexLoginDlg");
            handler.post(new Runnable() {
                @Override
                public void run() {
                    showMutexLoginDialog(true);
                }
            });
        }

        @android.webkit.JavascriptInterface
        public void showNeedReloginDlg() {
            AppLog.warn(TAG, "showNeedReloginDlg");
            handler.post(new Runnable() {
                @Override
                public void run() {
                    showMutexLoginDialog(false);
                }
            });
        }

        @android.webkit.JavascriptInterface
        public String getNickName() {
            AppLog.warn(TAG, "getNickName mNidkName = " + nickName);
            return nickName;
        }

        @android.webkit.JavascriptInterface
        public String getSn() {
            AppLog.warn(TAG, "getSn mSn = " + sn);
            return sn;
        }

        @android.webkit.JavascriptInterface
        public String getImei() {
            AppLog.warn(TAG, "getImei mImei = " + imei);
            return imei;
        }

        @android.webkit.JavascriptInterface
        public void startNavigation(final String parameterJson) {
            AppLog.warn(TAG, "startNavigation parameterJson = " + parameterJson);
            // Posted like the other actions; the page gets no result back.
            handler.post(new Runnable() {
                @Override
                public void run() {
                    openNavigation(parameterJson);
                }
            });
        }

        @android.webkit.JavascriptInterface
        public void browsePic(final String url) {
            AppLog.warn(TAG, "browsePic browsePic = " + url);
            handler.post(new Runnable() {
                @Override
                public void run() {
                    openPhotoViewer(url);
                }
            });
        }
    }

    BroadcastReceiver loginReceiver2 = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            AppLog.warn(TAG, "mLianwangmokuaiLoginReceiver onReceive");

            // One-shot: the loading dialog from loginAccount closes and the receiver unregisters
            // itself before the reply is read; a null intent stops after that.
            if (loadingDialog2 != null) {
                loadingDialog2.dismiss();
                loadingDialog2 = null;
            }

            BroadcastUtils.unregisterReceiver(context, loginReceiver2);

            if (intent != null) {
                String usid = intent.getStringExtra("ARG_DATA");
                // Example: ARG_DATA empty and no stored session → usid stays empty and the network
                // error dialog is shown, which closes the activity; a non-empty value from either
                // source goes to loginWithUsid.
                if (TextUtils.isEmpty(usid)) {
                    // fall back to the session stored by the last login
                    usid = SettingCommon.getConfigString(context, "IOT_LOGING_SESSION", "");
                }

                AppLog.warn(TAG, "mLianwangmokuaiLoginReceiver onReceive usid = " + (TextUtils.isEmpty(usid) ? "" : "***"));
                if (!TextUtils.isEmpty(usid)) {
                    loginWithUsid(usid);
                } else {
                    showNetworkErrorDialog();
                }
            }
        }
    };

    BroadcastReceiver bindReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            AppLog.warn(TAG, "mLianwangmokuaiBindReceiver onReceive");

            if (loadingDialog2 != null) {
                loadingDialog2.dismiss();
                loadingDialog2 = null;
            }

            // Like loginReceiver2 this fires once; the page is loaded whatever the reply holds,
            // and the usid extra is only logged, masked.
            BroadcastUtils.unregisterReceiver(context, bindReceiver);

            if (intent != null) {
                String usid = intent.getStringExtra("ARG_DATA");
                AppLog.warn(TAG, "mLianwangmokuaiBindReceiver onReceive usid = " + (TextUtils.isEmpty(usid) ? "" : "***"));
            }

            loadPage();
        }
    };

    /**
     * Calls the base load directly and skips this class's usid and bind checks, so a finished bind
     * does not start another bind.
     */
    private void loadPage() {
        super.load();
    }

    private void showNetworkErrorDialog() {
        // Only one instance at a time; dismissing or cancelling it clears the static field and
        // also finishes the host activity, so this dialog ends the screen.
        if (IotClient.networkErrorDialog != null && IotClient.networkErrorDialog.isShowing()) {
            return;
        }

        final int network_error_dlg_tips = AppResources.CommunityStringRes.network_error_dlg_tips;
        IotClient.networkErrorDialog = DialogUtils.buttonTextDialog(getActivity(), AppResources.CommunityLayoutRes.dialog_notify, network_error_dlg_tips, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        }, null, AppResources.CommunityStringRes.ID_I_Know);

        IotClient.networkErrorDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dlg) {
                IotClient.networkErrorDialog = null;
                getActivity().finish();
            }
        });
        IotClient.networkErrorDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                IotClient.networkErrorDialog = null;
                getActivity().finish();
            }
        });
        IotClient.networkErrorDialog.show();
    }

    private void loginWithUsid(String s) {
        // usid is stored first so that setLoginCookies writes it. qid, Q and T come from the
        // current AccountManager, then reload2 refreshes the page. With no AccountManager only
        // usid changes.
        this.usid = s;

        AccountManager dm = AccountManager.getInstance();
        if (dm != null) {
            this.qid = dm.getQid();
            this.qCookie = dm.getQ();
            this.tCookie = dm.getT();
            this.setLoginCookies(this.url, this.qCookie, this.tCookie);
            reload2();
        }

        // The receiver passes only a non-empty usid, so this check finds it and posts no dialog.
        isUsidPresent();
    }

    private void loginAccount() {
        AccountManager dm = AccountManager.getInstance();
        AppLog.warn(TAG, "login dm = " + dm);
        if (dm == null) {
            return;
        }

        // The receiver is registered before the request is sent so a quick reply is not missed;
        // the loading dialog stays until loginReceiver2 fires or the view is destroyed.
        loadingDialog2 = TextLoadingDialog.createWithResId(getActivity(), AppResources.CommunityStringRes.ID_Loading);
        loadingDialog2.show();
        BroadcastUtils.registerLoginReceiver(getActivity(), loginReceiver2);
        IotHttpClient.userLogin(getActivity(), dm.getQid(), dm.getCookie(), dm.getAuthSecret());
    }

    private void bindAccount() {
        AccountManager dm = AccountManager.getInstance();
        AppLog.warn(TAG, "bind dm = " + dm);
        if (dm == null) {
            return;
        }

        loadingDialog2 = TextLoadingDialog.createWithResId(getActivity(), AppResources.CommunityStringRes.ID_Loading);
        loadingDialog2.show();
        // Same registration call as login, but with bindReceiver, so the reply leads to loadPage
        // rather than a cookie login.
        BroadcastUtils.registerLoginReceiver(getActivity(), bindReceiver);
        IotHttpClient.bindUser(getActivity(), dm.getQid(), dm.getCookie(), dm.getAuthSecret());
    }

    private void shareToSocial(String title, String descripion, String url, String imageUrl) {
        // The popup needs the WebView as its anchor; the share texts come straight from the page
        // JSON.
        if (webView == null) {
            return;
        }

        ShareOptionPopup.create(getActivity(), "TRANSACTION_NONE")
            .setShareItem(null)
            .setShareTitle(title)
            .setShareMessage(descripion)
            .setShareUrl(url)
            .setShareImageUrl(imageUrl)
            .setSharePhotoUrl(nickName)
            .setShowDownload(false)
            .setShowReport(false)
            .show(webView);
    }

    // Sets the account cookies (and qid/usid when known) for both account domains.
    @Override
    protected void setLoginCookies(String url, String qCookie, String tCookie) {
        // Nothing is written unless both Q and T are non-empty; qid and usid are added only when
        // set, so a call before login writes only Q and T.
        if (!TextUtils.isEmpty(qCookie) && !TextUtils.isEmpty(tCookie)) {
            // createInstance must run before CookieSyncManager.getInstance below, which throws if
            // no instance was created.
            CookieSyncManager.createInstance(getActivity());
            CookieManager cookieManager = CookieManager.getInstance();
            cookieManager.setAcceptCookie(true);
            cookieManager.setCookie(url, "T=" + tCookie + ";path=/;domain=passport.example");
            cookieManager.setCookie(url, "Q=" + qCookie + ";path=/;domain=passport.example");
            cookieManager.setCookie(url, "T=" + tCookie + ";path=/;domain=passport-intl.example");
            cookieManager.setCookie(url, "Q=" + qCookie + ";path=/;domain=passport-intl.example");

            if (!TextUtils.isEmpty(this.qid)) {
                cookieManager.setCookie(url, "qid=" + this.qid + ";path=/;domain=passport.example");
                cookieManager.setCookie(url, "qid=" + this.qid + ";path=/;domain=passport-intl.example");
            }

            if (!TextUtils.isEmpty(this.usid)) {
                cookieManager.setCookie(url, "usid=" + this.usid + ";path=/;domain=passport.example");
                cookieManager.setCookie(url, "usid=" + this.usid + ";path=/;domain=passport-intl.example");
            }

            // Flushes the cookies set above to storage so the following reload sends them.
            CookieSyncManager.getInstance().sync();
        }
    }
}
