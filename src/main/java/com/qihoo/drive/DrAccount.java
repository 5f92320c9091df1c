package com.qihoo.drive;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.webkit.JsPromptResult;
import android.webkit.WebView;

import com.qihoo.dr.utils.AppLog;
import com.qihoo360.accounts.SignInService;

import java.io.File;
import java.lang.ref.WeakReference;

/**
 * The app's account: who is signed in, the Q/T cookies the servers take, sign-in and phone-binding
 * requests. The sign-in itself is the account SDK's ({@link SignInService}).
 */
public class DrAccount {

    public static class AccountManager {
        private static final String TAG = "AccountManager";
        /** handleActivityResult: the request was not one of the account's. */
        public static final int RESULT_NONE = 0;
        /** handleActivityResult: a phone number was bound; the caller goes on with its action. */
        public static final int RESULT_MOBILE_BOUND = 2;

        private static AccountManager instance;

        private final Context context;
        private final SignInService service;
        private WeakReference<Activity> hostActivity;
        private boolean vip;

        private AccountManager(Context context) {
            this.context = context.getApplicationContext();
            service = new SignInService(context);
        }

        public static synchronized void init(Context context) {
            // One per application: a new application (as each test host starts) gets its own.
            if (instance == null || instance.context != context.getApplicationContext()) {
                instance = new AccountManager(context);
            }
        }

        /** Null until DrApplication has called init. */
        public static AccountManager getInstance() {
            return instance;
        }

        public static AccountManager getInstance(Context context) {
            init(context);
            return instance;
        }

        public static AccountManager create(Activity activity) {
            return getInstance(activity);
        }

        public static AccountManager createFor(Activity activity) {
            return getInstance(activity);
        }

        private SignInService.User user() {
            return service.getUser();
        }

        public boolean isLoggedIn() {
            return user() != null;
        }

        public boolean isLogin() {
            return isLoggedIn();
        }

        public boolean isLogined() {
            return isLoggedIn();
        }

        public static boolean hasLogin() {
            AccountManager am = getInstance();
            return am != null && am.isLoggedIn();
        }

        public String getQid() {
            SignInService.User user = user();
            return user == null ? null : user.qid;
        }

        public String getCurrentQid() {
            return getQid();
        }

        /** The signed-in user's id, "" when signed out: the key of the user's own records. */
        public static String getUserId() {
            AccountManager am = getInstance();
            String qid = am == null ? null : am.getQid();
            return qid == null ? "" : qid;
        }

        public static String getUserKey() {
            return getUserId();
        }

        public static String getAccountId() {
            return getUserId();
        }

        public String getQ() {
            SignInService.User user = user();
            return user == null ? null : user.q;
        }

        public String getT() {
            SignInService.User user = user();
            return user == null ? null : user.t;
        }

        public String getQCookie() {
            return getQ();
        }

        public String getTCookie() {
            return getT();
        }

        /** "Q=...; T=...; " as the servers read the sign-in (IotHttpClient appends usid); "" when signed out. */
        public String getCookie() {
            if (!isLoggedIn()) {
                return "";
            }
            return "Q=" + getQ() + "; T=" + getT() + "; ";
        }

        public String getSessionKey() {
            return getCookie();
        }

        public String getAuthToken() {
            return getCookie();
        }

        public String getToken() {
            return getCookie();
        }

        public String getLoginToken() {
            return getCookie();
        }

        public String getLoginData() {
            return getQid();
        }

        public String getAccessToken() {
            return getCookie();
        }

        public String getUsid() {
            return getQid();
        }

        public String getAuthSecret() {
            return getQid();
        }

        public String getDeviceId() {
            return getQid();
        }

        public String getNickName() {
            SignInService.User user = user();
            return user == null ? null : user.nickName;
        }

        /** The user name the IoT and service requests send: the signed-in user's qid. */
        public String getUserName() {
            return getQid();
        }

        public String getAccount() {
            return getUserName();
        }

        public String getNickname() {
            return getNickName();
        }

        /** Sends the user's new nickname to the account. */
        public void setNickName(String nickName) {
            service.setNickName(nickName);
        }

        public String getUserToken() {
            return getCookie();
        }

        /** The sign-in keeps the password to itself. */
        public String getPassword() {
            return "";
        }

        /** Where the user's own avatar picture is kept on this phone; null when signed out. */
        public String getAvatarPath() {
            String qid = getQid();
            return qid == null ? null : new File(context.getFilesDir(), "avatar_" + qid + ".jpg").getPath();
        }

        public String getLocalAvatarPath() {
            return getAvatarPath();
        }

        public String getHeadImagePath() {
            return getAvatarPath();
        }

        /** The avatar the account server keeps; "" when there is none. */
        public String getAvatarUrl() {
            SignInService.User user = user();
            return user == null || user.avatarUrl == null ? "" : user.avatarUrl;
        }

        public String getCommunityHeadImageUrl() {
            return getAvatarUrl();
        }

        public boolean isVip() {
            return vip;
        }

        /** The community server's VIP flag of the signed-in user: 1 for VIP. */
        public void setVip(int vip) {
            this.vip = vip == 1;
        }

