package com.qihoo.dr.community.helper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.support.v4.content.LocalBroadcastManager;

import com.qihoo.dr.community.FragmentRecommendTest;
import com.qihoo.drive.DrAccount;
import com.qihoo360.accounts.SignInService;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.lang.reflect.Field;

/** The ETC screen opens only for a signed-in user with a bound phone. */
@RunWith(RobolectricTestRunner.class)
public class EtcLauncherTest {
    private static final String ETC = "com.qihoo.dr.action.activityETC";

    private static void signIn(Application app, String mobile) {
        SignInService.User user = new SignInService.User();
        user.qid = "42";
        user.mobile = mobile;
        new SignInService(app).signIn(user);
        DrAccount.AccountManager.init(app);
    }

    /**
     * As in a fresh process: the account and the local broadcasts belong to this test's
     * application, not to one an earlier test in the same JVM created.
     */
    @Before
    public void freshProcessSingletons() throws Exception {
        for (Field field : new Field[]{DrAccount.AccountManager.class.getDeclaredField("instance"),
                LocalBroadcastManager.class.getDeclaredField("mInstance")}) {
            field.setAccessible(true);
            field.set(null, null);
        }
    }

    @After
    public void clearMobile() {
        System.clearProperty("mobile");
    }

    @Test
    public void opensEtcOnlyWhenSignedInWithBoundPhone() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        DrAccount.AccountManager.init(app);

        // Signed out: nothing opens.
        EtcLauncher.startEtcIfBound(activity);
        assertNull(shadowOf(activity).getNextStartedActivity());

        // Signed in without a phone: binding is asked for first (the number the "mobile"
        // setting names); once bound, the screen opens, once.
        signIn(app, null);
        System.setProperty("mobile", "13800000000");
        EtcLauncher.startEtcIfBound(activity);
        assertNull(shadowOf(activity).getNextStartedActivity());
        ShadowLooper.idleMainLooper();
        assertEquals(ETC, shadowOf(app).getNextStartedActivity().getAction());
        LocalBroadcastManager.getInstance(app).sendBroadcast(new Intent("Activity"));
        ShadowLooper.idleMainLooper();
        assertNull(shadowOf(app).getNextStartedActivity());

        // Signed in with a bound phone: the screen opens at once; the phone finds the ETC page.
        signIn(app, "13800000000");
        EtcLauncher.startEtcIfBound(activity);
        Intent etc = shadowOf(activity).getNextStartedActivity();
        assertEquals(ETC, etc.getAction());
        ResolveInfo page = app.getPackageManager().resolveActivity(etc, 0);
        Activity shown = Robolectric.buildActivity(Class.forName(page.activityInfo.name).asSubclass(Activity.class), etc).setup().get();
        assertTrue(FragmentRecommendTest.shows(shown.getWindow().getDecorView(), ETC));
    }
}
