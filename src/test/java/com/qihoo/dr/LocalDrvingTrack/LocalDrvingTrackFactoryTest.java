/*
 * Checks that camera GPS log files become the list of local driving tracks, and that a track's
 * path is sent for road snapping in overlapping batches. writeLog puts log lines into the folder
 * LdtdStorage.getDir() names. load() runs LocalDrvingTrackFactory and polls the main looper until
 * its single LDTDParseResult arrives. The camera test goes the whole way: a temporary camera
 * folder, a logged-in session, the list activity, and a tap on a row. The snap test reads the
 * requests LocalApi recorded. cleanUp empties the shared track folder and stops LocalApi after
 * every test.
 */
package com.qihoo.dr.LocalDrvingTrack;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.telephony.TelephonyManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.qihoo.dr.camera.CameraSwitch;
import com.qihoo.dr.connector.standin.DashCamStandIn;
import com.qihoo.dr.community.LocalApi;
import com.qihoo.dr.pojo.BaseResponse;
import com.qihoo.dr.pojo.LDTDLine;
import com.qihoo.dr.pipeline.PipelineCallback;
import com.qihoo.dr.pojo.LDTDParseResult;
import com.qihoo.dr.pojo.LDTItem;
import com.qihoo.dr.utils.FileUtil;
import com.qihoo.drive.BanmaClient;
import com.qihoo.drive.DrApplication;
import com.qihoo.drive.R;

import org.junit.After;
import org.junit.Rule;
import org.junit.rules.TemporaryFolder;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.atomic.AtomicReference;

/** The camera's GPS logs become the list of local driving tracks, newest first. */
@RunWith(RobolectricTestRunner.class)
public class LocalDrvingTrackFactoryTest {

    /**
     * Lines with a "t" field open a track, with "a" as latitude and "o" as longitude. START_2's
     * time is later than START_1's, so its track is listed first.
     */
    private static final String START_1 = "{\"t\":\"2026:12:01-08:00:00\",\"a\":39.9,\"o\":116.3}";
    private static final String START_2 = "{\"t\":\"2026:12:02-09:00:00\",\"a\":31.2,\"o\":121.4}";
    /**
     * An untimed line that continues the current track. Its 39.91 and 116.31 are the values the
     * first track's start latitude and end longitude take in the split test.
     */
    private static final String POINT = "{\"a\":39.91,\"o\":116.31}";

    /**
     * Joins the lines with newlines, adds a trailing newline and writes the UTF-8 bytes under
     * LdtdStorage.getDir() + name. An empty string argument therefore becomes a blank line in the
     * file.
     */
    private static void writeLog(String name, String... lines) throws Exception {
        FileUtil.writeBytesToFile(LdtdStorage.getDir() + name,
                (String.join("\n", lines) + "\n").getBytes(StandardCharsets.UTF_8));
    }

    /**
     * JUnit gives each test a fresh folder and deletes it afterwards; only the connected-camera
     * test uses it.
     */
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /** The logs stay in the phone's track folder, which later tests share. */
    @After
    public void cleanUp() throws Exception {
        // Files written by writeLog persist between tests, so without this clear the next test
        // would load extra tracks.
        LdtdStorage.clearDir();
        // Stops the LocalApi that the snap test starts, so its canned replies don't reach later
        // tests.
        LocalApi.stop();
    }

