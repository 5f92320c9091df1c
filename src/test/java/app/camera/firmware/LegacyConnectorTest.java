package app.camera.firmware;

import static org.junit.Assert.assertEquals;

import com.qihoo.dr.http.SmartphoneHttpClient;
import com.qihoo.dr.pojo.BaseResponse;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.file.Files;
import java.util.Arrays;

/** Legacy cameras (R50/J501): downloads and the firmware upload of the legacy connector, and a reply of the legacy HTTP client. */
@RunWith(RobolectricTestRunner.class)
public class LegacyConnectorTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /** A download into a folder that is not there fails instead of giving no response. */
    @Test
    public void downloadIntoMissingFolderFails() throws Exception {
        LegacyConnector connector = new LegacyConnector();
        connector.initialize(null, null);
        File local = new File(tmp.getRoot(), "gone/shot.jpg");
        assertEquals(BaseResponse.Result.Result_Fail,
                connector.downloadFile("http://127.0.0.1/photo.jpg", local.getPath(), null).getResultStatus());
    }

    /** A legacy camera's reply of 4 KB or more, already buffered at its first read, is saved whole. */
    @Test
    public void longReplyIsSavedWhole() throws Exception {
        byte[] body = new byte[5000];
        Arrays.fill(body, (byte) 'a');
        ByteArrayOutputStream reply = new ByteArrayOutputStream();
        reply.write("HTTP/1.1 200 OK\r\nContent-Length: 5000\r\n\r\n".getBytes("UTF-8"));
        reply.write(body);
        final ServerSocket server = new ServerSocket(0, 1, InetAddress.getByName("127.0.0.1"));
        Thread camera = answerOnce(server, 0, reply.toByteArray());
        File saved = new File(tmp.getRoot(), "reply.xml");
        try {
            new SmartphoneHttpClient("http://127.0.0.1:" + server.getLocalPort() + "/CGI/Reply",
                    RuntimeEnvironment.getApplication(), false, false, null, null).get3(saved.getPath());
        } finally {
            camera.join();
            server.close();
        }
        assertEquals(5000, saved.length());
    }

    /** A camera that answers the upload without the OK marker has rejected the firmware. */
    @Test
    public void rejectedFirmwareUpdateFails() throws Exception {
        File fw = tmp.newFile("fw.bin");
        Files.write(fw.toPath(), "0123456789".getBytes("UTF-8"));
        final ServerSocket server = new ServerSocket(0, 1, InetAddress.getByName("127.0.0.1"));
        Thread camera = answerOnce(server, 10,
                "HTTP/1.1 200 OK\r\n\r\n<FirmwareUpdate>FAIL</FirmwareUpdate>".getBytes("UTF-8"));
        CameraEndpoints.host = "127.0.0.1";
        CameraEndpoints.serverPort = String.valueOf(server.getLocalPort());
        try (FileInputStream fis = new FileInputStream(fw)) {
            assertEquals(BaseResponse.Result.Result_Fail,
                    new LegacyConnector().startFirmwareUpdate(fis, "", null).getResultStatus());
        } finally {
            camera.join();
            server.close();
        }
    }

    /** The camera's side: reads one request's head and bodyBytes of its body, then sends reply. */
    private static Thread answerOnce(final ServerSocket server, final int bodyBytes, final byte[] reply) {
        Thread camera = new Thread(new Runnable() {
            public void run() {
                try (Socket s = server.accept()) {
                    InputStream in = s.getInputStream();
                    String got = "";
                    while (!got.endsWith("\r\n\r\n")) {
                        got += (char) in.read();
                    }
                    in.read(new byte[bodyBytes]);
                    s.getOutputStream().write(reply);
                    s.getOutputStream().flush();
                    Thread.sleep(500);
                } catch (Exception ignored) {
                }
            }
        });
        camera.start();
        return camera;
    }
}
