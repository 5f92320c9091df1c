/*
 * Launches the firmware update screen for a linked seat with a prepared check result and walks
 * through confirming the update. startKidSeatOTAActivity records a started intent on the host,
 * which is then built as KidSeatOTACommonActivity. Confirming sends one frame to the seat and
 * shows the updating view. After that, back only opens a confirm dialog.
 */
package com.qihoo.seat.childseatlib.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;

import com.qihoo.dr.utils.pojo.JavaBean.OtaCheckFwNewResult;
import com.qihoo.seat.childseatlib.R;
import com.qihoo.seat.childseatlib.SeatFixture;
import com.qihoo.seat.childseatlib.ui.dialog.KidSeatNotExitOTAConfirmDialog;
import com.qihoo.seat.standin.SeatStandIn;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/**
 * A downloaded seat firmware is installed after the user confirms: the seat is told to enter
 * OTA mode, the page shows the update running and back no longer leaves it unasked.
 */
@RunWith(RobolectricTestRunner.class)
public class KidSeatOTAActivityTest {
    private SeatStandIn seat;
    private Activity main;

    @Before
    public void setUp() throws Exception {
        SeatFixture.setUp(RuntimeEnvironment.getApplication());
        main = Robolectric.buildActivity(Activity.class).setup().get();
        // An empty state string links the seat without preset values.
        seat = SeatFixture.linked(main, "").seat;
    }

    @After
    public void tearDown() throws Exception {
        SeatFixture.tearDown();
    }

    @Test
    public void confirmedUpdatePutsSeatIntoOtaModeAndGuardsBack() {
        // The check result carries the model, version and description the update screen is started
        // with.
        OtaCheckFwNewResult check = new OtaCheckFwNewResult();
        check.result = new OtaCheckFwNewResult.Result();
        check.result.model = "T705";
        check.result.version = "1.2.0006";
        check.result.description = "fixes";
        KidSeatOTAActivity.startKidSeatOTAActivity(main, check, true);
        Intent start = shadowOf(main).getNextStartedActivity();
        // The recorded intent is built into KidSeatOTACommonActivity, the screen the start method
        // launches.
        KidSeatOTACommonActivity ota = Robolectric.buildActivity(KidSeatOTACommonActivity.class, start).setup().get();

        ota.findViewById(R.id.rl_update_now).performClick();
        // The dialog's right_cancel button is the one that goes ahead with the update.
        ShadowDialog.getLatestDialog().findViewById(R.id.right_cancel).performClick();
        // The last recorded frame is the one that puts the seat into OTA mode.
        assertEquals("AA05540A0B0C0D0B55", seat.frames.get(seat.frames.size() - 1));
        assertEquals(View.VISIBLE, ota.findViewById(R.id.rl_updating_view).getVisibility());

        // While the update runs, back shows KidSeatNotExitOTAConfirmDialog and leaves the activity
        // running.
        ota.onBackPressed();
        Dialog asked = ShadowDialog.getLatestDialog();
        assertTrue(asked instanceof KidSeatNotExitOTAConfirmDialog);
        assertTrue(asked.isShowing());
        assertFalse(ota.isFinishing());
    }
}
