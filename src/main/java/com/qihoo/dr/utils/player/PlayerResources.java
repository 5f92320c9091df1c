/*
 * Groups the R ids the player views use into nested holders by resource kind (layout, drawable,
 * view and colour), so player code reaches them all through one class and a resource rename
 * touches only this file.
 */
package com.qihoo.dr.utils.player;

import com.qihoo.dr.utils.R;

/**
 * Resource ids of the player views. Each field is the R entry of the same name.
 */
public class PlayerResources {

    public static final class LayoutIds {
        public static final int media_controller_ex = R.layout.media_controller_ex;
    }

    public static final class DrawableIds {
        /**
         * The play and pause images; both belong to the controller's play/pause button, whose id
         * is in ViewIds.
         */
        public static final int btn_player_play = R.drawable.btn_player_play;
        public static final int btn_player_pause = R.drawable.btn_player_pause;
    }

    /**
     * Ids of views inside the controller layout: play/pause, previous, next, fast-forward, rewind,
     * title bar, progress bar and the current and total time labels.
     */
    public static final class ViewIds {
        public static final int btn_full_screen = R.id.btn_full_screen;
        public static final int bottom_layout = R.id.bottom_layout;
        public static final int mediacontroller_play_pause = R.id.mediacontroller_play_pause;
        public static final int mediacontroller_prev = R.id.mediacontroller_prev;
        public static final int mediacontroller_next = R.id.mediacontroller_next;
        public static final int mediacontroller_ffwd = R.id.mediacontroller_ffwd;
        public static final int mediacontroller_rew = R.id.mediacontroller_rew;
        public static final int mediacontroller_title_bar = R.id.mediacontroller_title_bar;
        public static final int mediacontroller_progress = R.id.mediacontroller_progress;
        public static final int time_current = R.id.time_current;
        public static final int time_total = R.id.time_total;
    }

    public static final class ColorIds {
        public static final int player_media_controller_bg_color = R.color.player_media_controller_bg_color;
    }
}
