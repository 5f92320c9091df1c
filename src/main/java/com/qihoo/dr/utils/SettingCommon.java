/*
 * Stores app settings in one private SharedPreferences file, opened on first use and cached in a
 * static field. Typed get and set helpers wrap it. Feature helpers built on them keep a per-device
 * message count, a day-granular sign-in stamp, an encoded logging key, the last EDogInfo as JSON,
 * and the last comment time for rate limiting.
 */
package com.qihoo.dr.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.qihoo.dr.plugin.PluginSwitch;
import com.qihoo.dr.pojo.EDogInfo;

public class SettingCommon {
    /**
     * 存储文件名
     */
    public static final String SETTINGS_FILE_NAME = PluginSwitch.addPluginPrefix("360car-setting");

    private static SharedPreferences settingsPrefs;

    /**
     * The first caller's Context opens the file, which is reused afterwards. If opening throws,
     * null is returned, and callers that chain edit() or a getter on it then throw.
     */
    public static SharedPreferences getPrefs(Context ctx) {
        SharedPreferences ret = null;
        try {
            if (settingsPrefs == null) {
                settingsPrefs = ctx.getSharedPreferences(SETTINGS_FILE_NAME, Context.MODE_PRIVATE);
            }
            ret = settingsPrefs;
        } catch (Throwable tx) {
            AppLog.warnWithTrace("SettingCommon", "getSharedPreferences", tx);
        }
        return ret;
    }

    /**
     * Plain concatenation with no separator: "dev1" and "log" give "dev1log".
     */
    public static String buildKey(String deviceId, String dictName) {
        return deviceId + dictName;
    }

    public final static String SIGNIN_TIME_STAMP = "SINGIN_TIME_STAMP";

    /**
     * The key is the device id itself. A stored 3 becomes 4, but a missing entry reads as -1 and
     * is stored back as -1, so counting starts only once something stores 0. The long is narrowed
     * to int.
     */
    public static void addMsgCount(Context ctx, String deviceId) {
        AppLog.warn("SettingCommon", "addMsgCount key = " + deviceId);
        int count = (int) getConfigLong(ctx, deviceId, -1);
        if (count >= 0) {
            count++;
        }
        setConfigLong(ctx, deviceId, count);
    }

	public static boolean isWifiAutoPlayVideo(Context ctx) {
		return getConfigBoolean(ctx, "WIFI_AUTO_PLAY_VIDEO_SWITHER", false);
	}

	public static void setConfigBoolean(Context ctx, String key, boolean value) {
		SharedPreferences.Editor editor = getPrefs(ctx).edit();
		editor.putBoolean(key, value);
		editor.commit();
	}

	public static boolean getConfigBoolean(Context ctx, String key, boolean defaultValue) {
		boolean res = defaultValue;
		// Unlike the other getters here, failures, including a null prefs, are caught and the
		// default is returned.
		try {
			res = getPrefs(ctx).getBoolean(key, defaultValue);
		} catch (Throwable tx) {
			AppLog.warnWithTrace("SettingCommon", "getConfigBoolean", tx);
		}
		return res;
	}

    public static void setConfigString(Context ctx, String key, String value) {
        SharedPreferences.Editor editor = getPrefs(ctx).edit();
        editor.putString(key, value);
        editor.commit();
    }

    public static long getConfigLong(Context ctx, String key, long defaultValue) {
        return getPrefs(ctx).getLong(key, defaultValue);
    }

    public static void setConfigLong(Context ctx, String key, long value) {
        SharedPreferences.Editor editor = getPrefs(ctx).edit();
        editor.putLong(key, value);
        editor.commit();
    }

    public static String getConfigString(Context ctx, String key, String defaultValue) {
        return getPrefs(ctx).getString(key, defaultValue);
    }

    private final static String IOT_LOGING_KEY = "IOT_LOGING_KEY";

