/*
 * Builds the byte frames sent to the seat over BLE and converts level codes to and from the labels
 * shown to the user. Every frame is assembled as a hex string: HEAD "AA", a length code, a command
 * code, the token, an optional payload, a CRC8 of everything after HEAD, then TAIL "55". The
 * string is then turned into bytes by KidSeatConvertUtil.hexStringToByte. All hex parts must be
 * uppercase, since that converter only recognises the digits 0-9 and A-F. Loading the class reads
 * a string resource through AppConfig2.instance, so that context must be available before any
 * member here is first touched.
 */
package com.qihoo.seat.childseatlib.utils;

import com.qihoo.dr.utils.AppLog;
import com.qihoo.drive.AppConfig2;
import com.qihoo.seat.childseatlib.R;
import com.qihoo.seat.kidutilslib.utils.CRC8Util;

public class KidSeatCommandUtil {
    /**
     * Two-hex-digit filler used where a command needs a byte but carries no meaning in it.
     */
    public static final String CMD_DEFAULT_VALUE = "00";

    public static final String CMD_GET_TOKEN = "11";

    /**
     * Action byte placed in the value slot of set commands: "00" applies the level given in the
     * type slot, "01" and "02" step to the next or previous level, and "03" and "04" stop or pause
     * music.
     */
    public static final String CMD_SET_CURRENT_LEVEL = "00";
    public static final String CMD_SET_NEXT_LEVEL = "01";
    public static final String CMD_SET_PREVIOUS_LEVEL = "02";
    public static final String CMD_SET_MUSIC_OFF = "03";
    public static final String CMD_SET_MUSIC_PAUSE = "04";
    /**
     * Two-byte type payload used by the music actions that are sent with LEN_8 frames.
     */
    public static final String CMD_SET_MUSIC_DEFAULT_VALUE = "0001";


    /**
     * Protocol code for a closed or off setting; it shares "00" with several other constants, so
     * meaning depends on which command the code is used with.
     */
    public static final String CMD_LEVEL_CLOSE = "00";
    /**
     * Display label for "closed", read from resources when the class is loaded, so it follows the
     * app's language at that moment.
     */
    public static final String CMD_LEVEL_CLOSE_DISPLAY = AppConfig2.instance.getContext().getString(R.string.seat_setting_option_close);
    public static final String CMD_SET_LIGHT_COLOR = "4E";

    public static final String CMD_GET_STANDBY_STATUS = "51";
    /**
     * Standby state codes as reported by the seat for CMD_GET_STANDBY_STATUS.
     */
    public static final String STATUS_NOT_IN_STANDBY_MODE = "00";
    public static final String STATUS_IN_STANDBY_MODE = "01";


    public static final String CMD_GET_COUNT_DOWN_TIMER = "55";
    /**
     * All-zero values compared against countdown replies to detect that no timer is set; one is
     * the six-digit form and one the four-digit seconds form.
     */
    public static final String CMD_GET_COUNT_DOWN_TIMER_NULL = "000000";
    public static final String CMD_GET_COUNT_DOWN_TIMER_SECOND_NULL = "0000";
    public static final String CMD_SET_COUNT_DOWN_TIMER = "56";

    public static final String CMD_ENTER_OTA_STATUS = "54";

    public static final String CMD_GET_SN = "57";

    public static final String CMD_GET_ACTIVE = "58";
    public static final String CMD_SET_ACTIVE = "59";

    public static final String STATUS_NOT_ACTIVE = "00";
    public static final String STATUS_ACTIVED = "01";



    /**
     * Each level has a two-digit protocol code and a one-digit display label; the covert* methods
     * translate between the two.
     */
    public static final String CMD_LEVEL_1 = "01";
    public static final String CMD_LEVEL_1_DISPLAY = "1";
    public static final String CMD_LEVEL_2 = "02";
    public static final String CMD_LEVEL_2_DISPLAY = "2";
    public static final String CMD_LEVEL_3 = "03";
    public static final String CMD_LEVEL_3_DISPLAY = "3";
    public static final String CMD_LEVEL_4 = "04";
    public static final String CMD_LEVEL_4_DISPLAY = "4";

    /**
     * Display label that exists only on the wind scale, where it stands for code "01".
     */
    public static final String CMD_LEVEL_AUTO_DISPLAY = "Auto";

