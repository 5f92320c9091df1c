/*
 * Keeps a community web page in step with the user's login state by reading the web view's cookies
 * each time the fragment resumes. The Q and T cookie values are compared with the ones saved at
 * the last check, held in the inherited qCookie and tCookie fields. A change in either value saves
 * the new pair and reloads the page. When the new pair is not complete, the page history is
 * cleared and the intent parameters are read again before the reload. The first lazy load also
 * records an analytics event before the parent's loading runs.
 */
package com.qihoo.dr.community;

import android.text.TextUtils;

import com.qihoo.dr.utils.AppLog;
import com.qihoo.dr.utils.analytics.StatAgentHelper;

import java.util.HashMap;

public class ForumFragment extends HomeWebViewFragment {

    @Override
    public void onResume() {
        super.onResume();
        // Runs after the parent's resume, so every return to this fragment compares the cookies
        // again.
        checkCookie();
    }

    @Override
    public void onLazyLoad() {
        // The event is recorded before super.onLazyLoad() starts the parent's loading.
        StatAgentHelper.onEvent(getContext(), "home_information_Community");
        super.onLazyLoad();
    }


    // Compares the current Q/T cookies with the stored ones and reloads the page when the login state changed
    protected void checkCookie() {
        try {
            HashMap<String, String> cookies = getCookieMap();
            if (cookies != null) {
                String newQCookie = cookies.get("Q");
                String newTCookie = cookies.get("T");

                AppLog.warn("FragmentWebviewForum", "checkCookie Q = " + (TextUtils.isEmpty(newQCookie) ? "" : "***"));
                AppLog.warn("FragmentWebviewForum", "checkCookie mQ = " + (TextUtils.isEmpty(qCookie) ? "" : "***"));
                AppLog.warn("FragmentWebviewForum", "checkCookie T = " + (TextUtils.isEmpty(newTCookie) ? "" : "***"));
                AppLog.warn("FragmentWebviewForum", "checkCookie mT = " + (TextUtils.isEmpty(tCookie) ? "" : "***"));

                // Reloads when either cookie differs. For example, a stored Q that is empty and a
                // new Q that is not makes isQSame return false, so this branch runs.
                if (!(isQSame(newQCookie) && isTSame(newTCookie))) {
                    AppLog.warn("FragmentWebviewForum", "checkCookie QT is not same!");
                    // Saved before reloading so the next resume compares against these values and
                    // does not reload again.
                    qCookie = newQCookie;
                    tCookie = newTCookie;
                    //登陆了
                    if (!TextUtils.isEmpty(newQCookie) && !TextUtils.isEmpty(newTCookie)) {
                        AppLog.warn("FragmentWebviewForum", "checkCookie QT is not same! reload()");
                        reload2();
                    } else {
                        //未登录
                        AppLog.warn("FragmentWebviewForum", "checkCookie QT is not same! reInitParam()");
                        // Logged-out path: the history is cleared and intent parameters set up again before
                        // reloading, not just a reload.
                        clearHistoryInWebView();
                        initFromIntent();
                        reload2();
                    }
                }
            }
            // Only the cookie names are logged here, never their values.
            AppLog.warn("FragmentWebviewForum", "getCookie cookie = " + (cookies == null ? null : cookies.keySet()));
        } catch (Throwable throwable) {
            // Any failure while reading or comparing cookies is logged and swallowed, so onResume
            // still completes.
            AppLog.warnWithTrace("FragmentWebviewForum", "checkCookie", throwable);
        }

    }

    /**
     * Two empty values count as the same, and so do two equal non-empty values. Exactly one empty
     * value counts as a change, so a null or empty cookie is never compared with equals().
     */
    private boolean isQSame(String cookie) {
        if (TextUtils.isEmpty(cookie) && TextUtils.isEmpty(qCookie)) {
            //仍然是未登录状态
            return true;
        } else if (!TextUtils.isEmpty(cookie) && !TextUtils.isEmpty(qCookie)) {
            //仍然是登录状态
            return cookie.equals(qCookie);
        } else {
            //登录状态已经改变
            return false;
        }
    }

    /**
     * Same rule as isQSame, applied to the T cookie.
     */
    private boolean isTSame(String cookie) {
        if (TextUtils.isEmpty(cookie) && TextUtils.isEmpty(tCookie)) {
            //仍然是未登录状态
            return true;
        } else if (!TextUtils.isEmpty(cookie) && !TextUtils.isEmpty(tCookie)) {
            //仍然是登录状态
            return cookie.equals(tCookie);
        } else {
            //登录状态已经改变
            return false;
        }
    }


}
