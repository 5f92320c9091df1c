package com.qihoo.drive;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.location.LocationManager;
import android.view.View;

import com.qihoo.dr.community.LocalApi;
import com.qihoo.dr.config.AppConfig;
import com.qihoo.dr.env.SettingsPrefs;
import com.qihoo.dr.utils.IotHttpClient;
import com.qihoo.dr.utils.SettingCommon;
import com.qihoo.seat.childseatlib.SeatFixture;
import com.qihoo.seat.childseatlib.manager.SeatBleControlManager;
import com.qihoo.seat.childseatlib.ui.activity.KidSeatMainActivity;
import com.qihoo.seat.kidnetlib.httputils.OkHttpUtilsManager;
import com.qihoo360.accounts.SignInService;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * On a phone with no saved device, the devices bound to the signed-in account
 * come from the IoT cloud's list: a seat just bound, and a 4G camera bound on the cloud.
 */
@RunWith(RobolectricTestRunner.class)
public class CloudDeviceCardsTest {
    private static final String MAC = "36:03:60:00:00:01";
    private static final String IOT = AppConfig.iotHost;
    private static final String NOTHING_BOUND = "{\"errorCode\":0,\"result\":{\"record\":[],\"seat\":[]}}";
    /** The seat as the cloud lists it once bound, with the firmware its bind reported. */
    private static final String SEAT_BOUND = "{\"errorCode\":0,\"result\":{\"record\":[],\"seat\":[{\"sn\":\"SH1234567890123456\","
            + "\"mac\":\"" + MAC + "\",\"hardware\":\"T705\",\"title\":\"Back seat\",\"extend\":\"{\\\"fwUpgradeSupport\\\":1,"
            + "\\\"firmwareVersion\\\":{\\\"projectId\\\":1,\\\"appId\\\":\\\"T705\\\",\\\"versionCode\\\":5,\\\"version\\\":\\\"1.2.0005\\\"}}\"}]}}";
    private Application app;
    private LocalApi api;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        SeatFixture.setUp(app);
        api = LocalApi.start();
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).versionName = "1.0";
        SettingsPrefs.setBoolean("first_run", false);
        api.reply(IOT + "/carDev/getAllList", NOTHING_BOUND);
        api.reply(IOT + "/seat/snInfo", "{\"errorCode\":0,\"result\":{\"hardware\":\"T705\"}}");
        api.reply(IOT + "/record/bind", "{\"errorCode\":0}");
    }

    @After
    public void tearDown() throws Exception {
        System.clearProperty("user");
        SeatFixture.tearDown();
        LocalApi.stop();
    }

    /** The phone keeps a signed-in account, logged in to the IoT cloud, from before. */
    private void signedIn() {
        SignInService.User user = new SignInService.User();
        user.qid = "42";
        user.q = "q1";
        user.t = "t1";
        new SignInService(app).signIn(user);
        SettingCommon.setConfigString(app, IotHttpClient.IOT_LOGING_SESSION, "u7");
    }

    /** A seat bound while the camera tab shows no device gets its card there, and the card connects to it. */
    @Test
    public void boundSeatGetsItsCardAndConnects() throws Exception {
        signedIn();
        // The user lets the app use location and has it on (Bluetooth search needs both).
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        shadowOf(app.getSystemService(LocationManager.class)).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        ActivityMain main = Robolectric.buildActivity(ActivityMain.class).setup().get();
        api.await("POST " + IOT + "/carDev/getAllList");
        FragmentMyDeviceListV2 cards = main.findViewById(R.id.fragment_my_camera_list);
        assertEquals(View.GONE, cards.getVisibility());

        api.reply(IOT + "/carDev/getAllList", SEAT_BOUND);
        api.requests.clear();
        new OkHttpUtilsManager(main).bindSeat(null, "SH1234567890123456", "Back seat", MAC);
        api.await("POST " + IOT + "/record/bind");
        api.await("POST " + IOT + "/carDev/getAllList");
        assertEquals(View.VISIBLE, cards.getVisibility());
        assertTrue(cards.getItem(0).isKidseat());

        PhoneBluetooth seat = SeatFixture.seat("");
        cards.findViewById(R.id.my_device_card_btn_connect).performClick();
        SeatFixture.aMoment();
        // Linked: the seat was asked for its token.
        assertEquals("AA0711360360000001C955", seat.seat.frames.get(0));
    }

    /** Once bound, the seat's control screen asks the update server about the seat's firmware. */
    @Test
    public void boundSeatsFirmwareCheckAsksTheUpdateServer() throws Exception {
        signedIn();
        api.reply(IOT + "/carDev/getAllList", SEAT_BOUND);
        api.reply("update.example/upgrade/getNewVersion", "{\"errorCode\":0,\"result\":{\"hasNew\":0}}");

        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        SeatFixture.linked(host, "");
        SeatBleControlManager.getInstance(host).getSn();
        SeatFixture.idle();
        SeatBleControlManager.getInstance(host).bindSeat();
        api.await("POST " + IOT + "/carDev/getAllList");
        Intent control = shadowOf(app).getNextStartedActivity();
        assertEquals(KidSeatMainActivity.class.getName(), control.getComponent().getClassName());

        Robolectric.buildActivity(KidSeatMainActivity.class, control).setup();
        String check = api.await("POST update.example/upgrade/getNewVersion");
        assertTrue(check, check.contains("appId=T705") && check.contains("versionCode=5")
                && check.contains("deviceId=SH1234567890123456"));
    }

    /**
     * Once the user signs in, a 4G camera bound to the account on the cloud gets its card;
     * it opens the remote panel, whose rows open their pages.
     */
    @Test
    public void cloudBound4GCameraOpensItsRemotePanelAndRows() throws Exception {
        api.reply(IOT + "/carDev/getAllList", "{\"errorCode\":0,\"result\":{\"record\":[{\"sn\":\"SN701\",\"title\":\"J701_CAR\","
                + "\"hardware\":\"j701\",\"devType\":3,\"online\":\"1\"}],\"seat\":[]}}");
        api.reply(IOT + "/user/login", "{\"errorCode\":0,\"result\":{\"usid\":\"u1\"}}");
        ActivityMain main = Robolectric.buildActivity(ActivityMain.class).setup().get();
        FragmentMyDeviceListV2 cards = main.findViewById(R.id.fragment_my_camera_list);
        assertEquals(View.GONE, cards.getVisibility());

        System.setProperty("user", "Ann");
        main.findViewById(R.id.main_tab_setting).performClick();
        main.getMainFragment().getFragmentForPage(FragmentMain.PageType.SETTING).getView()
                .findViewById(R.id.tv_login).performClick();
        main.findViewById(R.id.main_tab_camera).performClick();
        api.await("POST " + IOT + "/user/login");
        api.await("POST " + IOT + "/carDev/getAllList");
        assertEquals(View.VISIBLE, cards.getVisibility());

        cards.findViewById(R.id.my_device_card_btn_connect).performClick();
        View panel = main.findViewById(R.id.layout_fragment_camera_j701);
        assertEquals(View.VISIBLE, panel.getVisibility());
        assertEquals(ActivityERail.class.getName(), opened(main, panel, R.id.e_rail));
        assertEquals(ActivityDrvingTrackList.class.getName(), opened(main, panel, R.id.driving_track));
        assertEquals(ActivityFindMyCar.class.getName(), opened(main, panel, R.id.find_my_car));
        assertEquals(ActivityParkingMonitorList.class.getName(), opened(main, panel, R.id.parking_monitor));
    }

    private String opened(Activity main, View panel, int row) {
        panel.findViewById(row).performClick();
        return shadowOf(main).getNextStartedActivity().getComponent().getClassName();
    }
}
