package com.qihoo.dr.community;

import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** D2: a channel (from a banner or the channel list) opens its page with the channel's feed. */
@RunWith(RobolectricTestRunner.class)
public class ActivityChannelTest {

    @After
    public void tearDown() throws Exception {
        LocalApi.stop();
    }

    @Test
    public void channelPageListsChannelFeed() throws Exception {
        LocalApi api = LocalApi.start();
        api.reply("api.service.example/public/channel", "{\"retcode\":0,\"photos\":[{\"id\":\"8\","
                + "\"relate_id\":\"80\",\"nickName\":\"Night Rider\",\"photo\":\"p/8.jpg\"}]}");
        // The extras FragmentRecommend.openChannel puts.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ActivityChannel.class);
        intent.putExtra("ARG_GOTO_SUB_PAGE_CHANNEL_ID", "5");
        intent.putExtra("ARG_GOTO_SUB_PAGE_CHANNEL_NAME", "Dashcams");
        Activity activity = Robolectric.buildActivity(ActivityChannel.class, intent).setup().get();

        assertTrue(api.await("GET api.service.example/public/channel").contains("tag_id=5"));
        assertTrue(FragmentRecommendTest.shows(activity.getWindow().getDecorView(), "Dashcams"));
        assertTrue(FragmentRecommendTest.shows(activity.getWindow().getDecorView(), "Night Rider"));
    }
}
