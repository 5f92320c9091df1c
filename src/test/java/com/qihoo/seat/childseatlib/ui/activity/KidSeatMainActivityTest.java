/*
 * Opens KidSeatMainActivity on a linked seat and checks the requests it sends, the standby display
 * and the settings panel. open links a seat in the given state through a throwaway host activity,
 * starts the screen with the serial "SN1", and idles so the first exchange has finished. The tests
 * then click views and compare the seat's recorded frames and state with the codes
 * KidSeatConfigManager keeps. CommonUtils' static last-click time is reset in setUp so the click
 * guard does not swallow the first tap.
 */
package com.qihoo.seat.childseatlib.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.widget.PopupWindow;

import com.qihoo.dr.utils.CommonUtils;
import com.qihoo.seat.childseatlib.R;
import com.qihoo.seat.childseatlib.SeatFixture;
import com.qihoo.seat.childseatlib.manager.KidSeatConfigManager;
import com.qihoo.seat.childseatlib.manager.SeatBleControlManager;
import com.qihoo.seat.standin.SeatStandIn;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.util.Arrays;

/**
 * With a linked seat, the control screen asks for the seat's state, shows standby as the seat
 * reports it, and the start button wakes the seat.
 */
@RunWith(RobolectricTestRunner.class)
public class KidSeatMainActivityTest {
    private Application app;
    /**
     * Set by open; each test reads the frames and state of its own seat.
     */
    private SeatStandIn seat;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        SeatFixture.setUp(app);
        // Each test's first tap counts, however soon after the previous test's last one.
        Field lastClick = CommonUtils.class.getDeclaredField("lastClickTime");
        lastClick.setAccessible(true);
        // The field holds a long, so the reset value must be 0L and not an int.
        lastClick.set(null, 0L);
    }

    @After
    public void tearDown() throws Exception {
        SeatFixture.tearDown();
    }

    /** The control screen of a linked seat in the given state. */
    private KidSeatMainActivity open(String state) throws Exception {
        // The seat is linked through a separate host activity before the control screen is built
        // on top of it.
        seat = SeatFixture.linked(Robolectric.buildActivity(Activity.class).setup().get(), state).seat;
        KidSeatMainActivity main = Robolectric.buildActivity(KidSeatMainActivity.class,
                new Intent(app, KidSeatMainActivity.class).putExtra("sn", "SN1")).setup().get();
        SeatFixture.idle();
        return main;
    }

    @Test
    public void showsStandbyFromSeatAndStartWakesIt() throws Exception {
        KidSeatMainActivity main = open("\"standby\":true,\"wind\":2,\"volume\":1,\"light\":3");
        // The serial passed as the "sn" extra becomes the config's current serial.
        assertEquals("SN1", KidSeatConfigManager.getInstance(app).getCurrentSn());
        // The state asked for, then (each state answer asks for them) the light colours.
        assertEquals(Arrays.asList("AA05410A0B0C0DA555", "AA7B5199AE3DD89BE9"), seat.frames.subList(1, 3));
        // Only one of the start and shutdown tabs shows at a time: start while the seat is in
        // standby.
        assertEquals(View.VISIBLE, main.findViewById(R.id.ll_tab_start).getVisibility());
        assertEquals(View.GONE, main.findViewById(R.id.ll_tab_shutdown).getVisibility());
        assertEquals("02", KidSeatConfigManager.getInstance(app).getWindLevel());
        assertTrue(SeatBleControlManager.getInstance(app).getIsInStandbyMode());

        // Tapping start wakes the seat, and the two tabs swap.
        main.findViewById(R.id.ll_tab_start).performClick();
        SeatFixture.idle();
        assertFalse(seat.getState().get("standby").getAsBoolean());
        assertEquals(View.VISIBLE, main.findViewById(R.id.ll_tab_shutdown).getVisibility());
        assertEquals(View.GONE, main.findViewById(R.id.ll_tab_start).getVisibility());
    }

    @Test
    public void settingsPanelStepsWindLevel() throws Exception {
        // Awake, wind "1" (code 02: Auto is 01).
        KidSeatMainActivity main = open("\"wind\":2,\"volume\":1,\"light\":3");
        // The settings tab opens a PopupWindow, found as the latest one on the application's
        // shadow.
        main.findViewById(R.id.ll_tab_settings).performClick();
        PopupWindow panel = shadowOf(app).getLatestPopupWindow();
        assertTrue(panel.isShowing());

        // The up arrow inside the wind control raises wind code 02 to 03. The last frame is the
        // one that sets it, and both the seat and the stored config follow.
        panel.getContentView().findViewById(R.id.control_wind).findViewById(R.id.iv_up).performClick();
        SeatFixture.idle();
        assertEquals("AA07430A0B0C0D00030F55", seat.frames.get(seat.frames.size() - 1));
        assertEquals(3, seat.getState().get("wind").getAsInt());
        assertEquals("03", KidSeatConfigManager.getInstance(app).getWindLevel());
    }
}
