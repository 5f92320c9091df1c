package com.qihoo.dr.LocalDrvingTrack;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.qihoo.dr.view.Calendar;
import com.qihoo.drive.R;

import org.joda.time.LocalDate;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.time.Duration;

/** The local driving tracks are listed by date, and the calendar jumps to a day with tracks. */
@RunWith(RobolectricTestRunner.class)
public class ActivityLocalDrvingTrackListTest {

    private static View dayView(View view, LocalDate date) {
        if (date.equals(view.getTag())) return view;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = dayView(((ViewGroup) view).getChildAt(i), date);
                if (found != null) return found;
            }
        }
        return null;
    }

    @Test
    public void listsTracksAndCalendarSelectsOnlyDaysWithTracks() throws Exception {
        // A GPS log as the camera writes it: a line with a time starts a track, the next are points.
        File dir = new File(LdtdStorage.getDir());
        dir.mkdirs();
        try (FileOutputStream out = new FileOutputStream(new File(dir, "GPS1.TXT"))) {
            out.write(("{\"t\":\"2025:03:05-08:00:00\",\"a\":39.90,\"o\":116.40}\n"
                    + "{\"a\":39.91,\"o\":116.41}\n"
                    + "{\"t\":\"2025:03:20-09:00:00\",\"a\":31.20,\"o\":121.40}\n"
                    + "{\"a\":31.21,\"o\":121.41}\n").getBytes(StandardCharsets.UTF_8));
        }
        // As ActivityMain opens it in offline mode: the tracks come from the phone's cache.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ActivityLocalDrvingTrackList.class);
        intent.putExtra("ARG_IS_TEST", true);
        ActivityLocalDrvingTrackList activity = Robolectric.buildActivity(ActivityLocalDrvingTrackList.class, intent)
                .setup().get();
        Calendar calendar = activity.findViewById(R.id.calendar);
        for (int i = 0; i < 100 && calendar.getStartDate().getYear() != 2025; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }

        assertEquals(activity.getString(R.string.local_drving_track_list_total, 2),
                ((TextView) activity.findViewById(R.id.total)).getText().toString());
        // The range runs over the months with tracks; the newest day is selected.
        assertEquals(new LocalDate(2025, 3, 1), calendar.getStartDate());
        assertEquals(new LocalDate(2025, 3, 31), calendar.getEndDate());
        assertEquals("2025-03", ((TextView) activity.findViewById(R.id.select_month)).getText().toString());
        assertTrue(calendar.isFirstMonth() && calendar.isLastMonth());
        assertFalse(activity.findViewById(R.id.btn_next_month).isEnabled());
        TextView selected = activity.findViewById(R.id.select_msg_date);
        assertEquals(LocalDrvingTrackUtils.formatDate(new LocalDate(2025, 3, 20)), selected.getText().toString());

        // A day without a track is not selected: a tip says so.
        dayView(calendar, new LocalDate(2025, 3, 10)).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(activity.getString(R.string.calendar_not_custom_mark_click_tips), ShadowToast.getTextOfLatestToast());
        assertEquals(LocalDrvingTrackUtils.formatDate(new LocalDate(2025, 3, 20)), selected.getText().toString());

        // A day with a track is.
        dayView(calendar, new LocalDate(2025, 3, 5)).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(LocalDrvingTrackUtils.formatDate(new LocalDate(2025, 3, 5)), selected.getText().toString());
        assertTrue(dayView(calendar, new LocalDate(2025, 3, 5)).isSelected());
    }
}