    /**
     * Depth-first search of the view tree for the first view whose tag is an ItemHolder at
     * position 0, which is the top row. It returns null when no such view exists, for example
     * before layout, and the caller's performClick would then throw.
     */
    private static View rowOf(View view) {
        // The instanceof check guards the cast: other views may carry any tag or none, and
        // instanceof is false for null.
        if (view.getTag() instanceof LocalDrvingTrackGridAdapter.ItemHolder
                && ((LocalDrvingTrackGridAdapter.ItemHolder) view.getTag()).item.mPos == 0) return view;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = rowOf(((ViewGroup) view).getChildAt(i));
                if (found != null) return found;
            }
        }
        return null;
    }

    /** As the connected camera page opens it: the camera's GPS logs are listed, fetched and split. */
    @Test
    public void connectedCameraLogsBecomeTheTrackList() throws Exception {
        // One log file holds two timed lines, so the camera yields two tracks: START_1 with two
        // points and START_2 with one.
        File folder = tmp.newFolder("cam");
        new File(folder, "gpsinfo").mkdirs();
        Files.write(new File(folder, "gpsinfo/GPS0001.TXT").toPath(),
                String.join("\n", START_1, POINT, POINT, START_2, POINT).getBytes(StandardCharsets.UTF_8));
        Context app = RuntimeEnvironment.getApplication();
        // The shadowed TelephonyManager reports mobile data as enabled before the session logs in.
        shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setDataEnabled(true);
        // try-with-resources closes the camera even when an assertion fails partway through.
        try (DashCamStandIn cam = new DashCamStandIn(folder).start()) {
            BanmaClient session = DrApplication.getInstance().getCameraSession();
            CameraSwitch camera = new CameraSwitch();
            camera.setIp("127.0.0.1");
            camera.setPort("80");
            camera.setCameraID("J511_TEST");
            // The login must succeed before setCamera and setSession tie the session to this
            // camera ID; the list page then reads the camera through that session.
            assertEquals(BaseResponse.Result.Result_OK, session.loginCamera(camera, "", null, null).getResultStatus());
            session.setCamera(camera);
            session.setSession(camera.getCameraID());

            // setup() runs create, start and resume, which starts the list loading from the
            // camera.
            ActivityLocalDrvingTrackList list = Robolectric.buildActivity(ActivityLocalDrvingTrackList.class,
                    new Intent(app, ActivityLocalDrvingTrackList.class)).setup().get();
            TextView total = list.findViewById(R.id.total);
            // Remembers the initial text, so the loop below can detect the change once loading
            // finishes.
            String shown = total.getText().toString();
            // Polls for up to 250 × 20 ms, about 5 s, and idles the main looper so posted UI
            // updates run.
            for (int i = 0; i < 250 && total.getText().toString().equals(shown); i++) {
                Thread.sleep(20);
                ShadowLooper.idleMainLooper();
            }
            // The count of 2 is one track per timed line in GPS0001.TXT.
            assertEquals(list.getString(R.string.local_drving_track_list_total, 2), total.getText().toString());

            // A tap on the newest track opens its detail with that track.
            View screen = list.getWindow().getDecorView();
            // An explicit measure and layout at 1080×1920 makes the grid create its row views;
            // otherwise rowOf finds nothing to click.
            screen.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
            screen.layout(0, 0, 1080, 1920);
            View row = rowOf(screen);
            // Position 0 is the newest track, the one opened by START_2, which is why the detail
            // carries latitude 31.2.
            row.performClick();
            // Robolectric records the intent instead of launching the activity, so its extras can
            // be checked directly.
            Intent detail = shadowOf(list).getNextStartedActivity();
            assertEquals(ActivityLocalDrvingTrackDetail.class.getName(), detail.getComponent().getClassName());
            assertEquals(31.2, ((LDTItem) detail.getSerializableExtra("ARG_LDTD")).startLat, 0);
            // Ends the camera session before the try block closes the camera.
            session.uninit();
        }
    }

    /** The cached logs run through the loading pipeline the list uses; returns its result. */
    private static List<LDTItem> load() throws Exception {
        // Carries the result from the pipeline callback to the polling loop below.
        final AtomicReference<LDTDParseResult> result = new AtomicReference<>();
        LocalDrvingTrackFactory loader = new LocalDrvingTrackFactory(true);
        loader.setCallback(new PipelineCallback() {
            @Override
            public void onAllFinished(Set<Object> results) {
                // The loader yields a single LDTDParseResult, so the first element of the set is
                // the whole result.
                result.set((LDTDParseResult) results.iterator().next());
            }

            @Override
            public void onAborted() {
            }
        });
        // Queues one task with a null argument; the logs in the track folder are the input.
        loader.addTask(null);
        loader.submitPendingTasks();
        // Waits about 5 s at most. If no result arrives, result.get() stays null and the return
        // line throws NullPointerException.
        for (int i = 0; i < 250 && result.get() == null; i++) {
            Thread.sleep(20);
            ShadowLooper.idleMainLooper();
        }
        return result.get().mLDTList;
    }

    @Test
    public void logsSplitIntoTracksAtEachTimedLine() throws Exception {
        // Clears first so files left by earlier tests don't add tracks.
        LdtdStorage.clearDir();
        // The first track opens at the 08:00 line, even though that line has no fix. The 10:00
        // line has only no-fix points, so it is dropped. START_2 and its point form the second
        // track. The blank line ends reading.
        writeLog("GPS0001.TXT",
                POINT,                                                     // before any start: dropped
                "{\"t\":\"2026:12:01-08:00:00\",\"a\":999,\"o\":999}",     // no fix at the start
                "not json",                                                // skipped
                "{\"a\":999,\"o\":999}",
                POINT, POINT,
                "{\"t\":\"2026:12:01-10:00:00\",\"a\":999,\"o\":999}",     // no fix at all: dropped
                "{\"a\":999,\"o\":999}",
                START_2, POINT,
                "",
                START_1);                                                  // after a blank line: unread
        writeLog("gps0002.txt", START_1);                                  // not a camera log name

        List<LDTItem> tracks = load();
        // The two tracks are the one opened at 08:00 and the one opened by START_2. The second
        // START_1 and the lowercase file add nothing.
        assertEquals(2, tracks.size());
        LDTItem newest = tracks.get(0);
        LDTItem first = tracks.get(1);
        assertEquals(31.2, newest.startLat, 0);
        // Untimed lines advance 5 s each: START_2 plus one point is one step, so 5 s.
        assertEquals(5, newest.endTime - newest.startTime);
        // Confirms the newest-first order: index 1 holds the earlier track.
        assertTrue(first.startTime < newest.startTime);
        // The start moves to the first point with a fix; the four points are 15 s apart end to end.
        assertEquals(39.91, first.startLat, 0);
        assertEquals(116.31, first.endLng, 0);
        // The first track's counted lines are the timed line, the no-fix point and two POINTs.
        // That is 3 steps × 5 s = 15; "not json" adds no step.
        assertEquals(15, first.endTime - first.startTime);
    }

    /**
     * The detail page snaps the path in batches of at most 100 fixed points, each batch starting at
     * the last point of the one before, and keeps only snapped points with a valid position.
     */
    @Test
    public void pathIsSnappedInOverlappingBatchesOfHundred() throws Exception {
        LocalApi api = LocalApi.start();
        // The canned reply has two snapped points, one with a location and one with an empty
        // location object. Each batch should keep only the first.
        api.reply("hw.service.example/guge/getSnapToRoads", "{\"result\":[{\"location\":{\"latitude\":39.9,"
                + "\"longitude\":116.3},\"originalIndex\":0},{\"location\":{}}]}");
        List<LDTDLine> path = new ArrayList<>();
        // Gives 251 points with latitude 30 + i/1000. Index 7 has no fix, leaving 250 fixed
        // points.
        for (int i = 0; i < 251; i++) {
            LDTDLine point = new LDTDLine();
            point.a = i == 7 ? 999 : 30 + i / 1000.0;   // one point without a fix
            point.o = 120;
            path.add(point);
        }

        // Collects the batch results handed to onAllFinished.
        final Set<Object> results = new HashSet<>();
        SnapToRoadsTaskFactory snap = new SnapToRoadsTaskFactory();
        snap.setCallback(new PipelineCallback() {
            @Override
            public void onAllFinished(Set<Object> finished) {
                results.addAll(finished);
            }

            @Override
            public void onAborted() {
            }
        });
        snap.addTask(path);
        snap.submitPendingTasks();
        // Waits about 5 s at most for the finished batches.
        for (int i = 0; i < 250 && results.isEmpty(); i++) {
            Thread.sleep(20);
            ShadowLooper.idleMainLooper();
        }

        List<Integer> sizes = new ArrayList<>();
        Set<String> firstPoints = new HashSet<>();
        // api.requests holds every recorded request; only snap calls are counted.
        for (String request : api.requests) {
            if (!request.contains("/guge/getSnapToRoads")) continue;
            // URL-decodes the text after the first space at or past index 5, which skips the "GET
            // " prefix and the next token.
            String query = URLDecoder.decode(request.substring(request.indexOf(' ', 5) + 1), "UTF-8");
            // Captures the path parameter's value up to the next '&'. The points in it are
            // "lat,lng" pairs separated by '|'.
            String points = query.replaceAll(".*path=([^&]*).*", "$1");
            sizes.add(points.split("\\|").length);
            firstPoints.add(points.substring(0, points.indexOf('|')));
        }
        // Sorting makes the check independent of the order in which batches were sent.
        Collections.sort(sizes);
        // Batch 1 covers indexes 0–100 without 7, ending at 100. Batch 2 is indexes 100–199. Batch
        // 3 is indexes 199–250: 52 points, one shared with the batch before.
        assertEquals(Arrays.asList(52, 100, 100), sizes);
        // The batch starts at indexes 0, 100 and 199 give latitudes 30.0, 30.1 and 30.199.
        assertEquals(new HashSet<>(Arrays.asList("30.0,120.0", "30.1,120.0", "30.199,120.0")), firstPoints);
        Set<Integer> indexes = new HashSet<>();
        for (Object result : results) {
            SnapToRoadsTaskFactory.SnapToRoadsTaskResult batch = (SnapToRoadsTaskFactory.SnapToRoadsTaskResult) result;
            indexes.add(batch.index);
            // Of the two snapped points in each reply, only the one with a location is kept.
            assertEquals(1, batch.results.size());
        }
        assertEquals(new HashSet<>(Arrays.asList(0, 1, 2)), indexes);
    }
}