    /**
     * Integer selectors for which setting a caller is dealing with: wind, volume or light.
     */
    public static final int TYPE_WIND = 1;
    public static final int TYPE_VOLUME = 2;
    public static final int TYPE_Light = 3;

    public static final String CMD_IN_SLEEP_MUSIC_MODE = "01";
    public static final String CMD_NOT_IN_SLEEP_MUSIC_MODE = "00";

    public static final String CMD_ENTER_STANDBY_STATUS = "52";
    public static final String CMD_EXIT_STANDBY_STATUS = "53";

    public static final String MUSIC_STATUS_STOP = "00";
    public static final String MUSIC_STATUS_PLAY = "01";
    public static final String MUSIC_STATUS_PAUSE = "02";


    private static final String TAG = "KidSeatCommandUtil";
    /**
     * Frame delimiters and length codes. The length code is supplied by each caller and is never
     * computed from the other fields, so it has to be kept in step with the payload size by hand.
     */
    public static final String HEAD = "AA";
    public static final String LEN_5 = "05";
    public static final String LEN_6 = "06";
    public static final String LEN_7 = "07";
    public static final String LEN_8 = "08";


    public static final String TAIL = "55";


    public static final String SN = "sn";



    /**
     * Most readable settings have a get code and the next code up as the matching set: wind 42/43,
     * volume 44/45, light 46/47 and sleep music 48/49.
     */
    public static final String CMD_GET_WIND_LEVEL = "42";
    public static final String CMD_GET_VOLUME_LEVEL = "44";
    public static final String CMD_SET_VOLUME_LEVEL = "45";
    public static final String CMD_GET_LIGHT_LEVEL = "46";
    public static final String CMD_SET_LIGHT_LEVEL = "47";
    public static final String CMD_GET_SLEEP_MUSIC_LEVEL = "48";
    public static final String CMD_SET_SLEEP_MUSIC_LEVEL = "49";
    public static final String CMD_GET_TEMPERATURE = "4A";
    public static final String CMD_GET_PRESSURE = "4B";

    public static final String CMD_SET_WIND_LEVEL = "43";
    public static final String CMD_GET_SYSTEM_INFO = "41";

    public static final String CMD_GET_LIGHT_COLOR = "4C";

    /**
     * Parses the hex string into bytes, runs CRC8Util.calc_crc8 over them, and formats the result
     * as two hex digits. "%02x" pads small values, so 0x5 becomes "05". Uppercasing is required so
     * that the checksum can pass back through hexStringToByte, which rejects lowercase letters.
     */
    public static String getCRC8(String command) {
        return String.format("%02x", CRC8Util.calc_crc8(KidSeatConvertUtil.hexStringToByte(command))).toUpperCase();
    }



    public static byte[] getToken(String mac) {
        // Removing the colons leaves the MAC as plain hex digits, for example twelve digits for a
        // six-byte address. These digits become the payload of the token request.
        mac = mac.replace(":", "");
        String cmd = HEAD + LEN_7 + CMD_GET_TOKEN + mac;
        // the checksum covers everything after the head byte
        String commands = cmd + getCRC8(LEN_7 + CMD_GET_TOKEN + mac) + TAIL;

        return KidSeatConvertUtil.hexStringToByte(commands);
    }

    /**
     * Read-style frame for the system info command: HEAD, LEN_5, the command, the token, the CRC
     * and TAIL, with no payload.
     */
    public static byte[] getBleDeviceInfo(String token) {
        String cmd = HEAD + LEN_5 + CMD_GET_SYSTEM_INFO + token;
        String commands = cmd + getCRC8(LEN_5 + CMD_GET_SYSTEM_INFO + token) + TAIL;

        return KidSeatConvertUtil.hexStringToByte(commands);
    }

    /**
     * Fixed-length set frame: AA 07, then the command, token, value, type, CRC and 55. For
     * example, setWindLevel(token, "00", "03") produces "AA0743" + token + "0003" + crc + "55".
     */
    public static byte[] setLevelCommand(String cmd, String token, String value, String type) {
        String commands = HEAD + LEN_7 + cmd + token + value + type + getCRC8(LEN_7 + cmd + token + value + type) + TAIL;
        AppLog.warn(TAG, "setLevelCommand1 cmd  " + cmd + " command = " + commands);
        return KidSeatConvertUtil.hexStringToByte(commands);
    }

