/*
 * Calls SignInHelper.startSignIn while no account is signed in and checks that no page opens. Then
 * it stores a user, sends the login broadcast and checks the page that follows:
 * DrAccount.WebViewActivity with a check_login URL and the account's Q, T and qid as extras.
 * DrAccount.AccountManager's static instance is nulled by reflection before and after each test.
 */
package com.qihoo.drive;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import com.qihoo.dr.utils.BroadcastUtils;
import com.qihoo360.accounts.SignInService;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;

/** Daily sign-in asks for a login first, then opens the sign-in page with the account's cookies. */
@RunWith(RobolectricTestRunner.class)
public class SignInHelperTest {

    // The account wrapper is a process-wide singleton; each test has its own application.
    @Before
    @After
    public void dropAccountOfOtherApplications() throws Exception {
        // Nulling the private static field leaves no instance bound to an earlier test's
        // Application.
        Field instance = DrAccount.AccountManager.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
    }

    @Test
    public void loginFirstThenSignInPage() throws Exception {
        // Binds the account wrapper to this test's Application after the reset.
        DrAccount.AccountManager.init(RuntimeEnvironment.getApplication());

        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        new SignInHelper().startSignIn(activity);
        shadowOf(Looper.getMainLooper()).idle();
        // Nothing is signed in yet, so the helper starts no activity.
        assertNull(shadowOf(activity).getNextStartedActivity());

        SignInService.User user = new SignInService.User();
        user.qid = "42";
        user.q = "qq";
        user.t = "tt";
        new SignInService(activity).signIn(user);
        // After the user is stored, the login broadcast for qid 42 lets the waiting sign-in go on,
        // and idling delivers it.
        BroadcastUtils.sendLoginBroadcast(activity, "42");
        shadowOf(Looper.getMainLooper()).idle();

        Intent page = shadowOf(activity).getNextStartedActivity();
        assertEquals(DrAccount.WebViewActivity.class.getName(), page.getComponent().getClassName());
        // The extras must echo the stored user: q as Q, t as T, and the qid.
        assertTrue(page.getStringExtra("url"), page.getStringExtra("url").contains("/duiba_mall/check_login?dbredirect="));
        assertEquals("qq", page.getStringExtra("Q"));
        assertEquals("tt", page.getStringExtra("T"));
        assertEquals("42", page.getStringExtra("qid"));
    }
}
