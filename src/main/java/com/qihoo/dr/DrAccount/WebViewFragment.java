/*
 * Shows a web page inside a lazily loaded fragment, driven by an Intent that supplies the address,
 * login cookies and flags. The Intent is parsed when the view is created, but the page loads only
 * on first real visibility. onCreateView parses the Intent straight after inflating, so setIntent
 * must come first. Some addresses are handed to an external browser instead. UrlClient routes
 * navigation: http(s) loads get a Referer, custom callback schemes return query values to the
 * calling activity and finish it, and other schemes go to system apps. ChromeClientImpl feeds
 * progress, titles, file-chooser and geolocation requests back in, while the drWebview bridge
 * exposes the account qid and a relogin flow that rewrites cookies and reloads.
 */
package com.qihoo.dr.DrAccount;

import com.qihoo.drive.DrAccount.AccountManager;
import android.app.Activity;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.DialogInterface.OnCancelListener;
import android.content.DialogInterface.OnDismissListener;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.GeolocationPermissions;
import android.webkit.JavascriptInterface;
import android.webkit.JsPromptResult;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.qihoo.dr.pojo.NoProguard;
import com.qihoo.dr.utils.IotHttpClient;
import com.qihoo.dr.utils.IotClient;
import com.qihoo.dr.utils.BroadcastUtils;
import com.qihoo.dr.utils.AppLog;
import com.qihoo.dr.utils.NetworkUtils;
import com.qihoo.dr.utils.SettingCommon;
import com.qihoo.dr.utils.ToastUtil;
import com.qihoo.dr.utils.PermissionHelper;
import com.qihoo.dr.utils.DialogUtils;
import com.qihoo.dr.utils.ui.LazyFragment;
import com.qihoo.dr.utils.ui.TextLoadingDialog;
import com.qihoo.seat.kidwidgetlib.view.CommonWebView;
import com.qihoo.dr.utils.analytics.StatAgentHelper;
import com.qihoo.dr.appcommon.log.Logger2;
import com.qihoo.dr.push.PushIntentHelper;
import com.qihoo.dr.community.UploadFileOptionPopup;
import com.qihoo.dr.resources.R;
import com.qihoo.drive.AppConfig2;

import java.net.URL;
import java.net.URLDecoder;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as the click listener for the top back and close buttons, which initViews wires only when
 * they are not hidden.
 */
public class WebViewFragment extends LazyFragment implements OnClickListener {

    private static final String TAG = "ACCOUNT.WebViewActivity";

    /**
     * Created in parseIntentParams when check_usid is set, or lazily in login. It is shown during
     * relogin and dismissed by the login receiver or onDestroyView.
     */
    private TextLoadingDialog loadingDialog;

    /**
     * Empty until the first load, then holds the origin of the previously loaded URL, so each
     * navigation is sent with the origin of the one before it as its Referer.
     */
    private String referer;
    protected View rootView;

    /**
     * Must be called before onCreateView. Otherwise parseIntentParams gets null, returns false and
     * never runs initWebView, so the WebView loads with default settings and an empty address.
     */
    public void setIntent(Intent intent) {
        this.intent = intent;
    }

    public Intent getIntent() {
        return intent;
    }

    /**
     * Public as well as reachable through the accessors; both paths read and write the same
     * Intent.
     */
    public android.content.Intent intent;

    /**
     * Looks views up in the inflated root so initViews can use activity-style lookups. This is
     * only valid once onCreateView has assigned rootView; before that it throws.
     */
    public View findViewById(int id) {
        return rootView.findViewById(id);
    }

    /**
     * The order matters: inflate first, then initViews (needs rootView), then parseIntentParams
     * (needs titleView and webView). initialized is reset so a recreated view loads again on its
     * next lazy load, unless parseIntentParams hands the address to a browser and sets it back to
     * true.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        AppLog.warn(TAG, "onCreateView");
        initialized = false;
        super.onCreateView(inflater, container, savedInstanceState);
        rootView = inflater.inflate(getLayoutId(), container, false);
        initViews();
        parseIntentParams(getIntent());
        return rootView;
    }

    @Override
    protected void dispatchUserVisible() {
        AppLog.warn(TAG, "onVisible");
        super.dispatchUserVisible();
    }

    /**
     * Loading is deferred to the first real visibility reported by LazyFragment; loadIfNeeded
     * makes later calls do nothing until the view is recreated.
     */
    @Override
    public void onLazyLoad() {
        AppLog.warn(TAG, "onRealVisible");
        super.onLazyLoad();
        loadIfNeeded();
    }

    @Override
    public void onUserInvisible() {
        AppLog.warn(TAG, "onInvisible");
        super.onUserInvisible();
    }

    /**
     * These visibility overrides only log and delegate to LazyFragment.
     */
    @Override
    public void onVisible() {
        AppLog.warn(TAG, "onPageStart");
        super.onVisible();
    }

    @Override
    public void onInvisible() {
        AppLog.warn(TAG, "onPageEnd");
        super.onInvisible();
    }

    /**
     * Subclasses may swap the layout, but it must contain every id initViews looks up without a
     * null check; only title_layout may be absent.
     */
    protected int getLayoutId() {
        return R.layout.qihoo_accounts_webview_activity_1;
    }

    /**
     * False from onPageStarted until onPageFinished; exposed through isPageFinished.
     */
    private boolean pageFinished;
    /**
     * WebViewClient callbacks post their view changes here so overlay and callbacks run on the
     * main thread.
     */
    protected Handler mainHandler = new Handler(Looper.getMainLooper());

    /**
     * Posts through the progress bar's own queue, so it can be called from chrome client
     * callbacks. For example, 45 shows the bar at 45, and 100 or more hides it while still setting
     * the value.
     */
    private void updateProgress(int progress) {
        AppLog.warn(TAG, "onProgress progress = " + progress);
        if (null == this.progressBar) {
            return;
        } else {
            this.progressBar.post(new Runnable() {
                public void run() {
                    if (progress >= 100) {
                        WebViewFragment.this.progressBar.setVisibility(View.GONE);
                    } else {
                        WebViewFragment.this.progressBar.setVisibility(View.VISIBLE);
                    }
                    WebViewFragment.this.progressBar.setProgress(progress);
                }
            });
        }
    }

    /**
     * Static and shared by every instance; writeCookies sets the T, Q, usid and qid cookies
     * against this address.
     */
    public static String cookieUrl;
    protected String title = "";
    private TextView titleView;
    /**
     * Start from the Intent's Q and T extras. loginWithUsid replaces them with the account
     * manager's values after a relogin.
     */
    protected String qCookie = "";
    protected String tCookie = "";
    protected String qid = "";
    /**
     * The starting address. It is the baseline for back handling, error filtering, same-host
     * bridge checks and cookie reading.
     */
    protected String url = "";
    protected String usid = "";
    /**
     * Read from allow_file_access and passed to setAllowFileAccess in initWebView; false unless
     * the Intent sets it.
     */
    private boolean allowFileAccess = false;
    /**
     * From AUTO_CLOSE_OPEN_OTHER_BROWSER. When set, an address failing isTrustedUrl opens in a
     * browser and the activity finishes.
     */
    private boolean autoCloseOtherBrowser = false;
    protected WebView webView;
    private View backButton;
    /**
     * Remembered so that a hideBackButton call made before the views exist still hides the button
     * in initViews.
     */
    private boolean backHidden;
    private View closeButton;
    private boolean closeHidden;
    private ProgressBar progressBar;
    private ValueCallback<Uri> uploadCallback;
    /**
     * The page's pending file request. It must be answered once, with a Uri in onFileSelected or
     * null in resetUploadCallbacks, and then cleared.
     */
    private ValueCallback<Uri[]> uploadCallbackMulti;
    /**
     * Created on first need by the camera or geolocation paths and destroyed in onDestroyView.
     */
    private PermissionHelper permissionHelper;
    /**
     * Optional listener; every use is null-checked and posted to the main thread.
     */
    private PageCallback pageCallback;

