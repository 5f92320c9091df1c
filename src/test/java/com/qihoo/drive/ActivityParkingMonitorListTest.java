/*
 * Robolectric tests of the parking alarm list for the serial given as ARG_SN, against LocalApi
 * answering getListV2 with one alarm. One test builds that alarm's row through the presenter's
 * adapter, checks its address and time, then opens the detail page and checks the URL and session
 * the page puts in its own intent. The other long-presses the row, confirms the delete with nobody
 * signed in, and checks that the last dialog is closed.
 */
package com.qihoo.drive;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.qihoo.dr.adapter.PagingListAdapter;
import com.qihoo.dr.community.LocalApi;
import com.qihoo.dr.utils.IotHttpClient;
import com.qihoo.dr.utils.SettingCommon;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/** A page of the cloud's parking alarms fills the list; a row opens that alarm's detail page. */
@RunWith(RobolectricTestRunner.class)
public class ActivityParkingMonitorListTest {

    @After
    public void stop() throws Exception {
        LocalApi.stop();
    }

    @Test
    public void alarmRowShowsItsTimeAndOpensItsDetail() throws Exception {
        LocalApi api = LocalApi.start();
        // ts is in seconds since the epoch, as the list JSON gives it; the row time is computed
        // below from ts times 1000 milliseconds.
        long ts = 1700000000L;
        api.reply("iot.service.example/parkingMonitor/getListV2", "{\"errorCode\":0,\"result\":{\"total\":1,\"data\":[{\"alarmId\":\"A1\",\"ts\":" + ts
                + ",\"photos\":{\"frontPhoto\":\"https://iot.service.example/f.jpg\",\"backPhoto\":\"https://iot.service.example/b.jpg\"},"
                + "\"location\":{\"addr\":\"Main Street 1\"}}]}}");
        Intent start = new Intent(RuntimeEnvironment.getApplication(), ActivityParkingMonitorList.class);
        start.putExtra("ARG_SN", "SN1");
        ActivityParkingMonitorList list = Robolectric.buildActivity(ActivityParkingMonitorList.class, start).setup().get();
        String request = api.await("GET iot.service.example/parkingMonitor/getListV2");
        assertTrue(request, request.contains("sn=SN1"));
        PagingListAdapter adapter = list.presenter.adapter;
        assertEquals(1, adapter.getCount());

        View row = adapter.getView(0, null, new FrameLayout(list));
        assertEquals("Main Street 1", ((TextView) row.findViewById(R.id.parking_monitor_addr)).getText().toString());
        // The expected time is formatted with the default locale and time zone, so it matches what
        // the row shows wherever the test runs.
        assertEquals(new SimpleDateFormat("HH:mm", Locale.getDefault()).format(new Date(ts * 1000)),
                ((TextView) row.findViewById(R.id.time)).getText().toString());

        row.performClick();
        Intent detail = shadowOf(list).getNextStartedActivity();
        assertEquals(ActivityParkingMonitorDetail.class.getName(), detail.getComponent().getClassName());
        // The IoT session is stored after the list has loaded and before the detail page is
        // created, because the page is expected to copy the stored value into its intent as usid.
        SettingCommon.setConfigString(list, IotHttpClient.IOT_LOGING_SESSION, "u7");
        // Only create is run, which is enough for the page to fill its intent's url and usid
        // extras.
        ActivityParkingMonitorDetail page = Robolectric.buildActivity(ActivityParkingMonitorDetail.class, detail).create().get();
        // Under the names the web view reads: the page's address and the user's IoT session.
        assertEquals(IotHttpClient.parkMonitorDetailUrl + "?sn=SN1&alarmId=A1", page.getIntent().getStringExtra("url"));
        assertEquals("u7", page.getIntent().getStringExtra("usid"));
    }

    /** Deleting alarms while signed out does not leave the screen under the "Deleting" dialog. */
    @Test
    public void signedOutDeleteClosesItsLoadingDialog() throws Exception {
        LocalApi api = LocalApi.start();
        api.reply("iot.service.example/parkingMonitor/getListV2", "{\"errorCode\":0,\"result\":{\"total\":1,\"data\":[{\"alarmId\":\"A1\",\"ts\":1700000000}]}}");
        Intent start = new Intent(RuntimeEnvironment.getApplication(), ActivityParkingMonitorList.class);
        start.putExtra("ARG_SN", "SN1");
        ActivityParkingMonitorList list = Robolectric.buildActivity(ActivityParkingMonitorList.class, start).setup().get();
        api.await("GET iot.service.example/parkingMonitor/getListV2");
        View row = list.presenter.adapter.getView(0, null, new FrameLayout(list));
        // A long press selects the row, btnDone starts the delete and btnOK confirms it in the
        // dialog that asks.
        row.performLongClick();
        list.findViewById(R.id.btnDone).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.btnOK).performClick();
        // The delete fails while signed out, and idling runs its posted result so the loading
        // dialog can close.
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }
}
