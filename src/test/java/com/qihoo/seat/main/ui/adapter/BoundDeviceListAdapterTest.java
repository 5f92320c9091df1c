/*
 * Runs one Robolectric scenario: a seat bound in the saved camera list is opened from its card,
 * and the test checks the connecting dialog, the single frame written to the seat, the second
 * dialog, and what is left after that dialog is cancelled. SeatFixture is set up against the
 * application before each test and torn down after it, so whatever it installs does not carry over
 * into another test.
 */
package com.qihoo.seat.main.ui.adapter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;

import com.clj.fastble.BleManager;
import com.qihoo.dr.pojo.MyCameraList;
import com.qihoo.drive.PhoneBluetooth;
import com.qihoo.dr.utils.pojo.JavaBean.BindedRecordList;
import com.qihoo.seat.R;
import com.qihoo.seat.childseatlib.SeatFixture;
import com.qihoo.seat.main.parser.bound.BoundDeviceItem;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.Arrays;

/**
 * A bound seat's card on the camera tab connects to that seat by its MAC and then asks for the
 * licence; refused, the connection is dropped and no control screen opens.
 */
@RunWith(RobolectricTestRunner.class)
public class BoundDeviceListAdapterTest {
    private static final String MAC = "36:03:60:00:00:01";

    @Before
    public void setUp() throws Exception {
        SeatFixture.setUp(RuntimeEnvironment.getApplication());
    }

    @After
    public void tearDown() throws Exception {
        SeatFixture.tearDown();
    }

    @Test
    public void seatCardConnectsThenStopsAtRefusedLicence() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // Bound on the cloud, so it is in the saved camera list.
        BindedRecordList.BindedRecord bound = new BindedRecordList.BindedRecord();
        bound.sn = "SN1";
        bound.mac = MAC;
        bound.title = "Back seat";
        bound.hardware = "T705";
        bound.categoryCustom = BindedRecordList.CATEGORY_KIDSEAT;
        MyCameraList.getInstance(app).saveBindedCameras(app, "", bound);
        Activity camera = Robolectric.buildActivity(Activity.class).setup().get();
        BoundDeviceItem card = new BoundDeviceItem();
        card.setSn("SN1");
        card.setMac(MAC);
        card.setDeviceTitle("Back seat");
        PhoneBluetooth seat = SeatFixture.seat("");

        new BoundDeviceListAdapter(camera).startSeatView(card);
        // Kept before aMoment so the later getLatestDialog result can be compared with it by
        // identity.
        Dialog connecting = ShadowDialog.getLatestDialog();
        assertTrue(connecting.isShowing());
        SeatFixture.aMoment();
        // List equality also fails if more than this one frame reached the seat, not only if the
        // frame differs.
        assertEquals(Arrays.asList("AA0711360360000001C955"), seat.seat.frames);

        Dialog refused = ShadowDialog.getLatestDialog();
        // The identity check proves a new dialog opened, rather than the connecting dialog still
        // being the latest one.
        assertTrue(refused != connecting && refused.isShowing());
        refused.findViewById(R.id.btnCancel).performClick();
        SeatFixture.idle();
        assertFalse(connecting.isShowing());
        // Checked by MAC through the BleManager singleton, so this covers whatever connection the
        // adapter opened, not a handle the test holds.
        assertFalse(BleManager.getInstance().isConnected(MAC));
        assertFalse(seat.isLinked());
        // Null here means the camera activity queued no start intent at all after the refusal.
        assertNull(shadowOf(camera).getNextStartedActivity());
    }
}
