/*
 * Robolectric tests of ActivityOnlineVideoPlayer playing local files. Each test creates empty
 * files in the app's files directory, puts them in the player's static shared item list and starts
 * the player with a path and is_online_video set to false. One test waits until playback starts
 * and checks the title and controls, then clicks next. The other turns the screen to landscape and
 * checks that back does not finish the activity. Fresco is initialised first in each test because
 * the player's views need it, and the broadcast manager is dropped after each test.
 */
package com.qihoo.drive;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.content.res.Configuration;
import android.media.MediaMetadataRetriever;
import android.support.v4.content.LocalBroadcastManager;
import android.view.KeyEvent;
import android.widget.TextView;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.qihoo.dr.utils.player.VideoView;
import com.qihoo.dr.utils.pojo.LocalVideo;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;

import java.io.File;
import java.lang.reflect.Field;
import java.util.concurrent.TimeUnit;
import java.util.Arrays;

/** A local video from the album plays in the player with its controls up, and the controller's next plays the next one. */
@RunWith(RobolectricTestRunner.class)
public class ActivityOnlineVideoPlayerTest {

    /** The player registers broadcast receivers; the next test gets a manager of its own app. */
    @After
    public void dropBroadcastManager() throws Exception {
        // The private static field is nulled by reflection; otherwise the next test's player would
        // register with a manager still bound to an earlier application.
        Field instance = LocalBroadcastManager.class.getDeclaredField("mInstance");
        instance.setAccessible(true);
        instance.set(null, null);
    }

    @Test
    public void playsTheTappedVideoThenTheNext() throws Exception {
        Fresco.initialize(RuntimeEnvironment.getApplication());
        File dir = RuntimeEnvironment.getApplication().getFilesDir();
        File first = new File(dir, "clip1.mp4");
        File second = new File(dir, "clip2.mp4");
        first.createNewFile();
        second.createNewFile();
        // Only the first clip is given a duration, 60000 ms, which the shadow media retriever
        // reports for that path.
        ShadowMediaMetadataRetriever.addMetadata(first.getPath(), MediaMetadataRetriever.METADATA_KEY_DURATION, "60000");
        // The shared list is static and kept across tests, so each test sets its own list; next
        // moves from the tapped item to the one after it in this order.
        ActivityOnlineVideoPlayer.setSharedVideoItems(Arrays.asList(new LocalVideo(first), new LocalVideo(second)));
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ActivityOnlineVideoPlayer.class)
                .putExtra("is_online_video", false)
                .putExtra("Path", first.getPath());

        ActivityOnlineVideoPlayer player = Robolectric.buildActivity(ActivityOnlineVideoPlayer.class, intent).setup().get();
        // Idling 600 ms of looper time lets delayed posts, such as the ones that prepare and start
        // the media player, run before the asserts.
        ShadowLooper.idleMainLooper(600, TimeUnit.MILLISECONDS);

        VideoView videoView = player.findViewById(R.id.PageAlbumVideo_VideoView);
        assertEquals(first.getPath(), videoView.getMediaPlayer().getDataSource());
        assertEquals("clip1.mp4", ((TextView) player.findViewById(R.id.text_title)).getText().toString());
        // The edit button is enabled only after playback starts, so the loop polls up to 100 times
        // at 20 ms, about two seconds in all.
        for (int i = 0; i < 100 && !player.findViewById(R.id.btn_video_edit).isEnabled(); i++) {
            Thread.sleep(20);
            ShadowLooper.idleMainLooper();
        }
        assertTrue(videoView.getMediaPlayer().isPlaying() && player.findViewById(R.id.btn_video_edit).isEnabled());
        assertTrue(player.findViewById(R.id.time_total).isShown());

        // next swaps the data source of the same VideoView, so the view found earlier still reads
        // the new path and title.
        player.findViewById(R.id.mediacontroller_next).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals(second.getPath(), videoView.getMediaPlayer().getDataSource());
        assertEquals("clip2.mp4", ((TextView) player.findViewById(R.id.text_title)).getText().toString());
    }

    @Test
    public void backInFullScreenOnlyLeavesFullScreen() throws Exception {
        Fresco.initialize(RuntimeEnvironment.getApplication());
        File clip = new File(RuntimeEnvironment.getApplication().getFilesDir(), "clip.mp4");
        clip.createNewFile();
        ActivityOnlineVideoPlayer.setSharedVideoItems(Arrays.asList(new LocalVideo(clip)));
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ActivityOnlineVideoPlayer.class)
                .putExtra("is_online_video", false)
                .putExtra("Path", clip.getPath());
        ActivityController<ActivityOnlineVideoPlayer> controller = Robolectric.buildActivity(ActivityOnlineVideoPlayer.class, intent).setup();
        // The current configuration is copied and only its orientation changed, so
        // configurationChange delivers a landscape change with everything else the same.
        Configuration landscape = new Configuration(controller.get().getResources().getConfiguration());
        landscape.orientation = Configuration.ORIENTATION_LANDSCAPE;
        controller.configurationChange(landscape);
        ShadowLooper.idleMainLooper();

        // Both the down and the up event are sent because the back action is taken on the key's
        // release.
        controller.get().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        controller.get().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));

        // In full screen, back is expected to leave full screen only, so the activity must not be
        // finishing.
        assertFalse(controller.get().isFinishing());
    }
}