    /**
     * Same layout as the fixed-length set frame, but with a caller-chosen length code; the music
     * actions use it with LEN_8 and the four-digit type "0001".
     */
    public static byte[] setLevelCommand(String cmd, String token, String value, String type, String len) {
        String commands = HEAD + len + cmd + token + value + type + getCRC8(len + cmd + token + value + type) + TAIL;
        AppLog.warn(TAG, "setLevelCommand2 cmd  " + cmd + " command = " + commands);
        return KidSeatConvertUtil.hexStringToByte(commands);
    }

    /**
     * General frame builder; note that len comes before value in the argument list. With an empty
     * value it produces exactly the same bytes as getLevel for the same command, token and length.
     */
    public static byte[] setSeatCommand(String cmd, String token, String len, String value) {
        AppLog.warn(TAG, "setSeatCommand cmd = " + cmd + " token = " + token + " length = " + len + " value = " + value );
        String commands = HEAD + len + cmd + token + value + getCRC8(len + cmd + token + value) + TAIL;
        AppLog.warn(TAG, "setSeatCommand cmd  " + cmd + " command = " + commands);
        return KidSeatConvertUtil.hexStringToByte(commands);
    }


    /**
     * Maps a display label back to its protocol code, for example "2" to "02". The "closed" label
     * is compared case-insensitively, while the digits must match exactly. Any other input returns
     * null, so callers must check for null before building a frame.
     */
    public static String covertCommand(String value) {
        if(value.equalsIgnoreCase(CMD_LEVEL_CLOSE_DISPLAY)) {
            return KidSeatCommandUtil.CMD_LEVEL_CLOSE;
        } else if(value.equals(KidSeatCommandUtil.CMD_LEVEL_1_DISPLAY)) {
            return KidSeatCommandUtil.CMD_LEVEL_1;
        } else if(value.equals(KidSeatCommandUtil.CMD_LEVEL_2_DISPLAY)) {
            return KidSeatCommandUtil.CMD_LEVEL_2;
        } else if(value.equals(KidSeatCommandUtil.CMD_LEVEL_3_DISPLAY)) {
            return KidSeatCommandUtil.CMD_LEVEL_3;
        } else if(value.equals(KidSeatCommandUtil.CMD_LEVEL_4_DISPLAY)) {
            return KidSeatCommandUtil.CMD_LEVEL_4;
        }
        return null;
    }

    /**
     * Wind-scale version of the label mapping, shifted by one: "Auto" gives "01", "1" gives "02",
     * "2" gives "03" and "3" gives "04". Here the closed label is matched case-sensitively, and
     * "4" returns null.
     */
    public static String covertWindCommand(String value) {
        if(value.equals(KidSeatCommandUtil.CMD_LEVEL_CLOSE_DISPLAY)) {
            return KidSeatCommandUtil.CMD_LEVEL_CLOSE;
        } else if(value.equals(KidSeatCommandUtil.CMD_LEVEL_AUTO_DISPLAY)) {
            return KidSeatCommandUtil.CMD_LEVEL_1;
        } else if(value.equals(KidSeatCommandUtil.CMD_LEVEL_1_DISPLAY)) {
            return KidSeatCommandUtil.CMD_LEVEL_2;
        } else if(value.equals(KidSeatCommandUtil.CMD_LEVEL_2_DISPLAY)) {
            return KidSeatCommandUtil.CMD_LEVEL_3;
        } else if(value.equals(KidSeatCommandUtil.CMD_LEVEL_3_DISPLAY)) {
            return KidSeatCommandUtil.CMD_LEVEL_4;
        }
        return null;
    }

    /**
     * Inverse of covertCommand: "00" gives the closed label, "01" to "04" give "1" to "4", and
     * anything else returns null.
     */
    public static String covertToDisplayCommand(String command) {
        if(command.equals(KidSeatCommandUtil.CMD_LEVEL_CLOSE)) {
            return KidSeatCommandUtil.CMD_LEVEL_CLOSE_DISPLAY;
        } else if(command.equals(KidSeatCommandUtil.CMD_LEVEL_1)) {
            return KidSeatCommandUtil.CMD_LEVEL_1_DISPLAY;
        } else if(command.equals(KidSeatCommandUtil.CMD_LEVEL_2)) {
            return KidSeatCommandUtil.CMD_LEVEL_2_DISPLAY;
        } else if(command.equals(KidSeatCommandUtil.CMD_LEVEL_3)) {
            return KidSeatCommandUtil.CMD_LEVEL_3_DISPLAY;
        } else if(command.equals(KidSeatCommandUtil.CMD_LEVEL_4)) {
            return KidSeatCommandUtil.CMD_LEVEL_4_DISPLAY;
        }
        return null;
    }

