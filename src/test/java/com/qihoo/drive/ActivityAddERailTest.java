/*
 * Runs the fence pages against the local API stub. One test opens the add page with a fence's
 * serial and number, feeds it a picked location result, then names, sizes and saves the fence. It
 * checks the form sent to the fence-add path and the fence returned as the page's result. Others
 * check that the list page fills its home and company fields from the list reply, and that typing
 * an address searches the map host and offers its places. A search answered with an empty 404 must
 * empty the place list on both the add page and the map picker.
 */
package com.qihoo.drive;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.qihoo.dr.community.LocalApi;
import com.qihoo.drive.DrAccount.AccountManager;
import com.qihoo.dr.pojo.GPSInfo;
import com.qihoo.dr.utils.pojo.JavaBean.ERailList;
import com.qihoo360.accounts.SignInService;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.net.URLDecoder;
import java.time.Duration;

/** The e-rail page lists the fences; a fence placed on a picked spot, named and sized, is saved to the IoT cloud and handed back. */
@RunWith(RobolectricTestRunner.class)
public class ActivityAddERailTest {

    @After
    public void stop() throws Exception {
        LocalApi.stop();
    }

    @Test
    public void savedFenceGoesToTheCloudAndBack() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        // The installed app's version, which every IoT request carries.
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).versionName = "1.0";
        LocalApi api = LocalApi.start();
        api.reply("iot.service.example/fence/add", "{\"errorCode\":0,\"errorMsg\":\"\",\"result\":{}}");
        SignInService.User user = new SignInService.User();
        user.qid = "42";
        user.userName = "42";
        user.q = "q1";
        user.t = "t1";
        // This account's qid 42 is the qid=42 expected in the saved form.
        new SignInService(app).signIn(user);
        AccountManager.init(app);

        ERailList.Data fence = new ERailList.Data();
        fence.sn = "SN1";
        fence.fenceNo = "1";
        // The fence passed in carries serial SN1 and number 1, which come back as sn and fenceNo
        // in the saved form.
        Intent start = new Intent(app, ActivityAddERail.class).putExtra("ARG_ERAIL_DATA", fence).putExtra("ARG_MODEL", "J701");
        // visible() attaches the page's window, so the later clicks act on laid-out views.
        ActivityAddERail activity = Robolectric.buildActivity(ActivityAddERail.class, start).setup().visible().get();
        GPSInfo home = new GPSInfo();
        home.geoLat = 39.9;
        home.geoLng = 116.4;
        home.addr = "Home Road 1";
        // Delivers a result for request code 1025 carrying the picked spot; its latitude,
        // longitude and address reappear as centerLat, centerLng and address in the saved form.
        activity.onActivityResult(1025, Activity.RESULT_OK, new Intent().putExtra("RESULT_LOC", home));
        // Advancing the main looper by 600 ms lets delayed work queued by the result run before
        // the name and size are set.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        ((TextView) activity.findViewById(R.id.e_rail_addr_title)).setText("Home");
        ((SeekBar) activity.findViewById(R.id.zoom_seek_bar)).setProgress(3);
        // With the name Home and bar progress 3 set just above, the save is expected to send
        // radius 2000.
        activity.findViewById(R.id.btn_save).performClick();

        // Polls up to 250 times at 20 ms, about five seconds, idling the main looper between
        // sleeps, until the page finishes after the save reply.
        for (int i = 0; i < 250 && !activity.isFinishing(); i++) {
            Thread.sleep(20);
            ShadowLooper.idleMainLooper();
        }
        // The form body is URL-decoded so the address, with its spaces, can be matched as plain
        // text.
        String sent = URLDecoder.decode(api.await("POST iot.service.example/fence/add"), "UTF-8");
        assertTrue(sent, sent.contains("fenceNo=1&name=Home&sn=SN1&qid=42&radius=2000&address=Home Road 1&centerLat=39.9&centerLng=116.4"));
        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        // The result intent returns the fence as a Serializable under RESULT_ERAIL_DATA, with the
        // radius as the string 2000.
        ERailList.Data saved = (ERailList.Data) shadowOf(activity).getResultIntent().getSerializableExtra("RESULT_ERAIL_DATA");
        assertEquals("2000", saved.radius);
        assertEquals("Home", saved.name);
    }

    /** The e-rail page lists the camera's fences from the IoT cloud. */
    @Test
    public void eRailPageListsTheCloudsFences() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        LocalApi api = LocalApi.start();
        api.reply("iot.service.example/fence/list", "{\"errorCode\":0,\"result\":{\"data\":[{\"fenceNo\":\"1\",\"name\":\"Home\","
                + "\"address\":\"Home Road 1\",\"radius\":\"500\"},{\"fenceNo\":\"2\",\"name\":\"Office\",\"radius\":\"1000\"}]}}");
        // The shared helper in the track-list test stores the account with qid 42.
        ActivityDrvingTrackListTest.signIn();

        Intent start = new Intent(app, ActivityERail.class).putExtra("ARG_SN", "SN1");
        ActivityERail page = Robolectric.buildActivity(ActivityERail.class, start).setup().get();
        // Opening the page alone sends the list request, carrying the serial given as ARG_SN.
        assertTrue(api.await("POST iot.service.example/fence/list").contains("sn=SN1"));
        // The first fence's address fills the home field and the second fence's name fills the
        // company title.
        assertEquals("Home Road 1", ((TextView) page.findViewById(R.id.e_rail_addr_home)).getText().toString());
        assertEquals("Office", ((TextView) page.findViewById(R.id.e_rail_addr_title_company)).getText().toString());
    }

    /** An address typed is searched at the map host, and the place it answers is offered. */
    @Test
    public void typedAddressIsSearchedAtTheMapHost() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        LocalApi api = LocalApi.start();
        api.reply("api.map.so.com/route", "{\"poi\":[{\"name\":\"Central Park\",\"address\":\"1 Park Road\",\"x\":116.41,\"y\":39.91}]}");
        ERailList.Data fence = new ERailList.Data();
        fence.sn = "SN1";
        fence.fenceNo = "1";
        Intent start = new Intent(app, ActivityAddERail.class).putExtra("ARG_ERAIL_DATA", fence).putExtra("ARG_MODEL", "J701");
        ActivityAddERail activity = Robolectric.buildActivity(ActivityAddERail.class, start).setup().get();

        ((TextView) activity.findViewById(R.id.input_text)).setText("Park");
        // Setting the text alone starts the search, with no button pressed, and the request
        // carries the typed text as keyword.
        assertTrue(api.await("GET api.map.so.com/route").contains("keyword=Park"));
        ListView tips = activity.findViewById(R.id.input_tips_list);
        assertEquals(1, tips.getAdapter().getCount());
        // Each row is a PoiItem wrapping a place from the host's answer.
        assertEquals("1 Park Road", ((ActivityGetLocation.PoiItem) tips.getAdapter().getItem(0)).poi.address);
    }

    /** A search the map host refuses with an empty error page clears the earlier address's places. */
    @Test
    public void refusedSearchClearsTheEarlierPlaces() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        LocalApi api = LocalApi.start();
        api.reply("api.map.so.com/route", "{\"poi\":[{\"name\":\"Central Park\",\"address\":\"1 Park Road\",\"x\":116.41,\"y\":39.91}]}");
        ERailList.Data fence = new ERailList.Data();
        fence.sn = "SN1";
        fence.fenceNo = "1";
        Intent start = new Intent(app, ActivityAddERail.class).putExtra("ARG_ERAIL_DATA", fence).putExtra("ARG_MODEL", "J701");
        ActivityAddERail activity = Robolectric.buildActivity(ActivityAddERail.class, start).setup().get();
        ((TextView) activity.findViewById(R.id.input_text)).setText("Park");
        // Waiting for the first request lets the first search be answered before the list is
        // counted.
        api.await("GET api.map.so.com/route");
        ListView tips = activity.findViewById(R.id.input_tips_list);
        assertEquals(1, tips.getAdapter().getCount());

        // A host with no replies answers 404 with no body; the list is laid out again as the screen next draws.
        api = LocalApi.start();
        ((TextView) activity.findViewById(R.id.input_text)).setText("Parkway");
        assertTrue(api.await("GET api.map.so.com/route").contains("keyword=Parkway"));
        // The adapter empties on the refused search instead of keeping the places found for Park.
        assertEquals(0, tips.getAdapter().getCount());
        // Laying the list out in a 1080 by 1200 frame rebuilds its child views, so a row left over
        // from the earlier results would show up as a child here.
        tips.layout(0, 0, 1080, 1200);
        assertEquals(0, tips.getChildCount());
    }

    /** On the map picker, a refused search after places were offered lays the emptied list out again. */
    @Test
    public void pickerListEmptiedByARefusedSearchLaysOut() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        LocalApi api = LocalApi.start();
        api.reply("api.map.so.com/route", "{\"poi\":[{\"name\":\"Central Park\",\"address\":\"1 Park Road\",\"x\":116.41,\"y\":39.91}]}");
        GPSInfo home = new GPSInfo();
        home.geoLat = 39.9;
        home.geoLng = 116.4;
        home.addr = "Home Road 1";
        Intent start = new Intent(app, ActivityGetLocation.class).putExtra("ARG_LOC_DEFAULT", home);
        // Built with create, start and resume instead of setup, so the picker is never made
        // visible.
        ActivityGetLocation picker = Robolectric.buildActivity(ActivityGetLocation.class, start).create().start().resume().get();
        ((TextView) picker.findViewById(R.id.input_text)).setText("Park");
        api.await("GET api.map.so.com/route");
        ListView tips = picker.findViewById(R.id.input_tips_list);
        assertEquals(1, tips.getAdapter().getCount());

        // A host with no replies answers 404 with no body; the list is laid out again as the screen next draws.
        api = LocalApi.start();
        ((TextView) picker.findViewById(R.id.input_text)).setText("Parkway");
        // Unlike the add page's test, only the laid-out children are checked here, not the adapter
        // count.
        api.await("GET api.map.so.com/route");
        tips.layout(0, 0, 1080, 1200);
        assertEquals(0, tips.getChildCount());
    }
}
