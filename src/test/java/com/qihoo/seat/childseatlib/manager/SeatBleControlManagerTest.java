/*
 * Drives SeatBleControlManager against a linked seat set up with a fixed state and checks what it
 * stores and sends. The seat's answers land in KidSeatConfigManager as two-digit codes. Frames the
 * manager writes are recorded on seat.seat.frames, and their effect is read back from
 * seat.seat.getState(). Each test calls a manager method and idles the fixture before asserting,
 * so the exchange with the seat has finished. Further tests cover two overlapping target searches
 * and a command sent after the link drops.
 */
package com.qihoo.seat.childseatlib.manager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;

import com.clj.fastble.callback.BleScanCallback;
import com.clj.fastble.data.BleDevice;
import com.qihoo.drive.PhoneBluetooth;
import com.qihoo.seat.childseatlib.SeatFixture;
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

/** The seat's answers as the manager reads them, and the frames it answers with. */
@RunWith(RobolectricTestRunner.class)
public class SeatBleControlManagerTest {
    private Application app;
    /**
     * The linked seat; its seat field records the frames received and keeps the state the
     * manager's commands change.
     */
    private PhoneBluetooth seat;
    private SeatBleControlManager manager;
    private KidSeatConfigManager config;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        SeatFixture.setUp(app);
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        // Standby, wind 2, volume 3, light 1, 30.00 degrees, light colours 7, 5, 2; not yet activated.
        seat = SeatFixture.linked(host, "\"standby\":true,\"wind\":2,\"volume\":3,\"light\":1,\"temperature\":30,\"colors\":[7,5,2]");
        manager = SeatBleControlManager.getInstance(host);
        // Where the manager stores what the seat reports; the tests read the stored codes back
        // from here.
        config = KidSeatConfigManager.getInstance(app);
    }

    @After
    public void tearDown() throws Exception {
        SeatFixture.tearDown();
    }

    @Test
    public void seatStateIsStoredFromItsAnswers() {
        // The token answer: firmware major 2, minor padded to four digits.
        assertEquals("1.2.0005", config.getVersion());

        // The state answer asks for the light colours, and their answer for the temperature.
        manager.sendGetBleDeviceInfo();
        SeatFixture.idle();
        assertTrue(manager.getIsInStandbyMode());
        // The stored standby status is "00" while in standby and "01" once awake, the reverse of
        // the boolean flag.
        assertEquals("00", config.getStandbyStatus());
        assertEquals("02", config.getWindLevel());
        assertEquals("03", config.getVolumeLevel());
        assertEquals("07", config.getSeatFirstLevelColor());
        assertEquals("05", config.getSeatSecondLevelColor());
        assertEquals("02", config.getSeatThreeLevelColor());
        assertEquals("02", config.getSeatTemperatureLevel());

        // Woken, the seat says so and the stored status follows.
        manager.exitStandbyMode();
        SeatFixture.idle();
        assertFalse(manager.getIsInStandbyMode());
        assertEquals("01", config.getStandbyStatus());
        // Reads the seat's own state, showing the command reached the seat and did not only change
        // the manager's flag.
        assertFalse(seat.seat.getState().get("standby").getAsBoolean());
    }

    @Test
    public void serialNumberComesInTwoFramesAndActivationFollowsTheSeat() {
        // Collects the serial number first and then the activation results, so the later checks
        // read the last entry.
        final List<String> got = new ArrayList<>();
        manager.setGetSnCallback(new SeatBleControlManager.GetSnCallback() {
            public void onGetSn(String sn) { got.add(sn); }
        });
        manager.getSn();
        SeatFixture.idle();
        assertEquals("SH1234567890123456", got.get(0));

        manager.setActiveListener(new SeatBleControlManager.ActiveListener() {
            public void onSuccess() { got.add("active"); }
            public void onFailed() { got.add("failed"); }
        });
        // Not yet active: the manager asks the seat to activate, and the seat's answer decides.
        manager.getActive();
        SeatFixture.idle();
        // The last recorded frame is the activation request the manager sent after finding the
        // seat not yet active.
        assertEquals("AA05590A0B0C0DE755", seat.seat.frames.get(seat.seat.frames.size() - 1));
        assertEquals("active", got.get(got.size() - 1));
        // The seat's own state confirms activation, not just the listener's "active".
        assertTrue(seat.seat.getState().get("active").getAsBoolean());
    }

    @Test
    public void newTargetSearchIsNotEndedByTheOneItReplaces() {
        final List<String> got = new ArrayList<>();
        // A search for a seat out of range, then at once one for this seat (a tap on another card).
        manager.searchBLETargetDevice("36:03:60:00:00:09", new BleScanCallback() {
            public void onScanStarted(boolean success) { }
            public void onScanning(BleDevice device) { }
            public void onScanFinished(List<BleDevice> list) { }
        });
        // This search starts before the first has ended. The first entry must be this seat being
        // found, not a "finished" caused by the replaced search.
        manager.searchBLETargetDevice(SeatFixture.MAC, new BleScanCallback() {
            public void onScanStarted(boolean success) { }
            public void onScanning(BleDevice device) { got.add("found " + device.getMac()); }
            public void onScanFinished(List<BleDevice> list) { got.add("finished"); }
        });
        SeatFixture.aMoment();
        assertEquals("found " + SeatFixture.MAC, got.get(0));
    }

    @Test
    public void commandToLostSeatOpensDisconnectScreen() {
        // After the link drops, getBleConnectStatus is false. A light command then starts
        // KidSeatDisconnectActivity, which is found among the application's started activities.
        seat.drop();
        SeatFixture.idle();
        assertFalse(manager.getBleConnectStatus());
        manager.setLightLevel("02");
        SeatFixture.idle();
        Intent next = shadowOf(app).getNextStartedActivity();
        assertEquals(KidSeatDisconnectActivity.class.getName(), next.getComponent().getClassName());
    }
}
