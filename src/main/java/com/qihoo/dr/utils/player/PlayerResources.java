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
        public static final int btn_player_play = R.drawable.btn_player_play;
        public static final int btn_player_pause = R.drawable.btn_player_pause;
    }

    public static final class ViewIds {
        public static final int btn_full_screen = R.id.btn_full_screen;
        public static final int bottom_layout = R.id.bottom_layout;
    }

    public static final class ColorIds {
        public static final int player_media_controller_bg_color = R.color.player_media_controller_bg_color;
    }
}
