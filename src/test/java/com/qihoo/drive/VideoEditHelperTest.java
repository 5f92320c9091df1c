/*
 * Follows a 60 s local video from VideoEditHelper.startVideoEditActivity through
 * TrimShareVideoActivity to the share editor. It writes a real MP4 with mp4parser, registers its
 * duration with the metadata shadow and checks the trim intent. It drags the thumbnail strip and
 * checks the start time. Then it registers a 15000 ms duration for every QT_ name the next minute
 * could produce, saves, and parses the written clip back to check its length and that its first
 * sample comes from second 8.
 */
package com.qihoo.drive;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.media.MediaMetadataRetriever;
import android.os.Environment;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.qihoo.dr.ShareVideo.TrimShareVideoActivity;
import com.qihoo.dr.ShareVideo.TrimVideoPlayerView;
import com.qihoo.dr.utils.DirectoryConfig;
import com.qihoo.dr.utils.player.MediaInfo;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.mp4parser.muxer.Movie;
import org.mp4parser.muxer.Track;
import org.mp4parser.muxer.builder.DefaultMp4Builder;
import org.mp4parser.muxer.container.mp4.MovieCreator;
import org.mp4parser.muxer.tracks.TextTrackImpl;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.nio.ByteBuffer;
import java.nio.channels.FileChannel;
import java.text.SimpleDateFormat;
import java.util.Collections;
import java.util.Date;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

/** A long local video goes to the trim page, which plays it for trimming and saves the trimmed clip, the 16 s window where the strip was dragged. */
@RunWith(RobolectricTestRunner.class)
public class VideoEditHelperTest {

    /**
     * LocalBroadcastManager keeps a static instance that holds an application context; clearing it
     * keeps this test's instance from reaching the next test.
     */
    @After
    public void dropBroadcastManager() throws Exception {
        Field instance = LocalBroadcastManager.class.getDeclaredField("mInstance");
        instance.setAccessible(true);
        instance.set(null, null);
    }

    @Test
    public void longVideoOpensTheTrimPage() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // Fresco is initialised first because the trim page's views need it.
        Fresco.initialize(app);
        // a 60 s MP4 of 400 KB: one track of a sample a second, each starting with its second
        File clip = new File(app.getFilesDir(), "clip.mp4");
        // Each line runs 1000 ms and its text is its second's number followed by 7000 x
        // characters, so second 8's sample starts with 8x.
        TextTrackImpl track = new TextTrackImpl();
        for (long ms = 0; ms < 60000; ms += 1000) {
            track.getSubs().add(new TextTrackImpl.Line(ms, ms + 1000, ms / 1000 + new String(new char[7000]).replace('\0', 'x')));
        }
        // try-with-resources closes the channel, so the file is fully written before anything
        // reads it.
        try (FileChannel out = new FileOutputStream(clip).getChannel()) {
            new DefaultMp4Builder().build(new Movie(Collections.<Track>singletonList(track))).writeContainer(out);
        }
        DataSource source = DataSource.toDataSource(clip.getPath());
        // The shadow retriever answers only what is registered; here it reports the clip as 60000
        // ms long.
        ShadowMediaMetadataRetriever.addMetadata(source, MediaMetadataRetriever.METADATA_KEY_DURATION, "60000");
        Activity album = Robolectric.buildActivity(Activity.class).setup().get();

        // true means the helper took the video on, here by starting the trim page.
        assertTrue(new VideoEditHelper().startVideoEditActivity(album, clip.getPath(), "tag", "7",
                ActivityMain.class.getName(), null, null, false, null, false));

        Intent trim = shadowOf(album).getNextStartedActivity();
        assertEquals(TrimShareVideoActivity.class.getName(), trim.getComponent().getClassName());
        assertEquals(clip.getPath(), trim.getData().toString());
        // The duration also travels in the MediaInfo extra that the trim page receives.
        assertEquals(60000, ((MediaInfo) trim.getParcelableExtra("media_info")).duration);

        TrimShareVideoActivity page = Robolectric.buildActivity(TrimShareVideoActivity.class, trim).setup().get();
        ShadowLooper.idleMainLooper(300, TimeUnit.MILLISECONDS);
        TrimVideoPlayerView preview = page.findViewById(R.id.video_player_view);
        assertEquals(clip.getPath(), preview.playerView.getMediaPlayer().getDataSource());
        // Polls up to 100 times with 20 ms sleeps until the page enables Done.
        for (int i = 0; i < 100 && !page.findViewById(R.id.btnDone).isEnabled(); i++) {
            Thread.sleep(20);
            ShadowLooper.idleMainLooper();
        }
        assertTrue(page.findViewById(R.id.btnDone).isEnabled());
        // the strip dragged two of its 15 thumbnails on: the window starts 2/15 of 60 s in
        ShadowLooper.idleMainLooper(500, TimeUnit.MILLISECONDS);
        // One step is the item width plus one pixel; two steps should move the start by 2 × 60000
        // / 15 = 8000 ms, shown as 00:08.
        int thumb = page.getResources().getDimensionPixelSize(R.dimen.thumb_list_seek_bar_item_width) + 1;
        ((RecyclerView) page.findViewById(R.id.thumb_list)).scrollBy(2 * thumb, 0);
        assertEquals("00:08", ((TextView) page.findViewById(R.id.time_start)).getText().toString());
        // Next: the editor writes QT_<time>.mp4 into the album; the phone's media reader is told
        // the length of any such file made in the next minute.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // Mounted storage with registered StatFs figures gives the save an external storage to
        // report on.
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 1000, 1000, 1000);
        File dcim = new File(DirectoryConfig.getInstance().getDcimDir());
        // Builds names in the same QT_ form as the saved file, one per second.
        SimpleDateFormat name = new SimpleDateFormat("'QT'_yyyyMMddHHmmss", Locale.getDefault());
        // Covers the 60 names from now on, so the file's duration is known whichever second the
        // save lands in.
        for (long t = System.currentTimeMillis(); t < System.currentTimeMillis() + 60000; t += 1000) {
            ShadowMediaMetadataRetriever.addMetadata(new File(dcim, name.format(new Date(t)) + ".mp4").getPath(),
                    MediaMetadataRetriever.METADATA_KEY_DURATION, "15000");
        }
        page.findViewById(R.id.btnDone).performClick();
        Intent share = null;
        // Polls up to 200 times, about 4 s of sleeps, until the trim page starts the share editor.
        for (int i = 0; i < 200 && share == null; i++) {
            Thread.sleep(20);
            ShadowLooper.idleMainLooper();
            share = shadowOf(page).getNextStartedActivity();
        }
        assertEquals(SharePhotoVideoContentEditActivity.class.getName(), share.getComponent().getClassName());
        File trimmed = new File(share.getStringExtra("ARG_VIDEO_URL"));
        assertEquals(dcim, trimmed.getParentFile());
        assertTrue(trimmed.getName().startsWith("QT_"));
        // Launcher.mp4Duration reads the written file itself, so the 16000 here comes from the
        // MP4, not from the registered 15000.
        assertEquals(16000, Launcher.mp4Duration(trimmed));
        ByteBuffer first = MovieCreator.build(trimmed.getPath()).getTracks().get(0).getSamples().get(0).asByteBuffer();
        // A text sample starts with a 2-byte length, so skipping it and reading 2 bytes gives 8x
        // when the clip begins at second 8.
        assertEquals("8x", new String(first.array(), first.arrayOffset() + first.position() + 2, 2, "UTF-8"));
    }
}
