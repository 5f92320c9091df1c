/*
 * Hosts a web page inside a home tab and frees it while the tab is hidden. When the fragment stops
 * being really visible, or stops without handing a link to another web activity, a delayed
 * runnable on mainHandler swaps in a blank page after 20 seconds. Becoming visible or starting
 * again cancels that runnable, and reloads the real page only if the blank page was already
 * loaded. Each link either loads in place or opens ActivityShareBtnWebView, as
 * shouldLoadInCurrentView decides. The starting URL is built lazily from the selected sub item
 * through getIntent, and login or account broadcasts clear the account fields and reload until
 * onDestroyView unregisters them.
 */
package com.qihoo.dr.community;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.qihoo.drive.DrAccount.AccountManager;
import com.qihoo.dr.DrAccount.WebViewFragment;
import com.qihoo.dr.community.pojo.JavaBean.Tags;
import com.qihoo.dr.utils.AppLog;
import com.qihoo.dr.utils.BroadcastUtils;
import com.qihoo.dr.utils.CommonUtils;

public class HomeWebViewFragment extends WebViewFragment implements SubItemSelectable, com.qihoo.dr.community.v2.homepage.HomePageView {
    /**
     * 是否跳转到新的Webview Activity中
     */
    private boolean isJumpWebviewActivity = false;
    /**
     * True from onLazyLoad until onUserInvisible; it gates both the scheduling in onStop and the
     * recovery in onStart.
     */
    private boolean isRealVisible = false;
    public HomeWebViewFragment() {
        this.setTitleLayoutVisible(false);
    }
    /**
     * 不可见20秒后加载空白页，再次可见时重新加载
     */
    private static final int CLEAR_WEBVIEW_MSG_DELAY = 20 * 1000;
    /**
     * True once the timer has swapped in the blank page; recoverWebview reloads only then, and
     * load clears it.
     */
    private boolean hasLoadBlankUrl = false;

    @Override
    protected void load() {
        super.load();
        // Reset after the base load so a later recovery does not reload a page that is already
        // real.
        hasLoadBlankUrl = false;
    }

    private void postClearWebviewRunnable() {
        AppLog.warn("FragmentWebViewHomeCommon", "postClearWebviewRunnable");
        // Removing first keeps at most one pending clear, so repeated hides restart the 20-second
        // window instead of stacking runs.
        removeClearWebviewRunnable();
        mainHandler.postDelayed(clearWebviewRunnable, CLEAR_WEBVIEW_MSG_DELAY);
    }

    private Runnable clearWebviewRunnable = new Runnable() {
        @Override
        public void run() {
            try {
                AppLog.warn("FragmentWebViewHomeCommon", "mClearWebviewRunnable loadBlankUrl()");
                HomeWebViewFragment.this.loadBlankPage();
                // History is cleared after the blank page so back navigation does not return to
                // the old content.
                clearHistoryInWebView();
                hasLoadBlankUrl = true;
            } catch (Throwable e) {
                AppLog.warnWithTrace("FragmentWebViewHomeCommon", "mClearWebviewRunnable", e);
            }
        }
    };

    private void removeClearWebviewRunnable() {
        mainHandler.removeCallbacks(clearWebviewRunnable);
    }

    private void recoverWebview() {
        AppLog.warn("FragmentWebViewHomeCommon", "recoverWebview hasLoadBlankUrl = " + hasLoadBlankUrl);
        removeClearWebviewRunnable();
        // If the timer never fired, the real page is still there and cancelling the runnable is
        // enough.
        if (hasLoadBlankUrl) {
            load();
        }
    }

    @Override
    public void onLazyLoad() {
        AppLog.warn("FragmentWebViewHomeCommon", "onRealVisible isRealVisible = " + isRealVisible);
        super.onLazyLoad();
        isRealVisible = true;
        recoverWebview();
    }


    @Override
    public void onUserInvisible() {
        AppLog.warn("FragmentWebViewHomeCommon", "onInvisible isRealVisible = " + isRealVisible);
        super.onUserInvisible();
        // Only a fragment that was really visible schedules the clear, and the flag drops so a
        // repeated invisible callback does nothing.
        if (isRealVisible) {
            postClearWebviewRunnable();
            isRealVisible = false;
        }
    }

    @Override
    public void onStart() {
        AppLog.warn("FragmentWebViewHomeCommon", "onStart isRealVisible = " + isRealVisible);
        // Cleared before super so that coming back from the opened web activity counts as a normal
        // start.
        isJumpWebviewActivity = false;
        super.onStart();
        // onStop scheduled the clear without dropping isRealVisible, so a fragment that was
        // visible when it stopped gets its page back here.
        if (isRealVisible) {
            recoverWebview();
        }
    }

    @Override
    public void onStop() {
        AppLog.warn("FragmentWebViewHomeCommon", "onStop isRealVisible = " + isRealVisible + " isJumpWebviewActivity = " + isJumpWebviewActivity);
        super.onStop();
        // Leaving for ActivityShareBtnWebView keeps the page alive for the return; any other stop
        // while visible schedules the blank page.
        if (isRealVisible && !isJumpWebviewActivity) {
            postClearWebviewRunnable();
        }
    }

    @Override
    public boolean isTrustedUrl(String url) {
        return true;
    }

    /**
     * 返回true表示在当前WebView中加载，否则在新的Webview Activity中打开。
     */
    protected boolean shouldLoadInCurrentView(String newUrl) {
        // With no back history the tab is still on its first page, so any link loads in place;
        // after navigating, only a link matching the original url stays here.
        if(!canGoBackInWebView() || CommonUtils.isUrlSame(url, newUrl)){
            return true;
        } else {
            return false;
        }
    }

