package com.qihoo.dr.signin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.qihoo.dr.pojo.JavaBean.SignInInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.ref.Reference;
import java.util.ArrayList;
import java.util.List;

/** A sign-in status check that can't reach the server reports -1 and lets the next check start (a refused connection ends it at once). */
@RunWith(RobolectricTestRunner.class)
public class SignInServerTest {

    @Test
    public void failedCheckReportsAndAllowsTheNext() throws Exception {
        // No cloud stand-in runs: nothing answers at the app's host.
        final List<Integer> statuses = new ArrayList<>();
        // The server holds its caller weakly, as ActivityMain is held by the system.
        SignInServer.SignInCallback caller = new SignInServer.SignInCallback() {
            @Override
            public void onSignInInfo(SignInInfo signInInfo) {
                statuses.add(0);
            }

            @Override
            public void onSignInStatus(int status) {
                statuses.add(status);
            }
        };
        SignInServer server = new SignInServer(RuntimeEnvironment.getApplication(), caller);
        assertTrue(server.requestSignInInfo());
        for (int i = 0; i < 300 && statuses.isEmpty(); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals("[-1]", statuses.toString());
        assertTrue(server.requestSignInInfo());
        Reference.reachabilityFence(caller);
    }
}
