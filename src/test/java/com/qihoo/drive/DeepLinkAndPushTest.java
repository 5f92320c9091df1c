/*
 * Robolectric tests feed a link or a push broadcast into the app and check which activity starts
 * next, and with which extras. openLink sends the link as a VIEW intent to the splash and waits
 * until the splash starts something. It then builds ActivityMain from that intent, and each link
 * test reads the activity ActivityMain starts in turn. The push test follows a chain instead:
 * broadcast, posted notification, its content intent, ActivityMain, detail page. tearDown clears
 * the static account instance by reflection, so the next test's application starts without the
 * previous one's wrapper.
 */
package com.qihoo.drive;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;

import com.qihoo.dr.community.PhotoDetailActivity;
import com.qihoo.dr.env.SettingsPrefs;
import com.qihoo360.accounts.SignInService;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.time.Duration;

/** The app's links and push messages land on their pages. */
@RunWith(RobolectricTestRunner.class)
public class DeepLinkAndPushTest {
    /**
     * Each test instance takes the application that Robolectric prepared for that test.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    @After
    public void tearDown() throws Exception {
        // The account wrapper is a process-wide singleton; each test has its own application.
        Field instance = DrAccount.AccountManager.class.getDeclaredField("instance");
        // setAccessible lets reflection write the field whatever its declared access.
        instance.setAccessible(true);
        // The first null is the receiver, which a static field ignores; the second null clears the
        // singleton.
        instance.set(null, null);
    }

    /** ActivityMain as the splash opens it for the given link. */
    private ActivityMain openLink(String link) throws Exception {
        SettingsPrefs.setBoolean("first_run", false);
        Intent view = new Intent(Intent.ACTION_VIEW, Uri.parse(link)).setPackage(app.getPackageName());
        // Fails early if the manifest does not route the link to ActivityWelcome.
        assertEquals(ActivityWelcome.class.getName(), app.getPackageManager().resolveActivity(view, 0).activityInfo.name);
        Activity welcome = Robolectric.buildActivity(ActivityWelcome.class, view).setup().get();
        // Polls at most 200 rounds. Each round sleeps 50 ms of real time for background work and
        // advances the main looper 100 ms, so the wait is about 10 s real and 20 s looper time.
        // peek leaves the started intent in place for the next line to take.
        for (int i = 0; i < 200 && shadowOf(welcome).peekNextStartedActivity() == null; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }
        return Robolectric.buildActivity(ActivityMain.class, shadowOf(welcome).getNextStartedActivity()).setup().get();
    }

    @Test
    public void shareDetailLinkOpensThePost() throws Exception {
        // The link's share_id query value 9 must arrive as the string extra "share_id".
        Intent detail = shadowOf(openLink("qihoodashcam://com.qihoo.dr/share_detail?share_id=9")).getNextStartedActivity();
        assertEquals(PhotoDetailActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals("9", detail.getStringExtra("share_id"));
    }

    @Test
    public void cherryLinkOpensTheCherryPage() throws Exception {
        // The account wrapper is set up and a user signed in before the cherry link is opened.
        DrAccount.AccountManager.init(app);
        SignInService.User user = new SignInService.User();
        user.qid = "42";
        user.q = "q";
        user.t = "t";
        new SignInService(app).signIn(user);
        Intent cherry = shadowOf(openLink("qihoodashcam://com.qihoo.dr/myCherry")).getNextStartedActivity();
        assertEquals(ActivityMyCherry.class.getName(), cherry.getComponent().getClassName());
    }

    /** A pushed post becomes a notification whose tap opens the post through ActivityMain. */
    @Test
    public void pushedPostNotificationOpensThePost() throws Exception {
        // setPackage keeps the broadcast within the app. The payload's action_type 1 with
        // action_content "9" is expected to end as share_id "9" on the detail page.
        app.sendBroadcast(new Intent("com.qihoo.psdk.app.msg").setPackage(app.getPackageName())
                .putExtra("payload", "{\"id\":\"m1\",\"action_type\":1,\"action_content\":\"9\",\"title\":\"New post\",\"message\":\"Night drive\"}"));
        // Runs the queued broadcast delivery and whatever notification work it posts.
        shadowOf(Looper.getMainLooper()).idle();
        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        Notification shown = shadowOf(manager).getAllNotifications().get(0);
        assertEquals("New post", shadowOf(shown).getContentTitle().toString());

        // Sending the content intent stands for the user's tap on the notification.
        shown.contentIntent.send();
        shadowOf(Looper.getMainLooper()).idle();
        Intent main = shadowOf(app).getNextStartedActivity();
        assertEquals(ActivityMain.class.getName(), main.getComponent().getClassName());
        Intent detail = shadowOf(Robolectric.buildActivity(ActivityMain.class, main).setup().get()).getNextStartedActivity();
        assertEquals(PhotoDetailActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals("9", detail.getStringExtra("share_id"));
    }
}
