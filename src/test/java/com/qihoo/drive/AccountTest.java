/*
 * Drives the main activity's settings tab against a local API stub. Tapping the login text starts
 * the sign-in page only when the user system property names someone; the drawer then shows that
 * name, and the session from the stub's login reply is stored. Once signed in, the same tap opens
 * the account dialog. Its nickname dialog refuses an empty name and passes a new one to the dialog
 * and the drawer. Its more menu starts the cancel-account page, and its logout signs out.
 */
package com.qihoo.drive;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.qihoo.drive.DrAccount.AccountManager;
import com.qihoo.dr.community.LocalApi;
import com.qihoo.dr.env.SettingsPrefs;
import com.qihoo.dr.utils.IotHttpClient;
import com.qihoo.dr.utils.SettingCommon;
import com.qihoo360.accounts.SignInActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

/** Sign-in from the Me drawer, the account page's nickname, cancel-account page and logout. */
@RunWith(RobolectricTestRunner.class)
public class AccountTest {
    /**
     * api is the stub each test starts; main and drawer are set by startMain and read by every
     * helper, so startMain must run before them.
     */
    private LocalApi api;
    private ActivityController<ActivityMain> main;
    private View drawer;

    @Before
    public void openDrawer() throws Exception {
        api = LocalApi.start();
        SettingsPrefs.setBoolean("first_run", false);
    }

    @After
    public void stop() throws Exception {
        // Clears the name signIn sets, so the next test starts with no user named.
        System.clearProperty("user");
        LocalApi.stop();
    }

    private void startMain() {
        main = Robolectric.buildActivity(ActivityMain.class).setup();
        main.get().findViewById(R.id.main_tab_setting).performClick();
        // drawer is the settings page's root view, looked up from the main fragment after the tab
        // click.
        drawer = main.get().getMainFragment().getFragmentForPage(FragmentMain.PageType.SETTING).getView();
    }

    private String drawerName() {
        return ((TextView) drawer.findViewById(R.id.account_user_name)).getText().toString();
    }

    private Intent nextSignInPage() {
        // Drains the started-activity queue, skipping other activities, and returns the first
        // sign-in page, or null when the queue runs out; whatever it drains is consumed.
        for (Intent next; (next = shadowOf(main.get()).getNextStartedActivity()) != null; ) {
            if (next.getComponent().getClassName().equals(SignInActivity.class.getName())) return next;
        }
        return null;
    }

    /** Signed in through tv_login as the -Duser setting names; the drawer shows the name once the sign-in page closes. */
    private void signIn(String user) throws Exception {
        System.setProperty("user", user);
        drawer.findViewById(R.id.tv_login).performClick();
        Intent page = nextSignInPage();
        // The sign-in page is built from the captured intent and run through setup; main is then
        // paused and resumed and the looper idled, as when that page closes, before the drawer is
        // read.
        Robolectric.buildActivity(SignInActivity.class, page).setup();
        main.pause().resume();
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void tvLoginSignsInTheNamedUserAndLogsInToIot() throws Exception {
        // The usid u1 in this reply is what later appears as the stored IoT session.
        api.reply(AppConfig2.host + "/user/login", "{\"errorCode\":0,\"result\":{\"usid\":\"u1\"}}");
        startMain();
        // No account named: the sign-in is refused and no page shows.
        drawer.findViewById(R.id.tv_login).performClick();
        // No user property is set yet, so the queue holds no sign-in page.
        assertNull(nextSignInPage());
        assertFalse(AccountManager.getInstance().isLoggedIn());

        signIn("Ann");
        assertEquals("Ann", drawerName());
        String login = api.await("POST " + AppConfig2.host + "/user/login");
        assertTrue(login, login.contains("nickName=Ann"));
        // The session is read with an empty default, so a missing save would show as an empty
        // string, not u1.
        assertEquals("u1", SettingCommon.getConfigString(main.get(), IotHttpClient.IOT_LOGING_SESSION, ""));
    }

    @Test
    public void nicknameChangesAndAnEmptyOneIsRefused() throws Exception {
        startMain();
        signIn("Ann");
        drawer.findViewById(R.id.tv_login).performClick();
        Dialog account = ShadowDialog.getLatestDialog();
        account.findViewById(R.id.layoutChangeUserName).performClick();
        Dialog nickname = ShadowDialog.getLatestDialog();
        EditText edit = nickname.findViewById(R.id.etNickName);
        assertEquals("Ann", edit.getText().toString());

        // btnDel empties the field; Done then leaves the dialog open and the stored name
        // unchanged.
        nickname.findViewById(R.id.btnDel).performClick();
        nickname.findViewById(R.id.btnDone).performClick();
        assertTrue(nickname.isShowing());
        assertEquals("Ann", AccountManager.getInstance().getNickName());

        edit.setText("Bob");
        nickname.findViewById(R.id.btnDone).performClick();
        assertFalse(nickname.isShowing());
        assertEquals("Bob", AccountManager.getInstance().getNickName());
        // The new name reaches three places: the account manager, the account dialog and the
        // drawer.
        assertEquals("Bob", ((TextView) account.findViewById(R.id.account_user_name)).getText().toString());
        assertEquals("Bob", drawerName());
    }

    @Test
    public void cancelAccountOpensItsPageAndLogoutSignsOut() throws Exception {
        startMain();
        signIn("Ann");
        drawer.findViewById(R.id.tv_login).performClick();
        Dialog account = ShadowDialog.getLatestDialog();
        account.findViewById(R.id.btnMore).performClick();
        // The more button shows a popup window, found as the application's latest, whose cancel
        // entry starts the page.
        shadowOf(main.get().getApplication()).getLatestPopupWindow().getContentView()
                .findViewById(R.id.tv_user_cancel).performClick();
        Intent page = shadowOf(main.get()).getNextStartedActivity();
        assertEquals(ActivityUserCancelWebView.class.getName(), page.getComponent().getClassName());
        // For user Ann the Q extra reads Q-Ann.
        assertEquals("Q-Ann", page.getStringExtra("Q"));
        ActivityUserCancelWebView cancel = Robolectric.buildActivity(ActivityUserCancelWebView.class, page).setup().get();
        assertTrue(cancel.getSupportFragmentManager().findFragmentById(android.R.id.content) instanceof FragmentUserCancelWebView);

        account.findViewById(R.id.btn_logout).performClick();
        ShadowLooper.idleMainLooper();
        assertFalse(AccountManager.getInstance().isLoggedIn());
        assertFalse(account.isShowing());
        // After logout the drawer shows its not-logged-in view again.
        assertEquals(View.VISIBLE, drawer.findViewById(R.id.account_not_logined).getVisibility());
    }
}
