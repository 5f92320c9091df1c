/*
 * Stores music lists as strings in the "kidseat_music_list" prefs: one shared entry under
 * KEY_MUSIC_LIST and per-seat entries under KEY_MUSIC_LIST_<sn>.
 */
package com.qihoo.dr.kidtransplant.musicList;

import android.content.Context;

import com.qihoo.dr.utils.PrefsStore;

public class KidseatMusicListPrefs {
    private static final String PREFS_NAME = "kidseat_music_list";

    private static final String KEY_MUSIC_LIST = "KEY_MUSIC_LIST";

    public static void saveMusicList(Context context, String musicList) {
        PrefsStore.putString(context, PREFS_NAME, KEY_MUSIC_LIST, musicList);
    }

    public static String loadMusicList(Context context) {
        return PrefsStore.getString(context, PREFS_NAME, KEY_MUSIC_LIST);
    }

    /**
     * For sn "A1" the key is "KEY_MUSIC_LIST_A1"; a null sn concatenates as "null".
     */
    public static void saveMusicList(Context context, String sn, String musicList) {
        PrefsStore.putString(context, PREFS_NAME, KEY_MUSIC_LIST + "_" + sn, musicList);
    }

    public static String loadMusicList(Context context, String sn) {
        return PrefsStore.getString(context, PREFS_NAME, KEY_MUSIC_LIST + "_" + sn);
    }

}
