package com.qihoo.seat.main.manager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import com.qihoo.seat.childseatlib.R;
import com.qihoo.seat.childseatlib.SeatFixture;
import com.qihoo.seat.childseatlib.ui.activity.KidSeatAddBleSeatActivity;
import com.qihoo.seat.childseatlib.ui.activity.KidSeatGuideActivity;
import com.qihoo.seat.standin.SeatStandIn;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.Arrays;

/**
 * From the camera tab's "add kid seat" the guide and the BLE search lead to a found seat; a tap
 * links it, gets its token and serial number, and the licence check then decides. No licence can be
 * had here, so the refusal closes the search.
 */
@RunWith(RobolectricTestRunner.class)
public class AddSeatFlowTest {
    private Application app;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        SeatFixture.setUp(app);
    }

    @After
    public void tearDown() throws Exception {
        SeatFixture.tearDown();
    }

    @Test
    public void addSeatLinksItAndStopsAtRefusedLicence() throws Exception {
        Activity camera = Robolectric.buildActivity(Activity.class).setup().get();
        DeviceManager.addDevice(DeviceManager.DEVICE_TYPE_CHILD_SEAT, camera);
        Intent guide = shadowOf(app).getNextStartedActivity();
        assertEquals(KidSeatGuideActivity.class.getName(), guide.getComponent().getClassName());

        KidSeatGuideActivity guideActivity = Robolectric.buildActivity(KidSeatGuideActivity.class, guide).setup().get();
        guideActivity.findViewById(R.id.rl_next_step).performClick();
        Intent search = shadowOf(guideActivity).getNextStartedActivity();
        assertEquals(KidSeatAddBleSeatActivity.class.getName(), search.getComponent().getClassName());

        SeatStandIn seat = SeatFixture.seat("").seat;
        KidSeatAddBleSeatActivity searchActivity = Robolectric.buildActivity(KidSeatAddBleSeatActivity.class, search).setup().get();
        ShadowLooper.idleMainLooper(21, java.util.concurrent.TimeUnit.SECONDS);
        ListView list = searchActivity.findViewById(R.id.lv_ble_device_list);
        assertEquals(1, list.getAdapter().getCount());

        list.getAdapter().getView(0, null, list).findViewById(R.id.iv_connect_ble_device).performClick();
        SeatFixture.aMoment();
        // The token request carries the phone-side MAC of the seat; the serial number is asked for with the token.
        assertEquals(Arrays.asList("AA0711360360000001C955", "AA05570A0B0C0D4555"), seat.frames);

        Dialog refused = ShadowDialog.getLatestDialog();
        assertTrue(refused.isShowing());
        assertEquals(app.getString(R.string.kidseat_use_lisence_not_allow_tips),
                ((TextView) refused.findViewById(R.id.textMessage)).getText().toString());
        // "I know" closes it.
        refused.findViewById(R.id.btnCancel).performClick();
        SeatFixture.idle();
        assertTrue(searchActivity.isFinishing());
        assertNull(shadowOf(searchActivity).getNextStartedActivity());
    }
}
