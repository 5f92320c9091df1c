/*
 * Robolectric tests that open PhotoDetailActivity for post 7, as a feed tap does, and check the
 * requests it makes. Each test first signs in a user through SignInService, then writes a detail
 * reply and a comment reply before the activity is built. Each test then types a comment, taps
 * send and expects the success toast. The second test's detail reply has a comments object with no
 * lists key, and the first comment must still go out.
 */
package com.qihoo.dr.community;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;

import com.qihoo.dr.utils.SettingCommon;
import com.qihoo360.accounts.SignInService;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** A post's page shows the post from the community server and sends a comment there. */
@RunWith(RobolectricTestRunner.class)
public class PhotoDetailActivityTest {

    /**
     * LocalApi.stop also drops the account manager, which the sign-in here fed.
     */
    @After
    public void tearDown() throws Exception {
        LocalApi.stop();
    }

    @Test
    public void postShowsAndTakesAComment() throws Exception {
        LocalApi api = LocalApi.start();
        SignInService.User user = new SignInService.User();
        user.qid = "42";
        user.q = "q42";
        user.t = "t42";
        user.mobile = "13800000000";
        // The user's q and t values become the Q and T cookies on the comment request.
        new SignInService(RuntimeEnvironment.getApplication()).signIn(user);
        api.reply("api.service.example/publics/detail", "{\"retcode\":0,\"data\":{\"id\":\"7\",\"qid\":\"43\","
                + "\"message\":\"Fog on the ring road\",\"user_info\":{\"qid\":\"43\",\"nick_name\":\"Night Owl\"},"
                + "\"comments\":{\"total\":0,\"lists\":[]}}}");
        api.reply("api.service.example/share/comment", "{\"retcode\":0,\"data\":{\"id\":\"c1\",\"qid\":\"42\","
                + "\"nickname\":\"Road Runner\",\"message\":\"Nice road\"}}");
        // As a feed item tap opens it.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PhotoDetailActivity.class);
        intent.putExtra("share_id", "7");
        Activity activity = Robolectric.buildActivity(PhotoDetailActivity.class, intent).setup().get();

        // The detail request must name the post given in the intent's share_id extra.
        assertTrue(api.await("GET api.service.example/publics/detail").contains("share_id=7"));
        View screen = activity.getWindow().getDecorView();
        assertTrue(FragmentRecommendTest.shows(screen, "Fog on the ring road"));

        ((EditText) activity.findViewById(R.id.edittext_comment)).setText("Nice road");
        activity.findViewById(R.id.btnSend).performClick();
        String sent = api.await("GET api.service.example/share/comment");
        // The space in the comment is URL-encoded as %20. The cookie part is what the requests
        // list appends after the request line.
        assertTrue(sent, sent.contains("comment=Nice%20road") && sent.contains("share_id=7") && sent.contains("Cookie: Q=q42; T=t42"));
        // The toast text is compared with the string resource, so the check does not depend on the
        // app's language.
        assertEquals(activity.getString(R.string.send_comment_ok), ShadowToast.getTextOfLatestToast());
    }

    /** A post whose comments come without a list takes the first comment. */
    @Test
    public void postWithoutCommentListTakesAComment() throws Exception {
        LocalApi api = LocalApi.start();
        SignInService.User user = new SignInService.User();
        user.qid = "42";
        user.q = "q42";
        user.t = "t42";
        user.mobile = "13800000000";
        new SignInService(RuntimeEnvironment.getApplication()).signIn(user);
        // The comments object has a total but no lists, unlike the first test's reply.
        api.reply("api.service.example/publics/detail", "{\"retcode\":0,\"data\":{\"id\":\"7\",\"qid\":\"43\","
                + "\"message\":\"Fog on the ring road\",\"user_info\":{\"qid\":\"43\",\"nick_name\":\"Night Owl\"},"
                + "\"comments\":{\"total\":0}}}");
        api.reply("api.service.example/share/comment", "{\"retcode\":0,\"data\":{\"id\":\"c1\",\"qid\":\"42\","
                + "\"nickname\":\"Road Runner\",\"message\":\"Nice road\"}}");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PhotoDetailActivity.class);
        intent.putExtra("share_id", "7");
        // One comment per 10 s: a comment sent by another case does not hold this one back.
        SettingCommon.setLastCommentTime(RuntimeEnvironment.getApplication(), 0);
        Activity activity = Robolectric.buildActivity(PhotoDetailActivity.class, intent).setup().get();
        api.await("GET api.service.example/publics/detail");

        ((EditText) activity.findViewById(R.id.edittext_comment)).setText("Nice road");
        activity.findViewById(R.id.btnSend).performClick();
        // The comment request must go out even though the post arrived with no comment list.
        api.await("GET api.service.example/share/comment");
        assertEquals(activity.getString(R.string.send_comment_ok), ShadowToast.getTextOfLatestToast());
    }
}
