/*
 * Static statistics entry points, each taking a Context and possibly an event value. They hold no
 * state. Six int page codes and four string page names are exposed as constants for callers.
 */
package com.qihoo.seat.kidutilslib.manager;

import android.content.Context;

/**
 * Statistics reporting hooks; all methods are currently no-ops.
 */
public class KidSmartQDasManager {

    /**
     * Six distinct page-transition codes, numbered 1 through 6, which differ in which of two pages
     * started and which ended.
     */
    public static final int START_FIRST_PAGE_NO_END_SEC_PAGE = 1;
    public static final int START_FIRST_PAGE_AND_END_SEC_PAGE = 2;
    public static final int START_SEC_PAGE_AND_END_FIRST_PAGE  = 3;

    public static final int START_SEC_PAGE_NO_END_FIRST_PAGE  = 4;

    public static final int END_FIRST_PAGE_ONLY  = 5;

    public static final int END_SEC_PAGE_ONLY  = 6;

    /**
     * String page identifiers, kept separate from the numeric codes above.
     */
    public static final String VALUE_GREEN_FLASH_GUIDE_PAGE = "green_flash_guide_page";

    public static final String VALUE_TIP_SEND_SOUND_WAVES = "tip_send_sound_waves";

    public static final String VALUE_SEN_SOUND_WAVES = "send_sound_waves";

    public static final String VALUE_DI_GUIDE_PAGE = "di_guide_page";

    public static void init(Context context) {

    }

    public static void statisticSendSoundWavesPageByQDas(Context context, int page) {
    }

    public static void statistcGuidePageByQDas(Context context, int page) {

    }

    public static void statisticActivityResumeQDas(Context context, boolean isTestMode) {

    }

    public static void statisticActivityPauseQDas(Context context, boolean isTestMode) {

    }

    public static void statisticNightLampEvent(Context context, int lightLevel) {

    }

    /**
     * isLock is an int rather than a boolean, so callers pass a numeric lock state.
     */
    public static void statisticChildLockStatusEvent(Context context, int isLock) {

    }

    public static void statisticShutDownEvent(Context context, int reason) {

    }

    /**
     * Takes only a Context, unlike pushChildSongEvent, which also receives the artist, song name
     * and song URL.
     */
    public static void auditionChildSongEvent(Context context) {

    }

    /**
     * 推荐儿歌试播Event
     * @param context
     * @param artist 歌手
     * @param songName 儿歌的名称
     * @param songUrl 儿歌的url
     */
    public static void pushChildSongEvent(Context context,String artist,String songName,String songUrl) {

    }
}
