/*
 * Checks the move-car sticker round trip. openQRMoveCar on FragmentRecommend starts
 * ActivityQRMoveCar for a result with request code 2817. That activity is then built from the
 * recorded intent, and its OK button finishes it with RESULT_OK for the community page.
 */
package com.qihoo.dr.community;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.support.v4.app.FragmentActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

/** The move-car sticker page opens from the community page and confirms back to it. */
@RunWith(RobolectricTestRunner.class)
public class ActivityQRMoveCarTest {

    @After
    public void tearDown() throws Exception {
        LocalApi.stop();
    }

    @Test
    public void moveCarPageConfirmsToCommunityPage() throws Exception {
        LocalApi.start();
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        FragmentRecommend page = new FragmentRecommend();
        // commitNow attaches the fragment at once, so openQRMoveCar can start the activity from
        // its host.
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, page).commitNow();

        page.openQRMoveCar();
        // Robolectric records the start for a result with its request code, instead of launching
        // the activity.
        ShadowActivity.IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(2817, started.requestCode);
        // Building from the recorded intent gives the move-car screen exactly the extras the
        // community page passed.
        Activity moveCar = Robolectric.buildActivity(ActivityQRMoveCar.class, started.intent).setup().get();
        moveCar.findViewById(AppResources.ViewIds.btnOk).performClick();

        assertTrue(moveCar.isFinishing());
        // RESULT_OK is the result the community page receives for request 2817.
        assertEquals(Activity.RESULT_OK, shadowOf(moveCar).getResultCode());
    }
}
