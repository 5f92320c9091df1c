package com.qihoo.drive;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.qihoo.dr.camera.CameraSwitch;
import com.qihoo.dr.connector.ProgressListener;
import com.qihoo.dr.connector.dashcam.Camera511Connector;
import com.qihoo.dr.connector.standin.DashCamStandIn;
import com.qihoo.dr.pojo.BaseResponse;
import com.qihoo.dr.pojo.VideoInfo;

import org.junit.Rule;
import org.junit.After;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;

/** The camera session the pages share, against the camera stand-in. */
@RunWith(RobolectricTestRunner.class)
public class BanmaClientTest {
    /** The support library's LocalBroadcastManager outlives the test's application: drop it. */
    @After
    public void resetBroadcastManager() throws Exception {
        // The private static field is nulled by reflection so the next test's Application creates
        // a fresh manager.
        java.lang.reflect.Field f = android.support.v4.content.LocalBroadcastManager.class.getDeclaredField("mInstance");
        f.setAccessible(true);
        f.set(null, null);
    }

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /**
     * The login must succeed before the camera and session id are set on the session, which is the
     * order each test uses.
     */
    private BanmaClient login() {
        BanmaClient session = DrApplication.getInstance().getCameraSession();
        CameraSwitch camera = new CameraSwitch();
        camera.setIp("127.0.0.1");
        camera.setPort("80");
        camera.setCameraID("J511_TEST");
        camera.setCameraName("J511_TEST");
        assertEquals(BaseResponse.Result.Result_OK, session.loginCamera(camera, "", null, null).getResultStatus());
        session.setCamera(camera);
        session.setSession(camera.getCameraID());
        return session;
    }

    /** A J511 answers the device query, so the session logs in over its protocol and plays its live stream. */
    @Test
    public void logsInToJ511AndGivesItsLiveStream() throws Exception {
        File root = tmp.newFolder("cam");
        // device.json supplies the model and serial that the session is expected to report after
        // login and that pick Camera511Connector.
        Files.write(new File(root, "device.json").toPath(), "{\"product_ver\":\"J511\",\"SN\":\"STANDIN0001\"}".getBytes("UTF-8"));
        try (DashCamStandIn cam = new DashCamStandIn(root).start()) {
            BanmaClient session = login();
            assertTrue(session.getConnector() instanceof Camera511Connector);
            assertTrue(session.isConnected());
            assertEquals("J511", session.getCamera().getModel());
            assertEquals("STANDIN0001", session.getCamera().getSn());
            // Only the scheme, host and path prefix of the live stream URL are checked.
            assertTrue(session.getRtspUrl(), session.getRtspUrl().startsWith("rtsp://127.0.0.1/qhcardvrlive"));
            // uninit is called before the camera stops, so the connection is closed from the
            // session's side.
            session.uninit();
        }
    }

    /** The video pages delete the selection through the session, by the video's uri and camera id. */
    @Test
    public void videoPagesDeleteTheSelection() throws Exception {
        File root = tmp.newFolder("cam");
        File dir = new File(root, "event");
        assertTrue(dir.mkdirs());
        Files.write(new File(dir, "event.MP4").toPath(), "event".getBytes("UTF-8"));
        try (DashCamStandIn cam = new DashCamStandIn(root).start()) {
            VideoInfo page = login().getVideoApi().getType2Videos(null, 0, 10);
            // The uri list and the id list come from the same listed video, in matching positions.
            BaseResponse deleted = DrApplication.getInstance().getCameraSession().deleteVideos(
                    Arrays.asList(page.getVideoList().get(0).getUri()), Arrays.asList(page.getVideoList().get(0).getID()));
            assertEquals(BaseResponse.Result.Result_OK, deleted.getResultStatus());
            // A successful delete removes the file from the folder, leaving the event directory
            // empty.
            assertEquals(0, dir.list().length);
        }
    }

    /** A photo taken on the camera lands in the phone's file; with no photo the take fails and leaves no file. */
    @Test
    public void takesPhotoIntoPhoneFile() throws Exception {
        File root = tmp.newFolder("cam");
        File local = new File(tmp.getRoot(), "shot.jpg");
        // The listener never cancels and ignores progress, so the photo transfer runs to its end.
        ProgressListener listener = new ProgressListener() {
            public boolean isCancelled() {
                return false;
            }

            public void onProgress(long current, long total) {
            }
        };
        try (DashCamStandIn cam = new DashCamStandIn(root).start()) {
            BanmaClient session = login();
            // With no photo directory on the camera the take reports Result_Fail, and the phone
            // path must not be created.
            assertEquals(BaseResponse.Result.Result_Fail, session.takePhoto(local.getPath(), listener).getResultStatus());
            assertFalse(local.exists());

            File photo = new File(root, "photo");
            assertTrue(photo.mkdirs());
            byte[] jpeg = "jpeg bytes".getBytes("UTF-8");
            Files.write(new File(photo, "0001.JPG").toPath(), jpeg);
            // Once a JPG exists under photo, the take copies its bytes unchanged to the phone
            // path.
            assertEquals(BaseResponse.Result.Result_OK, session.takePhoto(local.getPath(), listener).getResultStatus());
            assertArrayEquals(jpeg, Files.readAllBytes(local.toPath()));
        }
    }
}
