/*
 * Specializes the home web fragment for the news feed. Every URL loaded from a sub item or through
 * loadNewUrl gets an MD5-signed uid parameter, and a link opens in a separate web activity unless
 * it matches the original URL. Refresh runs a page script instead of reloading, and if that script
 * load reports an error the custom WebViewClient falls back to a full load.
 */
package com.qihoo.dr.community;

import android.os.Build;
import android.text.TextUtils;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.qihoo.drive.DrAccount.AccountManager;
import com.qihoo.dr.DrAccount.WebViewFragment;
import com.qihoo.dr.utils.AppLog;
import com.qihoo.dr.utils.CommonUtils;
import com.qihoo.dr.utils.DeviceUtils2;
import com.qihoo.dr.utils.Md5Utils;

/**
 * 资讯 H5 Fragment
 */
public class InfoFlowWebViewFragment extends HomeWebViewFragment {
    public InfoFlowWebViewFragment() {
        super();
    }

    @Override
    protected String decorateUrl(String url) {
        if (TextUtils.isEmpty(url)) {
            return url;
        }
        String uurl = new String(url);
        String sigInfo = getUidSign();
        // The signature is appended as uid after whatever separator appendQuerySeparator adds;
        // empty URLs were returned untouched above.
        url = CommonUtils.appendQuerySeparator(uurl) + "uid=" + sigInfo;
        return url;
    }

    //uid签名：已登录用qid，否则用设备标识，再算MD5
    private String getUidSign() {
        String key = "YOUR_PARTNER_KEY";
        // The hashed text is a fixed key, a colon and then the qid when logged in, else the device
        // id.
        String uid = (AccountManager.getInstance() != null && AccountManager.getInstance().isLoggedIn()) ? AccountManager.getInstance().getQid() : DeviceUtils2.getDeviceId(getContext());
        return Md5Utils.stringMd5(key + ":" + uid);
    }

    @Override
    protected boolean shouldLoadInCurrentView(String newUrl) {
        // Unlike the parent, history is ignored: even the first link opens a new activity unless
        // it matches url.
        return CommonUtils.isUrlSame(url, newUrl);
    }


    protected String pulldownUrl = "javascript:pulldown()";

    @Override
    public void refresh() {
        try {
            loadPulldownScript();
        } catch (Throwable t) {
            AppLog.warnWithTrace("FramgnetWebViewInfoFlow", "scrollTopAndRefresh", t);
            // If the script cannot be run, the page is fully reloaded instead.
            load();
        }
    }

    private void loadPulldownScript() {
        webView.loadUrl(pulldownUrl);
    }

    class InfoFlowWebViewClient extends WebViewFragment.UrlClient {
        @Override
        public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
            super.onReceivedError(view, request, error);
            // WebResourceRequest.getUrl exists only from API 21, so older devices skip this
            // fallback.
            if (Build.VERSION.SDK_INT >= 21) {
                String url = request.getUrl().toString();
                if (TextUtils.equals(url, pulldownUrl)) {
                    //加载失败，全新加载。
                    load();
                }
            }
        }
    }

    @Override
    protected WebViewClient createWebViewClient() {
        return new InfoFlowWebViewClient();
    }

}
