package com.qihoo.dr.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

/** A11: the app's in-process events reach the screens that registered for them, and only those. */
@RunWith(RobolectricTestRunner.class)
public class BroadcastUtilsTest {

    @Test
    public void eventReachesItsReceiverUntilUnregistered() {
        Context context = RuntimeEnvironment.getApplication();
        final List<String> got = new ArrayList<>();
        BroadcastReceiver trackDeleted = new BroadcastReceiver() {
            @Override
            public void onReceive(Context c, Intent intent) {
                got.add(intent.getStringExtra("ARG_DATA"));
            }
        };
        BroadcastReceiver other = new BroadcastReceiver() {
            @Override
            public void onReceive(Context c, Intent intent) {
                got.add("other");
            }
        };
        BroadcastUtils.registerTrackDeletedReceiver(context, trackDeleted);
        BroadcastUtils.registerCameraListReceiver(context, other);

        BroadcastUtils.sendTrackDeletedBroadcast(context, "track-7");
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, got.size());
        assertEquals("track-7", got.get(0));

        BroadcastUtils.unregisterTrackDeletedReceiver(context, trackDeleted);
        BroadcastUtils.sendTrackDeletedBroadcast(context, "track-8");
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, got.size());

        // Unregistering twice is harmless.
        BroadcastUtils.unregisterReceiver(context, trackDeleted);
        BroadcastUtils.unregisterReceiver(context, other);
    }

    @Test
    public void likeChangeCarriesIdAndCount() {
        Context context = RuntimeEnvironment.getApplication();
        final Intent[] got = new Intent[1];
        BroadcastReceiver r = new BroadcastReceiver() {
            @Override
            public void onReceive(Context c, Intent intent) {
                got[0] = intent;
            }
        };
        BroadcastUtils.registerLikeStatusReceiver(context, r);
        BroadcastUtils.sendLikeCountChanged(context, "share-1", 12);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("share-1", got[0].getStringExtra("ARG_LIKE_STATUS_NEED_REFRESH_ID"));
        assertEquals(12, got[0].getIntExtra("ARG_LIKE_COUNT_NEED_REFRESH", -1));
        assertNull(got[0].getStringExtra("ARG_DATA"));
        BroadcastUtils.unregisterReceiver(context, r);
    }

    @Test
    public void signInReachesTheRegistrationsThatNameNoEvent() {
        Context context = RuntimeEnvironment.getApplication();
        final List<String> got = new ArrayList<>();
        BroadcastReceiver once = new BroadcastReceiver() {
            @Override
            public void onReceive(Context c, Intent intent) {
                got.add("once:" + intent.getStringExtra("ARG_DATA"));
            }
        };
        BroadcastReceiver plain = new BroadcastReceiver() {
            @Override
            public void onReceive(Context c, Intent intent) {
                got.add("plain");
            }
        };
        BroadcastReceiver banma = new BroadcastReceiver() {
            @Override
            public void onReceive(Context c, Intent intent) {
                got.add("banma");
            }
        };
        BroadcastUtils.registerOnce(context, once);
        BroadcastUtils.registerReceiver(context, plain);
        BroadcastUtils.registerBanmaChejiReceiver(context, banma);
        BroadcastUtils.sendLoginBroadcast(context, "usid-1");
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("[once:usid-1, plain]", got.toString());
        BroadcastUtils.unregisterReceiver(context, once);
        BroadcastUtils.unregisterReceiver(context, plain);
        BroadcastUtils.unregisterReceiver(context, banma);
    }
}
