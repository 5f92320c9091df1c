/*
 * Checks SmallAdHelper and SmallAdDialog together. An ad parsed from JSON with Gson goes to
 * showAd, which must send exactly one ACTION_SMALL_AD_READY broadcast and keep the ad as current.
 * A dialog given that ad opens its URL in DrAccount.WebViewActivity on an image tap and closes. A
 * second case calls requestSmallAd with no server answering and waits until the check ends without
 * an ad.
 */
package com.qihoo.drive;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import com.google.gson.Gson;
import com.qihoo.dr.pojo.JavaBean.SmallAd;
import com.qihoo.dr.utils.BroadcastUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

/** A ready ad is announced, shown once, and a tap opens its page. */
@RunWith(RobolectricTestRunner.class)
public class SmallAdTest {

    @Test
    public void readyAdIsAnnouncedAndTapOpensItsPage() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        final List<String> received = new ArrayList<>();
        BroadcastUtils.registerReceiver(activity, BroadcastUtils.ACTION_SMALL_AD_READY, new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                received.add(intent.getAction());
            }
        });
        SmallAd ad = new Gson().fromJson("{\"url\":\"https://ads.example/p\",\"title\":\"T\",\"status\":\"1\"}", SmallAd.class);
        SmallAdHelper helper = new SmallAdHelper();
        // The middle argument is null here; idling the main looper runs whatever showAd posted
        // before the broadcast count is checked.
        helper.showAd(activity, null, ad);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(helper.hasAd());
        assertEquals(1, received.size());

        SmallAdDialog dialog = new SmallAdDialog(activity);
        // The dialog is fed from getCurrentAd, so this also checks that showAd kept the parsed ad.
        dialog.setAd(helper.getCurrentAd());
        dialog.show();
        dialog.findViewById(R.id.image).performClick();
        Intent opened = shadowOf(activity).getNextStartedActivity();
        assertEquals(DrAccount.WebViewActivity.class.getName(), opened.getComponent().getClassName());
        assertEquals("https://ads.example/p", opened.getStringExtra("url"));
        // The tap both opens the ad page and dismisses the dialog.
        assertFalse(dialog.isShowing());
    }

    @Test
    public void checkIsPendingUntilTheListRequestFails() throws Exception {
        // No cloud stand-in runs: nothing answers at the app's host.
        SmallAdHelper helper = new SmallAdHelper();
        // The activity is only created, not set up, since requestSmallAd needs no views here.
        helper.requestSmallAd(Robolectric.buildActivity(Activity.class).get());
        // ActivityMain waits for the ad broadcast while the check is pending.
        assertTrue(helper.isChecking());
        // Polls up to 250 times, each a 20 ms real sleep and a looper idle (about 5 s at most), so
        // the failing request has time to end and post its result.
        for (int i = 0; i < 250 && helper.isChecking(); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertFalse(helper.isChecking());
        // A failed list request leaves no ad behind.
        assertFalse(helper.hasAd());
    }
}
