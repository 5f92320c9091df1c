package com.qihoo.seat.childseatlib.manager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;

import com.qihoo.seat.childseatlib.SeatPeer;
import com.qihoo.seat.childseatlib.ui.activity.KidSeatDisconnectActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

/** The seat's replies as the manager reads them, and the frames it answers with (E2, E3, E4). */
@RunWith(RobolectricTestRunner.class)
public class SeatBleControlManagerTest {
    private Application app;
    private SeatPeer seat;
    private SeatBleControlManager manager;
    private KidSeatConfigManager config;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        SeatPeer.setUp(app);
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        seat = SeatPeer.linked(host, "36:03:60:00:00:01");
        manager = SeatBleControlManager.getInstance(host);
        config = KidSeatConfigManager.getInstance(app);
    }

    @After
    public void tearDown() throws Exception {
        SeatPeer.tearDown();
    }

    @Test
    public void repliesUpdateStoredSeatState() {
        // Token reply: firmware major 2, minor padded to four digits.
        assertEquals("1.2.0005", config.getVersion());
        seat.reply("11" + "0A0B0C0D" + "020C");
        assertEquals("1.2.0012", config.getVersion());
        seat.reply("11" + "0A0B0C0D" + "02C8");
        assertEquals("1.2.0200", config.getVersion());

        // Temperature in hundredths of a degree: below 25, 25 to 34, 35 and above.
        seat.reply("4A" + "0960");
        assertEquals("01", config.getSeatTemperatureLevel());
        seat.reply("4A" + "0BB8");
        assertEquals("02", config.getSeatTemperatureLevel());
        seat.reply("4A" + "0DAC");
        assertEquals("03", config.getSeatTemperatureLevel());

        // Standby: a 51 reply of 01 and a 41 reply of 00 both mean standby, stored as 00.
        seat.reply("51" + "01");
        assertTrue(manager.getIsInStandbyMode());
        assertEquals("00", config.getStandbyStatus());
        seat.reply("41" + "01" + "02" + "03" + "01");
        assertFalse(manager.getIsInStandbyMode());
        assertEquals("01", config.getStandbyStatus());
        assertEquals("03", config.getVolumeLevel());

        // Light colours of the three levels.
        seat.reply("4E" + "070502");
        assertEquals("07", config.getSeatFirstLevelColor());
        assertEquals("05", config.getSeatSecondLevelColor());
        assertEquals("02", config.getSeatThreeLevelColor());
    }

    @Test
    public void serialNumberComesInTwoFramesAndActivationFollowsTheSeat() {
        final List<String> got = new ArrayList<>();
        manager.setGetSnCallback(new SeatBleControlManager.GetSnCallback() {
            public void onGetSn(String sn) { got.add(sn); }
        });
        seat.reply("5700" + "5348313233343536373839303132");
        assertTrue(got.isEmpty());
        seat.reply("5701" + "33343536");
        assertEquals("SH1234567890123456", got.get(0));

        manager.setActiveListener(new SeatBleControlManager.ActiveListener() {
            public void onSuccess() { got.add("active"); }
            public void onFailed() { got.add("failed"); }
        });
        // Not yet active: the manager asks the seat to activate, and the seat's answer decides.
        seat.reply("58" + "00");
        assertEquals("AA05590A0B0C0DE755", seat.lastFrame());
        seat.reply("59" + "00");
        assertEquals("failed", got.get(got.size() - 1));
        seat.reply("59" + "01");
        assertEquals("active", got.get(got.size() - 1));
        seat.reply("58" + "01");
        assertEquals(4, got.size());
    }

    @Test
    public void commandToLostSeatOpensDisconnectScreen() {
        seat.dropLink();
        assertFalse(manager.getBleConnectStatus());
        manager.setLightLevel("02");
        SeatPeer.idle();
        Intent next = shadowOf(app).getNextStartedActivity();
        assertEquals(KidSeatDisconnectActivity.class.getName(), next.getComponent().getClassName());
    }
}
