/*
 * Robolectric tests of the find-my-car screen, each building ActivityFindMyCar from an intent that
 * carries a CarPosition. One test installs a map app package and checks the navigation intent,
 * then checks that an early refresh is refused with a toast. The other starts LocalApi with canned
 * replies and signs a user in before building the activity, then follows the first position fetch,
 * the refresh command, the push-triggered re-fetch and the position handed back in the result
 * intent. The account manager's static instance is cleared before and after every test, so each
 * test's application gets its own.
 */
package com.qihoo.drive;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.os.Looper;

import com.qihoo.dr.community.LocalApi;
import com.qihoo.dr.utils.BroadcastUtils;
import com.qihoo.dr.utils.pojo.JavaBean.CarCurrentPosition;
import com.qihoo.dr.utils.pojo.JavaBean.IotPushMsg;
import com.qihoo360.accounts.SignInService;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowSystemClock;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.time.Duration;

/** Find my car fetches the car's position from the IoT host, asks for a fresh one, and navigates there. */
@RunWith(RobolectricTestRunner.class)
public class ActivityFindMyCarTest {

    @Test
    public void navigatesToTheCar() {
        // The map app exists only as this PackageInfo; it is installed after setup, so the test
        // relies on the activity looking for the package when the button is clicked rather than
        // when it is created.
        PackageInfo amap = new PackageInfo();
        amap.packageName = "com.autonavi.minimap";
        amap.applicationInfo = new ApplicationInfo();
        amap.applicationInfo.packageName = amap.packageName;
        CarCurrentPosition.CarPosition car = new CarCurrentPosition.CarPosition();
        // Refresh times are kept per serial for the process: one the other test does not refresh.
        car.sn = "SN2";
        car.latGcj = 39.9;
        car.lngGcj = 116.4;
        Intent intent = new Intent().putExtra("ARG_CAR_CURRENT_POSITION", car);
        ActivityFindMyCar activity = Robolectric.buildActivity(ActivityFindMyCar.class, intent).setup().get();
        shadowOf(activity.getPackageManager()).installPackage(amap);

        activity.findViewById(R.id.btn_find_my_car_navi).performClick();
        Intent route = shadowOf(activity).getNextStartedActivity();
        assertEquals("com.autonavi.minimap", route.getPackage());
        // The route carries dlat and dlon from latGcj and lngGcj as written, 39.9 and 116.4; only
        // this prefix is checked, so the rest of the query may vary.
        assertTrue(route.getDataString(), route.getDataString().startsWith("amapuri://route/plan/?dlat=39.9&dlon=116.4&"));

        // Within a minute of the last refresh (here: of the phone's start) a refresh is refused.
        activity.findViewById(R.id.btn_find_my_car_refresh).performClick();
        // This test neither refreshes nor advances the clock, so the refresh falls inside the
        // first minute and the toast must be the refusal string.
        assertEquals(activity.getString(R.string.find_my_car_refresh_frequent), ShadowToast.getTextOfLatestToast());
    }

    // The account wrapper is a process-wide singleton; each test has its own application.
    @Before
    @After
    public void dropAccountOfOtherApplications() throws Exception {
        // The private static field is nulled by reflection so that the next init builds the
        // manager against the current test's application; running as both @Before and @After
        // covers a manager left behind by any other test class.
        Field instance = DrAccount.AccountManager.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
    }

    @Test
    public void fetchesPositionAndSendsRefreshCommandToIotHost() throws Exception {
        // Each reply maps a host and path to a fixed JSON body, and stop sits in finally, so a
        // failing assertion does not leave the server running for later tests.
        LocalApi api = LocalApi.start();
        api.reply("iot.service.example/location/getCurrentPosition",
                "{\"errorCode\":0,\"result\":{\"latitude\":\"31.2\",\"longitude\":\"121.5\"}}");
        api.reply("iot.service.example/location/updateCommand", "{\"errorCode\":0}");
        try {
            // The account manager is initialised and the user signed in before the activity is
            // built, because the first fetch must already carry the Q and T cookies checked below.
            DrAccount.AccountManager.init(RuntimeEnvironment.getApplication());
            SignInService.User user = new SignInService.User();
            user.qid = "42";
            user.q = "qq";
            user.t = "tt";
            new SignInService(RuntimeEnvironment.getApplication()).signIn(user);

            CarCurrentPosition.CarPosition car = new CarCurrentPosition.CarPosition();
            car.sn = "SN1";
            car.imeiCustom = "IM1";
            // With needReloadCustom set, the test expects a fetch as soon as the activity is set
            // up; that fetch is awaited on the next lines.
            car.needReloadCustom = true;
            ActivityFindMyCar activity = Robolectric.buildActivity(ActivityFindMyCar.class,
                    new Intent().putExtra("ARG_CAR_CURRENT_POSITION", car)).setup().get();
            // await waits for a recorded request that matches the method, host, path and form
            // body, and returns its full text including headers, which is why the cookie can be
            // checked.
            String fetch = api.await("POST iot.service.example/location/getCurrentPosition sn=SN1");
            assertTrue(fetch, fetch.contains("Cookie: Q=qq; T=tt; usid="));

            // Refresh (at most once a minute since the phone started): the command goes out, and
            // the camera's position push brings a new fetch.
            ShadowSystemClock.advanceBy(Duration.ofMinutes(1));
            // The refresh command sends both the serial and the custom IMEI from the intent's
            // position.
            activity.findViewById(R.id.btn_find_my_car_refresh).performClick();
            api.await("POST iot.service.example/location/updateCommand sn=SN1&imei=IM1");
            IotPushMsg push = new IotPushMsg();
            push.data = new IotPushMsg.Data();
            push.data.sn = "SN1";
            // The recorded requests are cleared so the next await cannot match the first fetch and
            // only passes on a fetch caused by the push.
            api.requests.clear();
            BroadcastUtils.sendIotPushMsg(activity, push);
            api.await("POST iot.service.example/location/getCurrentPosition sn=SN1");

            // The activity is finished before the result is read; the latitude returned as the
            // string "31.2" comes back as latGcj 31.2, with the serial kept.
            activity.finish();
            CarCurrentPosition.CarPosition back = shadowOf(activity).getResultIntent()
                    .getParcelableExtra("RESULT_CAR_CURRENT_POSITION");
            assertEquals(31.2, back.latGcj, 1e-9);
            assertEquals("SN1", back.sn);
        } finally {
            LocalApi.stop();
        }
    }
}
