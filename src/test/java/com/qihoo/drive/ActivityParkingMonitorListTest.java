package com.qihoo.drive;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.qihoo.dr.adapter.PagingListAdapter;
import com.qihoo.dr.config.AppConfig;
import com.qihoo.dr.utils.IotHttpClient;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/** B16: a page of the cloud's parking alarms fills the list; a row opens that alarm's detail page. */
@RunWith(RobolectricTestRunner.class)
public class ActivityParkingMonitorListTest {

    @After
    public void dropAppSingletons() throws Exception {
        new ActivityVideoTest().dropAppSingletons();
    }

    @Test
    public void alarmRowShowsItsTimeAndOpensItsDetail() throws Exception {
        // The cloud can't be had here: its first-page request goes to a closed local port.
        AppConfig.iotHost = "127.0.0.1:9";
        Intent start = new Intent(RuntimeEnvironment.getApplication(), ActivityParkingMonitorList.class);
        start.putExtra("ARG_SN", "SN1");
        ActivityParkingMonitorList list = Robolectric.buildActivity(ActivityParkingMonitorList.class, start).setup().get();

        long ts = 1700000000L;
        JSONObject reply = new JSONObject("{\"errorCode\":0,\"result\":{\"total\":1,\"data\":[{\"alarmId\":\"A1\",\"ts\":" + ts
                + ",\"photos\":{\"frontPhoto\":\"http://127.0.0.1/f.jpg\",\"backPhoto\":\"http://127.0.0.1/b.jpg\"},"
                + "\"location\":{\"addr\":\"Main Street 1\"}}]}}");
        PagingListAdapter adapter = list.presenter.adapter;
        adapter.onPageResult(adapter.parseResponse(reply), 0);
        assertEquals(1, adapter.getCount());

        View row = adapter.getView(0, null, new FrameLayout(list));
        assertEquals("Main Street 1", ((TextView) row.findViewById(R.id.parking_monitor_addr)).getText().toString());
        assertEquals(new SimpleDateFormat("HH:mm", Locale.getDefault()).format(new Date(ts * 1000)),
                ((TextView) row.findViewById(R.id.time)).getText().toString());

        row.performClick();
        Intent detail = shadowOf(list).getNextStartedActivity();
        assertEquals(ActivityParkingMonitorDetail.class.getName(), detail.getComponent().getClassName());
        ActivityParkingMonitorDetail page = Robolectric.buildActivity(ActivityParkingMonitorDetail.class, detail).create().get();
        assertEquals(IotHttpClient.parkMonitorDetailUrl + "?sn=SN1&alarmId=A1", page.getIntent().getStringExtra("ARG_URL"));
    }
}
