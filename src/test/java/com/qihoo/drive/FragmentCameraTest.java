package com.qihoo.drive;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.telephony.TelephonyManager;
import android.view.View;
import android.widget.TextView;

import com.qihoo.dr.LocalDrvingTrack.ActivityLocalDrvingTrackList;
import com.qihoo.dr.camera.CameraSwitch;
import com.qihoo.dr.connector.standin.DashCamStandIn;
import com.qihoo.dr.pojo.BaseResponse;
import com.qihoo.dr.pojo.CameraAP;
import com.qihoo.dr.pojo.CameraModel;
import com.qihoo.dr.pojo.LoginResponse;
import com.qihoo.dr.utils.DirectoryConfig;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.concurrent.TimeUnit;

/** The camera page (ActivityCarDvr's FragmentCamera) against the camera stand-in. */
@RunWith(RobolectricTestRunner.class)
public class FragmentCameraTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /** The support library's LocalBroadcastManager outlives the test's application: drop it. */
    @After
    public void resetBroadcastManager() throws Exception {
        java.lang.reflect.Field f = android.support.v4.content.LocalBroadcastManager.class.getDeclaredField("mInstance");
        f.setAccessible(true);
        f.set(null, null);
    }

    private static void settle() throws InterruptedException {
        for (int i = 0; i < 10; i++) {
            Thread.sleep(100);
            ShadowLooper.idleMainLooper();
        }
    }

    /** Logs the session in to the stand-in and hands the camera to the page as the app's handler does. */
    private ActivityCarDvr connectedPage() throws Exception {
        ActivityCarDvr activity = Robolectric.buildActivity(ActivityCarDvr.class, new Intent()).setup().get();
        BanmaClient session = DrApplication.getInstance().getCameraSession();
        CameraSwitch camera = new CameraSwitch();
        camera.setIp("127.0.0.1");
        camera.setPort("80");
        camera.setCameraID("J511_TEST");
        camera.setCameraName("J511_TEST");
        LoginResponse login = session.loginCamera(camera, "", null, null);
        assertEquals(BaseResponse.Result.Result_OK, login.getResultStatus());
        session.setCamera(camera);
        session.setSession(login.getSession());
        FragmentCamera page = (FragmentCamera) activity.getSupportFragmentManager().findFragmentById(R.id.container);
        DrApplication.getInstance().addCameraConnectCallback(page);
        page.onCameraConnectSuccess(camera);
        settle();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.layout_fragment_camera_connected).getVisibility());
        return activity;
    }

    /** The settings opened from the camera page show the camera's own values. */
    @Test
    public void settingsShowTheCameraValues() throws Exception {
        File root = tmp.newFolder("cam");
        Files.write(new File(root, "options.json").toPath(),
                "{\"volume\":{\"options\":[\"off\",\"low\",\"medium\",\"high\"]}}".getBytes("UTF-8"));
        Files.write(new File(root, "settings.json").toPath(), "{\"volume\":\"medium\"}".getBytes("UTF-8"));
        try (DashCamStandIn cam = new DashCamStandIn(root).start()) {
            ActivityCarDvr activity = connectedPage();
            activity.findViewById(R.id.camera_setting).performClick();
            settle();
            Dialog settings = null;
            for (Dialog shown : ShadowDialog.getShownDialogs()) {
                if (shown instanceof CameraSettingDialog && shown.isShowing()) {
                    settings = shown;
                }
            }
            assertEquals(activity.getString(R.string.volume_option_Medium),
                    ((TextView) settings.findViewById(R.id.textVoiceOption)).getText().toString());
        }
    }

    /** The video mask over the live view shows the speed the camera's GPS reports. */
    @Test
    public void videoMaskShowsCameraSpeed() throws Exception {
        File root = tmp.newFolder("cam");
        Files.write(new File(root, "gyrogps.json").toPath(),
                "{\"gps\":{\"lat\":39.9,\"lng\":116.4,\"speed\":42.6,\"gst\":1},\"gyro\":{\"gst\":1}}".getBytes("UTF-8"));
        try (DashCamStandIn cam = new DashCamStandIn(root).start()) {
            ActivityCarDvr activity = connectedPage();
            activity.findViewById(R.id.btn_video_mask).performClick();
            settle();
            View mask = activity.findViewById(R.id.video_mask);
            assertEquals(View.VISIBLE, mask.getVisibility());
            assertEquals("42", ((TextView) mask.findViewById(R.id.speed_text)).getText().toString());
        }
    }

    /** A clip recorded with the speed overlay on is composed with it and handed to the share panel. */
    @Test
    @Config(shadows = Launcher.PhoneMediaReader.class) // the phone reads an MP4's length
    public void clipWithSpeedOverlayIsComposedAndShared() throws Exception {
        File root = tmp.newFolder("cam");
        Files.write(new File(root, "device.json").toPath(), "{\"product_ver\":\"J511\",\"rtdata\":\"on\"}".getBytes("UTF-8"));
        Files.write(new File(root, "gyrogps.json").toPath(),
                "{\"gps\":{\"lat\":39.9,\"lng\":116.4,\"speed\":42.6,\"gst\":1},\"gyro\":{\"gst\":1}}".getBytes("UTF-8"));
        try (DashCamStandIn cam = new DashCamStandIn(root).start()) {
            shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
            ActivityCarDvr activity = connectedPage();
            activity.findViewById(R.id.btn_video_mask).performClick();
            // the live stream plays, then the 16 s clip is recorded and trimmed
            for (int i = 0; i < 20; i++) {
                Thread.sleep(50);
                ShadowLooper.idleMainLooper(500, TimeUnit.MILLISECONDS);
            }
            activity.findViewById(R.id.button_take_video_v2).performClick();
            for (int i = 0; i < 1200 && !(ShadowDialog.getLatestDialog() instanceof ShareVideoDialog); i++) {
                Thread.sleep(20);
                ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
            }
            assertTrue(ShadowDialog.getLatestDialog() instanceof ShareVideoDialog && ShadowDialog.getLatestDialog().isShowing());
            // the composed clip is kept (on failure it is deleted and the recording shared instead)
            assertTrue(Arrays.toString(new File(DirectoryConfig.getInstance().getDcimDir()).list()).contains("_comp.mp4"));
        }
    }

    /** Back over the video mask guide closes it once: the page's close step runs once. */
    @Test
    public void maskGuideBackRunsCloseOnce() {
        ActivityCarDvr activity = Robolectric.buildActivity(ActivityCarDvr.class, new Intent()).setup().get();
        VideoMaskUserGuide guide = new VideoMaskUserGuide(activity);
        final int[] closed = {0};
        guide.setDismissListener(() -> closed[0]++);
        guide.showWithLayout(activity.getWindow().getDecorView(), R.layout.live_video_player_mask_guide);
        guide.onBackPressed();
        ShadowLooper.idleMainLooper();
        assertFalse(guide.isShowing());
        assertEquals(1, closed[0]);
    }

    /** The front/rear switch, the video mask, the camera's photo tab, the local tracks and the 2.5G rows show for a camera that reports them. */
    @Test
    public void offersWhatTheCameraReports() throws Exception {
        File root = tmp.newFolder("cam");
        Files.write(new File(root, "device.json").toPath(), ("{\"product_ver\":\"J511\",\"product_type\":\"normal_2.5G\",\"rtsp_switch\":\"on\","
                + "\"rtdata\":\"on\",\"capture_photo\":\"on\",\"local_gpstrack\":\"on\"}").getBytes("UTF-8"));
        Files.write(new File(root, "settings.json").toPath(), "{\"rtsp_live\":\"front\"}".getBytes("UTF-8"));
        try (DashCamStandIn cam = new DashCamStandIn(root).start()) {
            ActivityCarDvr activity = connectedPage();
            // the live stream plays before the page asks which stream is on
            for (int i = 0; i < 20; i++) {
                Thread.sleep(50);
                ShadowLooper.idleMainLooper(500, TimeUnit.MILLISECONDS);
            }
            assertEquals(View.VISIBLE, activity.findViewById(R.id.btn_rtsp_swither).getVisibility());
            assertEquals(View.VISIBLE, activity.findViewById(R.id.btn_video_mask).getVisibility());
            assertEquals(View.VISIBLE, activity.findViewById(R.id.btn_drving_track_v2).getVisibility());
            assertEquals(View.VISIBLE, activity.findViewById(R.id.layout_25G).getVisibility());
            ActivityPhoto photos = Robolectric.buildActivity(ActivityPhoto.class).setup().get();
            assertEquals(View.VISIBLE, photos.findViewById(R.id.layout_tab).getVisibility());
        }
    }

    /** When the camera is lost the page says so, and OK takes it back to the device list. */
    @Test
    public void lostCameraReturnsToDeviceList() throws Exception {
        try (DashCamStandIn cam = new DashCamStandIn(tmp.newFolder("cam")).start()) {
            ActivityCarDvr activity = connectedPage();
            BanmaClient.notifyDisconnected();
            settle();
            Dialog lost = ShadowDialog.getLatestDialog();
            assertTrue(lost.isShowing());
            lost.findViewById(R.id.btnOK).performClick();
            settle();
            assertFalse(lost.isShowing());
            assertEquals(View.VISIBLE, activity.findViewById(R.id.layout_fragment_camera_unconnect).getVisibility());
            assertEquals(View.GONE, activity.findViewById(R.id.layout_fragment_camera_connected).getVisibility());
        }
    }

    /** One tap on the connected camera's driving-track button opens its local track list. */
    @Test
    public void oneTapOnTracksOpensTheTrackList() throws Exception {
        File root = tmp.newFolder("cam");
        Files.write(new File(root, "device.json").toPath(), "{\"local_gpstrack\":\"on\"}".getBytes("UTF-8"));
        try (DashCamStandIn cam = new DashCamStandIn(root).start()) {
            ActivityCarDvr activity = connectedPage();
            shadowOf(activity.getSystemService(TelephonyManager.class)).setDataEnabled(true);
            View tracks = activity.findViewById(R.id.btn_drving_track_v2);
            assertTrue(tracks.isShown());
            tracks.performClick();
            assertEquals(ActivityLocalDrvingTrackList.class.getName(),
                    shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        }
    }

    /** A bound 4G camera opened from its card shows the remote panel, with no Wi-Fi connect. */
    @Test
    public void boundRemoteCameraOpensRemotePanel() throws Exception {
        CameraAP ap = new CameraAP();
        ap.setSSID("J701_TEST");
        ap.setSn("SN701");
        ap.setModel("J701");
        ap.setDevType(CameraModel.DEV_TYPE_INTELLIGENCE);
        ap.setBindState(new CameraModel.BindState(CameraModel.BindState.BINDED));
        ActivityCarDvr activity = Robolectric.buildActivity(ActivityCarDvr.class,
                new Intent().putExtra("ARG_CONNECT_CARDVR_AP", ap)).setup().get();
        settle();
        View panel = activity.findViewById(R.id.layout_fragment_camera_j701);
        assertEquals(View.VISIBLE, panel.getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.layout_fragment_camera_connecting).getVisibility());
        assertFalse(DrApplication.getInstance().getCameraSession().isConnected());
    }

    /** Only a 4G device bound to the account is reached through the server. */
    @Test
    public void remotePanelOnlyForBoundIntelligenceDevice() {
        Context context = RuntimeEnvironment.getApplication();
        assertFalse(FragmentCamera.isJ701CanRemote(context, null));

        CameraAP ap = new CameraAP();
        ap.setDevType(CameraModel.DEV_TYPE_INTELLIGENCE);
        ap.setBindState(new CameraModel.BindState(CameraModel.BindState.BINDED));
        assertTrue(FragmentCamera.isJ701CanRemote(context, ap));
        ap.setBindState(new CameraModel.BindState(CameraModel.BindState.NEED_REBIND));
        assertTrue(FragmentCamera.isJ701CanRemote(context, ap));
        ap.setBindState(new CameraModel.BindState(CameraModel.BindState.NO_BIND));
        assertFalse(FragmentCamera.isJ701CanRemote(context, ap));

        // a plain Wi-Fi camera is never reached through the server, bound or not
        ap.setDevType(CameraModel.DEV_TYPE_NORMAL);
        ap.setBindState(new CameraModel.BindState(CameraModel.BindState.BINDED));
        assertFalse(FragmentCamera.isJ701CanRemote(context, ap));
    }
}
