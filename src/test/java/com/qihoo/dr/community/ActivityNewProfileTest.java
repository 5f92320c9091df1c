/*
 * Checks ActivityNewProfile against LocalApi replies. The profile request carries the qid extra,
 * and the page shows the user's counters and posts. A follow sent while signed in carries the
 * target qid and the user's Q and T cookies, and raises the followers count. A follow tapped while
 * signed out is sent once sign-in and the login broadcast arrive. tearDown stops LocalApi.
 */
package com.qihoo.dr.community;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.qihoo.dr.utils.BroadcastUtils;
import com.qihoo360.accounts.SignInService;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** A user's profile shows the user's counters and posts from the community server, and a follow counts. */
@RunWith(RobolectricTestRunner.class)
public class ActivityNewProfileTest {

    @After
    public void tearDown() throws Exception {
        LocalApi.stop();
    }

    @Test
    public void profileShowsCountersAndPosts() throws Exception {
        LocalApi api = LocalApi.start();
        // followers_num is 12, the count the follow should raise to 13.
        api.reply("api.service.example/share_publics/user", "{\"errcode\":0,\"data\":{\"profile\":{\"qid\":\"42\","
                + "\"nick_name\":\"Road Runner\",\"share_num\":1,\"followers_num\":12,\"followings_num\":3},"
                + "\"lists\":[{\"id\":\"9\",\"qid\":\"42\",\"nickName\":\"Road Runner\",\"message\":\"Sunset drive\"}]}}");
        // The extras FragmentRecommend.openProfile puts for an avatar tap.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ActivityNewProfile.class);
        intent.putExtra("ARG_QID", "42");
        intent.putExtra("ARG_NICKNAME", "Road Runner");
        Activity activity = Robolectric.buildActivity(ActivityNewProfile.class, intent).setup().get();

        // The qid sent is the ARG_QID extra.
        assertTrue(api.await("GET api.service.example/share_publics/user").contains("qid=42"));
        View screen = activity.getWindow().getDecorView();
        // 12 is followers_num as shown on the page.
        assertTrue(FragmentRecommendTest.shows(screen, "12"));
        assertTrue(FragmentRecommendTest.shows(screen, "Sunset drive"));

        // Signed in, the user follows the profile's owner: the server takes it, and the owner's
        // followers count goes up.
        SignInService.User user = new SignInService.User();
        user.qid = "7";
        user.q = "q7";
        user.t = "t7";
        new SignInService(RuntimeEnvironment.getApplication()).signIn(user);
        api.reply("api.service.example/sns/follow", "{\"errcode\":0,\"data\":{\"r_status\":3}}");
        activity.findViewById(R.id.btn_follow).performClick();
        String follow = api.await("GET api.service.example/sns/follow");
        // fid is the profile owner's qid, and the cookies come from the signed-in user.
        assertTrue(follow, follow.contains("fid=42") && follow.contains("Cookie: Q=q7; T=t7"));
        // 12 followers plus this follow gives 13.
        assertEquals("13", ((TextView) activity.findViewById(R.id.pofile_header_fans_count)).getText().toString());
    }

    /** A follow tapped while signed out is sent once the user has signed in. */
    @Test
    public void followTappedSignedOutIsSentAfterSignIn() throws Exception {
        LocalApi api = LocalApi.start();
        api.reply("api.service.example/share_publics/user", "{\"errcode\":0,\"data\":{\"profile\":{\"qid\":\"42\","
                + "\"nick_name\":\"Road Runner\",\"r_status\":1}}}");
        api.reply("api.service.example/sns/follow", "{\"errcode\":0,\"data\":{\"r_status\":3}}");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ActivityNewProfile.class);
        intent.putExtra("ARG_QID", "42");
        Activity activity = Robolectric.buildActivity(ActivityNewProfile.class, intent).setup().get();
        api.await("GET api.service.example/share_publics/user");

        // Tapped while signed out, so no follow request goes out yet.
        activity.findViewById(R.id.btn_follow).performClick();
        SignInService.User user = new SignInService.User();
        user.qid = "7";
        user.q = "q7";
        user.t = "t7";
        new SignInService(RuntimeEnvironment.getApplication()).signIn(user);
        // The login broadcast is what lets the page send the follow it held back.
        BroadcastUtils.sendLoginBroadcast(activity, "u7");
        assertTrue(api.await("GET api.service.example/sns/follow").contains("fid=42"));
    }
}
