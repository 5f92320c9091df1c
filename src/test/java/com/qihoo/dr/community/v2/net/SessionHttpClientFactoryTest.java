/*
 * Counts token-expired broadcasts while InformApiService, taken from the shared ServiceProvider,
 * receives four LocalApi replies in turn. The replies carry error codes 0, 9, 3 and 10. Each
 * blocking call must still return the reply's own errorCode, so the session check only adds a
 * broadcast and does not change the reply. Only codes 9 and 10 may produce a broadcast.
 */
package com.qihoo.dr.community.v2.net;

import static org.junit.Assert.assertEquals;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.qihoo.dr.community.LocalApi;
import com.qihoo.dr.community.v2.inform.InformApiService;
import com.qihoo.dr.utils.BroadcastUtils;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.util.HashMap;
import java.util.concurrent.atomic.AtomicInteger;

/** A service reply with error code 9 or 10 ends the IoT session. */
@RunWith(RobolectricTestRunner.class)
public class SessionHttpClientFactoryTest {

    @After
    public void tearDown() throws Exception {
        LocalApi.stop();
    }

    @Test
    public void expiredSessionRepliesAreBroadcast() throws Exception {
        LocalApi api = LocalApi.start();
        final AtomicInteger expired = new AtomicInteger();
        // The receiver counts every token-expired broadcast delivered to the application,
        // whichever call caused it.
        BroadcastUtils.registerReceiver(RuntimeEnvironment.getApplication(), BroadcastUtils.ACTION_TOKEN_EXPIRED,
                new BroadcastReceiver() {
                    @Override
                    public void onReceive(Context context, Intent intent) {
                        expired.incrementAndGet();
                    }
                });
        // The service is obtained through the shared provider holder, so its calls go through the
        // client that the provider builds.
        InformApiService service = ServiceProvider.ServiceProviderHolder.INSTANCE.getService(InformApiService.class);
        int[] codes = {0, 9, 3, 10};
        for (int code : codes) {
            // Each pass replaces the reply for the path before the next blocking call, so every
            // call sees exactly one code.
            api.reply("iot.service.example/violation/getList", "{\"errorCode\":" + code + "}");
            assertEquals(code, service.getViolationList(new HashMap<String, String>()).toBlocking().first().errorCode);
            // Broadcasts arrive on the main looper, so it is drained after each call; otherwise
            // the count could lag behind the replies.
            ShadowLooper.idleMainLooper();
        }
        // Of 0, 9, 3 and 10, only 9 and 10 end the session, which gives exactly two broadcasts.
        assertEquals(2, expired.get());
    }
}