    /**
     * Works before or after the views exist: it hides the live button if there is one and records
     * the flag for initViews.
     */
    public void hideBackButton() {
        if (backButton != null) {
            backButton.setVisibility(View.GONE);
        }
        backHidden = true;
    }

    /**
     * Answers true whenever the view is null or not a CommonWebView; only a CommonWebView is
     * actually asked.
     */
    public boolean canGoBackInWebView() {
        if (webView != null) {
            if (webView instanceof CommonWebView) {
                return ((CommonWebView) webView).canGoBackInWebView();
            }
        }
        return true;
    }

    /**
     * Does nothing unless the view is a CommonWebView.
     */
    public void clearHistoryInWebView() {
        if (webView != null) {
            if (webView instanceof CommonWebView) {
                ((CommonWebView) webView).clearHistoryInWebView();
            }
        }
    }

    /**
     * The ids looked up here, apart from title_layout, are used without null checks, so the layout
     * must provide them.
     */
    protected void initViews() {
        webView = (WebView) findViewById(R.id.web_view);
        titleView = (TextView) findViewById(R.id.qihoo_accounts_webview_top_title);
        backButton = findViewById(R.id.webview_top_back);
        // A hidden button gets no click listener, so onClick only ever sees visible buttons.
        if (backHidden) {
            backButton.setVisibility(View.GONE);
        } else {
            backButton.setOnClickListener(this);
        }
        closeButton = findViewById(R.id.webview_top_close);
        if (closeHidden) {
            closeButton.setVisibility(View.GONE);
        } else {
            closeButton.setOnClickListener(this);
        }
        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        retryButton = findViewById(R.id.btn_retry);
        // Both the retry button and the whole no-network overlay call load, which checks the
        // network again before trying.
        retryButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                load();
            }
        });
        noNetworkView = findViewById(R.id.no_network);
        noNetworkView.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                load();
            }
        });
        // Read only here, so setTitleLayoutVisible must be called before onCreateView to take
        // effect.
        if (!titleLayoutVisible) {
            View titleLayout = findViewById(R.id.title_layout);
            if (titleLayout != null) {
                titleLayout.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Only a reachable network, as judged by NetworkUtils with the app's check option, leads to a
     * real load. Otherwise the overlay and blank page are shown. urlLoaded is set even when
     * loadUrlWithReferer skips the load on its alternating path.
     */
    protected void load() {
        AppLog.warn(TAG, "load");
        if (NetworkUtils.isNetworkAvailable(getActivity(), AppConfig2.networkCheckOption)) {
            AppLog.warn(TAG, "load isNetworkOK");
            if (webView != null) {
                loadUrlWithReferer(webView, url);
                urlLoaded = true;
            }
        } else {
            AppLog.warn(TAG, "load showNoNetworkLayout");
            showNoNetwork();
        }
    }

    /**
     * Before any load has been issued, a plain reload would only refresh an empty view, so it
     * falls back to load, which also checks the network.
     */
    public void reload2() {
        AppLog.warn(TAG, "reload");
        if (webView != null) {
            if (urlLoaded) {
                webView.reload();
            } else {
                load();
            }
        }
    }

    /**
     * Parses the Intent again, which reconfigures the WebView and rewrites cookies. It returns
     * false when there is no Intent or the address went to a browser.
     */
    public boolean initFromIntent() {
        return parseIntentParams(getIntent());
    }

    private View retryButton;
    private View noNetworkView;
    /**
     * Lets reload2 choose between webView.reload and a full load.
     */
    private boolean urlLoaded;

    /**
     * From KEY_SUPPORT_ALL. When true, isTrustedUrl accepts every address, null included.
     */
    private boolean supportAllUrls;

    /**
     * Always the installed chrome client. chromeClient is only an optional delegate for
     * onJsPrompt.
     */
    private ChromeClientImpl defaultChromeClient = new ChromeClientImpl();
    private WebChromeClient chromeClient;

    /**
     * From check_usid. It switches on the stored session id, the prompt-based bridge and the extra
     * cookies in writeCookies.
     */
    private boolean checkUsid;

    /**
     * Returns false for a null Intent or when the address is handed to a browser, and true
     * otherwise, including after a caught exception. Example: forceBrowser off,
     * autoCloseOtherBrowser on, and an address whose host fails isWhitelistedDomain. The browser
     * opens, the activity finishes, initialized becomes true so no lazy load follows, and the
     * result is false.
     */
    protected boolean parseIntentParams(Intent intent) {
        if (intent == null) {
            return false;
        } else {
            try {
                title = intent.getStringExtra("title");
                url = intent.getStringExtra("url");
                qCookie = intent.getStringExtra("Q");
                tCookie = intent.getStringExtra("T");
                qid = intent.getStringExtra("qid");
                usid = intent.getStringExtra("usid");
                allowFileAccess = intent.getBooleanExtra("allow_file_access", allowFileAccess);
                autoCloseOtherBrowser = intent.getBooleanExtra("AUTO_CLOSE_OPEN_OTHER_BROWSER",
                        autoCloseOtherBrowser);
                // With the flag set, the Intent's usid is replaced by the stored session. An empty
                // session raises the relogin dialog at once.
                checkUsid = intent.getBooleanExtra("check_usid", false);
                if (checkUsid) {
                    // Created here so the relogin path in login can reuse it.
                    loadingDialog = TextLoadingDialog.createWithResId(getActivity(), R.string.v2_loading);
                    usid = SettingCommon.getConfigString(getActivity(), "IOT_LOGING_SESSION", "");
                    if (TextUtils.isEmpty(usid)) {
                        showMutexLoginDialog(false);
                    }
                }

                supportAllUrls = intent.getBooleanExtra("KEY_SUPPORT_ALL", false);
                forceBrowser = intent.getBooleanExtra("KEY_FORCE_BROWSER", false);
                AppLog.warn(TAG, "initParam mQid = " + qid + " mUsid empty = " + TextUtils.isEmpty(usid) + ", mNeedCheckUsid:" + checkUsid + ", class:" + getClass().getName() + " url = " + url);
                AppLog.warn(TAG, "initParam mQ empty = " + TextUtils.isEmpty(qCookie) + " mT empty = " + TextUtils.isEmpty(tCookie));
                // A title from the Intent wins: titleSet makes setTitleText ignore page titles
                // afterwards.
                if (!TextUtils.isEmpty(title)) {
                    titleView.setText(title);
                    titleSet = true;
                }
                // Forces the browser path for one fixed address, on one API level only.
                if (isSpecialShopUrl()) {
                    forceBrowser = true;
                }
                if (forceBrowser || (autoCloseOtherBrowser && !isTrustedUrl(url))) {
                    // The page will not load here, so onPageFinished, which also consumes the push
                    // message, never runs. The message is therefore consumed and marked read
                    // before leaving; failures are only logged.
                    try {
                        PushIntentHelper.consumePushMsg(getActivity(), getIntent());
                        BroadcastUtils.setMsgRead(getActivity());
                    } catch (Exception e) {
                        AppLog.warnWithTrace(TAG, "141MsgDbMgr.setMsgReaded", e);
                    }
                    openInBrowser(getActivity(), url);
                    // Whenever this branch is reached at least one of the two flags is set, so the
                    // hosting activity finishes.
                    if (forceBrowser || (autoCloseOtherBrowser)) {
                        getActivity().finish();
                    }
                    // Marks the fragment as done so loadIfNeeded does not load the address in the
                    // WebView as well.
                    initialized = true;
                    return false;
                }
                // Configures settings, clients and cookies only; the actual load waits for
                // onLazyLoad.
                initWebView(url, qCookie, tCookie);
                return true;
            } catch (Throwable e) {
                AppLog.warnWithTrace(TAG, "initParam", e);
            }
        }
        return true;
    }

    /**
     * True only on API level 19 with an exact string match against one fixed address; any other
     * address or level gives false.
     */
    private boolean isSpecialShopUrl() {
        if (Build.VERSION.SDK_INT == Build.VERSION_CODES.KITKAT &&
                url != null && url.equals("https://open.chediandian.com/service/shops?id=300006615&ApiKey=YOUR_API_KEY&ApiST=1510823122&ApiSign=YOUR_API_SIGN")) {
            return true;
        }
        return false;
    }

    /**
     * Static so it works with any Context. NEW_TASK is added because the context need not be an
     * activity. Only ActivityNotFoundException is caught; it becomes a toast.
     */
    public static void openInBrowser(Context context, String url) {
        try {
            Intent intent = new Intent("android.intent.action.VIEW");
            intent.setData(Uri.parse(url));
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            ToastUtil.showToastById(context, R.string.can_not_system_browser);
        }
    }

    public boolean isTrustedUrl(String url) {
        return supportAllUrls || isWhitelistedUrl(url);
    }

    public static boolean isWhitelistedUrl(String url) {
        if (url == null) {
            return false;
        }
        try {
            if (url.contains("-.") || url.contains(".-")) {
                return false;
            }
            Pattern pattern = Pattern.compile("[a-zA-Z0-9-]+(\\.[a-zA-Z0-9-]+)+");
            Matcher matcher = pattern.matcher(url);
            if (matcher.find() && matcher.groupCount() <= 1) {
                String domain = matcher.group(0);
                if (domain == null) {
                    return false;
                } else {
                    return isWhitelistedDomain(domain);
                }
            }
        } catch (Exception e) {
            // ignore
        }
        return false;
    }

    /**
     * Suffixes start with a dot, so they match subdomains but not the bare name; entries also
     * listed with equals accept the bare name too. For such an entry "host.tld", "a.host.tld" and
     * "host.tld" pass, but "otherhost.tld" fails because it lacks the dot.
     */
    protected static boolean isWhitelistedDomain(String url) {
        return url.endsWith(".portal-cn.example") || url.endsWith(".search.example") || url.endsWith(".portal.example")
                || url.endsWith(".pay.example") || url.endsWith(".vendor-net.example") || url.endsWith(".games.example")
                || url.equals("xmiles.cn") || url.endsWith(".xmiles.cn") || url.equals("chezhuwuyou.cn")
                || url.endsWith(".chezhuwuyou.cn") || url.endsWith(".vendor.example")
                || url.endsWith(".vendor-net.example") || url.equals("id.mifispark.com")
                || url.endsWith(".id.mifispark.com");
    }

    /**
     * The back button goes back in history only when the current address is non-empty and is
     * neither the starting address nor the blank error page. At the start page or the blank page
     * the activity finishes instead.
     */
    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id == R.id.webview_top_back) {
            if (webView.canGoBack()) {
                // 防止loaddata和loadUrl混乱
                if (!TextUtils.isEmpty(webView.getUrl()) && !(webView.getUrl().equals(url))
                        && !webView.getUrl().equals(blankUrl)) {
                    webView.goBack();
                } else {
                    getActivity().finish();
                }
            } else {
                getActivity().finish();
            }
        } else if (id == R.id.webview_top_close) {
            getActivity().finish();
        }
    }

    /**
     * The view is stopped, hidden and detached from its parent before destroy. After super, the
     * shared IotClient dialogs are dismissed, since they are static and would outlive the
     * fragment. The login receiver is unregistered and the camera entry deleted.
     */
    @Override
    public void onDestroyView() {
        if (webView != null) {
            webView.stopLoading();
            webView.setVisibility(View.GONE);
            if (webView.getParent() != null) {
                ((ViewGroup) webView.getParent()).removeView(webView);
            }

            webView.destroy();
        }
        super.onDestroyView();
        if (IotClient.mutexLoginDialog != null) {
            IotClient.mutexLoginDialog.dismiss();
        }
        if (IotClient.networkErrorDialog != null) {
            IotClient.networkErrorDialog.dismiss();
        }
        if (permissionHelper != null) {
            permissionHelper.destroy();
        }
        if (loadingDialog != null) {
            loadingDialog.dismiss();
        }
        if (mLianwangmokuaiLoginReceiver != null) {
            BroadcastUtils.unregisterReceiver(getActivity(), mLianwangmokuaiLoginReceiver);
        }
        // Removes the camera's media entry even if it was already delivered to the page.
        deleteUploadFile();
    }

    /**
     * Computed once per process and reused by every instance.
     */
    private static String appCacheDir;

    /**
     * Resolves the app-private "cache" directory through the application context on first call, so
     * any Context works; later calls return the cached path.
     */
    public static String getAppCacheDir(Context context) {
        AppLog.warn(TAG, "getAppCacheDir appCacheDir = " + appCacheDir);
        if (appCacheDir == null) {
            appCacheDir = context.getApplicationContext().getDir("cache", Context.MODE_PRIVATE).getPath();
        }
        return appCacheDir;
    }

    private boolean titleSet;

    /**
     * Enables JavaScript, DOM storage and geolocation, and turns on an 8 MB app cache in the
     * private directory. Mixed content is always allowed on API 21+, and requests bypass the HTTP
     * cache. Clients are installed and the login cookies written here, but nothing is loaded; the
     * drWebview bridge is added later by loadIfNeeded and onPageStarted.
     */
    protected void initWebView(String url, String qCookie, String tCookie) {
        webView.requestFocusFromTouch();
        WebSettings mSettings = webView.getSettings();
        mSettings.setDomStorageEnabled(true); // 打开本地缓存提供JS调用
        mSettings.setAppCacheMaxSize(1024 * 1024 * 8); // 8M
        String appCachePath = getAppCacheDir(getActivity());
        mSettings.setAppCachePath(appCachePath);
        mSettings.setAllowFileAccess(allowFileAccess);
        mSettings.setAppCacheEnabled(true);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            mSettings.setMixedContentMode(WebSettings.MIXED_CONTENT_ALWAYS_ALLOW);
        }
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setSavePassword(false);
        webView.getSettings().setLoadWithOverviewMode(true);
        webView.getSettings().setSupportZoom(true);
        webView.getSettings().setBuiltInZoomControls(true);
        webView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
        webView.getSettings().setDefaultTextEncodingName("utf-8");

        webView.setWebViewClient(createWebViewClient());
        webView.getSettings().setGeolocationEnabled(true);

        String defaultUserAgent = webView.getSettings().getUserAgentString();
        // Appends a fixed token, after two spaces, to the default agent string rather than
        // replacing it.
        webView.getSettings().setUserAgentString(defaultUserAgent + "  AppCarDVR");
        initChromeClient(webView);

        // Cookies are written before any load, so the first request for the page already carries
        // them.
        setLoginCookies(url, qCookie, tCookie);
    }

    /**
     * Runs at most once per created view: load, then register the bridge, then mark as done. If
     * parseIntentParams already sent the address to a browser, it returns at once.
     */
    private void loadIfNeeded() {
        if (initialized) {
            return;
        }
        load();
        addJsInterface(webView);
        initialized = true;
    }

    /**
     * Set by loadIfNeeded and by the browser path in parseIntentParams; reset in onCreateView.
     */
    protected boolean initialized;

    /**
     * Subclass hook; the default UrlClient carries all navigation and error handling.
     */
    protected WebViewClient createWebViewClient() {
        return new UrlClient();
    }

    /**
     * Returns null unless check_usid is set. The returned client only handles prompts, and
     * ChromeClientImpl forwards onJsPrompt to it.
     */
    protected WebChromeClient createChromeClient() {
        if (!checkUsid) {
            return null;
        }

        return new WebChromeClient() {

            @Override
            public boolean onJsPrompt(WebView view, String url, String message, String defaultValue,
                    JsPromptResult result) {
                Logger2.logError("onJsPrompt(" + "url=" + url + ", message=" + message + ", defaultValue="
                        + defaultValue + ", result=" + result + ")");
                // Cancelling first makes the page's prompt() call return null whatever happens
                // next.
                result.cancel();
                try {
                    // 定义正则表达式
                    String regEx = "MyApp:(\\{.+\\}?)";
                    Pattern pat = Pattern.compile(regEx);
                    Matcher mat = pat.matcher(message);
                    if (mat.find()) {
                        String param = mat.group(1);

                        // 解析出param里对应的json数组
                        JSONObject json = new JSONObject(param);
                        String func = json.getString("func"); // 函数名也固定地放在func字段里
                        // Throws JSONException when args is absent, so such a message calls
                        // neither bridge method.
                        json.getJSONArray("args"); // 参数也固定地放在args字段里，多个参数以Array方式组织

                        // Only these two names are acted on, and both still go through the
                        // isBridgePage check in jsInterface. Returning true means the WebView
                        // shows no prompt dialog of its own.
                        if (func.equals("showMutexLoginDlg")) {
                            jsInterface.showMutexLoginDlg();
                        }
                        if (func.equals("getQid")) {
                            jsInterface.getQid();
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                return true;
            }
        };
    }

    /**
     * The stored title is always updated, but the view changes only when no Intent title was set.
     * The update is posted because chrome client callbacks call this.
     */
    public void setTitleText(final String text) {
        this.title = text;
        titleView.post(new Runnable() {

            @Override
            public void run() {
                if (!titleSet) {
                    titleView.setText(text);
                }
            }
        });
    }

    /**
     * True by default; only read in initViews.
     */
    private boolean titleLayoutVisible = true;

    public void setTitleLayoutVisible(boolean visible) {
        titleLayoutVisible = visible;
    }

    /**
     * From KEY_FORCE_BROWSER, or set by isSpecialShopUrl. When true, the address always opens in a
     * browser and the activity finishes.
     */
    private boolean forceBrowser = false;

    /**
     * Option 0 opens the camera once permission is held. Any other option opens the gallery with
     * request code 2. Both are started from the activity, so their results reach the activity's
     * onActivityResult and must be passed on to this fragment's.
     */
    public void showUploadOptions() {
        UploadFileOptionPopup
                .create(getActivity())
                .setListener(new UploadFileOptionPopup.OnUploadOptionListener() {
                    @Override
                    public void onOptionClick(View view, int idx) {
                        if (idx == 0) {
                            if (permissionHelper == null) {
                                permissionHelper = new PermissionHelper(WebViewFragment.this);
                            }
                            permissionHelper.requestCamera(new Runnable() {
                                @Override
                                public void run() {
                                    openCamera();
                                }
                            });
                        } else {
                            try {
                                Intent intent = new Intent(Intent.ACTION_PICK,
                                        MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                                getActivity().startActivityForResult(intent, 2);
                            } catch (Throwable e) {
                                AppLog.warnWithTrace(TAG, "showOptions onClick", e);
                                ToastUtil.showToastById(getContext(),
                                        R.string.start_action_exception_tips);
                            }
                        }
                    }

                    // Closing the popup without choosing answers the page's pending request with
                    // null, so the page is not left waiting.
                    @Override
                    public void onDismissed(boolean selecting) {
                        if (!selecting) {
                            resetUploadCallbacks();
                        }
                    }
                })
                .show(webView);
    }

    /**
     * A null answer tells the page the request was cancelled. Clearing the fields keeps later
     * results from reaching a callback twice.
     */
    private void resetUploadCallbacks() {
        if (uploadCallback != null) {
            uploadCallback.onReceiveValue(null);
            uploadCallback = null;
        }
        if (uploadCallbackMulti != null) {
            uploadCallbackMulti.onReceiveValue(null);
            uploadCallbackMulti = null;
        }
    }

    /**
     * Only request code 7 is routed here; PermissionHelper picks which runnable runs. Without a
     * helper the pending request is cancelled.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == 7) {
            if (permissionHelper != null) {
                permissionHelper.onPermissionResult(requestCode, permissions, grantResults,
                        new Runnable() {
                            @Override
                            public void run() {
                                openCamera();
                            }
                        },
                        new Runnable() {
                            @Override
                            public void run() {
                                resetUploadCallbacks();
                            }
                        });
            } else {
                resetUploadCallbacks();
            }
        }
    }

    /**
     * Inserts a new image row named after the current millisecond count with a .jpg suffix and
     * hands its Uri to the camera as EXTRA_OUTPUT. The camera writes the full image there and
     * returns no data. Request code 1 routes the result back. Any failure is logged and shown as a
     * toast.
     */
    public void openCamera() {
        try {
            Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);

            ContentValues values = new ContentValues(2);
            values.put(MediaStore.Images.Media.DISPLAY_NAME, String.valueOf(System.currentTimeMillis()) + ".jpg");
            values.put(MediaStore.Images.Media.MIME_TYPE, "image/jpeg");
            cameraFileUri = getContext().getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                    values);
            AppLog.warn(TAG, "fileUri=" + cameraFileUri);
            intent.putExtra(MediaStore.EXTRA_OUTPUT, cameraFileUri);

            getActivity().startActivityForResult(intent, 1);
        } catch (Throwable e) {
            AppLog.warnWithTrace(TAG, "toCamera", e);
            ToastUtil.showToastById(getContext(), R.string.start_action_exception_tips);
        }
    }

    /**
     * 删除拍照的临时文件
     */
    private void deleteUploadFile() {
        // Delete failures are only logged; called from onDestroyView.
        try {
            if (cameraFileUri != null) {
                getContext().getContentResolver().delete(cameraFileUri, null, null);
            }
        } catch (Throwable e) {
            AppLog.warnWithTrace(TAG, "cleanUploadFile", e);
        }
    }

    /**
     * Set by openCamera. onActivityResult delivers it for request code 1 and deleteUploadFile
     * removes it.
     */
    private Uri cameraFileUri;

    /**
     * The multi-file callback takes precedence and gets a one-element array; otherwise the single
     * callback gets the Uri. With neither pending, only a toast appears. Each callback is cleared
     * after use so it fires once.
     */
    public void onFileSelected(Uri uri) {
        AppLog.warn(TAG, "onActivityCallBack uri = " + uri);
        if (uploadCallbackMulti != null) {
            uploadCallbackMulti.onReceiveValue(new Uri[] {uri});
            uploadCallbackMulti = null;
        } else if (uploadCallback != null) {
            uploadCallback.onReceiveValue(uri);
            uploadCallback = null;
        } else {
            ToastUtil.showToastById(getContext(), R.string.webview_upload_file_select_file_faild);
        }
    }

    /**
     * Any result other than OK cancels the pending request. For OK, code 1 delivers the camera Uri
     * prepared in openCamera, ignoring the returned Intent, and code 2 delivers the picked Uri or
     * cancels when there is none. OK with any other code changes nothing.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        AppLog.warn(TAG, "requestCode=" + requestCode);
        if (resultCode == Activity.RESULT_OK) {
            if (requestCode == 1) {// 拍照
                onFileSelected(cameraFileUri);
            } else if (requestCode == 2) {// 相册
                if (intent != null) {
                    Uri uri = intent.getData();
                    AppLog.warn(TAG, "uri=" + uri);
                    if (uri != null) {
                        onFileSelected(uri);
                    } else {
                        ToastUtil.showToastById(getContext(), R.string.webview_upload_file_select_file_faild);
                        resetUploadCallbacks();
                    }
                } else {
                    resetUploadCallbacks();
                }
            }
        } else {
            resetUploadCallbacks();
        }
    }

    /**
     * Called from loadIfNeeded, onPageStarted and, on API 23 and lower, after progress and finish
     * events, so the same object stays bound under drWebview across navigations.
     */
    protected void addJsInterface(WebView webView) {
        webView.addJavascriptInterface(jsInterface, "drWebview");

    }

    /**
     * Keeps the optional prompt handler and always installs defaultChromeClient, which forwards
     * prompts to it.
     */
    protected void initChromeClient(WebView webView) {
        chromeClient = createChromeClient();
        webView.setWebChromeClient(defaultChromeClient);
    }

    /**
     * Null values become empty strings. Existing session cookies are cleared first. T is always
     * written http-only, so page script can read Q but not T. The pair is written for the page
     * address under several domains and for two fixed home pages. The session cookies follow when
     * check_usid is set, and a sync or flush, depending on API level, persists them before the
     * first load.
     */
    protected void setLoginCookies(String url, String q, String t) {
        AppLog.warn(TAG, "setQTCookie url = " + url);
        AppLog.warn(TAG, "setQTCookie Q empty = " + TextUtils.isEmpty(q) + " T empty = " + TextUtils.isEmpty(t));
        q = q == null ? "" : q;
        t = t == null ? "" : t;
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            // CookieSyncManager must exist before sync on releases below API 21.
            CookieSyncManager.createInstance(getActivity());
        }
        CookieManager cookieManager = CookieManager.getInstance();
        cookieManager.setAcceptCookie(true);
        cookieManager.removeSessionCookie();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            cookieManager.setAcceptThirdPartyCookies(
                    webView, true);
        }
        cookieManager.setCookie(url, "T=" + t + ";path=/; domain=portal-cn.example; httponly");
        cookieManager.setCookie(url, "Q=" + q + ";path=/;domain=portal-cn.example");
        cookieManager.setCookie(url, "T=" + t + ";path=/; domain=portal.example; httponly");
        cookieManager.setCookie(url, "Q=" + q + ";path=/;domain=portal.example");

        cookieManager.setCookie("http://www.portal-cn.example/", "T=" + t + ";path=/; domain=portal-cn.example; httponly");
        cookieManager.setCookie("http://www.portal-cn.example/", "Q=" + q + ";path=/;domain=portal-cn.example");
        cookieManager.setCookie("http://www.portal.example/", "T=" + t + ";path=/; domain=portal.example; httponly");
        cookieManager.setCookie("http://www.portal.example/", "Q=" + q + ";path=/;domain=portal.example");

        cookieManager.setCookie(url, "T=" + t + ";path=/; domain=vendor.example; httponly");
        cookieManager.setCookie(url, "Q=" + q + ";path=/;domain=vendor.example");

        if (checkUsid) {
            writeCookies(cookieManager, q, t, usid);
        }
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            CookieSyncManager.getInstance().sync();
        } else {
            CookieManager.getInstance().flush();
        }
        AppLog.warn(TAG, "setQTCookie finish cookie set = " + !TextUtils.isEmpty(cookieManager.getCookie(url)));
    }

    /**
     * Reads the cookie header for the starting address, not the current page. It splits on ";",
     * trims, and keeps values after "T=" and "Q=". For "Q=abc; T=xyz; k=1" the map is {Q=abc,
     * T=xyz}; for a repeated name the later value wins, and an empty header gives an empty map.
     */
    protected HashMap<String, String> getCookieMap() {

        HashMap<String, String> map = new HashMap<String, String>();
        CookieSyncManager.createInstance(getActivity());
        CookieSyncManager.getInstance().sync();
        CookieManager cookieManager = CookieManager.getInstance();
        cookieManager.setAcceptCookie(true);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            cookieManager.setAcceptThirdPartyCookies(
                    webView, true);
        }
        String cookie = cookieManager.getCookie(url);

        if (!TextUtils.isEmpty(cookie)) {
            String[] coo = cookie.split(";");
            for (String str : coo) {
                str = str.trim();
                if (str.startsWith("T=")) {
                    map.put("T", str.substring(2));
                }
                if (str.startsWith("Q=")) {
                    map.put("Q", str.substring(2));
                }
            }
        }

        return map;
    }

    private String extractReferer(String url) {
        String host = url;
        try {
            URL uri = new URL(url);
            host = uri.getProtocol() + "://" + uri.getHost();
            AppLog.warn(TAG, "doLoadUrl url = " + url);
            AppLog.warn(TAG, "doLoadUrl host = " + host);
        } catch (Throwable e) {
            AppLog.warnWithTrace(TAG, "getReferer", e);
        }
        return host;
    }

    /**
     * Alternates the load paths for the 4.4.3 and 4.4.4 releases in loadUrlWithReferer.
     */
    private boolean reloadToggle;

    private boolean loadUrlWithReferer(WebView webView, String url) {
        if (TextUtils.isEmpty(referer)) {
            referer = extractReferer(url);
        }
        boolean loaded = false;
        if (isBuggyWebViewVersion()) {
            if (reloadToggle) {
                reloadToggle = false;
            } else {
                webView.loadDataWithBaseURL(referer, "<script>window.location.href=\"" + url + "\";</script>",
                        "text/html", "utf-8", null);
                loaded = true;
                reloadToggle = true;
            }
        } else {
            Map<String, String> extraHeaders = new HashMap<String, String>();
            extraHeaders.put("Referer", referer);
            AppLog.warn(TAG, "doLoadUrl extraHeaders url = " + url);
            AppLog.warn(TAG, "doLoadUrl extraHeaders mReferer = " + referer);
            webView.loadUrl(url, extraHeaders);
            loaded = true;
        }
        String newReferer = extractReferer(url);
        // The new origin replaces the stored one only if it is non-empty and lacks the one
        // excluded host string; otherwise the previous origin stays the Referer.
        if (!TextUtils.isEmpty(newReferer) && !newReferer.contains("wx.tenpay.com")) {
            referer = newReferer;
        }
        return loaded;
    }

    private boolean isBuggyWebViewVersion() {
        // Compares the release string exactly, so only "4.4.3" and "4.4.4" match.
        return "4.4.3".equals(Build.VERSION.RELEASE) || "4.4.4".equals(Build.VERSION.RELEASE);
    }

    /**
     * Subclass hook; its result becomes the return value of shouldOverrideUrlLoading for http(s)
     * addresses.
     */
    protected boolean shouldOverrideUrl(WebView view, String shouldLoadUrl) {
        return loadUrlWithReferer(view, shouldLoadUrl);
    }

    /**
     * Started from the fragment, so no NEW_TASK flag is needed. Any failure becomes a toast.
     */
    private void openInSystemApp(String url) {
        try {
            Intent intent = new Intent();
            intent.setAction(Intent.ACTION_VIEW);
            Uri content_url = Uri.parse(url);
            intent.setData(content_url);
            startActivity(intent);
        } catch (Throwable e) {
            AppLog.error(TAG, "startActionView");
            ToastUtil.showToastById(getContext(), R.string.start_action_exception_tips);
        }
    }

    public class UrlClient extends WebViewClient {

        /**
         * Prefixes are tested in order, and "http" already covers "https". Every non-http address
         * is consumed (returns true); only the http path can return false.
         */
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            AppLog.warn(TAG, "shouldOverrideUrlLoading url = " + url + " User Agent:" + webView.getSettings().getUserAgentString());
            /*
             * 在webView中处理http[s]协议的各url；
             * 处理qucsdk等自定义协议url，把结果和用户身份信息（qid、Q、T等）回传给调用方
             */
            if (url.startsWith("http") || url.startsWith("https")) {
                return shouldOverrideUrl(view, url);
            } else if (url.startsWith("qucsdk://")) {
                // The result Intent holds callbackurl and each query value. Q and T from the
                // cookie jar are added only when the link's qid equals the fragment's qid and the
                // current page passes isTrustedUrl. They are put after the query values, so they
                // replace any query Q or T. Result code 1, a success toast prefixed with the
                // title, then the activity finishes.
                Intent md = new Intent();

                md.putExtra("callbackurl", url);
                putQueryParams(md, url);

                try {
                    String qidFromUriStr = Uri.parse(url).getQueryParameter("qid");
                    if (qidFromUriStr != null) {
                        if (qidFromUriStr.equals(qid) && isTrustedUrl(view.getUrl())) {
                            HashMap<String, String> qtMap = getCookieMap();
                            String QFromCookie =
                                    TextUtils.isEmpty(qtMap.get("Q")) ? "" :
                                            qtMap.get("Q");
                            String TFromCookie =
                                    TextUtils.isEmpty(qtMap.get("T")) ? "" :
                                            qtMap.get("T");
                            md.putExtra("Q", QFromCookie);
                            md.putExtra("T", TFromCookie);
                        }
                    }
                } catch (Throwable ex) {
                    AppLog.error(TAG, "[shouldOverrideUrlLoading] exception:" + ex.toString());
                }

                // 返回调用该界面的阿页面消息
                getActivity().setResult(1, md);

                Toast.makeText(getActivity(),
                        title + getResources().getString(R.string.qihoo_accounts_dialog_opt_succ), Toast.LENGTH_LONG)
                        .show();
                getActivity().finish();
                return true;
            } else if (url.startsWith("qucsdknotify://")) {
                Intent md = new Intent();

                md.putExtra("callbackurl", url);
                putQueryParams(md, url);

                // 返回调用该界面的阿页面消息
                getActivity().setResult(2, md);
                getActivity().finish();
                return true;
            } else if (url.equals("appdashcam://com.qihoo.dr/myCherry")) {
                BroadcastUtils.openMyCherry(getContext());
                return true;
            } else {
                // Any other scheme is passed to the system as an ACTION_VIEW Intent and never
                // loads in the WebView.
                openInSystemApp(url);
                return true;
            }
        }

        /**
         * Splits the query on "&", then each pair on "=", and stores the decoded value when there
         * is at least one "=". For "a=1&b=x%20y&c", a is "1", b is "x y" and c is skipped. A value
         * holding "=", as in "t=a=b", keeps only "a". Keys are not decoded and can replace extras
         * put before this call.
         */
        private void putQueryParams(Intent md, String url) {
            try {
                String query = Uri.parse(url).getQuery();
                if (!TextUtils.isEmpty(query)) {
                    //判断传递的参数个数，切割并返回对应的数值
                    String[] valueStr = query.split("\\&");
                    for (String s : valueStr) {
                        String[] split = s.split("=");
                        if (split.length > 1) {
                            md.putExtra(split[0], URLDecoder.decode(split[1], "UTF-8"));
                        }
                    }
                }
            } catch (Throwable ex) {
                AppLog.error(TAG, "[shouldOverrideUrlLoading] exception:" + ex.toString());
            }
        }

        /**
         * Records the page address for isBridgePage and registers the bridge as early as possible.
         * The posted step skips the blank page, so the overlay shown with it stays visible and no
         * start is reported for it.
         */
        @Override
        public void onPageStarted(WebView view, final String url, Bitmap favicon) {
            AppLog.warn(TAG, "onPageStarted url = " + url);
            pageFinished = false;
            pageUrl = url;
            super.onPageStarted(view, url, favicon);
            // 确保页面已经加载时就最初注入JavascriptInterface
            addJsInterface(webView);

            mainHandler.post(new Runnable() {
                public void run() {
                    if (!(blankUrl.equals(url))) {
                        noNetworkView.setVisibility(View.GONE);
                        if (pageCallback != null) {
                            pageCallback.onStart();
                        }
                    }
                }
            });
        }

        /**
         * Registers the bridge again on older APIs and calls the onPageLoaded hook on the callback
         * thread. The posted step consumes the push message after every finish and reports
         * completion unless the blank page finished.
         */
        @Override
        public void onPageFinished(WebView view, final String url) {
            AppLog.warn(TAG, "onPageFinished url = " + url);
            pageFinished = true;
            super.onPageFinished(view, url);

            injectJsInterfaceIfNeeded();

            onPageLoaded(url);
            mainHandler.post(new Runnable() {
                public void run() {
                    PushIntentHelper.consumePushMsg(getActivity(), getIntent());
                    if (!(blankUrl.equals(url))) {
                        if (pageCallback != null) {
                            pageCallback.onFinish();
                        }
                    }
                }
            });
        }

        /**
         * Only a failure of the exact starting address shows the overlay, so a broken image or
         * script on the page does not. Work is posted to the main thread.
         */
        @Override
        public void onReceivedError(WebView view, final WebResourceRequest req, final WebResourceError rerr) {
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
                AppLog.warn(TAG, "onPageFinished error = " + rerr);
            } else {
                AppLog.warn(TAG, "onPageFinished error = " + rerr.getDescription().toString() + ", "
                        + rerr.getErrorCode() + ", url:" + req.getUrl());
            }
            super.onReceivedError(view, req, rerr);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                if (TextUtils.equals(req.getUrl().toString(), url)) {
                    mainHandler.post(new Runnable() {
                        public void run() {
                            showNoNetwork();
                            if (pageCallback != null) {
                                pageCallback.onError();
                            }
                        }
                    });
                }
            } else {
                mainHandler.post(new Runnable() {
                    public void run() {
                        showNoNetwork();
                        if (pageCallback != null) {
                            pageCallback.onError();
                        }
                    }
                });
            }
        }

        /**
         * Acts only below API 23, where it is the only error callback the platform calls. There it
         * shows the overlay for any failing address, not just the starting one.
         */
        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            super.onReceivedError(view, errorCode, description, failingUrl);
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
                AppLog.warn(TAG, "onPageFinished error = " + description + ", " + errorCode + ", url:" + failingUrl);
                mainHandler.post(new Runnable() {
                    public void run() {
                        showNoNetwork();
                        if (pageCallback != null) {
                            pageCallback.onError();
                        }
                    }
                });
            }
        }

        /**
         * Only a status of 400 or above for the exact starting address shows the overlay: a 404 on
         * the start page does, a 500 on a script does not. Unlike the error callbacks, it does not
         * notify pageCallback.
         */
        @Override
        public void onReceivedHttpError(WebView view, WebResourceRequest request, WebResourceResponse errorResponse) {
            AppLog.warn(TAG, "onPageFinished errorResponse = " + errorResponse);
            super.onReceivedHttpError(view, request, errorResponse);

            AppLog.warn(TAG, "onPageFinished errorResponse status code= " + errorResponse.getStatusCode()
                    + ", mimetype:" + errorResponse.getMimeType() + ", url:" + request.getUrl());
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                if (errorResponse.getStatusCode() >= 400
                        && request != null && request.getUrl() != null && TextUtils.equals(request.getUrl().toString(), url)) {
                    showNoNetwork();
                }
            }
        }
    }

    protected boolean isPageFinished() {
        return pageFinished;
    }

    /**
     * Local asset shown behind the no-network overlay. Title, back-navigation and page callbacks
     * all check for it so it is never treated as real content.
     */
    private String blankUrl = "file:///android_asset/blank.htm";

    /**
     * Loading the blank page hides whatever partial content failed. The start-callback filter
     * keeps this load from hiding the overlay again.
     */
    private void showNoNetwork() {
        noNetworkView.setVisibility(View.VISIBLE);
        loadBlankPage();
    }

    protected void loadBlankPage() {
        webView.loadUrl(blankUrl);
    }

    /**
     * Re-registers the bridge on API 23 and lower only; newer releases rely on the registrations
     * in loadIfNeeded and onPageStarted.
     */
    private void injectJsInterfaceIfNeeded() {
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.M) {
            AppLog.warn(TAG, "onPageFinished Build.VERSION.SDK_INT <= " +
                    "Build.VERSION_CODES.M initJavascriptInterface");
            addJsInterface(webView);
        }
    }

    /**
     * Empty hook for subclasses; runs on the WebView callback thread before the posted finish
     * work.
     */
    protected void onPageLoaded(String url) {

    }

    /**
     * Uses the same history rule as the back button, but returns false instead of finishing, so
     * the caller decides what a back press that the page does not consume should do.
     */
    @Override
    public boolean handleKeyEvent(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK && webView.canGoBack()) {
            // 防止loaddata和loadUrl混乱
            if (!TextUtils.isEmpty(webView.getUrl()) && !(webView.getUrl().equals(url))
                    && !webView.getUrl().equals(blankUrl)) {
                webView.goBack();
                return true;
            }
        }
        return false;
    }

    /**
     * Resumes the WebView paused in onPause and starts the page statistics under one fixed page
     * name.
     */
    @Override
    public void onResume() {
        AppLog.warn(TAG, "onResume");
        super.onResume();
        webView.onResume();
        StatAgentHelper.onResume(getActivity());
        StatAgentHelper.onPageStart(getActivity(), "page_webpage");
    }

    /**
     * Mirrors onResume: the WebView and statistics are paused before super.onPause.
     */
    @Override
    public void onPause() {
        AppLog.warn(TAG, "onPause");
        webView.onPause();
        StatAgentHelper.onPageEnd(getActivity(), "page_webpage");
        StatAgentHelper.onPause(getActivity());
        super.onPause();
    }

    /**
     * One instance serves both the drWebview binding and the prompt path in createChromeClient.
     */
    private JavascriptInterfaceComm jsInterface = new JavascriptInterfaceComm();
    /**
     * Created once in login and reused; it unregisters itself on receipt, and onDestroyView
     * unregisters it too.
     */
    BroadcastReceiver mLianwangmokuaiLoginReceiver;
    /**
     * Written by page-start callbacks and read by bridge methods, which the platform runs on a
     * background thread; volatile makes the latest value visible there.
     */
    private volatile String pageUrl;

    // The bridge answers only a page on the host the app opened or on a trusted host, not other sites reached by links.
    private boolean isBridgePage() {
        String page = pageUrl;
        return page != null && (isTrustedUrl(page)
                || (url != null && TextUtils.equals(Uri.parse(page).getHost(), Uri.parse(url).getHost())));
    }

    class JavascriptInterfaceComm extends NoProguard {

        /**
         * Returns the logged-in qid, or an empty string when logged out or called from a page
         * failing isBridgePage. It also posts a call to the page's setQid, loaded as a javascript:
         * address through loadUrlWithReferer on the UI thread, because bridge calls arrive off the
         * UI thread. Failures are logged and the current value is returned.
         */
        @JavascriptInterface
        public String getQid() {
            AppLog.warn(TAG, "getQid ");
            String qid = "";
            try {
                AccountManager dm = AccountManager.getInstance();
                if (dm != null && dm.isLogin() && isBridgePage()) {
                    qid = dm.getQid();
                }

                final String jsMethodStr = "javascript:setQid('" + qid + "')";
                webView.post(new Runnable() {
                    @Override
                    public void run() {
                        loadUrlWithReferer(webView, jsMethodStr);
                    }
                });
            } catch (Throwable ex) {
                AppLog.warnWithTrace(TAG, "getQid", ex);
            }
            AppLog.warn(TAG, "getQid qid = " + qid);
            return qid;
        }

        /**
         * Ignored for pages failing isBridgePage; otherwise the dialog is posted to the UI thread.
         */
        @JavascriptInterface
        public void showMutexLoginDlg() {
            AppLog.warn(TAG, "showMutexLoginDlg");
            if (!isBridgePage()) {
                return;
            }
            webView.post(new Runnable() {
                @Override
                public void run() {
                    showMutexLoginDialog(false);
                }
            });
        }
    }

    /**
     * Acts as a toggle: if the shared dialog is already showing, it is cancelled and nothing new
     * appears. The flag only picks the message, and both callers here pass false. The listeners
     * null the static field, so the next call builds a fresh dialog.
     */
    private void showMutexLoginDialog(boolean isMutexStatus) {

        try {
            if (IotClient.mutexLoginDialog != null && IotClient.mutexLoginDialog.isShowing()) {
                IotClient.mutexLoginDialog.cancel();
                return;
            }
        } catch (Throwable ex) {
            AppLog.warnWithTrace(TAG, "doShowMutexLoginDlg", ex);
        }

        int tips = R.string.mutex_login_tips;
        if (!isMutexStatus) {
            tips = R.string.need_relogin_tips;
        }

        IotClient.mutexLoginDialog = DialogUtils.buttonTextDialog(getActivity(),
                R.layout.dialog_notify, tips,
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        // The affirmative button closes the dialog before starting the relogin, so
                        // the dismiss listener has cleared the shared field by then.
                        login();
                    }
                },
                null, R.string.ID_I_Know);

        IotClient.mutexLoginDialog.setOnDismissListener(new OnDismissListener() {

            @Override
            public void onDismiss(DialogInterface dialog) {
                IotClient.mutexLoginDialog = null;
            }
        });
        IotClient.mutexLoginDialog.setOnCancelListener(new OnCancelListener() {

            @Override
            public void onCancel(DialogInterface dialog) {
                IotClient.mutexLoginDialog = null;
            }
        });
        IotClient.mutexLoginDialog.show();
    }

    /**
     * With no account manager nothing happens. Otherwise it shows the loading dialog, registers
     * the receiver and starts the IoT login. The receiver's broadcast drives the rest: a session
     * id leads to loginWithUsid, none to the network error dialog.
     */
    private void login() {
        AccountManager dm = AccountManager.getInstance();
        AppLog.warn(TAG, "login dm = " + dm);
        if (dm == null) {
            return;
        }

        // 联网模块重新登录
        if (loadingDialog == null) {
            loadingDialog = TextLoadingDialog.createWithResId(getActivity(), R.string.v2_loading);
        }
        loadingDialog.setMessage(getString(R.string.ID_Loading));
        loadingDialog.show();
        if (mLianwangmokuaiLoginReceiver == null) {
            mLianwangmokuaiLoginReceiver = new BroadcastReceiver() {

                @Override
                public void onReceive(Context context, Intent intent) {
                    AppLog.warn(TAG, "mLianwangmokuaiLoginReceiver onReceive");
                    // Unregisters itself so only one broadcast is handled per login. The session
                    // id comes from ARG_DATA or, if empty, from stored settings. A null Intent
                    // only dismisses the loading dialog.
                    loadingDialog.dismiss();
                    BroadcastUtils.unregisterReceiver(context, mLianwangmokuaiLoginReceiver);
                    if (intent != null) {
                        String usid = intent.getStringExtra("ARG_DATA");
                        if (TextUtils.isEmpty(usid)) {
                            usid = SettingCommon.getConfigString(context, "IOT_LOGING_SESSION", "");
                        }
                        AppLog.warn(TAG, "mLianwangmokuaiLoginReceiver onReceive usid empty = " + TextUtils.isEmpty(usid));
                        if (!TextUtils.isEmpty(usid)) {
                            loginWithUsid(usid);
                        } else {
                            showNetworkErrorDialog();
                        }
                    }
                }
            };
        }
        BroadcastUtils.registerLoginReceiver(getActivity(), mLianwangmokuaiLoginReceiver);
        IotHttpClient.loginAndBindRecord(getActivity(), dm.getQid(), dm.getCookie(),
                dm.getQid());
    }

    /**
     * Does nothing while one is already showing. Dismissing or cancelling it finishes the hosting
     * activity, ending the page after a failed relogin.
     */
    private void showNetworkErrorDialog() {
        if (IotClient.networkErrorDialog != null && IotClient.networkErrorDialog.isShowing()) {
            return;
        }
        int network_error_dlg_tips = R.string.network_error_dlg_tips;
        IotClient.networkErrorDialog = DialogUtils.buttonTextDialog(getActivity(),
                R.layout.dialog_notify, network_error_dlg_tips,
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                },
                null, R.string.ID_I_Know);

        IotClient.networkErrorDialog.setOnDismissListener(new OnDismissListener() {

            @Override
            public void onDismiss(DialogInterface dialog) {
                IotClient.networkErrorDialog = null;
                getActivity().finish();
            }
        });
        IotClient.networkErrorDialog.setOnCancelListener(new OnCancelListener() {

            @Override
            public void onCancel(DialogInterface dialog) {
                IotClient.networkErrorDialog = null;
                getActivity().finish();
            }
        });
        IotClient.networkErrorDialog.show();
    }

    /**
     * Refreshes usid, qid, Q and T from the account manager, writes the session cookies and
     * reloads. Without an account manager only usid changes.
     */
    private void loginWithUsid(String usid) {
        this.usid = usid;
        AccountManager dm = AccountManager.getInstance();
        if (dm != null) {
            qid = dm.getQid();
            qCookie = dm.getQ();
            tCookie = dm.getT();
            setCCookies(url, qCookie, tCookie, this.usid);
            reload2();
        }
    }

    /**
     * Skipped entirely when Q or T is empty. Otherwise it writes the session cookies and syncs;
     * the logs only record whether any cookie existed for the page before and after.
     */
    protected void setCCookies(String url, String q, String t, String usid) {
        if (TextUtils.isEmpty(q) || TextUtils.isEmpty(t)) {
            return;
        }
        CookieSyncManager.createInstance(getActivity());
        CookieManager cookieManager = CookieManager.getInstance();
        cookieManager.setAcceptCookie(true);
        AppLog.warn(TAG, "getCCookie before set:" + !TextUtils.isEmpty(cookieManager.getCookie(url)));
        writeCookies(cookieManager, q, t, usid);
        CookieSyncManager.getInstance().sync();
        AppLog.warn(TAG, "getCCookie behind set:" + !TextUtils.isEmpty(cookieManager.getCookie(url)));

    }

    /**
     * Null values become empty strings. All four cookies are http-only and secure, so they are
     * sent only over HTTPS and hidden from page script. qid is read fresh from the account
     * manager, empty when logged out, not taken from the fragment's field.
     */
    private void writeCookies(CookieManager cookieManager, String q, String t, String usid) {
        q = q == null ? "" : q;
        t = t == null ? "" : t;
        usid = usid == null ? "" : usid;
        cookieManager.setCookie(cookieUrl, "T=" + t + ";httponly;secure");
        cookieManager.setCookie(cookieUrl, "Q=" + q + ";httponly;secure");
        cookieManager.setCookie(cookieUrl, "usid=" + usid + ";httponly;secure");
        AccountManager dm = AccountManager.getInstance();
        String qid = "";
        if (dm != null && dm.isLogin()) {
            qid = dm.getQid();
        }
        qid = qid == null ? "" : qid;
        cookieManager.setCookie(cookieUrl, "qid=" + qid + ";httponly;secure");
    }

    public class ChromeClientImpl extends WebChromeClient {
        /**
         * Kept so onGeolocationPermissionsHidePrompt can close it.
         */
        Dialog locationDialog;

        /**
         * Asks first for the OS fine-location permission (request code 9), then shows a dialog
         * naming the requesting origin. Only the accept button answers the callback, allowing the
         * origin with retain set, so the grant is remembered for it.
         */
        @Override
        public void onGeolocationPermissionsShowPrompt(final String origin,
                final GeolocationPermissions.Callback callback) {
            Logger2.logError("onGeolocationPermissionsShowPrompt origin:" + origin);
            if (permissionHelper == null) {
                permissionHelper = new PermissionHelper(WebViewFragment.this);
            }
            permissionHelper.requestFineLocation(new Runnable() {
                @Override
                public void run() {
                    // 获得定位权限后再询问用户是否允许网页使用定位
                    locationDialog = DialogUtils.messageDialogWithButtonIds(getActivity(), R.layout.common_dialog_confirm,
                            getString(R.string.v2_location_permission_title),
                            getString(R.string.v2_location_permission_description, origin),
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    callback.invoke(origin, true, true);
                                    dialog.dismiss();
                                }
                            }, null, R.string.v2_location_permission_accept,
                            R.string.v2_location_permission_deny);
                    locationDialog.setCancelable(true);
                    locationDialog.show();
                }
            }, 9);
        }

        /**
         * Closes the app's dialog if the page withdraws its request while it is open.
         */
        @Override
        public void onGeolocationPermissionsHidePrompt() {
            super.onGeolocationPermissionsHidePrompt();
            Logger2.logError("onGeolocationPermissionsHidePrompt ");
            if (locationDialog != null && locationDialog.isShowing()) {
                locationDialog.dismiss();
            }
        }

        /**
         * Drives the progress bar and, on API 23 and lower, keeps the bridge registered while the
         * page loads.
         */
        @Override
        public void onProgressChanged(WebView view, int newProgress) {
            super.onProgressChanged(view, newProgress);
            updateProgress(newProgress);
            injectJsInterfaceIfNeeded();
        }

        /**
         * Hands prompts to the check_usid handler when there is one; otherwise the default
         * behaviour applies.
         */
        @Override
        public boolean onJsPrompt(WebView view, String url, String message, String defaultValue,
                JsPromptResult result) {
            if (chromeClient != null) {
                return chromeClient.onJsPrompt(view, url, message, defaultValue, result);
            }
            return super.onJsPrompt(view, url, message, defaultValue, result);
        }

        /**
         * Titles arriving while the address is empty or the blank page is shown are ignored, so
         * the error page never renames the screen.
         */
        @Override
        public void onReceivedTitle(WebView view, String title) {
            AppLog.warn(TAG, "onReceivedTitle title = " + title);
            if (view != null) {
                AppLog.warn(TAG, "onReceivedTitle title = " + title + " url = " + view.getUrl());
                if (!TextUtils.isEmpty(view.getUrl()) && !view.getUrl().equals(blankUrl)) {
                    setTitleText(title);
                }
            }
        }

        /**
         * The page's request is stored and the camera/gallery popup shown. params is not
         * consulted, so at most one Uri comes back whatever the page accepts. Returning true tells
         * the WebView the request will be answered.
         */
        @Override
        public boolean onShowFileChooser(WebView view, ValueCallback<Uri[]> callback,
                WebChromeClient.FileChooserParams params) {
            uploadCallbackMulti = callback;
            showUploadOptions();
            return true;
        }
    }

    /**
     * All three methods are called on the main thread. onStart and onFinish skip the blank page;
     * onError follows the no-network overlay.
     */
    public interface PageCallback {

        void onStart();

        void onFinish();

        void onError();
    }
}
