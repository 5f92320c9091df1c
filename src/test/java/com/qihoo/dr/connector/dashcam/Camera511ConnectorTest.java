/*
 * Runs Camera511Connector over real loopback sockets against a DashCamStandIn that serves a
 * temporary folder. The tests cover login, paged lists of emergency videos, downloads, deletion,
 * settings, firmware upload and joining Wi-Fi, plus one parser check that needs no camera. Each
 * camera test creates a folder and starts DashCamStandIn in try-with-resources so it is closed
 * even when an assertion fails. The test logs in through connect and disconnects at the end. Files
 * placed under event/ in the folder are listed as the camera's emergency videos, so their names
 * and bytes are what the assertions compare.
 */
package com.qihoo.dr.connector.dashcam;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.qihoo.dr.connector.ContextHolder;
import com.qihoo.dr.connector.FirmwareUpdateListener;
import com.qihoo.dr.connector.j511.response.VideoListParser;
import com.qihoo.dr.connector.standin.DashCamStandIn;
import com.qihoo.dr.pojo.BaseResponse;
import com.qihoo.dr.pojo.Camera;
import com.qihoo.dr.pojo.ErrorResponse;
import com.qihoo.dr.pojo.LoginResponse;
import com.qihoo.dr.pojo.RemoteControlResponse;
import com.qihoo.dr.pojo.VideoInfo;
import com.squareup.okhttp.OkHttpClient;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/** The J511 connector against the camera stand-in on 127.0.0.1. */
@RunWith(RobolectricTestRunner.class)
public class Camera511ConnectorTest {
    /**
     * JUnit gives each test a fresh folder and deletes it afterwards, so files from one test never
     * show up in another's listing.
     */
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /**
     * Builds a connector with a new OkHttpClient and a ContextHolder that returns the Robolectric
     * application, then logs in to 127.0.0.1.
     */
    private Camera511Connector connect(File root) {
        Camera511Connector connector = new Camera511Connector();
        connector.initialize(new OkHttpClient(), new ContextHolder() {
            public Context getContext() {
                return RuntimeEnvironment.getApplication();
            }

            // Disconnect notices are ignored because every test disconnects explicitly.
            public void onDisconnected() {
            }
        });
        Camera camera = new Camera();
        camera.setIp("127.0.0.1");
        LoginResponse login = connector.login(camera, "", true, null);
        // Login has to succeed here, so every camera test stops at this point if DashCamStandIn is
        // not answering.
        assertEquals(BaseResponse.Result.Result_OK, login.getResultStatus());
        return connector;
    }

    /** Log in, list the emergency videos, download one, delete it. */
    @Test
    public void logsInListsDownloadsAndDeletesVideos() throws Exception {
        File root = tmp.newFolder("cam");
        File event = new File(root, "event");
        assertTrue(event.mkdirs());
        byte[] bytes = "not really an mp4".getBytes("UTF-8");
        // Both files get the same bytes. The listing derives the thumbnail name 0001AT.JPG from
        // 0001AA.MP4.
        Files.write(new File(event, "0001AA.MP4").toPath(), bytes);
        Files.write(new File(event, "0002AA.MP4").toPath(), bytes);
        try (DashCamStandIn cam = new DashCamStandIn(root).start()) {
            Camera511Connector connector = connect(root);

            // A null uid lists from the first video. The following call passes uid 1 and gets only
            // the one video after it.
            VideoInfo videos = connector.getEventVideoList(null, 0, 10);
            assertEquals(BaseResponse.Result.Result_OK, videos.getResultStatus());
            assertEquals(2, videos.getTotalVideo());
            // Uris combine the camera IP, port 9090 and the file's path under the served folder.
            assertEquals("http://127.0.0.1:9090/event/0001AA.MP4", videos.getVideoList().get(0).getUri());
            assertEquals("http://127.0.0.1:9090/event/0001AT.JPG", videos.getVideoList().get(0).getThumbnail());
            // the next page starts after the given uid
            assertEquals(1, connector.getEventVideoList("1", 0, 10).getVideoList().size());

            File local = new File(tmp.getRoot(), "copy.mp4");
            // The uri from the listing is passed back unchanged, so the download must accept
            // exactly the format the listing produces.
            ErrorResponse download = connector.downloadFile(videos.getVideoList().get(0).getUri(), local.getPath(), null);
            assertEquals(BaseResponse.Result.Result_OK, download.getResultStatus());
            assertArrayEquals(bytes, Files.readAllBytes(local.toPath()));
            assertFalse(new File(local.getPath() + ".tmp").exists());

            // a missing file fails and leaves no file behind
            File missing = new File(tmp.getRoot(), "missing.mp4");
            // A name that does not exist under event/ must fail rather than save an empty file.
            assertEquals(BaseResponse.Result.Result_Fail,
                    connector.downloadFile("http://127.0.0.1:9090/event/none.MP4", missing.getPath(), null).getResultStatus());
            assertFalse(missing.exists());
            assertFalse(new File(missing.getPath() + ".tmp").exists());

            // Both IDs go in one call. The event folder is empty afterwards, which shows that
            // every listed file was deleted.
            RemoteControlResponse deleted = connector.sendRemoteControlLists(null,
                    Arrays.asList(videos.getVideoList().get(0).getID(), videos.getVideoList().get(1).getID()));
            assertEquals(BaseResponse.Result.Result_OK, deleted.getResultStatus());
            assertEquals(0, event.list().length);
            // an empty list fails without asking the camera
            assertEquals(BaseResponse.Result.Result_Fail,
                    connector.sendRemoteControlLists(null, Collections.<String>emptyList()).getResultStatus());
            connector.disconnect();
        }
    }

