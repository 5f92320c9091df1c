package com.qihoo.seat.childseatlib.parser.playlist;

/**
 * One story on the seat's play list; its 1-based position is the index the seat plays.
 */
public class KidSeatMusicItem {
    private String title;
    private String des;

    public String getTitle() {
        return title;
    }

    public String getDes() {
        return des;
    }
}
