package com.qihoo.seat.childseatlib.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.widget.PopupWindow;

import com.qihoo.dr.utils.CommonUtils;
import com.qihoo.seat.childseatlib.R;
import com.qihoo.seat.childseatlib.SeatPeer;
import com.qihoo.seat.childseatlib.manager.KidSeatConfigManager;
import com.qihoo.seat.childseatlib.manager.SeatBleControlManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;

/**
 * E3: with a linked seat, the control screen asks for the seat's state, shows standby as the seat
 * reports it, and the start button wakes the seat.
 */
@RunWith(RobolectricTestRunner.class)
public class KidSeatMainActivityTest {
    private static final String MAC = "36:03:60:00:00:01";
    private Application app;
    private SeatPeer seat;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        SeatPeer.setUp(app);
        seat = SeatPeer.linked(Robolectric.buildActivity(Activity.class).setup().get(), MAC);
        // Each test's first tap counts, however soon after the previous test's last one.
        Field lastClick = CommonUtils.class.getDeclaredField("lastClickTime");
        lastClick.setAccessible(true);
        lastClick.set(null, 0L);
    }

    @After
    public void tearDown() throws Exception {
        SeatPeer.tearDown();
    }

    @Test
    public void showsStandbyFromSeatAndStartWakesIt() {
        KidSeatMainActivity main = Robolectric.buildActivity(KidSeatMainActivity.class,
                new Intent(app, KidSeatMainActivity.class).putExtra("sn", "SN1")).setup().get();
        assertEquals("SN1", KidSeatConfigManager.getInstance(app).getCurrentSn());
        assertEquals("AA05410A0B0C0DA555", seat.lastFrame());

        // State: standby, wind 2, volume 1, light 3. Each state reply asks for the light colours.
        seat.reply("41" + "00" + "02" + "01" + "03");
        assertEquals(View.VISIBLE, main.findViewById(R.id.ll_tab_start).getVisibility());
        assertEquals(View.GONE, main.findViewById(R.id.ll_tab_shutdown).getVisibility());
        assertEquals("02", KidSeatConfigManager.getInstance(app).getWindLevel());
        assertTrue(SeatBleControlManager.getInstance(app).getIsInStandbyMode());
        assertEquals("AA054C0A0B0C0D4955", seat.lastFrame());

        main.findViewById(R.id.ll_tab_start).performClick();
        assertEquals("AA05530A0B0C0D5A55", seat.lastFrame());
        seat.reply("53" + "00");
        assertEquals(View.VISIBLE, main.findViewById(R.id.ll_tab_shutdown).getVisibility());
        assertEquals(View.GONE, main.findViewById(R.id.ll_tab_start).getVisibility());
    }

    @Test
    public void settingsPanelStepsWindLevel() {
        KidSeatMainActivity main = Robolectric.buildActivity(KidSeatMainActivity.class,
                new Intent(app, KidSeatMainActivity.class).putExtra("sn", "SN1")).setup().get();
        // Awake, wind "1" (code 02: Auto is 01).
        seat.reply("41" + "01" + "02" + "01" + "03");
        main.findViewById(R.id.ll_tab_settings).performClick();
        PopupWindow panel = shadowOf(app).getLatestPopupWindow();
        assertTrue(panel.isShowing());

        panel.getContentView().findViewById(R.id.control_wind).findViewById(R.id.iv_up).performClick();
        assertEquals("AA07430A0B0C0D00030F55", seat.lastFrame());
        assertEquals("03", KidSeatConfigManager.getInstance(app).getWindLevel());
    }
}