        public boolean isPhoneBound() {
            SignInService.User user = user();
            return user != null && !TextUtils.isEmpty(user.mobile);
        }

        public boolean isMobileBound() {
            return isPhoneBound();
        }

        public boolean isBindMobile() {
            return isPhoneBound();
        }

        public void addAccountListener(Activity activity) {
            hostActivity = new WeakReference<>(activity);
        }

        public void registerListener(Activity activity) {
            addAccountListener(activity);
        }

        public void login(Activity activity) {
            login(activity, false, false);
        }

        /**
         * Asks the account SDK for a sign-in; needBindMobile also asks for a phone number.
         */
        public void login(Activity activity, boolean noOtherChooser, boolean needBindMobile) {
            if (activity == null && hostActivity != null) {
                activity = hostActivity.get();
            }
            boolean started = service.requestSignIn();
            AppLog.warn(TAG, "login activity = " + activity + " started = " + started + " needBindMobile = " + needBindMobile);
        }

        public void showLogin(Activity activity, boolean noOtherChooser, boolean needBindMobile) {
            login(activity, noOtherChooser, needBindMobile);
        }

        public void openLogin(Activity activity) {
            login(activity);
        }

        public void requestLogin(Activity activity) {
            login(activity);
        }

        public void requestLogin(Activity activity, boolean noOtherChooser, boolean needBindMobile) {
            login(activity, noOtherChooser, needBindMobile);
        }

        public void clearLoginCache() {
            service.signOut();
        }

        /** The sign-in has expired: the user signs in again. */
        public void clearLoginState() {
            service.signOut();
        }

        /** A sign-in asked for earlier is not waited for any more. */
        public void clearPendingLogin() {
        }

        public void logout() {
            service.signOut();
        }

        /**
         * Asks the signed-in user for a phone number. The account SDK's bind page answers through
         * handleActivityResult.
         */
        public void requestBindMobile(Activity activity, int titleRes, String from) {
            AppLog.warn(TAG, "requestBindMobile from = " + from + " bound = " + isPhoneBound());
            service.requestBindMobile(from);
        }

        public void showBindMobileDialog(Activity activity, int titleRes, String from) {
            requestBindMobile(activity, titleRes, from);
        }

        public void showBindMobile(Activity activity, int titleRes, String from) {
            requestBindMobile(activity, titleRes, from);
        }

        public void showBindDialog(Activity activity, int titleRes, String from) {
            requestBindMobile(activity, titleRes, from);
        }

        public int handleActivityResult(int requestCode, int resultCode, Intent data) {
            return RESULT_NONE;
        }

        public void onActivityResult(int requestCode, int resultCode, Intent data) {
            handleActivityResult(requestCode, resultCode, data);
        }

        public void onNetworkConnected() {
        }

        public static void openWebPage(Context context, String title, String url) {
            Intent intent = new Intent(context, WebViewActivity.class);
            intent.putExtra("title", title);
            intent.putExtra("url", url);
            if (!(context instanceof Activity)) {
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            }
            context.startActivity(intent);
        }

        public static void openWebView(Context context, String title, String url) {
            openWebPage(context, title, url);
        }

        public static void startWebView(Context context, String title, String url) {
            openWebPage(context, title, url);
        }

        public static void openUrl(Context context, String title, String url) {
            openWebPage(context, title, url);
        }
    }

    /**
     * The account pages' WebView. Pages may not use JavaScript prompts to reach the app: every
     * prompt is answered as cancelled.
     */
    public static class NewSafeWebView extends WebView {
        public NewSafeWebView(Context context) {
            super(context);
        }

        public NewSafeWebView(Context context, AttributeSet attrs) {
            super(context, attrs);
        }

        public boolean handleJsPrompt(WebView view, String url, String message, String defaultValue, JsPromptResult result) {
            result.cancel();
            return true;
        }
    }

    /**
     * The account's web page: hosts a WebViewFragment, which reads the page's extras (url, title,
     * Q, T, qid, usid, ...) from this activity's intent. Subclasses host their own fragment.
     */
    public static class WebViewActivity extends FragmentActivity {
        private static final String WEB_VIEW_FRAGMENT = "com.qihoo.dr.DrAccount.WebViewFragment";

        @Override
        protected void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            if (savedInstanceState == null) {
                Fragment fragment = createFragment();
                if (fragment instanceof com.qihoo.dr.DrAccount.WebViewFragment) {
                    ((com.qihoo.dr.DrAccount.WebViewFragment) fragment).setIntent(getIntent());
                }
                getSupportFragmentManager().beginTransaction()
                        .replace(android.R.id.content, fragment)
                        .commit();
            }
        }

        public Fragment createFragment() {
            return Fragment.instantiate(this, WEB_VIEW_FRAGMENT);
        }

        @Override
        protected void onActivityResult(int requestCode, int resultCode, Intent data) {
            super.onActivityResult(requestCode, resultCode, data);
            AccountManager mgr = AccountManager.getInstance();
            if (mgr != null) {
                mgr.onActivityResult(requestCode, resultCode, data);
            }
        }
    }
}
