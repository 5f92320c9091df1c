/*
 * Keeps the seat's settings in a named KidSmartSharedPreference store behind one shared instance.
 * Each setting is a string read and written under a key from SeatConfigConst. Light colours,
 * temperature, wind, standby, volume and light level fall back to "01" when unset, while serial
 * number and version fall back to null. Setters only put values, and commit is a separate call
 * that returns the store's result.
 */
package com.qihoo.seat.childseatlib.manager;

import android.content.Context;

import com.qihoo.seat.childseatlib.utils.SeatConfigConst;
import com.qihoo.seat.kidutilslib.preference.KidSmartSharedPreference;

public class KidSeatConfigManager implements SeatConfigConst {
    private static final String STORY_SHARE_PREFERENCE_NAME = "SeatConfig";
    /**
     * Created once, on the first getInstance call. The Context given then is kept through this
     * static field, and contexts passed on later calls are ignored.
     */
    private static KidSeatConfigManager mSeatConfigManager;
    public static final String SEAT_ACTION_INTENT_CONFIG_CHANGE = "com.qihoo.kidsmart.kidseatlib.SETTING_CHANGE";

    private KidSmartSharedPreference mKidSmartSharedPreference;
    private Context mContext;

    private KidSeatConfigManager(Context context) {
        this.mContext = context;
        // Every read and write goes to the store named SeatConfig, opened together with the change
        // action constant above.
        mKidSmartSharedPreference = new KidSmartSharedPreference(mContext, STORY_SHARE_PREFERENCE_NAME, SEAT_ACTION_INTENT_CONFIG_CHANGE);
    }

    public static KidSeatConfigManager getInstance(Context context) {

        if (mSeatConfigManager == null) {
            mSeatConfigManager = new KidSeatConfigManager(context);
            // initStoryConfigState runs and one commit is made only on first creation, before the
            // instance is returned.
            mSeatConfigManager.initStoryConfigState();
            mSeatConfigManager.commit();
        }
        return mSeatConfigManager;
    }

    public boolean commit() {
        return mKidSmartSharedPreference.commit();
    }

    public String getSeatFirstLevelColor() {
        // Colours and levels are stored as strings such as "01" rather than integers, and an unset
        // key reads back as "01".
        return mKidSmartSharedPreference.getString(KEY_SEAT_LIGHT_COLOR_FIRST_LEVEL, "01");
    }

    public void setSeatFirstLevelColor(String colorByte) {
        mKidSmartSharedPreference.putString(KEY_SEAT_LIGHT_COLOR_FIRST_LEVEL, colorByte);
    }

    public String getSeatSecondLevelColor() {
        return mKidSmartSharedPreference.getString(KEY_SEAT_LIGHT_COLOR_SECOND_LEVEL, "01");
    }

    public void setSeatSecondLevelColor(String colorByte) {
        mKidSmartSharedPreference.putString(KEY_SEAT_LIGHT_COLOR_SECOND_LEVEL, colorByte);
    }

    public String getSeatThreeLevelColor() {
        return mKidSmartSharedPreference.getString(KEY_SEAT_LIGHT_COLOR_THREE_LEVEL, "01");
    }

    public void setSeatThreeLevelColor(String colorByte) {
        mKidSmartSharedPreference.putString(KEY_SEAT_LIGHT_COLOR_THREE_LEVEL, colorByte);
    }

    public String getSeatTemperatureLevel() {
        return mKidSmartSharedPreference.getString(KEY_SEAT_TEMPERATURE_LEVEL, "01");
    }

    public void setSeatTemperatureLevel(String level) {
        mKidSmartSharedPreference.putString(KEY_SEAT_TEMPERATURE_LEVEL, level);
    }

    public String getWindLevel() {
        return mKidSmartSharedPreference.getString(KEY_SEAT_WIND_LEVEL, "01");
    }

    public void setWindLevel(String level) {
        mKidSmartSharedPreference.putString(KEY_SEAT_WIND_LEVEL, level);
    }

    public String getStandbyStatus() {
        return mKidSmartSharedPreference.getString(KEY_SEAT_STAND_BY_STATUS, "01");
    }

    public void setStandbyStatus(String status) {
        mKidSmartSharedPreference.putString(KEY_SEAT_STAND_BY_STATUS, status);
    }

    public String getVolumeLevel() {
        return mKidSmartSharedPreference.getString(KEY_SEAT_VOLUME_LEVEL, "01");
    }

    public void setVolumeLevel(String level) {
        mKidSmartSharedPreference.putString(KEY_SEAT_VOLUME_LEVEL, level);
    }

    public String getLightLevel() {
        return mKidSmartSharedPreference.getString(KEY_SEAT_LIGHT_LEVEL, "01");
    }

    public void setLightLevel(String level) {
        mKidSmartSharedPreference.putString(KEY_SEAT_LIGHT_LEVEL, level);
    }

    public String getCurrentSn() {
        // Returns null, not "01", when no serial number has been saved, so a caller has to handle
        // the empty case.
        return mKidSmartSharedPreference.getString(KEY_SEAT_SN, null);
    }

    public void setCurrentSn(String sn) {
        mKidSmartSharedPreference.putString(KEY_SEAT_SN, sn);
    }

    public String getVersion() {
        return mKidSmartSharedPreference.getString(KEY_SEAT_VERSION, null);
    }

    public void setVersion(String version) {
        mKidSmartSharedPreference.putString(KEY_SEAT_VERSION, version);
    }

    private void initStoryConfigState() {
    }

}
