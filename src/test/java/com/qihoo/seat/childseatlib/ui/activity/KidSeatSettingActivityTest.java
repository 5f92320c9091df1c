package com.qihoo.seat.childseatlib.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.qihoo.seat.childseatlib.R;
import com.qihoo.seat.childseatlib.SeatFixture;
import com.qihoo.seat.childseatlib.manager.KidSeatConfigManager;
import com.qihoo.seat.kidnetlib.httputils.NetConfig;

import org.json.JSONArray;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import kidsmart.server.KidSmartServer;

/** E5: unbinding the current seat from its settings removes it on the kid-smart cloud and closes the seat screens. */
@RunWith(RobolectricTestRunner.class)
public class KidSeatSettingActivityTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();
    private KidSmartServer server;

    @Before
    public void setUp() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        SeatFixture.setUp(app);
        Files.write(new File(folder.getRoot(), "bind.json").toPath(),
                "[{\"sn\":\"SN1\",\"product\":\"kidseat\"},{\"sn\":\"SN2\",\"product\":\"kidseat\"}]".getBytes(StandardCharsets.UTF_8));
        server = new KidSmartServer(folder.getRoot(), 0).start();
        NetConfig.serverAddressOverride = server.getAddress();
        KidSeatConfigManager.getInstance(app).setCurrentSn("SN1");
        KidSeatConfigManager.getInstance(app).commit();
    }

    @After
    public void tearDown() throws Exception {
        NetConfig.serverAddressOverride = null;
        server.stop();
        SeatFixture.tearDown();
    }

    @Test
    public void unbindRemovesSeatOnCloudAndClosesSettings() throws Exception {
        KidSeatSettingActivity settings = Robolectric.buildActivity(KidSeatSettingActivity.class).setup().get();
        settings.findViewById(R.id.story_setting_remove_device).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.left).performClick();

        for (int i = 0; i < 250 && !settings.isFinishing(); i++) {
            Thread.sleep(20);
            SeatFixture.idle();
        }
        assertTrue(settings.isFinishing());
        JSONArray left = new JSONArray(new String(Files.readAllBytes(new File(folder.getRoot(), "bind.json").toPath()), StandardCharsets.UTF_8));
        assertEquals(1, left.length());
        assertEquals("SN2", left.getJSONObject(0).getString("sn"));
    }
}
