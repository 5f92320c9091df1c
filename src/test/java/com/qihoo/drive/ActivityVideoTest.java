package com.qihoo.drive;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.widget.TextView;

import com.qihoo.dr.camera.CameraSwitch;
import com.qihoo.dr.connector.standin.DashCamStandIn;
import com.qihoo.dr.pojo.BaseResponse;
import com.qihoo.dr.pojo.VideoDataTypeListItem;
import com.qihoo.dr.utils.DirectoryConfig;
import com.tonicartos.widget.stickygridheaders.StickyGridHeadersGridView;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowStatFs;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;

/** The video page of ActivityVideo lists the camera's files and saves a selection on the phone. */
@RunWith(RobolectricTestRunner.class)
public class ActivityVideoTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    static void login() {
        BanmaClient session = DrApplication.getInstance().getCameraSession();
        CameraSwitch camera = new CameraSwitch();
        camera.setIp("127.0.0.1");
        camera.setCameraID("J511_TEST");
        camera.setCameraName("J511_TEST");
        assertEquals(BaseResponse.Result.Result_OK, session.loginCamera(camera, "", null, null).getResultStatus());
        session.setCamera(camera);
        session.setSession(camera.getCameraID());
    }

    /**
     * The support library's LocalBroadcastManager and the account manager are process-wide and
     * bound to the Application they were first made with; Robolectric makes an Application per
     * test, so none is left behind for the next test.
     */
    @After
    public void dropAppSingletons() throws Exception {
        Field broadcasts = LocalBroadcastManager.class.getDeclaredField("mInstance");
        broadcasts.setAccessible(true);
        broadcasts.set(null, null);
        Field account = DrAccount.AccountManager.class.getDeclaredField("instance");
        account.setAccessible(true);
        account.set(null, null);
    }

    /** Runs the main looper until the condition holds (background tasks post their results there). */
    /** Logged in to the camera, its file list once it lists two files. */
    private static ActivityVideo listedTwo() throws Exception {
        login();
        final ActivityVideo activity = Robolectric.buildActivity(ActivityVideo.class).setup().get();
        await(new Callable<Boolean>() {
            public Boolean call() {
                return activity.getTotalCount() == 2;
            }
        });
        return activity;
    }

    static void await(Callable<Boolean> condition) throws Exception {
        for (int i = 0; i < 500 && !condition.call(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        assertTrue(condition.call());
    }

    @Test
    public void listsEmergencyVideosAndSavesTheSelectionToThePhone() throws Exception {
        File root = tmp.newFolder("cam");
        File event = new File(root, "event");
        assertTrue(event.mkdirs());
        Files.write(new File(event, "0001.MP4").toPath(), new byte[]{1, 2, 3});
        Files.write(new File(event, "0002.MP4").toPath(), new byte[]{4, 5});
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 1000, 1000, 1000);
        final File dcim = new File(DirectoryConfig.getInstance().getDcimDir());
        dcim.mkdirs();
        List<File> before = Arrays.asList(dcim.listFiles());
        try (DashCamStandIn cam = new DashCamStandIn(root).start()) {
            ActivityVideo activity = listedTwo();

            activity.enterSelectMode();
            activity.selectAll();
            assertTrue(activity.isFragmentAllSelected());
            assertEquals(2, activity.getSelectedCount());
            activity.findViewById(R.id.PageAlbum_Save_Layout).performClick();
            await(new Callable<Boolean>() {
                public Boolean call() {
                    return !DrApplication.getInstance().isDownloadingFromCamera();
                }
            });
            List<Integer> sizes = new ArrayList<>();
            for (File f : dcim.listFiles()) {
                if (!before.contains(f)) {
                    sizes.add((int) f.length());
                }
            }
            Collections.sort(sizes);
            assertEquals(Arrays.asList(2, 3), sizes);
            // the camera stays connected once the download ends
            assertTrue(DrApplication.getInstance().getCameraSession().isConnected());
        }
    }

    /** Each file of the list shows its own length, from the file's movie header. */
    @Test
    public void eachFileShowsItsOwnLength() throws Exception {
        File event = tmp.newFolder("cam", "event");
        movie(new File(event, "0001.MP4"), 20);
        movie(new File(event, "0002.MP4"), 75);
        try (DashCamStandIn cam = new DashCamStandIn(event.getParentFile()).start()) {
            ActivityVideo activity = listedTwo();
            StickyGridHeadersGridView grid = activity.findViewById(R.id.video_playback_listview);
            List<String> lengths = new ArrayList<>();
            for (int i = 0; i < grid.getCount(); i++) {
                if (grid.getItemAtPosition(i) instanceof VideoDataTypeListItem) {
                    View row = grid.getAdapter().getView(i, null, grid);
                    lengths.add(((TextView) row.findViewById(R.id.textView_duration)).getText().toString());
                }
            }
            Collections.sort(lengths);
            assertEquals(Arrays.asList("00:20", "01:15"), lengths);
        }
    }

    /**
     * A download's first progress can come before its dialog is made (the task starts first): the
     * video and photo lists' download callbacks go on without the dialog.
     */
    @Test
    public void progressBeforeItsDialogGoesOn() {
        new VideoPlaybackFragment().new DownloadProgressTracker(0, 2).onProgress(50, 100);
        new OnlineVideoFragment().new VideoDownloadCallback().onProgress(50L, 100L);
        new PhotoPageFragment().new DownloadListener().onProgress(50L, 100L);
    }

    /** An MP4 file whose movie header (moov/mvhd) says it lasts that many seconds. */
    private static void movie(File file, int seconds) throws Exception {
        ByteBuffer box = ByteBuffer.allocate(36).putInt(36).put("moov".getBytes(StandardCharsets.US_ASCII))
                .putInt(28).put("mvhd".getBytes(StandardCharsets.US_ASCII)).putInt(0).putInt(0).putInt(0)
                .putInt(1000).putInt(seconds * 1000);
        Files.write(file.toPath(), box.array());
    }

    /** On the photo page, select all then offers to deselect all, and deselect all offers select all. */
    @Test
    public void photoSelectAllOffersTheOtherStep() throws Exception {
        File dcim = new File(DirectoryConfig.getInstance().getDcimDir());
        dcim.mkdirs();
        Files.write(new File(dcim, "IMG_1.jpg").toPath(), new byte[]{1});
        Files.write(new File(dcim, "IMG_2.jpg").toPath(), new byte[]{2});
        try (DashCamStandIn cam = new DashCamStandIn(tmp.newFolder("cam")).start()) {
            login();
            final ActivityPhoto activity = Robolectric.buildActivity(ActivityPhoto.class).setup().get();
            await(new Callable<Boolean>() {
                public Boolean call() {
                    return !activity.isNoneSelected();
                }
            });
            activity.findViewById(R.id.button_delete).performClick();
            View selectAll = activity.findViewById(R.id.btn_select_all);
            TextView label = activity.findViewById(R.id.text_select_all);
            selectAll.performClick();
            assertEquals(activity.getString(R.string.select_none), label.getText().toString());
            selectAll.performClick();
            assertEquals(activity.getString(R.string.select_all), label.getText().toString());
        }
    }

    /** A tap on the last file of the grid (below its day's header) plays that file. */
    @Test
    public void tapPlaysTheFileTapped() throws Exception {
        File root = tmp.newFolder("cam");
        File event = new File(root, "event");
        assertTrue(event.mkdirs());
        Files.write(new File(event, "0001.MP4").toPath(), new byte[]{1});
        Files.write(new File(event, "0002.MP4").toPath(), new byte[]{2});
        try (DashCamStandIn cam = new DashCamStandIn(root).start()) {
            ActivityVideo activity = listedTwo();
            StickyGridHeadersGridView grid = activity.findViewById(R.id.video_playback_listview);
            int last = grid.getCount() - 1;
            while (!(grid.getItemAtPosition(last) instanceof VideoDataTypeListItem)) {
                last--;
            }
            String uri = ((VideoDataTypeListItem) grid.getItemAtPosition(last)).getUri();
            // the app takes a tap within 800 ms of the one before (an earlier test's) as a double tap
            Thread.sleep(800);
            grid.performItemClick(null, last, grid.getItemIdAtPosition(last));
            Intent player = shadowOf(activity).getNextStartedActivity();
            assertEquals(ActivityOnlineVideoPlayer.class.getName(), player.getComponent().getClassName());
            assertEquals(uri, player.getStringExtra("Url"));
        }
    }
}
