/*
 * Robolectric tests for ShareVideoPlayerView. The main test binds a video to a post's player and
 * waits until it plays. It then switches to full screen and checks that the full-screen activity
 * takes the same PlayerControl object, and that back returns it to the post. Robolectric's media
 * metadata shadow gives the video a 90-second duration. The second test checks how remaining time
 * is formatted. The @After method clears the local broadcast manager singleton so that later tests
 * bind their own.
 */
package com.qihoo.dr.community;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.media.MediaMetadataRetriever;
import android.support.v4.content.LocalBroadcastManager;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.qihoo.dr.community.pojo.ShareItem;
import com.qihoo.dr.community.share.FeedSourceImpl;
import com.qihoo.dr.utils.player.PlayerControl;
import com.qihoo.dr.utils.player.VideoView;
import com.qihoo.drive.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;

import java.lang.reflect.Field;

/** A post's video goes full screen on the post's own player, and back hands the player back. */
@RunWith(RobolectricTestRunner.class)
public class ShareVideoPlayerViewTest {

    @After
    public void dropBroadcastManager() throws Exception {
        Field instance = LocalBroadcastManager.class.getDeclaredField("mInstance");
        instance.setAccessible(true);
        instance.set(null, null);
    }

    @Test
    public void fullScreenPlaysOnThePostsPlayer() throws Exception {
        // Fresco is set up before the player view is built.
        Fresco.initialize(RuntimeEnvironment.getApplication());
        Activity detail = Robolectric.buildActivity(Activity.class).setup().get();
        ShareVideoPlayerView post = new ShareVideoPlayerView(detail);
        ShareItem item = new ShareItem();
        item.video_url = "http://127.0.0.1/v/clip.mp4";
        item.thumb = "http://127.0.0.1/v/clip.jpg";
        post.setTag(item);
        // Robolectric's metadata shadow reports 90000 ms (90 s) for this URL.
        ShadowMediaMetadataRetriever.addMetadata(item.video_url, MediaMetadataRetriever.METADATA_KEY_DURATION, "90000");
        new FeedSourceImpl().bindVideo(post.getVideoView(), item.video_url);
        // Kept so the later assertSame calls can check that the very same player object moves
        // between the views.
        PlayerControl player = post.getVideoView().getMediaPlayer();
        post.getVideoView().start();
        awaitPlaying(player);

        // Full screen is expected as an activity start carrying the video's path as the
        // "videoPath" extra.
        post.switchToFullScreen(false);
        Intent intent = shadowOf(detail).getNextStartedActivity();
        assertEquals(FullScreenVideoPlayerActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals(item.video_url, intent.getStringExtra("videoPath"));

        FullScreenVideoPlayerActivity screen =
                Robolectric.buildActivity(FullScreenVideoPlayerActivity.class, intent).setup().get();
        VideoView fullView = screen.findViewById(R.id.videoView);
        // The full-screen view must take over this player object, not create a new one.
        assertSame(player, fullView.getMediaPlayer());
        assertEquals(item.video_url, player.getDataSource());

        screen.findViewById(R.id.btn_back).performClick();
        // Back must detach the player from the full-screen view, finish the activity and reattach
        // the player to the post.
        assertNull(fullView.getMediaPlayer());
        assertTrue(screen.isFinishing());
        assertSame(player, post.getVideoView().getMediaPlayer());
    }

    /** Just under a minute left reads as the next whole minute, not as sixty seconds. */
    @Test
    public void remainingTimeCarriesIntoMinutes() {
        Activity detail = Robolectric.buildActivity(Activity.class).setup().get();
        // 59500 ms is 59.5 s, which must read "01:00" rather than "00:60".
        assertEquals("01:00", new ShareVideoPlayerView(detail).formatDuration(59500));
    }

    /** The player reads the source on a thread of its own before it reports prepared. */
    private static void awaitPlaying(PlayerControl player) throws InterruptedException {
        // Polls up to 100 times at 20 ms, about 2 s, and then returns even if the player is not
        // playing.
        for (int i = 0; i < 100 && !player.isPlaying(); i++) {
            Thread.sleep(20);
            ShadowLooper.idleMainLooper();
        }
    }
}