    /** A setting switched on the camera reads back; a setting the camera lacks sends nothing. */
    @Test
    public void changesSettings() throws Exception {
        File root = tmp.newFolder("cam");
        try (DashCamStandIn cam = new DashCamStandIn(root).start()) {
            Camera511Connector connector = connect(root);
            // setSwitch takes the command name while getSettingJson takes the setting's JSON name,
            // so EDOG is read back as electronic_dog and LCD_TIMEOUT as auto_off_screen_option.
            assertEquals(BaseResponse.Result.Result_OK, connector.setSwitch("EDOG", true).getResultStatus());
            assertTrue(connector.getSettingJson("electronic_dog").contains("\"param\":\"on\""));
            assertEquals(BaseResponse.Result.Result_OK, connector.setCommand("LCD_TIMEOUT", "30").getResultStatus());
            assertTrue(connector.getSettingJson("auto_off_screen_option").contains("\"param\":\"30\""));
            // A command the camera does not have returns null instead of a failure response.
            assertEquals(null, connector.setCommand("NO_SUCH_SETTING", "1"));
            connector.disconnect();
        }
    }

    /** The firmware uploader announces the package on 7878 and sends its bytes over 8787. */
    @Test
    public void uploadsFirmware() throws Exception {
        File root = tmp.newFolder("cam");
        File pkg = tmp.newFile("fw.zip");
        // 5000 bytes all set to 7 give a known size and content to compare with the uploaded file.
        byte[] bytes = new byte[5000];
        Arrays.fill(bytes, (byte) 7);
        Files.write(pkg.toPath(), bytes);
        try (DashCamStandIn cam = new DashCamStandIn(root).start()) {
            Camera511Connector connector = connect(root);
            final CountDownLatch done = new CountDownLatch(1);
            final int[] percent = {0};
            final long[] failure = {0};
            Map<String, String> params = new HashMap<>();
            // GZIPSIZE is the package length in bytes, 5000 here.
            params.put("GZIPSIZE", String.valueOf(bytes.length));
            params.put("MD5", "0123456789abcdef0123456789abcdef");
            params.put("MODEL", "J511");
            // The listener is called from another thread, so it stores results in one-element
            // arrays and the main thread waits on a latch.
            connector.getFirmwareUploader().uploadFirmware(new FileInputStream(pkg), params, new FirmwareUpdateListener() {
                public void onFinished(boolean onlyDataTransmission) {
                    // onFinished(true) reports that only the data transfer is done. The latch is
                    // released only when the call comes with false.
                    if (!onlyDataTransmission) {
                        done.countDown();
                    }
                }

                // Any onOffset call is treated as the end of a failed upload: its offset is kept
                // and the wait ends at once.
                public void onOffset(long offset) {
                    failure[0] = offset;
                    done.countDown();
                }

                public void onPercent(int p) {
                    percent[0] = p;
                }
            });
            // The upload gets up to 20 seconds to end one way or the other.
            assertTrue(done.await(20, TimeUnit.SECONDS));
            assertEquals(0L, failure[0]);
            assertEquals(100, percent[0]);
            File uploaded = new File(root, "QHSysFW.zip");
            // The file on the camera side may still be growing after the listener reports the end.
            // The loop polls its length for up to 100 rounds of 20 ms before the bytes are
            // compared.
            for (int i = 0; i < 100 && uploaded.length() < bytes.length; i++) {
                Thread.sleep(20);
            }
            assertArrayEquals(bytes, Files.readAllBytes(uploaded.toPath()));
            connector.disconnect();
        }
    }

