/*
 * Launches ActivityWelcome, the launcher activity, under three start states and checks where it
 * leads. On a first run it waits for the wizard, jumps to the fourth page and taps its image to
 * reach ActivityMain. With first_run cleared it opens ActivityMain by itself, and the test then
 * switches FragmentMain's tabs. With an ad file in the base directory's .ad folder the skip button
 * shows, and ActivityMain still follows after a pause and resume. The settle helpers alternate
 * real sleeps with advancing the main looper's clock.
 */
package com.qihoo.drive;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.TextView;

import com.qihoo.dr.env.SettingsPrefs;
import com.qihoo.dr.utils.DirectoryConfig;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.function.BooleanSupplier;

/** The launcher splash opens the first-run wizard or, later, the main tabs. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

    /** Lets the clock run, with real time between steps for the splash's background work to post. */
    private static void settle(long millis) throws InterruptedException {
        // Each 100 ms step of looper time costs 20 ms of real sleep, so settle(3500) is 35 steps:
        // about 0.7 s real for 3.5 s on the clock.
        for (long t = 0; t < millis; t += 100) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }
    }

    /** Settles until the condition holds (at most about ten seconds of real time). */
    private static void settleUntil(BooleanSupplier condition) throws InterruptedException {
        // At most 200 steps of 50 ms sleep and 100 ms idle; it returns quietly at the limit, so
        // callers assert the condition again afterwards.
        for (int i = 0; i < 200 && !condition.getAsBoolean(); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }
    }

    private static Activity launch() throws Exception {
        // Takes the launch intent the package manager builds, so the manifest's launcher entry is
        // checked before the activity is built from it.
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        assertEquals(ActivityWelcome.class.getName(), launch.getComponent().getClassName());
        return Robolectric.buildActivity(ActivityWelcome.class, launch).setup().get();
    }

    @Test
    public void firstRunShowsWizardWhoseLastPageOpensMain() throws Exception {
        // The test application must be the app's own DrApplication, so its own start-up setup is
        // in effect.
        assertTrue(RuntimeEnvironment.getApplication() instanceof DrApplication);
        Activity welcome = launch();
        View wizard = welcome.findViewById(R.id.wizard_page);
        settleUntil(() -> wizard.getVisibility() == View.VISIBLE);
        assertEquals(View.VISIBLE, wizard.getVisibility());
        // While the wizard shows, the splash has started nothing.
        assertEquals(null, shadowOf(welcome).getNextStartedActivity());

        ViewPager pager = wizard.findViewById(R.id.viewpager);
        // Jumps to index 3, the fourth page, without animation, then settles so its view is laid
        // out.
        pager.setCurrentItem(3, false);
        settle(100);
        View lastPage = null;
        // The last page is found by its tag ending in wizard_page4.jpg rather than by child
        // position.
        for (int i = 0; i < pager.getChildCount(); i++) {
            if (String.valueOf(pager.getChildAt(i).getTag()).endsWith("wizard_page4.jpg")) lastPage = pager.getChildAt(i);
        }
        lastPage.performClick();
        assertEquals(ActivityMain.class.getName(), shadowOf(welcome).getNextStartedActivity().getComponent().getClassName());
        assertTrue(welcome.isFinishing());
    }

    /** A splash ad left for a moment (pause, resume) still gives way to the main tabs after its 3 s. */
    @Test
    public void adSplashOpensMainAfterPauseAndResume() throws Exception {
        // Clearing first_run skips the wizard, and the file in .ad gives the splash an ad; the
        // skip button shows it took that path.
        SettingsPrefs.setBoolean("first_run", false);
        File adDir = new File(DirectoryConfig.getInstance().getBaseDir() + ".ad/");
        adDir.mkdirs();
        File ad = new File(adDir, "0_4102444800_ab_png");
        Files.write(ad.toPath(), new byte[] {1});
        try {
            Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
                    .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
            ActivityController<ActivityWelcome> controller = Robolectric.buildActivity(ActivityWelcome.class, launch).setup();
            Activity welcome = controller.get();
            View skip = welcome.findViewById(R.id.btn_skip);
            settleUntil(() -> skip.getVisibility() == View.VISIBLE);
            assertEquals(View.VISIBLE, skip.getVisibility());
            // The pause and resume come while the ad counts down; the 3.5 s settle after them must
            // still end in ActivityMain.
            controller.pause().resume();
            settle(3500);
            Intent next = shadowOf(welcome).getNextStartedActivity();
            assertNotNull(next);
            assertEquals(ActivityMain.class.getName(), next.getComponent().getClassName());
        } finally {
            // Deletes the ad file even on failure, so later tests find no ad in the shared base
            // directory.
            ad.delete();
        }
    }

    @Test
    public void laterRunOpensMainWithItsTabs() throws Exception {
        SettingsPrefs.setBoolean("first_run", false);
        Activity welcome = launch();
        // Polls with peek so the intent stays queued for the getNextStartedActivity below.
        settleUntil(() -> shadowOf(welcome).peekNextStartedActivity() != null);
        Intent next = shadowOf(welcome).getNextStartedActivity();
        assertEquals(ActivityMain.class.getName(), next.getComponent().getClassName());
        assertEquals(View.GONE, welcome.findViewById(R.id.wizard_page).getVisibility());

        // ActivityMain is built from the very intent the splash started.
        ActivityMain main = Robolectric.buildActivity(ActivityMain.class, next).setup().get();
        settle(1000);
        FragmentMain tabs = (FragmentMain) main.getSupportFragmentManager().findFragmentById(R.id.fragment);
        // The camera tab is the page shown first, and its fragment already has a view.
        assertEquals(FragmentMain.PageType.CAMERA, tabs.getCurrentPage());
        assertNotNull(tabs.getFragmentForPage(FragmentMain.PageType.CAMERA).getView());
        assertEquals(main.getString(R.string.main_tab_community), ((TextView) main.findViewById(R.id.main_tab_community)).getText().toString());

        // The setting fragment has a view too, though its tab was never chosen.
        assertNotNull(tabs.getFragmentForPage(FragmentMain.PageType.SETTING).getView());

        main.findViewById(R.id.main_tab_community).performClick();
        settle(500);
        assertEquals(FragmentMain.PageType.COMMUNITY, tabs.getCurrentPage());
        main.findViewById(R.id.main_tab_camera).performClick();
        settle(500);
        assertEquals(FragmentMain.PageType.CAMERA, tabs.getCurrentPage());
        // Going back to the camera hides the community fragment's view as INVISIBLE.
        assertEquals(View.INVISIBLE, tabs.getFragmentForPage(FragmentMain.PageType.COMMUNITY).getView().getVisibility());
    }
}
