/*
 * Runs the track pages against the local API stub. The list test loads two tracks for serial SN1
 * and checks how the first row shows its address, time, speed and distance. It then opens the
 * detail page from a row click and drops a track when its deletion is broadcast. The detail test
 * loads a track's path and confirms its delete. The switch test reads and flips the recording
 * switch in the remote settings dialog. signIn is shared with the fence test.
 */
package com.qihoo.drive;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.qihoo.dr.adapter.PagingListAdapter;
import com.qihoo.dr.community.LocalApi;
import com.qihoo.dr.utils.BroadcastUtils;
import com.qihoo.dr.utils.pojo.JavaBean.DrvingTrackList;
import com.qihoo360.accounts.SignInService;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

/** The cloud's tracks: the list, a track's detail, and the track-recording switch. */
@RunWith(RobolectricTestRunner.class)
public class ActivityDrvingTrackListTest {

    @After
    public void stop() throws Exception {
        LocalApi.stop();
    }

    @Test
    public void trackRowsOpenTheirDetailAndDeletedTracksLeave() throws Exception {
        LocalApi api = LocalApi.start();
        // total 2 matches the two tracks given; the second has no origin or destination.
        api.reply("iot.service.example/track/getList", "{\"errorCode\":0,\"result\":{\"total\":2,\"data\":["
                + "{\"trackId\":\"T1\",\"startTime\":\"2024-05-06 07:08:09\",\"speed\":\"10\",\"cost\":\"125\",\"mileage\":\"12345\","
                + "\"origin\":{\"address\":\"Home\"},\"dest\":{\"address\":\"Work\"}},"
                + "{\"trackId\":\"T2\",\"startTime\":\"2024-05-07 08:00:00\",\"speed\":\"5\",\"cost\":\"60\",\"mileage\":\"1000\"}]}}");
        Intent start = new Intent(RuntimeEnvironment.getApplication(), ActivityDrvingTrackList.class);
        start.putExtra("ARG_SN", "SN1");
        ActivityDrvingTrackList list = Robolectric.buildActivity(ActivityDrvingTrackList.class, start).setup().get();
        // Opening the list alone fetches the first page by GET with the serial.
        String request = api.await("GET iot.service.example/track/getList");
        assertTrue(request, request.contains("sn=SN1"));
        // The adapter is read through the presenter's field, so the test depends on that field
        // staying reachable from this package.
        PagingListAdapter adapter = list.presenter.adapter;
        assertEquals(2, adapter.getCount());

        // A plain FrameLayout serves as the parent, so the row can be inflated outside the list.
        View row = adapter.getView(0, null, new FrameLayout(list));
        assertEquals("Home", ((TextView) row.findViewById(R.id.start_addr)).getText().toString());
        // The row's date keeps month, day, hour and minute and drops the year and seconds.
        assertEquals("05-06 07:08", ((TextView) row.findViewById(R.id.date)).getText().toString());
        // Speed 10 shows as 36.0 km/h, ten times 3.6, and mileage 12345 shows as 12.3, that is
        // 12.345 to one decimal.
        assertEquals("36.0 km/h", ((TextView) row.findViewById(R.id.speed)).getText().toString());
        assertEquals("12.3", ((TextView) row.findViewById(R.id.distance)).getText().toString());

        // Clicking the first row starts the detail page with the serial and the first track as a
        // parcelable.
        row.performClick();
        Intent detail = shadowOf(list).getNextStartedActivity();
        assertEquals(ActivityDrvingTrackDetail.class.getName(), detail.getComponent().getClassName());
        assertEquals("SN1", detail.getStringExtra("ARG_SN"));
        assertEquals("T1", ((DrvingTrackList.Data) detail.getParcelableExtra("ARG_DRVING_TRACK_DATA")).trackId);

        // As the detail page announces a deletion.
        BroadcastUtils.sendTrackDeletedBroadcast(list, "T1");
        // Idling delivers the deletion broadcast, after which the adapter has dropped T1 and kept
        // T2.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, adapter.getCount());
        assertEquals("T2", ((DrvingTrackList.Data) adapter.getItem(0)).trackId);
    }

