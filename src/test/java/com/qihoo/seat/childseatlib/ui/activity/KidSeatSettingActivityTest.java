/*
 * Removes the current seat from KidSeatSettingActivity and checks both the unbind request and that
 * the screen closes. The local API answers the bind path with success, and the current serial is
 * committed as "SN1" so the request can name it. After the removal is confirmed in the dialog, the
 * test waits for a DELETE on the bind path carrying product and serial. It then polls until the
 * activity is finishing.
 */
package com.qihoo.seat.childseatlib.ui.activity;

import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.qihoo.dr.community.LocalApi;
import com.qihoo.seat.childseatlib.R;
import com.qihoo.seat.childseatlib.SeatFixture;
import com.qihoo.seat.childseatlib.manager.KidSeatConfigManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** Unbinding the current seat from its settings removes it on the kid-smart cloud and closes the seat screens. */
@RunWith(RobolectricTestRunner.class)
public class KidSeatSettingActivityTest {
    private LocalApi api;

    @Before
    public void setUp() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        SeatFixture.setUp(app);
        api = LocalApi.start();
        api.reply("staging.service.example/smart/v1/bind", "{\"errcode\":0,\"message\":\"ok\"}");
        KidSeatConfigManager.getInstance(app).setCurrentSn("SN1");
        KidSeatConfigManager.getInstance(app).commit();
    }

    @After
    public void tearDown() throws Exception {
        LocalApi.stop();
        SeatFixture.tearDown();
    }

    @Test
    public void unbindRemovesSeatOnCloudAndClosesSettings() throws Exception {
        KidSeatSettingActivity settings = Robolectric.buildActivity(KidSeatSettingActivity.class).setup().get();
        settings.findViewById(R.id.story_setting_remove_device).performClick();
        // The dialog's left button confirms the removal.
        ShadowDialog.getLatestDialog().findViewById(R.id.left).performClick();

        String unbind = api.await("DELETE staging.service.example/smart/v1/bind");
        assertTrue(unbind, unbind.contains("product=kidseat") && unbind.contains("sn=SN1"));
        // The screen does not close at once, so the test polls up to 250 rounds of 20 ms before
        // the final check.
        for (int i = 0; i < 250 && !settings.isFinishing(); i++) {
            Thread.sleep(20);
            SeatFixture.idle();
        }
        assertTrue(settings.isFinishing());
    }
}
