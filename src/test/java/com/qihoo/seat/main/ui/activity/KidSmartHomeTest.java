/*
 * Opens KidSmartMainActivity with a local API that returns one bound seat, then checks the device
 * list and the tab labels. The first test polls up to 250 rounds of 20 ms, looking the list up
 * again each round, until it has a row, and then reads that row's title. The second taps two tabs
 * and checks that only the last chosen label takes the red colour.
 */
package com.qihoo.seat.main.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import android.widget.ListView;
import android.widget.TextView;

import com.qihoo.dr.community.LocalApi;
import com.qihoo.seat.R;
import com.qihoo.seat.childseatlib.SeatFixture;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The seat home fetches the bound devices from the kid-smart cloud and lists each seat by its name. */
@RunWith(RobolectricTestRunner.class)
public class KidSmartHomeTest {
    @Before
    public void setUp() throws Exception {
        SeatFixture.setUp(RuntimeEnvironment.getApplication());
        // One kidseat entry; its device_name, not its serial, is the title the list shows.
        LocalApi.start().reply("staging.service.example/smart/v1/bind", "{\"errcode\":0,\"message\":\"ok\",\"data\":"
                + "[{\"sn\":\"SN1\",\"product\":\"kidseat\",\"device_name\":\"Back seat\",\"mac\":\"36:03:60:00:00:01\"}]}");
    }

    @After
    public void tearDown() throws Exception {
        LocalApi.stop();
        SeatFixture.tearDown();
    }

    @Test
    public void homeListsBoundSeatsFromCloud() throws Exception {
        KidSmartMainActivity home = Robolectric.buildActivity(KidSmartMainActivity.class).setup().get();
        ListView list = null;
        // The list view is fetched again each round because it may be null or empty until the
        // reply is handled.
        for (int i = 0; i < 250 && (list == null || list.getAdapter().getCount() == 0); i++) {
            Thread.sleep(20);
            SeatFixture.idle();
            list = home.findViewById(R.id.lv_bound_devices_list);
        }
        assertEquals(1, list.getAdapter().getCount());
        TextView title = list.getAdapter().getView(0, null, list).findViewById(R.id.tv_bound_device_title);
        assertEquals("Back seat", title.getText().toString());
    }

    @Test
    public void onlyTheChosenTabLabelIsRed() throws Exception {
        KidSmartMainActivity home = Robolectric.buildActivity(KidSmartMainActivity.class).setup().get();
        // Home is tapped first, so the switch to parenting has to move the red colour off the home
        // label.
        home.findViewById(R.id.ll_tab_home).performClick();
        home.findViewById(R.id.ll_tab_parenting).performClick();
        int red = home.getResources().getColor(R.color.red_color);
        assertEquals(red, ((TextView) home.findViewById(R.id.tv_tab_parenting)).getCurrentTextColor());
        assertNotEquals(red, ((TextView) home.findViewById(R.id.tv_tab_home)).getCurrentTextColor());
    }
}