    /**
     * Inverse of covertWindCommand: "01" gives "Auto", "02" gives "1", and so on up to "04", which
     * gives "3". Unknown codes return null.
     */
    public static String covertToWindDisplayCommand(String command) {
        if(command.equals(KidSeatCommandUtil.CMD_LEVEL_CLOSE)) {
            return KidSeatCommandUtil.CMD_LEVEL_CLOSE_DISPLAY;
        } else if(command.equals(KidSeatCommandUtil.CMD_LEVEL_1)) {
            return KidSeatCommandUtil.CMD_LEVEL_AUTO_DISPLAY;
        } else if(command.equals(KidSeatCommandUtil.CMD_LEVEL_2)) {
            return KidSeatCommandUtil.CMD_LEVEL_1_DISPLAY;
        } else if(command.equals(KidSeatCommandUtil.CMD_LEVEL_3)) {
            return KidSeatCommandUtil.CMD_LEVEL_2_DISPLAY;
        } else if(command.equals(KidSeatCommandUtil.CMD_LEVEL_4)) {
            return KidSeatCommandUtil.CMD_LEVEL_3_DISPLAY;
        }
        return null;
    }

    /**
     * Builds the same frame that getLevel(token, CMD_GET_WIND_LEVEL, LEN_5) would build, but
     * assembles it inline.
     */
    public static byte[] getWindLevel(String token) {
        String cmd = HEAD + LEN_5 + CMD_GET_WIND_LEVEL + token;
        String commands = cmd + getCRC8(LEN_5 + CMD_GET_WIND_LEVEL + token) + TAIL;

        return KidSeatConvertUtil.hexStringToByte(commands);
    }

    /**
     * The value chooses the action (apply, next or previous), and the type carries the level code
     * when the action is "apply".
     */
    public static byte[] setWindLevel(String token, String value, String type) {
        return KidSeatCommandUtil.setLevelCommand(KidSeatCommandUtil.CMD_SET_WIND_LEVEL, token, value, type);
    }

    /**
     * Sends action "00", so the seat takes the level in type directly, for example "04" for the
     * top wind level.
     */
    public static byte[] setCurrentWindLevel(String token, String type) {
        return setWindLevel(token, KidSeatCommandUtil.CMD_SET_CURRENT_LEVEL, type);
    }

    public static void setNextWindLevel(String token) {
        setWindLevel(token, KidSeatCommandUtil.CMD_SET_NEXT_LEVEL, KidSeatCommandUtil.CMD_SET_CURRENT_LEVEL);
    }

    public static void setPreviousWindLevel(String token) {
        setWindLevel(token, KidSeatCommandUtil.CMD_SET_PREVIOUS_LEVEL, KidSeatCommandUtil.CMD_SET_CURRENT_LEVEL);
    }




    /**
     * Sets the volume directly to the level in type through the private volume builder below.
     */
    public static byte[] setCurrentVolumeLevel(String token, String type) {
        return setVolumeLevel(token, KidSeatCommandUtil.CMD_SET_CURRENT_LEVEL, type);
    }


    public static byte[] getVolumeLevel(String token) {
        return getLevel(token, KidSeatCommandUtil.CMD_GET_VOLUME_LEVEL, KidSeatCommandUtil.LEN_5);
    }

    /**
     * Generic read frame with no payload: HEAD + len + cmd + token + CRC + TAIL. For example, the
     * light read sends "AA0546" + token + crc + "55".
     */
    public static byte[] getLevel(String token, String cmd, String len) {
        String command = HEAD + len + cmd + token + getCRC8(len + cmd + token) + TAIL;
        return KidSeatConvertUtil.hexStringToByte(command);
    }

    /**
     * Private, so volume set frames from this class are built only through setCurrentVolumeLevel.
     */
    private static byte[] setVolumeLevel(String token, String value, String type) {
        return KidSeatCommandUtil.setLevelCommand(KidSeatCommandUtil.CMD_SET_VOLUME_LEVEL, token, value, type);
    }

