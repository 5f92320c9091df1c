/*
 * Checks that the seat licence check ends in a refusal, both signed out and signed in, when no
 * licence server answers. Each check shows a dialog, and pressing its cancel button hands the
 * answer to a shared callback. The callback appends each answer to a list, so the order of answers
 * can be asserted. The account wrapper's static instance is cleared before and after every test.
 * awaitDialogOtherThan polls for the dialog each check raises.
 */
package com.qihoo.seat.childseatlib.manager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;

import com.qihoo.drive.DrAccount;
import com.qihoo.seat.childseatlib.R;
import com.qihoo.seat.childseatlib.SeatFixture;
import com.qihoo360.accounts.SignInService;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** The seat's licence is refused unless the licence server allows it, signed in or not. */
@RunWith(RobolectricTestRunner.class)
public class CheckUseLicenseHelperTest {
    /**
     * Answers in the order the callback got them; both checks append to the same list, so the
     * final assertion expects two entries.
     */
    private final List<String> answers = new ArrayList<>();
    private final CheckUseLicenseHelper.Callback callback = new CheckUseLicenseHelper.Callback() {
        public void onAllow() { answers.add("allowed"); }
        public void onNotAllow() { answers.add("refused"); }
    };

    @Before
    public void setUp() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        SeatFixture.setUp(app);
        // The account wrapper is a static singleton: start from this test's signed-out phone.
        dropAccount();
        DrAccount.AccountManager.init(app);
    }

    @After
    public void tearDown() throws Exception {
        dropAccount();
        SeatFixture.tearDown();
    }

    /**
     * Clears the static "instance" field of DrAccount.AccountManager through reflection. It runs
     * in setUp before init and again in tearDown, so a signed-in account from one test cannot
     * reach the next.
     */
    private static void dropAccount() throws Exception {
        Field account = DrAccount.AccountManager.class.getDeclaredField("instance");
        account.setAccessible(true);
        account.set(null, null);
    }

    /**
     * Polls every 20 ms, idling the fixture each round, for at most 250 rounds (about 5 seconds),
     * until the latest dialog is neither old nor null. On timeout it still returns the latest
     * dialog, which may be old or null, so callers assert on what they get.
     */
    private static Dialog awaitDialogOtherThan(Dialog old) throws InterruptedException {
        for (int i = 0; i < 250 && (ShadowDialog.getLatestDialog() == old || ShadowDialog.getLatestDialog() == null); i++) {
            Thread.sleep(20);
            SeatFixture.idle();
        }
        return ShadowDialog.getLatestDialog();
    }

    @Test
    public void refusedSignedOutAndWhenTheServerDoesNotAnswer() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Activity seatScreen = Robolectric.buildActivity(Activity.class).setup().get();

        new CheckUseLicenseHelper(seatScreen).check("SN1", callback);
        Dialog first = awaitDialogOtherThan(null);
        assertTrue(first.isShowing());
        // The cancel button hands the refusal to the callback; idling afterwards lets it land
        // before the list is checked.
        first.findViewById(R.id.btnCancel).performClick();
        SeatFixture.idle();
        assertEquals(Arrays.asList("refused"), answers);

        // Signed in, the question goes to the licence server; one that can't be reached is a no.
        SignInService.User user = new SignInService.User();
        user.qid = "42";
        user.q = "q42";
        user.t = "t42";
        new SignInService(app).signIn(user);
        DrAccount.AccountManager.init(app);
        // Confirms the sign-in reached the account wrapper before the second check, so that check
        // runs signed in.
        assertTrue(DrAccount.AccountManager.getInstance().getSessionKey().startsWith("Q=q42"));
        new CheckUseLicenseHelper(seatScreen).check("SN1", callback);
        // The first dialog stays the latest one until a new one appears, so waiting for one other
        // than first avoids reading the old dialog.
        Dialog second = awaitDialogOtherThan(first);
        // Proves the second check raised its own dialog rather than the wait timing out on the
        // first.
        assertNotSame(first, second);
        second.findViewById(R.id.btnCancel).performClick();
        SeatFixture.idle();
        assertEquals(Arrays.asList("refused", "refused"), answers);
    }
}
