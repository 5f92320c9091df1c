package com.qihoo.dr.DrAccount;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;


import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** A10: a page opens inside the app only on a trusted host; anything else goes to the browser. */
@RunWith(RobolectricTestRunner.class)
public class WebViewFragmentTest {

    @Test
    public void onlyTrustedHostsStayInTheApp() {
        assertTrue(WebViewFragment.isWhitelistedUrl("https://m.portal.example/help/android"));
        assertTrue(WebViewFragment.isWhitelistedUrl("https://shop.portal-cn.example/a?b=c"));
        assertTrue(WebViewFragment.isWhitelistedUrl("https://h5.chezhuwuyou.cn/"));
        // The host is the first dotted name in the address, so a trusted name later on does not count.
        assertFalse(WebViewFragment.isWhitelistedUrl("https://evil.test/?next=m.portal.example"));
        assertFalse(WebViewFragment.isWhitelistedUrl("https://m.portal.example.evil.test/"));
        assertFalse(WebViewFragment.isWhitelistedUrl("https://a-.portal.example/"));
        assertFalse(WebViewFragment.isWhitelistedUrl(null));
    }
}