    @Override
    protected boolean shouldOverrideUrl(WebView view, String newUrl) {
        AppLog.warn("FragmentWebViewHomeCommon", "shouldOverrideUrlLoadingHttp url = " + newUrl + " mUrlOrg = " + url);
        AppLog.warn("FragmentWebViewHomeCommon", "shouldOverrideUrlLoadingHttp isPageLoadFinish = " + isPageFinished());
        // Without an original url every link loads in the view.
        if (url != null) {
            if (shouldLoadInCurrentView(newUrl)) {
                AppLog.warn("FragmentWebViewHomeCommon", "shouldOverrideUrlLoadingHttp contains " + newUrl);
                view.loadUrl(newUrl);
            } else {
                openInWebviewActivity(newUrl);
                if (!isPageFinished()) {
                    reload2();
                }
            }
        } else {
            view.loadUrl(newUrl);
        }
        // Returning true marks every URL as handled here, so the WebView never navigates on its
        // own.
        return true;
    }

    private void openInWebviewActivity(String newUrl) {
        AppLog.warn("FragmentWebViewHomeCommon", "openInWebviewActivity url " + newUrl);
        Intent intent = new Intent(getActivity(), ActivityShareBtnWebView.class);
        // The extras match setUrlIntent: url, the auto-close flag and, only when logged in, qid
        // plus the Q and T cookies.
        intent.putExtra("url", newUrl);
        intent.putExtra("AUTO_CLOSE_OPEN_OTHER_BROWSER", true);
        AccountManager drAccountMgr = AccountManager.getInstance();
        AppLog.warn("FragmentWebViewHomeCommon", "openInWebviewActivity drAccountMgr " + drAccountMgr);
        if (null != drAccountMgr && drAccountMgr.isLoggedIn()) {
            intent.putExtra("qid", drAccountMgr.getQid());
            intent.putExtra("Q", drAccountMgr.getQCookie());
            intent.putExtra("T", drAccountMgr.getTCookie());
        }
        intent.putExtra("KEY_SUPPORT_ALL", true);
        getActivity().startActivity(intent);
        isJumpWebviewActivity = true;
    }

    /**
     * Subclass hook; this class returns the URL unchanged, while InfoFlowWebViewFragment appends a
     * signed uid.
     */
    protected String decorateUrl(String url) {
        return url;
    }

    public Tags.SubItem subItem;

    @Override
    public void setSelectedSubItem(Tags.SubItem subItem) {
        this.subItem = subItem;
    }

    @Override
    public Tags.SubItem getSelectedSubItem() {
        return subItem;
    }

    @Override
    public Intent getIntent() {
        // Built once: the first call with a sub item set creates the intent from its url, and
        // later calls reuse it until clearAccountState nulls it.
        if (null == intent && null != subItem) {
            setUrlIntent(decorateUrl(subItem.url));
        }
        return intent;
    }

    public void setUrlIntent(String url) {
        Intent intent = new Intent();
        intent.putExtra("url", url);
        intent.putExtra("AUTO_CLOSE_OPEN_OTHER_BROWSER", true);
        AccountManager drAccountMgr = AccountManager.getInstance();
        if (null != drAccountMgr && drAccountMgr.isLoggedIn()) {
            intent.putExtra("qid", drAccountMgr.getQid());
            intent.putExtra("Q", drAccountMgr.getQCookie());
            intent.putExtra("T", drAccountMgr.getTCookie());
        }
        // Account values are captured when the intent is built, so after a login change it must be
        // rebuilt, which the receivers below trigger.
        setIntent(intent);
    }

    public void loadNewUrl(String url) {
        this.url = decorateUrl(url);
        load();
    }

    @Override
    public void refresh() {
        load();
    }

    @Override
    public View getHeaderView() {
        return webView;
    }


    private BroadcastReceiver userChangeReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            clearHistoryInWebView();
            clearAccountState();
            initFromIntent();
            // Nulling the intent and account fields makes initFromIntent rebuild them for the new
            // account; super.load is called directly, so this class's load override and its
            // hasLoadBlankUrl reset are skipped.
            HomeWebViewFragment.super.load();
        }
    };

    private BroadcastReceiver accountChangeReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            clearHistoryInWebView();
            clearAccountState();
            initFromIntent();
            HomeWebViewFragment.super.load();
        }
    };

    private void clearAccountState() {
        intent = null;
        qid = null;
        qCookie = null;
        tCookie = null;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = super.onCreateView(inflater, container, savedInstanceState);
        BroadcastUtils.registerLoginChangedReceiver(getContext(), userChangeReceiver);
        BroadcastUtils.registerAccountChangeReceiver(getContext(), accountChangeReceiver);
        // A recreated view starts hidden and with its real page, whatever state the previous view
        // had.
        isRealVisible = false;
        hasLoadBlankUrl = false;
        return view;
    }

    @Override
    public void onDestroyView() {
        AppLog.warn("FragmentWebViewHomeCommon", "onDestroyView");
        super.onDestroyView();
        // Dropping the pending clear here stops it from running against a view that is already
        // gone.
        removeClearWebviewRunnable();
        BroadcastUtils.unregisterReceiver(getContext(), userChangeReceiver);
        BroadcastUtils.unregisterReceiver(getContext(), accountChangeReceiver);
    }
}
