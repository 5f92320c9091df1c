package com.qihoo.seat.childseatlib.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Application;
import android.view.View;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.qihoo.seat.childseatlib.R;
import com.qihoo.seat.childseatlib.SeatPeer;
import com.qihoo.seat.childseatlib.manager.SeatBleControlManager;
import com.qihoo.seat.childseatlib.parser.playlist.KidSeatMusicItem;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;

/**
 * E4: with the seat's track list loaded, the player asks the seat for its music mode, play sends a
 * track of the list, and the seat's play state shows the track it plays.
 */
@RunWith(RobolectricTestRunner.class)
public class KidSeatPlayActivityTest {
    private SeatPeer seat;

    @Before
    public void setUp() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        SeatPeer.setUp(app);
        Activity main = Robolectric.buildActivity(Activity.class).setup().get();
        seat = SeatPeer.linked(main, "36:03:60:00:00:01");
        ArrayList<KidSeatMusicItem> list = new Gson().fromJson("[{\"title\":\"Moon\",\"des\":\"lullaby\"},{\"title\":\"Rain\",\"des\":\"story\"}]",
                new TypeToken<ArrayList<KidSeatMusicItem>>() { }.getType());
        SeatBleControlManager.getInstance(main).setMusicList(list);
    }

    @After
    public void tearDown() throws Exception {
        SeatPeer.tearDown();
    }

    @Test
    public void playSendsATrackAndShowsWhatTheSeatPlays() {
        KidSeatPlayActivity player = Robolectric.buildActivity(KidSeatPlayActivity.class).setup().get();
        // The music mode query, then the auto-stop timer query.
        assertEquals(Arrays.asList("AA05480A0B0C0D5655", "AA05550A0B0C0DC655"),
                seat.frames.subList(seat.frames.size() - 2, seat.frames.size()));

        player.findViewById(R.id.iv_player_play).performClick();
        String play = seat.lastFrame();
        assertTrue(play, play.equals("AA08490A0B0C0D000001EC55") || play.equals("AA08490A0B0C0D0000020E55"));

        seat.reply("49" + "00" + "02" + "01");
        assertEquals("Rain", ((TextView) player.findViewById(R.id.tv_music_title)).getText().toString());
        assertEquals(View.VISIBLE, player.findViewById(R.id.iv_player_pause).getVisibility());
    }
}