    public static byte[] getLightLevel(String token) {
        return getLevel(token, KidSeatCommandUtil.CMD_GET_LIGHT_LEVEL, KidSeatCommandUtil.LEN_5);
    }

    public static byte[] setLightLevel(String token, String value, String type) {
        return KidSeatCommandUtil.setLevelCommand(KidSeatCommandUtil.CMD_SET_LIGHT_LEVEL, token, value, type);
    }

    /**
     * Light set frame with action "00", applying the level in type directly.
     */
    public static byte[] setCurrentLightLevel(String token, String type) {
        return KidSeatCommandUtil.setLevelCommand(KidSeatCommandUtil.CMD_SET_LIGHT_LEVEL, token, KidSeatCommandUtil.CMD_SET_CURRENT_LEVEL, type);
    }

    /**
     * Light set frame with action "01" (next level); the type byte is "00" because no level is
     * needed.
     */
    public static byte[] setLightNextLevel(String token) {
        return KidSeatCommandUtil.setLevelCommand(KidSeatCommandUtil.CMD_SET_LIGHT_LEVEL, token, KidSeatCommandUtil.CMD_SET_NEXT_LEVEL, CMD_SET_CURRENT_LEVEL);
    }

    /**
     * Light set frame with action "02" (previous level); as with the next-level frame, the type
     * byte is "00".
     */
    public static byte[] setLightPrevioudLevel(String token) {
        return KidSeatCommandUtil.setLevelCommand(KidSeatCommandUtil.CMD_SET_LIGHT_LEVEL, token, KidSeatCommandUtil.CMD_SET_PREVIOUS_LEVEL, KidSeatCommandUtil.CMD_SET_CURRENT_LEVEL);
    }

    /**
     * Uses the fixed LEN_7 form with a one-byte type, unlike the other sleep-music frames, which
     * use LEN_8 with a two-byte type.
     */
    public static byte[] setSleepMode(String token, String value, String type) {
        return KidSeatCommandUtil.setLevelCommand(KidSeatCommandUtil.CMD_SET_SLEEP_MUSIC_LEVEL, token, value, type);
    }

    /**
     * The music action frames below differ only in the action byte: "01" next, "02" previous, "04"
     * pause/resume and "03" stop. All use type "0001" and LEN_8.
     */
    public static byte[] setNextMusic(String token) {
        return KidSeatCommandUtil.setLevelCommand(KidSeatCommandUtil.CMD_SET_SLEEP_MUSIC_LEVEL, token, KidSeatCommandUtil.CMD_SET_NEXT_LEVEL, KidSeatCommandUtil.CMD_SET_MUSIC_DEFAULT_VALUE, KidSeatCommandUtil.LEN_8);
    }

    public static byte[] setPreviousMusic(String token) {
        return KidSeatCommandUtil.setLevelCommand(KidSeatCommandUtil.CMD_SET_SLEEP_MUSIC_LEVEL, token, KidSeatCommandUtil.CMD_SET_PREVIOUS_LEVEL, KidSeatCommandUtil.CMD_SET_MUSIC_DEFAULT_VALUE, KidSeatCommandUtil.LEN_8);
    }

    public static byte[] pauseResumeMusic(String token) {
        return KidSeatCommandUtil.setLevelCommand(KidSeatCommandUtil.CMD_SET_SLEEP_MUSIC_LEVEL, token, KidSeatCommandUtil.CMD_SET_MUSIC_PAUSE, KidSeatCommandUtil.CMD_SET_MUSIC_DEFAULT_VALUE, KidSeatCommandUtil.LEN_8);
    }



    public static byte[] setMusicStop(String token) {
        return KidSeatCommandUtil.setLevelCommand(KidSeatCommandUtil.CMD_SET_SLEEP_MUSIC_LEVEL, token, KidSeatCommandUtil.CMD_SET_MUSIC_OFF, KidSeatCommandUtil.CMD_SET_MUSIC_DEFAULT_VALUE, KidSeatCommandUtil.LEN_8);
    }

