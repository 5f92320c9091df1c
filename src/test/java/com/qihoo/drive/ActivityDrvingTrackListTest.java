package com.qihoo.drive;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.qihoo.dr.adapter.PagingListAdapter;
import com.qihoo.dr.community.LocalApi;
import com.qihoo.dr.utils.BroadcastUtils;
import com.qihoo.dr.utils.pojo.JavaBean.DrvingTrackList;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** B14: a page of the cloud's tracks fills the list, a row opens its detail, and a deleted track leaves the list. */
@RunWith(RobolectricTestRunner.class)
public class ActivityDrvingTrackListTest {

    @After
    public void stop() throws Exception {
        LocalApi.stop();
    }

    @Test
    public void trackRowsOpenTheirDetailAndDeletedTracksLeave() throws Exception {
        LocalApi api = LocalApi.start();
        api.reply("iot.service.example/track/getList", "{\"errorCode\":0,\"result\":{\"total\":2,\"data\":["
                + "{\"trackId\":\"T1\",\"startTime\":\"2024-05-06 07:08:09\",\"speed\":\"10\",\"cost\":\"125\",\"mileage\":\"12345\","
                + "\"origin\":{\"address\":\"Home\"},\"dest\":{\"address\":\"Work\"}},"
                + "{\"trackId\":\"T2\",\"startTime\":\"2024-05-07 08:00:00\",\"speed\":\"5\",\"cost\":\"60\",\"mileage\":\"1000\"}]}}");
        Intent start = new Intent(RuntimeEnvironment.getApplication(), ActivityDrvingTrackList.class);
        start.putExtra("ARG_SN", "SN1");
        ActivityDrvingTrackList list = Robolectric.buildActivity(ActivityDrvingTrackList.class, start).setup().get();
        String request = api.await("GET iot.service.example/track/getList");
        assertTrue(request, request.contains("sn=SN1"));
        PagingListAdapter adapter = list.presenter.adapter;
        assertEquals(2, adapter.getCount());

        View row = adapter.getView(0, null, new FrameLayout(list));
        assertEquals("Home", ((TextView) row.findViewById(R.id.start_addr)).getText().toString());
        assertEquals("05-06 07:08", ((TextView) row.findViewById(R.id.date)).getText().toString());
        assertEquals("36.0 km/h", ((TextView) row.findViewById(R.id.speed)).getText().toString());
        assertEquals("12.3", ((TextView) row.findViewById(R.id.distance)).getText().toString());

        row.performClick();
        Intent detail = shadowOf(list).getNextStartedActivity();
        assertEquals(ActivityDrvingTrackDetail.class.getName(), detail.getComponent().getClassName());
        assertEquals("SN1", detail.getStringExtra("ARG_SN"));
        assertEquals("T1", ((DrvingTrackList.Data) detail.getParcelableExtra("ARG_DRVING_TRACK_DATA")).trackId);

        // As the detail page announces a deletion.
        BroadcastUtils.sendTrackDeletedBroadcast(list, "T1");
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, adapter.getCount());
        assertEquals("T2", ((DrvingTrackList.Data) adapter.getItem(0)).trackId);
    }
}
