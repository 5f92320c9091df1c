/*
 * Drives the report history activity under Robolectric against a LocalApi that each test starts
 * before building the activity. The tests await the list POST after setup, then check what the
 * request carried and what the screen shows. One test registers a reply with one report and checks
 * that the report's address and time appear. The other registers no reply, and the page must then
 * offer Refresh and show a toast that names the network.
 */
package com.qihoo.dr.community.v2.inform.historyv1;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;

import com.qihoo.dr.community.FragmentRecommendTest;
import com.qihoo.dr.community.LocalApi;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** The violation report history lists the user's reports from the service server. */
@RunWith(RobolectricTestRunner.class)
public class InformHistoryActivityV1Test {

    @After
    public void tearDown() throws Exception {
        // Runs after each test, whether it passed or failed, so the server a test started is
        // stopped before the next test starts its own.
        LocalApi.stop();
    }

    @Test
    public void historyListsReports() throws Exception {
        LocalApi api = LocalApi.start();
        // The reply is registered before the activity exists, so it is ready for the first list
        // request, which carries one report.
        api.reply("iot.service.example/violation/getList", "{\"errorCode\":0,\"result\":{\"total\":1,\"data\":[{\"id\":4,"
                + "\"address\":\"Main Street 5\",\"status\":1,\"createTime\":\"2026-12-01 08:00\"}]}}");
        View screen = Robolectric.buildActivity(InformHistoryActivityV1.class).setup().get()
                .getWindow().getDecorView();

        String request = api.await("POST iot.service.example/violation/getList");
        // The first page is asked for with count=10 and id=0. The request text is passed as the
        // failure message so a mismatch shows what was sent.
        assertTrue(request, request.contains("count=10") && request.contains("id=0"));
        assertTrue(FragmentRecommendTest.shows(screen, "Main Street 5"));
        assertTrue(FragmentRecommendTest.shows(screen, "2026-12-01 08:00"));
    }

    /** A history request the server fails ends the loading: the page offers a reload and says why. */
    @Test
    public void failedHistoryRequestOffersRefresh() throws Exception {
        LocalApi api = LocalApi.start();
        View screen = Robolectric.buildActivity(InformHistoryActivityV1.class).setup().get()
                .getWindow().getDecorView();

        // No reply is registered for this path, and the test relies on that to make the history
        // request fail.
        api.await("POST iot.service.example/violation/getList");
        assertTrue(FragmentRecommendTest.shows(screen, "Refresh"));
        assertEquals("Could not reach the server. Check the network", ShadowToast.getTextOfLatestToast());
    }
}