    /**
     * Action "00" with a caller-supplied type; the type takes the place of the four-digit "0001"
     * used by the other LEN_8 music frames.
     */
    public static byte[] setMusic(String token, String type) {
        return KidSeatCommandUtil.setLevelCommand(CMD_SET_SLEEP_MUSIC_LEVEL, token, KidSeatCommandUtil.CMD_SET_CURRENT_LEVEL, type, KidSeatCommandUtil.LEN_8);
    }

    public static byte[] getSleepModeCommand(String token) {
        // Produces the same bytes as getSleepMode, because an empty value adds nothing to the
        // frame; the two differ only in that this path writes log lines.
        return KidSeatCommandUtil.setSeatCommand(KidSeatCommandUtil.CMD_GET_SLEEP_MUSIC_LEVEL, token, KidSeatCommandUtil.LEN_5, "");
    }

    public static byte[] getSleepMode(String token) {
        return KidSeatCommandUtil.getLevel(token, KidSeatCommandUtil.CMD_GET_SLEEP_MUSIC_LEVEL, KidSeatCommandUtil.LEN_5);
    }

    /**
     * Read frames for the temperature and pressure values, built the same way as the other level
     * reads.
     */
    public static byte[] getTemperature(String token) {
        return KidSeatCommandUtil.getLevel(token, KidSeatCommandUtil.CMD_GET_TEMPERATURE, KidSeatCommandUtil.LEN_5);
    }

    public static byte[] getPressure(String token) {
        return KidSeatCommandUtil.getLevel(token, KidSeatCommandUtil.CMD_GET_PRESSURE, KidSeatCommandUtil.LEN_5);
    }

    public static byte[] setLightColorCommand(String token, String type) {
        // LEN_8 frame whose payload is the colour value passed in type.
        return KidSeatCommandUtil.setSeatCommand(KidSeatCommandUtil.CMD_SET_LIGHT_COLOR, token, KidSeatCommandUtil.LEN_8, type);
    }

    ///Set Countdown Timer
    public static byte[] getCountDownTimerCommand(String token) {
        // Empty payload, so this is a plain read of the countdown state.
        return setSeatCommand(KidSeatCommandUtil.CMD_GET_COUNT_DOWN_TIMER, token, KidSeatCommandUtil.LEN_5, "");
    }

    public static byte[] setCountDownTimerCommand(String token, String type) {
        // LEN_6 frame whose payload is the timer value in type.
        return KidSeatCommandUtil.setSeatCommand(KidSeatCommandUtil.CMD_SET_COUNT_DOWN_TIMER, token, KidSeatCommandUtil.LEN_6, type);
    }
    ////Enter OTA Mode
    public static byte[] enterOTAModeCommand(String token) {
        // This frame and the serial, activation and standby frames below carry no payload; they
        // differ only in the command code.
        return setSeatCommand(KidSeatCommandUtil.CMD_ENTER_OTA_STATUS, token, KidSeatCommandUtil.LEN_5, "");
    }

    public static byte[] getSn(String token) {
        return setSeatCommand(KidSeatCommandUtil.CMD_GET_SN, token, KidSeatCommandUtil.LEN_5, "");
    }

    public static byte[] getActive(String token) {
        return setSeatCommand(KidSeatCommandUtil.CMD_GET_ACTIVE, token, KidSeatCommandUtil.LEN_5, "");
    }

    public static byte[] setActive(String token) {
        return setSeatCommand(KidSeatCommandUtil.CMD_SET_ACTIVE, token, KidSeatCommandUtil.LEN_5, "");
    }

    public static byte[] enterStandbyModeCommand(String token) {
        return setSeatCommand(KidSeatCommandUtil.CMD_ENTER_STANDBY_STATUS, token, KidSeatCommandUtil.LEN_5, "");
    }

    public static byte[] exitStandbyModeCommand(String token) {
        return setSeatCommand(KidSeatCommandUtil.CMD_EXIT_STANDBY_STATUS, token, KidSeatCommandUtil.LEN_5, "");
    }

    public static byte[] getLightColor(String token) {
        return KidSeatCommandUtil.getLevel(token, KidSeatCommandUtil.CMD_GET_LIGHT_COLOR, KidSeatCommandUtil.LEN_5);
    }

    /**
     * Returns null for null input; otherwise decodes the bytes with the platform default charset.
     */
    public static String byteArrayToStr(byte[] byteArray) {
        if (byteArray == null) {
            return null;
        }
        return new String(byteArray);
    }
}
