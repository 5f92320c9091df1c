/*
 * Robolectric tests of the cherry balance page: one runs with no server answering and waits for
 * the no-network view; the other has LocalApi answer my_balance and checks how each field is
 * bound. The second test also clicks into the account detail page and checks which tab it opens
 * on. LocalApi is stopped after every test, including the test that never starts it.
 */
package com.qihoo.drive;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.qihoo.dr.community.LocalApi;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

/** The cherry page binds the balance summary the community API gives and leads to the account detail tabs. */
@RunWith(RobolectricTestRunner.class)
public class ActivityMyCherryTest {

    /**
     * Stopping here rather than in a finally covers every test in the class, including one whose
     * assertion fails.
     */
    @After
    public void stop() throws Exception {
        LocalApi.stop();
    }

    @Test
    public void balanceThatCantBeHadShowsNoNetwork() throws Exception {
        // No cloud stand-in runs: nothing answers at the app's host.
        ActivityMyCherry activity = Robolectric.buildActivity(ActivityMyCherry.class).setup().get();
        View noNetwork = activity.findViewById(R.id.no_network);
        // The failed request completes off the main thread, so the looper is idled in 20 ms steps,
        // up to 250 steps or about five seconds, until the view shows.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        for (int i = 0; i < 250 && noNetwork.getVisibility() != View.VISIBLE; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals(View.VISIBLE, noNetwork.getVisibility());
        assertEquals(activity.getString(R.string.share_photo_message_no_network), text(activity, R.id.text_no_network));
    }

    @Test
    public void bindsSummaryAndOpensGiftDetail() throws Exception {
        LocalApi api = LocalApi.start();
        // The JSON gives a balance of 42, a limit of 50 with 50 reached, is_signed 1 and
        // is_add_car_info 0; each flag is expected to pick the matching status string checked
        // below.
        api.reply("api.service.example/user/my_balance", "{\"errcode\":0,\"data\":{\"total_balance\":42,"
                + "\"total_amount_limit\":50,\"achieve_total_amount\":50,\"is_signed\":1,\"is_add_car_info\":0}}");
        ActivityMyCherry activity = Robolectric.buildActivity(ActivityMyCherry.class).setup().get();
        api.await("GET api.service.example/user/my_balance");
        assertEquals("42", text(activity, R.id.my_cherry_count));
        assertEquals(activity.getString(R.string.cherry_have_finished), text(activity, R.id.daily_signature_status));
        assertEquals(activity.getString(R.string.cherry_add_car_info_statue_none), text(activity, R.id.add_car_info_status));
        // The daily limit is reached at exactly the limit.
        assertEquals(activity.getString(R.string.cherry_daily_mission_finish_text4), text(activity, R.id.daily_mission_text1));

        activity.findViewById(R.id.get_gift).performClick();
        Intent detail = shadowOf(activity).getNextStartedActivity();
        assertEquals(ActivityMyCherryAccountDetail.class.getName(), detail.getComponent().getClassName());
        ActivityMyCherryAccountDetail page = Robolectric.buildActivity(ActivityMyCherryAccountDetail.class, detail)
                .setup().get();
        android.support.v4.view.ViewPager pager = page.findViewById(R.id.id_tab_fragment_container);
        // The detail intent from get_gift makes the pager start on the second of its two tabs,
        // index 1.
        assertEquals(1, pager.getCurrentItem());
        assertEquals(2, pager.getAdapter().getCount());
    }

    /**
     * The view is cast to TextView and its text turned into a String so that assertions compare
     * plain strings.
     */
    private static String text(android.app.Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }
}
