/*
 * Checks the channel page and the banner that opens it. Both tests give LocalApi canned replies
 * before the screen loads, await the recorded request, and look for texts with
 * FragmentRecommendTest.shows. The first builds ActivityChannel from channel extras. The second
 * hosts FragmentRecommend, moves its pager to the second page, waits for the channel banner and
 * taps it. tearDown stops LocalApi after each test.
 */
package com.qihoo.dr.community;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.view.View;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

/** A channel (from a banner or the channel list) opens its page with the channel's feed. */
@RunWith(RobolectricTestRunner.class)
public class ActivityChannelTest {

    @After
    public void tearDown() throws Exception {
        LocalApi.stop();
    }

    @Test
    public void channelPageListsChannelFeed() throws Exception {
        LocalApi api = LocalApi.start();
        // The reply is registered before the activity starts, so the first feed request gets it.
        api.reply("api.service.example/public/channel", "{\"retcode\":0,\"photos\":[{\"id\":\"8\","
                + "\"relate_id\":\"80\",\"nickName\":\"Night Rider\",\"photo\":\"p/8.jpg\"}]}");
        // The extras FragmentRecommend.openChannel puts.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ActivityChannel.class);
        intent.putExtra("ARG_GOTO_SUB_PAGE_CHANNEL_ID", "5");
        intent.putExtra("ARG_GOTO_SUB_PAGE_CHANNEL_NAME", "Dashcams");
        Activity activity = Robolectric.buildActivity(ActivityChannel.class, intent).setup().get();

        // await returns the recorded request; its tag_id is the channel id extra.
        assertTrue(api.await("GET api.service.example/public/channel").contains("tag_id=5"));
        // "Dashcams" comes from the name extra; "Night Rider" comes from the feed reply.
        assertTrue(FragmentRecommendTest.shows(activity.getWindow().getDecorView(), "Dashcams"));
        assertTrue(FragmentRecommendTest.shows(activity.getWindow().getDecorView(), "Night Rider"));
    }

    /** COMMUNITY's "Find newest": the index navigation's channels join the feed as a banner; a tap opens the channel. */
    @Test
    public void newestFeedBannerOpensChannel() throws Exception {
        LocalApi api = LocalApi.start();
        api.reply("api.service.example/share_publics/index_nav", "{\"errcode\":0,\"data\":{\"tags\":["
                + "{\"tag_id\":\"5\",\"m_tag_name\":\"Dashcams\",\"m_tag_icon\":\"i/5.png\"},"
                + "{\"tag_id\":\"6\",\"m_tag_name\":\"Road trips\",\"m_tag_icon\":\"i/6.png\"}]}}");
        api.reply("api.service.example/public/photo", "{\"retcode\":0,\"photos\":[{\"id\":\"9\",\"nickName\":\"A\"}]}");
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        FragmentRecommend page = new FragmentRecommend();
        // commitNow attaches the fragment at once, so its views exist before the looper is idled.
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, page).commitNow();
        ShadowLooper.idleMainLooper();
        // Marks the fragment as visible to the user, as a pager would.
        page.setUserVisibleHint(true);
        ((ViewPager) activity.findViewById(R.id.id_category_fragment_container)).setCurrentItem(1);

        // Once the photo request is seen, the poll below waits about 2 s at most for the banner
        // labels.
        api.await("GET api.service.example/public/photo");
        View screen = activity.getWindow().getDecorView();
        for (int i = 0; i < 100 && !FragmentRecommendTest.shows(screen, "#Road trips"); i++) {
            Thread.sleep(20);
            ShadowLooper.idleMainLooper();
        }
        assertTrue(FragmentRecommendTest.shows(screen, "#Dashcams") && FragmentRecommendTest.shows(screen, "#Road trips"));
        // The first channel image is tag "5", the first entry in index_nav.
        activity.findViewById(R.id.img_channel1).performClick();
        Intent channel = shadowOf(activity).getNextStartedActivity();
        assertEquals(ActivityChannel.class.getName(), channel.getComponent().getClassName());
        assertEquals("5", channel.getStringExtra("ARG_GOTO_SUB_PAGE_CHANNEL_ID"));
    }
}