    public static void setIotLoggingKey(Context ctx, String key) {
        if (key == null) key = "";
        setConfigString(ctx, IOT_LOGING_KEY, PathUtils.encode(key));
    }

    public static String getIotLoggingKey(Context ctx) {
        // Values pass through PathUtils.encode on store and PathUtils.decode here; nothing
        // non-empty stored gives null, not "".
        String res = getConfigString(ctx, IOT_LOGING_KEY, "");
        if (!TextUtils.isEmpty(res))
            return PathUtils.decode(res);
        return null;
    }

    private final static String LAST_EDOG_INFO = "LAST_EDOG_INFO";
    public static void setSignInTimeStamp(Context ctx, long timeStamp) {
        if (ctx == null) return;
        // 86,400,000 ms per day; the stamp is kept as whole days, so 172,800,000 ms is stored as 2
        // and stamps from the same day compare equal.
        final long MILL_DAY = 24 * 60 * 60 * 1000;
        long time = timeStamp / MILL_DAY;
        AppLog.warn("SettingCommon", "setSingInTimeStamp timeStamp = " + time);
        setConfigLong(ctx, SIGNIN_TIME_STAMP, time);
    }

    public static void clearLastEDogInfo(Context ctx) {
        if (ctx == null) return;
        try {
            // Clearing writes an empty string rather than removing the key.
            setConfigString(ctx, LAST_EDOG_INFO, "");
        } catch (Throwable tx) {
            AppLog.warnWithTrace("SettingCommon", "clearLastEDogInfo", tx);
        }
    }

    public static void saveLastEDogInfo(Context ctx, EDogInfo info) {
        if (ctx == null || info == null) return;
        try {
            Gson g = new Gson();
            String s = g.toJson(info);
            AppLog.warn("SettingCommon", "saveLastEDogInfo str = " + s);
            setConfigString(ctx, LAST_EDOG_INFO, s);
        } catch (Throwable tx) {
            AppLog.warnWithTrace("SettingCommon", "saveLastEDogInfo", tx);
        }
    }

    public static EDogInfo getLastEDogInfo(Context ctx) {
        if (ctx == null) return null;
        try {
            String s = getConfigString(ctx, LAST_EDOG_INFO, "");
            AppLog.warn("SettingCommon", "getLastEDogInfo str = " + s);
            Gson g = new Gson();
            // Gson returns null for the empty default, so a missing or cleared entry gives null;
            // malformed JSON is caught and also gives null.
            return g.fromJson(s, EDogInfo.class);
        } catch (Throwable t) {
            AppLog.warnWithTrace("SettingCommon", "getLastEDogInfo", t);
        }
        return null;
    }

	private final static String LAST_COMMENT_TIME = "LAST_COMMENT_TIME";

	public static void setLastCommentTime(Context context, long lastCommentTime) {
		if (context == null) return;
		AppLog.warn("SettingCommon", "setLastCommentTime lastCommentTime = " + lastCommentTime);
		setConfigLong(context, LAST_COMMENT_TIME, lastCommentTime);
	}

	public static boolean canSendComment(Context context) {
		if (context == null) return false;
		final int COMMENT_TIME_GAP_MILLS = 10 * 1000;
		long currentTime = System.currentTimeMillis();
		// With no stored time lastTime is 0, so the first comment is allowed. A last time of
		// 1,000,000 and now 1,005,000 give 5,000 ms, below 10,000, so the result is false.
		long lastTime = getConfigLong(context, LAST_COMMENT_TIME, 0);
		AppLog.warn("SettingCommon", "canSendComment lastTime = " + lastTime + " currentTime = " + currentTime);
		return (currentTime - lastTime) >= COMMENT_TIME_GAP_MILLS;
	}

	public static boolean isPushNewsNotificationEnabled(Context ctx) {
		return getConfigBoolean(ctx, "PUSH_NEWS_NOTIFICATION_SWITHER", true);
	}
}