    /** A video the camera sends without a Content-Length (read to the end) arrives whole. */
    @Test
    public void downloadsVideoSentWithoutContentLength() throws Exception {
        File root = tmp.newFolder("cam");
        final byte[] bytes = "not really an mp4".getBytes("UTF-8");
        // Port 0 picks a free loopback port, and a backlog of 1 is enough for the single download
        // connection.
        final ServerSocket http = new ServerSocket(0, 1, InetAddress.getLoopbackAddress());
        new Thread(new Runnable() {
            public void run() {
                try (Socket s = http.accept()) {
                    InputStream in = s.getInputStream();
                    int last = 0;
                    // Reads the request up to the blank line that ends the headers. CR bytes never
                    // update last, so the CR LF CR LF at the end of the headers acts as two LFs in
                    // a row and stops the loop.
                    for (int c = in.read(); c != -1 && !(c == '\n' && last == '\n'); c = in.read()) {
                        if (c != '\r') {
                            last = c;
                        }
                    }
                    OutputStream out = s.getOutputStream();
                    // No Content-Length is sent. Connection: close, plus the socket closing at the
                    // end of the try, marks the end of the body.
                    out.write("HTTP/1.1 200 OK\r\nConnection: close\r\n\r\n".getBytes("US-ASCII"));
                    out.write(bytes);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }).start();
        try (DashCamStandIn cam = new DashCamStandIn(root).start()) {
            Camera511Connector connector = connect(root);
            File local = new File(tmp.getRoot(), "copy.mp4");
            // The download goes to this server on its own port, while login still uses
            // DashCamStandIn.
            ErrorResponse download = connector.downloadFile(
                    "http://127.0.0.1:" + http.getLocalPort() + "/event/0001AA.MP4", local.getPath(), null);
            assertEquals(BaseResponse.Result.Result_OK, download.getResultStatus());
            assertArrayEquals(bytes, Files.readAllBytes(local.toPath()));
            connector.disconnect();
        } finally {
            // Closed in finally so the port is released even when an assertion fails.
            http.close();
        }
    }

    /** Joining a home Wi-Fi whose name is not plain ASCII gets the camera's answer. */
    @Test
    public void joinsWifiWithNonAsciiName() throws Exception {
        File root = tmp.newFolder("cam");
        try (DashCamStandIn cam = new DashCamStandIn(root).start()) {
            Camera511Connector connector = connect(root);
            assertEquals(BaseResponse.Result.Result_OK,
                    connector.connectStation("我家的WiFi", "12345678", "SN1").getResultStatus());
            connector.disconnect();
        }
    }

    /** A file list whose resolution is written "1920 x 1080" still lists the file, as FHD. */
    @Test
    public void listsFilesWhoseResolutionHasSpaces() throws Exception {
        // The parser gets JSON and the camera IP directly, without any socket.
        VideoInfo videos = new VideoListParser().parseVideoList("127.0.0.1", "{\"rval\":0,\"total_size\":1,"
                + "\"list\":[{\"name\":\"0001AA.MP4\",\"uid\":1,\"ts\":\"01-02-2024 10:00:00\",\"reso\":\"1920 x 1080\"}]}");
        assertEquals("FHD", videos.getVideoList().get(0).getResolution());
    }
}