    /** A track's detail loads its path from the cloud, and its delete reaches the cloud. */
    @Test
    public void detailLoadsItsPathAndDeletesTheTrack() throws Exception {
        LocalApi api = LocalApi.start();
        api.reply("iot.service.example/track/getInfo", "{\"errorCode\":0,\"result\":{\"trackId\":\"T1\",\"path\":["
                + "{\"mlat\":\"39.90\",\"mlon\":\"116.39\"},{\"mlat\":\"39.95\",\"mlon\":\"116.45\"}]}}");
        api.reply("iot.service.example/track/delete", "{\"errorCode\":0}");
        signIn();
        // The track is built from JSON with only its id, so the path has to come from the getInfo
        // reply.
        DrvingTrackList.Data track = new Gson().fromJson("{\"trackId\":\"T1\"}", DrvingTrackList.Data.class);
        Intent start = new Intent(RuntimeEnvironment.getApplication(), ActivityDrvingTrackDetail.class)
                .putExtra("ARG_SN", "SN1").putExtra("ARG_DRVING_TRACK_DATA", track);
        ActivityDrvingTrackDetail detail = Robolectric.buildActivity(ActivityDrvingTrackDetail.class, start).setup().get();

        // getInfo goes by POST, unlike the list's GET, with the serial and track id as form
        // fields.
        assertTrue(api.await("POST iot.service.example/track/getInfo").contains("sn=SN1&trackId=T1"));
        // trackData is a private field read by reflection; its path holds the two points from the
        // reply.
        DrvingTrackList.Data loaded = ReflectionHelpers.getField(detail, "trackData");
        assertEquals(2, loaded.path.size());

        detail.findViewById(R.id.btn_delete).performClick();
        // The delete button asks first; only the confirm dialog's OK sends the delete request,
        // after which the page finishes.
        ShadowDialog.getLatestDialog().findViewById(R.id.btnOK).performClick();
        assertTrue(api.await("POST iot.service.example/track/delete").contains("sn=SN1&trackId=T1"));
        assertTrue(detail.isFinishing());
    }

    /** The remote settings' switch shows the cloud's track-recording switch, and a tap sets it. */
    @Test
    public void trackRecordingSwitchReadsAndSetsTheCloudsSwitch() throws Exception {
        LocalApi api = LocalApi.start();
        // A switch value of 2 shows as unchecked.
        api.reply("iot.service.example/track/getSwitch", "{\"errorCode\":0,\"result\":{\"switch\":2}}");
        api.reply("iot.service.example/track/setSwitch", "{\"errorCode\":0}");
        signIn();
        RemoteSettingDialog dialog = new RemoteSettingDialog(Robolectric.buildActivity(Activity.class).setup().get(), "SN1");
        dialog.show();
        assertTrue(api.await("POST iot.service.example/track/getSwitch").contains("sn=SN1"));
        // SimpleListCheck is the app's own row view with a checked state.
        SimpleListCheck recording = dialog.findViewById(R.id.switchDrvingTrack);
        assertFalse(recording.getChecked());

        // One tap sends switch=1 and leaves the row checked, so 1 is the on value here.
        recording.performClick();
        String set = api.await("POST iot.service.example/track/setSwitch");
        assertTrue(set, set.contains("sn=SN1") && set.contains("switch=1"));
        assertTrue(recording.getChecked());
    }

    /** The phone keeps a signed-in account (qid 42). */
    static void signIn() {
        // Stores the account, then initialises the account manager from the same application; the
        // fence test calls this too.
        SignInService.User user = new SignInService.User();
        user.qid = "42";
        user.q = "q1";
        user.t = "t1";
        new SignInService(RuntimeEnvironment.getApplication()).signIn(user);
        DrAccount.AccountManager.init(RuntimeEnvironment.getApplication());
    }
}
