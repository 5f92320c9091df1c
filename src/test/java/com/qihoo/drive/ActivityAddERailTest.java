package com.qihoo.drive;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.widget.SeekBar;
import android.widget.TextView;

import com.qihoo.drive.DrAccount.AccountManager;
import com.qihoo.dr.pojo.GPSInfo;
import com.qihoo.dr.utils.IotHttpClient;
import com.qihoo.dr.utils.pojo.JavaBean.ERailList;
import com.qihoo360.accounts.SignInService;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.lang.reflect.Field;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/** B13: a fence placed on a picked spot, named and sized, is saved to the IoT cloud and handed back. */
@RunWith(RobolectricTestRunner.class)
public class ActivityAddERailTest {

    /** AccountManager keeps the first application it is given in a static; each test has its own. */
    @Before
    @After
    public void forgetAccountManager() throws Exception {
        Field instance = AccountManager.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
    }

    @Test
    public void savedFenceGoesToTheCloudAndBack() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        // The installed app's version, which every IoT request carries.
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).versionName = "1.0";
        final List<String> requests = new CopyOnWriteArrayList<>();
        HttpServer cloud = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        cloud.createContext("/fence/add", exchange -> {
            requests.add(URLDecoder.decode(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8), "UTF-8"));
            byte[] out = "{\"errorCode\":0,\"errorMsg\":\"\",\"result\":{}}".getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(200, out.length);
            exchange.getResponseBody().write(out);
            exchange.close();
        });
        cloud.start();
        AppConfig2.host = "127.0.0.1:" + cloud.getAddress().getPort();
        IotHttpClient.getHttpClient(app).interceptors().add(chain -> chain.proceed(chain.request().newBuilder()
                .url(chain.request().urlString().replace("https://", "http://")).build()));
        SignInService.User user = new SignInService.User();
        user.qid = "42";
        user.userName = "42";
        user.q = "q1";
        user.t = "t1";
        new SignInService(app).signIn(user);
        AccountManager.init(app);

        ERailList.Data fence = new ERailList.Data();
        fence.sn = "SN1";
        fence.fenceNo = "1";
        Intent start = new Intent(app, ActivityAddERail.class).putExtra("ARG_ERAIL_DATA", fence).putExtra("ARG_MODEL", "J701");
        ActivityAddERail activity = Robolectric.buildActivity(ActivityAddERail.class, start).setup().visible().get();
        GPSInfo home = new GPSInfo();
        home.geoLat = 39.9;
        home.geoLng = 116.4;
        home.addr = "Home Road 1";
        activity.onActivityResult(1025, Activity.RESULT_OK, new Intent().putExtra("RESULT_LOC", home));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        ((TextView) activity.findViewById(R.id.e_rail_addr_title)).setText("Home");
        ((SeekBar) activity.findViewById(R.id.zoom_seek_bar)).setProgress(3);
        activity.findViewById(R.id.btn_save).performClick();

        for (int i = 0; i < 250 && !activity.isFinishing(); i++) {
            Thread.sleep(20);
            ShadowLooper.idleMainLooper();
        }
        cloud.stop(0);
        assertEquals(1, requests.size());
        String sent = requests.get(0);
        assertTrue(sent, sent.contains("fenceNo=1&name=Home&sn=SN1&qid=42&radius=2000&address=Home Road 1&centerLat=39.9&centerLng=116.4"));
        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        ERailList.Data saved = (ERailList.Data) shadowOf(activity).getResultIntent().getSerializableExtra("RESULT_ERAIL_DATA");
        assertEquals("2000", saved.radius);
        assertEquals("Home", saved.name);
    }
}
