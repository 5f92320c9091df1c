/*
 * Checks the report screen. reportSecondReason opens it for post 7, picks the second reason,
 * submits it and checks the recorded request. The two tests differ only in the server's retcode: 0
 * opens the result page and finishes the screen, while a non-zero code shows errmsg as a toast and
 * keeps the screen open.
 */
package com.qihoo.dr.community;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.ViewGroup;


import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** A post is reported with the reason picked; the server's answer decides the next screen. */
@RunWith(RobolectricTestRunner.class)
public class ActivityCommentReportTest {

    @After
    public void tearDown() throws Exception {
        LocalApi.stop();
    }

    /**
     * Builds the report screen for id "7", type "1". It clicks the child at index 1 in the reasons
     * container, then Done, and returns the activity after checking the request.
     */
    private static Activity reportSecondReason(LocalApi api) throws Exception {
        // The extras ShareOptionPopup puts for a post.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ActivityCommentReport.class);
        intent.putExtra("ARG_ID", "7");
        intent.putExtra("ARG_TYPE", "1");
        Activity activity = Robolectric.buildActivity(ActivityCommentReport.class, intent).setup().get();
        ViewGroup reasons = activity.findViewById(AppResources.ViewIds.container);
        reasons.getChildAt(1).performClick();
        activity.findViewById(AppResources.ViewIds.btnDone).performClick();
        String request = api.await("GET api.service.example/public/tousu");
        // The request text is the assertion message, so a failure shows what was sent.
        assertTrue(request, request.contains("content_id=1&id=7") && request.contains("type=1"));
        return activity;
    }

    @Test
    public void reportOpensResultPage() throws Exception {
        LocalApi api = LocalApi.start();
        // retcode 0 means the report was accepted.
        api.reply("api.service.example/public/tousu", "{\"retcode\":0}");
        Activity activity = reportSecondReason(api);
        assertEquals(ActivityCommentReportResult.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void refusedReportShowsServerMessage() throws Exception {
        LocalApi api = LocalApi.start();
        // A non-zero retcode, whose errmsg should reach the user.
        api.reply("api.service.example/public/tousu", "{\"retcode\":3,\"errmsg\":\"already reported\"}");
        Activity activity = reportSecondReason(api);
        assertEquals("already reported", ShadowToast.getTextOfLatestToast());
        assertTrue(!activity.isFinishing());
    }
}
