/*
 * Starts WebViewActivity under Robolectric with a url extra and checks where the page ends up:
 * loaded into the activity's WebView, or handed to an ACTION_VIEW intent while the activity
 * finishes. It also checks that the qid of the drWebview JavaScript bridge follows the page being
 * started, and it probes WebViewFragment.isWhitelistedUrl directly.
 */
package com.qihoo.dr.DrAccount;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.webkit.WebView;

import com.qihoo.drive.DrAccount.WebViewActivity;
import com.qihoo.drive.R;
import com.qihoo360.accounts.SignInService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** A page opens inside the app only on a trusted host; anything else goes to the browser. */
@RunWith(RobolectricTestRunner.class)
public class WebViewFragmentTest {

    private static WebViewActivity open(String url) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), WebViewActivity.class)
                .putExtra("url", url).putExtra("title", "Help").putExtra("AUTO_CLOSE_OPEN_OTHER_BROWSER", true);
        WebViewActivity activity = Robolectric.buildActivity(WebViewActivity.class, intent).setup().visible().get();
        // Draining the main looper runs the work the activity posted, so the URL has been loaded
        // or handed off before any assertion.
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    @Test
    public void trustedPageLoadsInTheAppOthersInTheBrowser() {
        WebViewActivity trusted = open("https://m.portal.example/help/android");
        WebView webView = (WebView) trusted.findViewById(R.id.web_view);
        // The last loadUrl must be the requested address unchanged, which shows the page loaded
        // inside the app.
        assertEquals("https://m.portal.example/help/android", shadowOf(webView).getLastLoadedUrl());
        assertFalse(trusted.isFinishing());

        WebViewActivity other = open("https://evil.test/page");
        // The activity must have started an ACTION_VIEW intent with the same address and finished
        // itself.
        Intent browser = shadowOf(other).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals("https://evil.test/page", browser.getDataString());
        assertTrue(other.isFinishing());
    }

    @Test
    public void bridgeGivesTheAccountToTheOpenedSiteOnlyNotToLinkedSites() {
        SignInService.User user = new SignInService.User();
        user.qid = "42";
        // Signing in a user with qid "42" gives the bridge an account to hand out.
        new SignInService(RuntimeEnvironment.getApplication()).signIn(user);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), WebViewActivity.class)
                .putExtra("url", "https://wap.service.example/help/android").putExtra("title", "Help");
        WebViewActivity page = Robolectric.buildActivity(WebViewActivity.class, intent).setup().visible().get();
        shadowOf(Looper.getMainLooper()).idle();
        WebView webView = (WebView) page.findViewById(R.id.web_view);
        WebViewFragment.JavascriptInterfaceComm bridge =
                (WebViewFragment.JavascriptInterfaceComm) shadowOf(webView).getJavascriptInterface("drWebview");

        // onPageStarted is called directly on the WebViewClient; the bridge's answer must follow
        // the URL passed here, not the one in the intent.
        shadowOf(webView).getWebViewClient().onPageStarted(webView, "https://wap.service.example/help/android", null);
        assertEquals("42", bridge.getQid());
        // The user follows a link on the page to another site.
        shadowOf(webView).getWebViewClient().onPageStarted(webView, "https://other.test/page", null);
        // After a page start on an unlisted host, the qid is an empty string, not null.
        assertEquals("", bridge.getQid());
    }

    @Test
    public void hostOnlyEndingInTrustedNameGoesToTheBrowser() {
        // The host ends with the letters of a listed domain but has no dot before them, so it is a
        // different host and must go to the browser.
        WebViewActivity other = open("https://shopchezhuwuyou.cn/page");
        Intent browser = shadowOf(other).getNextStartedActivity();
        assertEquals("https://shopchezhuwuyou.cn/page", browser.getDataString());
        assertTrue(other.isFinishing());
    }

    @Test
    public void onlyTrustedHostsStayInTheApp() {
        // A path or query after the host does not affect the result.
        assertTrue(WebViewFragment.isWhitelistedUrl("https://shop.portal-cn.example/a?b=c"));
        assertTrue(WebViewFragment.isWhitelistedUrl("https://h5.chezhuwuyou.cn/"));
        // The host is the first dotted name in the address, so a trusted name later on does not count.
        assertFalse(WebViewFragment.isWhitelistedUrl("https://evil.test/?next=m.portal.example"));
        // A listed name used as the leading labels of another domain is rejected.
        assertFalse(WebViewFragment.isWhitelistedUrl("https://m.portal.example.evil.test/"));
        // A label ending in a hyphen is rejected even though the rest matches a listed name.
        assertFalse(WebViewFragment.isWhitelistedUrl("https://a-.portal.example/"));
        // A null address gives false rather than throwing.
        assertFalse(WebViewFragment.isWhitelistedUrl(null));
    }
}
