package com.qihoo.drive;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.os.Looper;

import com.qihoo.dr.utils.BroadcastUtils;
import com.qihoo.dr.utils.IotHttpClient;
import com.qihoo.dr.utils.pojo.JavaBean.CarCurrentPosition;
import com.qihoo.dr.utils.pojo.JavaBean.IotPushMsg;
import com.qihoo360.accounts.SignInService;
import com.squareup.okhttp.Interceptor;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowSystemClock;
import org.robolectric.shadows.ShadowToast;

import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/** B15: find my car fetches the car's position from the IoT host, asks for a fresh one, and navigates there. */
@RunWith(RobolectricTestRunner.class)
public class ActivityFindMyCarTest {

    @Test
    public void navigatesToTheCar() {
        PackageInfo amap = new PackageInfo();
        amap.packageName = "com.autonavi.minimap";
        amap.applicationInfo = new ApplicationInfo();
        amap.applicationInfo.packageName = amap.packageName;
        CarCurrentPosition.CarPosition car = new CarCurrentPosition.CarPosition();
        car.sn = "SN1";
        car.latGcj = 39.9;
        car.lngGcj = 116.4;
        Intent intent = new Intent().putExtra("ARG_CAR_CURRENT_POSITION", car);
        ActivityFindMyCar activity = Robolectric.buildActivity(ActivityFindMyCar.class, intent).setup().get();
        shadowOf(activity.getPackageManager()).installPackage(amap);

        activity.findViewById(R.id.btn_find_my_car_navi).performClick();
        Intent route = shadowOf(activity).getNextStartedActivity();
        assertEquals("com.autonavi.minimap", route.getPackage());
        assertTrue(route.getDataString(), route.getDataString().startsWith("amapuri://route/plan/?dlat=39.9&dlon=116.4&"));

        // Within a minute of the last refresh (here: of the phone's start) a refresh is refused.
        activity.findViewById(R.id.btn_find_my_car_refresh).performClick();
        assertEquals(activity.getString(R.string.find_my_car_refresh_frequent), ShadowToast.getTextOfLatestToast());
    }

    // The account wrapper is a process-wide singleton; each test has its own application.
    @Before
    @After
    public void dropAccountOfOtherApplications() throws Exception {
        Field instance = DrAccount.AccountManager.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
    }

    @Test
    public void fetchesPositionAndSendsRefreshCommandToIotHost() throws Exception {
        final List<String> requests = new CopyOnWriteArrayList<>();
        HttpServer iot = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        iot.createContext("/location/", exchange -> {
            String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            requests.add(exchange.getRequestURI().getPath() + " " + body + " "
                    + exchange.getRequestHeaders().getFirst("Cookie"));
            byte[] reply = (exchange.getRequestURI().getPath().endsWith("getCurrentPosition")
                    ? "{\"errorCode\":0,\"result\":{\"latitude\":\"31.2\",\"longitude\":\"121.5\"}}"
                    : "{\"errorCode\":0}").getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(200, reply.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(reply);
            }
        });
        iot.start();
        AppConfig2.host = "127.0.0.1:" + iot.getAddress().getPort();
        // The IoT client speaks HTTPS; the local host answers plain HTTP.
        Interceptor plain = chain -> chain.proceed(chain.request().newBuilder()
                .url(chain.request().urlString().replace("https://", "http://")).build());
        IotHttpClient.getHttpClient(RuntimeEnvironment.getApplication()).interceptors().add(plain);
        try {
            DrAccount.AccountManager.init(RuntimeEnvironment.getApplication());
            SignInService.User user = new SignInService.User();
            user.qid = "42";
            user.q = "qq";
            user.t = "tt";
            new SignInService(RuntimeEnvironment.getApplication()).signIn(user);

            CarCurrentPosition.CarPosition car = new CarCurrentPosition.CarPosition();
            car.sn = "SN1";
            car.imeiCustom = "IM1";
            car.needReloadCustom = true;
            ActivityFindMyCar activity = Robolectric.buildActivity(ActivityFindMyCar.class,
                    new Intent().putExtra("ARG_CAR_CURRENT_POSITION", car)).setup().get();
            awaitRequests(requests, 1);
            assertTrue(requests.get(0), requests.get(0).startsWith("/location/getCurrentPosition sn=SN1"));
            assertTrue(requests.get(0), requests.get(0).contains("Q=qq; T=tt; usid="));

            // Refresh (at most once a minute since the phone started): the command goes out, and
            // the camera's position push brings a new fetch.
            ShadowSystemClock.advanceBy(Duration.ofMinutes(1));
            activity.findViewById(R.id.btn_find_my_car_refresh).performClick();
            awaitRequests(requests, 2);
            assertTrue(requests.get(1), requests.get(1).startsWith("/location/updateCommand sn=SN1&imei=IM1"));
            IotPushMsg push = new IotPushMsg();
            push.data = new IotPushMsg.Data();
            push.data.sn = "SN1";
            BroadcastUtils.sendIotPushMsg(activity, push);
            awaitRequests(requests, 3);
            assertTrue(requests.get(2), requests.get(2).startsWith("/location/getCurrentPosition sn=SN1"));

            activity.finish();
            CarCurrentPosition.CarPosition back = shadowOf(activity).getResultIntent()
                    .getParcelableExtra("RESULT_CAR_CURRENT_POSITION");
            assertEquals(31.2, back.latGcj, 1e-9);
            assertEquals("SN1", back.sn);
        } finally {
            IotHttpClient.getHttpClient(RuntimeEnvironment.getApplication()).interceptors().remove(plain);
            iot.stop(0);
        }
    }

    private static void awaitRequests(List<String> requests, int count) throws InterruptedException {
        for (int i = 0; i < 250 && requests.size() < count; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        Thread.sleep(50);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(count, requests.size());
    }
}
