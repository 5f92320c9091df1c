/*
 * Drives the settings page in the "Mine" drawer from a freshly built ActivityMain. The tests cover
 * the cache-size row and its clearing, the feedback dialog posting to a local API stub, the
 * push-notification switches when signed out, and the update-check row. Each test starts the stub
 * and clears the first-run flag before the activity is built, and stops the stub afterwards.
 * openSettings opens the page by clicking through the tab and the drawer row, then looks up the
 * child fragment by tag. waitShown pumps the main looper until an asynchronously filled view
 * becomes visible.
 */
package com.qihoo.drive;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.qihoo.dr.community.LocalApi;
import com.qihoo.dr.env.SettingsPrefs;
import com.qihoo.dr.utils.DirectoryConfig;
import com.qihoo.dr.utils.FileUtil;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;

/** The "Mine" drawer's settings page measures and clears the cache, and sends feedback. */
@RunWith(RobolectricTestRunner.class)
public class MySettingFragmentTest {
    /**
     * Kept from start so tests can queue replies for a URL and wait for the matching request.
     */
    private LocalApi api;

    @Before
    public void pointHostsHere() throws Exception {
        api = LocalApi.start();
        // Cleared before ActivityMain is built in openSettings.
        SettingsPrefs.setBoolean("first_run", false);
    }

    @After
    public void stop() throws Exception {
        LocalApi.stop();
    }

    /** ActivityMain, its "Mine" drawer, and the settings page opened from its row. */
    private View openSettings() throws Exception {
        ActivityMain main = Robolectric.buildActivity(ActivityMain.class).setup().get();
        FragmentMain tabs = (FragmentMain) main.getSupportFragmentManager().findFragmentById(R.id.fragment);
        main.findViewById(R.id.main_tab_setting).performClick();
        FragmentSetting setting = (FragmentSetting) tabs.getFragmentForPage(FragmentMain.PageType.SETTING);
        setting.getView().findViewById(R.id.layout_common_setting).performClick();
        // Running the main looper lets the fragment transaction started by the row click complete,
        // so the tag lookup below finds the page.
        ShadowLooper.idleMainLooper();
        // The tag is MySettingFragment.class.toString(), which is "class " followed by the full
        // class name.
        MySettingFragment page = (MySettingFragment) setting.getChildFragmentManager()
                .findFragmentByTag(MySettingFragment.class.toString());
        return page.getView();
    }

    private static void waitShown(View view) throws InterruptedException {
        // Polls up to 250 times with 20 ms between polls, which is about 5 s. It returns quietly
        // on timeout and leaves the next assertion to fail.
        for (int i = 0; i < 250 && view.getVisibility() != View.VISIBLE; i++) {
            Thread.sleep(20);
            // Each round runs pending main-looper work so results posted from a background thread
            // reach the view.
            ShadowLooper.idleMainLooper();
        }
    }

    @Test
    public void settingsShowTheCacheSizeAndClearIt() throws Exception {
        File shared = new File(DirectoryConfig.getInstance().getShareDir(), "a.jpg");
        shared.getParentFile().mkdirs();
        // 3000 bytes in the share directory are the only cache content, so the shown size must be
        // exactly that.
        FileUtil.writeBytesToFile(shared.getPath(), new byte[3000]);

        View page = openSettings();
        TextView size = page.findViewById(R.id.cache_size);
        waitShown(size);
        // Compares against formatFileSize(3000) rather than a literal, so the check does not
        // depend on the unit formatting.
        assertEquals(FileUtil.formatFileSize(3000), size.getText().toString());

        page.findViewById(R.id.layoutClearCache).performClick();
        // The size view is hidden as soon as the click happens and comes back only once clearing
        // is done.
        assertEquals(View.GONE, size.getVisibility());
        waitShown(size);
        assertEquals(page.getContext().getString(R.string.cache_cleaned), size.getText().toString());
        assertFalse(shared.exists());
    }

    @Test
    public void feedbackIsPostedAndTheFormCleared() throws Exception {
        openSettings().findViewById(R.id.layoutFeedBack).performClick();
        Dialog feedback = ShadowDialog.getLatestDialog();
        assertTrue(feedback instanceof FeedbackDialog);
        TextView submit = feedback.findViewById(R.id.btnDone);
        EditText contact = feedback.findViewById(R.id.etContact);
        EditText content = feedback.findViewById(R.id.etContent);
        contact.setText("me@example.org");
        // Contact alone does not enable submit, and content made only of spaces and a newline
        // still counts as empty.
        assertFalse(submit.isEnabled());
        content.setText("  \n ");
        assertFalse(submit.isEnabled());
        content.setText("the map is blank");
        assertTrue(submit.isEnabled());

        // A refusal keeps what was typed.
        api.reply("feedback.example/care/upload", "{\"errno\":1}");
        submit.performClick();
        String request = api.await("POST feedback.example/care/upload");
        // The request text must carry both fields and a multipart part named "verify".
        assertTrue(request, request.contains("me@example.org") && request.contains("the map is blank")
                && request.contains("name=\"verify\""));
        assertEquals("the map is blank", content.getText().toString());

        api.reply("feedback.example/care/upload", "{\"errno\":0}");
        // Clearing the recorded requests makes the next await match only the second POST, not the
        // first.
        api.requests.clear();
        submit.performClick();
        api.await("POST feedback.example/care/upload");
        // Only an errno of 0 empties the content field.
        assertEquals("", content.getText().toString());
    }

    /** Signed out, a tap flips a push switch at once and keeps it for upload; master off locks the rest. */
    @Test
    public void signedOutPushSwitchesFlipLocallyAndMasterOffLocksTheRest() throws Exception {
        View page = openSettings();
        SimpleListCheck master = page.findViewById(R.id.switchPushNotification);
        SimpleListCheck comment = page.findViewById(R.id.switchPushNotification_comment);
        assertTrue(master.getChecked() && comment.getChecked());

        master.performClick();
        assertFalse(master.getChecked());
        assertFalse(SettingsPrefs.getBoolean("PUSH_NOTIFICATION_SWITHER", true));
        // A tap while signed out stores the switch value and marks it as set, so it is kept for
        // later upload.
        assertTrue(SettingsPrefs.hasPushSwitcherValue("PUSH_NOTIFICATION_SWITHER"));

        comment.performClick();
        assertTrue(comment.getChecked());
        // With the master switch off, the comment switch remains checked after a tap and no value
        // is recorded for it.
        assertFalse(SettingsPrefs.hasPushSwitcherValue("PUSH_COMMENT_NOTIFICATION_SWITHER"));
        // The settings file outlives the test's application.
        SettingsPrefs.setBoolean("PUSH_NOTIFICATION_SWITHER", true);
        // Restores the master value and its marker, because the settings file lasts longer than
        // this test's application.
        SettingsPrefs.removePushSwitcherValue("PUSH_NOTIFICATION_SWITHER");
    }

    /** The settings' "check update" row opens the app's update check. */
    @Test
    public void checkUpdateRowOpensTheUpdateCheck() throws Exception {
        View page = openSettings();
        page.findViewById(R.id.layoutCheckUpdate).performClick();
        Intent opened = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        // The row starts ActivityCheckUpdate, which is read from the application's queue of
        // started activities.
        assertEquals(ActivityCheckUpdate.class.getName(), opened.getComponent().getClassName());
    }
}
