/*
 * Runs KidSeatPlayActivity against a linked seat holding two tracks and a local API that serves
 * the seat's track list. The player requests the list for the current serial, then queries the
 * seat, and tapping play sends a play frame for one of the tracks. The title shown must match the
 * track the seat's state says is playing. The list is not ready at once, so the test polls with
 * sleeps and idles.
 */
package com.qihoo.seat.childseatlib.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Application;
import android.view.View;
import android.widget.TextView;

import com.qihoo.seat.childseatlib.R;
import com.qihoo.seat.childseatlib.SeatFixture;
import com.qihoo.dr.community.LocalApi;
import com.qihoo.seat.childseatlib.manager.KidSeatConfigManager;
import com.qihoo.seat.childseatlib.manager.SeatBleControlManager;
import com.qihoo.seat.standin.SeatStandIn;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;

/**
 * The player loads the seat's track list, asks the seat for its music mode, play sends a track
 * of the list, and the seat's play state shows the track it plays.
 */
@RunWith(RobolectricTestRunner.class)
public class KidSeatPlayActivityTest {
    private SeatStandIn seat;
    private LocalApi api;

    @Before
    public void setUp() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        SeatFixture.setUp(app);
        // Two tracks, none playing.
        seat = SeatFixture.linked(Robolectric.buildActivity(Activity.class).setup().get(), "\"tracks\":2").seat;
        // Committed so the player finds "SN1" as the current serial and puts it into the list
        // request.
        KidSeatConfigManager.getInstance(app).setCurrentSn("SN1");
        KidSeatConfigManager.getInstance(app).commit();
        // The seat's track list on the IoT cloud.
        api = LocalApi.start();
        // Two entries, so the second title, read at index 1, is "Rain".
        api.reply("iot.service.example/seat/musicList", "{\"errorCode\":0,\"result\":{\"musicList\":"
                + "[{\"title\":\"Moon\",\"des\":\"lullaby\"},{\"title\":\"Rain\",\"des\":\"story\"}]}}");
    }

    @After
    public void tearDown() throws Exception {
        LocalApi.stop();
        SeatFixture.tearDown();
    }

    @Test
    public void playSendsATrackAndShowsWhatTheSeatPlays() throws Exception {
        KidSeatPlayActivity player = Robolectric.buildActivity(KidSeatPlayActivity.class).setup().get();
        SeatBleControlManager manager = SeatBleControlManager.getInstance(player);
        assertTrue(api.await("GET iot.service.example/seat/musicList").contains("sn=SN1"));
        // Waits up to 250 rounds of 20 ms, about 5 seconds, for the list to reach the manager.
        for (int i = 0; i < 250 && manager.getMusicList().isEmpty(); i++) {
            Thread.sleep(20);
            SeatFixture.idle();
        }
        assertEquals("Rain", manager.getMusicList().get(1).getTitle());
        // The auto-stop timer query on resume, then the music mode query once the list is in.
        assertEquals(Arrays.asList("AA05550A0B0C0DC655", "AA03AD6DAC97EA419E"),
                seat.frames.subList(seat.frames.size() - 2, seat.frames.size()));

        // The player may pick either track, so both play frames are accepted. The expected title
        // is then chosen from the seat's track: 1 gives "Moon", anything else "Rain".
        player.findViewById(R.id.iv_player_play).performClick();
        SeatFixture.idle();
        String play = seat.frames.get(seat.frames.size() - 1);
        assertTrue(play, play.equals("AA08490A0B0C0D000001EC55") || play.equals("AA08490A0B0C0D0000020E55"));
        int track = seat.getState().get("track").getAsInt();
        // After play the seat reports music mode "01", and the pause button is shown.
        assertEquals("01", seat.getState().get("music").getAsString());
        assertEquals(track == 1 ? "Moon" : "Rain", ((TextView) player.findViewById(R.id.tv_music_title)).getText().toString());
        assertEquals(View.VISIBLE, player.findViewById(R.id.iv_player_pause).getVisibility());
    }
}
