/*
 * Registers one known camera on firmware V1.0 and opens the update-check page against the local
 * API stub. The stub answers the version query with a newer V2.0 package and serves its bytes. The
 * test waits for the offer dialog, fakes free storage and a Wi-Fi connection, and accepts the
 * offer. It then waits for the package file, checks its contents and checks that the finished
 * message names the camera's SSID.
 */
package com.qihoo.drive;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.widget.TextView;

import com.qihoo.dr.community.LocalApi;
import com.qihoo.dr.pojo.CameraModel;
import com.qihoo.dr.pojo.MyCameraList;
import com.qihoo.dr.update.UpdateUtil;
import com.qihoo.dr.utils.pojo.JavaBean.BindedRecordList;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowStatFs;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;

/** The update check finds newer firmware for a known camera on the update server and downloads it. */
@RunWith(RobolectricTestRunner.class)
public class ActivityCheckUpdateTest {

    /** The camera list is kept in a static: each test has its own. */
    @Before
    @After
    public void stop() throws Exception {
        LocalApi.stop();
        setStatic(MyCameraList.class, "mInstance", null);
    }

    /**
     * Writes a private static by reflection; the null target means the class's own field is set.
     */
    private static void setStatic(Class<?> type, String name, Object value) throws Exception {
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        field.set(null, value);
    }

    @Test
    public void newerFirmwareIsOfferedAndDownloaded() throws Exception {
        LocalApi api = LocalApi.start();
        // hasNew 1 with versionCode 200, above the camera's 100, makes this the newer firmware;
        // size 4 matches the four-byte FWv2 body served below.
        api.reply("update.example/upgrade/getNewVersion", "{\"errorCode\":0,\"result\":{\"hasNew\":1,\"version\":\"V2.0\","
                + "\"versionCode\":\"200\",\"size\":\"4\",\"md5\":\"\",\"downUrl\":\"https://update.example/fw.zip\"}}");
        api.reply("update.example/fw.zip", "FWv2");

        // A camera this phone knows, on firmware 1.0.
        CameraModel camera = new CameraModel();
        camera.setSsid("CAM_1");
        camera.setSn("SN1");
        camera.setFwUpgradeSupport(true);
        BindedRecordList.Version version = new BindedRecordList.Version();
        version.projectId = 1;
        version.appId = "fw_j511";
        version.version = "V1.0";
        version.versionCode = 100;
        camera.setFwVer(version);
        // The camera joins the list held in the static that the before-and-after step clears.
        MyCameraList.getInstance(RuntimeEnvironment.getApplication()).addCameraWithoutSave(camera);

        Robolectric.buildActivity(ActivityCheckUpdate.class).setup();
        // The query carries the camera's appId, versionCode and serial, so all three are checked
        // in one assertion.
        String request = api.await("POST update.example/upgrade/getNewVersion");
        assertTrue(request, request.contains("appId=fw_j511") && request.contains("versionCode=100")
                && request.contains("deviceId=SN1"));
        // Polls up to 100 times at 20 ms, about two seconds, idling the main looper each time,
        // until the latest dialog is the update offer.
        for (int i = 0; i < 100 && !(ShadowDialog.getLatestDialog() instanceof LiveUpdateDialog); i++) {
            Thread.sleep(20);
            ShadowLooper.idleMainLooper();
        }
        Dialog offer = ShadowDialog.getLatestDialog();
        assertTrue(String.valueOf(offer), offer instanceof LiveUpdateDialog && offer.isShowing());

        // The phone has room for the package and is on Wi-Fi.
        ShadowStatFs.registerStats("/data", 1000, 1000, 1000);
        ConnectivityManager network = RuntimeEnvironment.getApplication().getSystemService(ConnectivityManager.class);
        shadowOf(network).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        // OK is pressed only after the fake 1000-block storage and the Wi-Fi connection are in
        // place.
        offer.findViewById(R.id.btnOK).performClick();
        api.await("GET update.example/fw.zip");
        // The zip path is built from the appId and the projectId 1 given in the camera's version.
        File zip = new File(UpdateUtil.getFwZipPath("fw_j511", 1));
        // The file can appear after the request is served, so this polls up to about two more
        // seconds.
        for (int i = 0; i < 100 && !zip.exists(); i++) {
            Thread.sleep(20);
            ShadowLooper.idleMainLooper();
        }
        assertEquals("FWv2", new String(Files.readAllBytes(zip.toPath())));
        // The finished download names the camera it is for.
        TextView done = ShadowDialog.getLatestDialog().findViewById(R.id.textMessage);
        assertTrue(done.getText().toString(), done.getText().toString().contains("CAM_1"));
    }
}
