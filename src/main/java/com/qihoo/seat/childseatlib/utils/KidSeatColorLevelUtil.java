/*
 * Turns the seat state cached in KidSeatConfigManager into drawable resource ids for the seat,
 * volume, light, wind and sleep-music icons. Each method reads the current two-digit level codes
 * ("00" to "04") from the config manager and matches them against the KidSeatCommandUtil
 * constants. Any code that no branch matches falls back to an "off" or default drawable, so an
 * unknown value never causes an exception here. A null value does, because equals is called on the
 * stored strings.
 */
package com.qihoo.seat.childseatlib.utils;

import android.content.Context;

import com.qihoo.seat.childseatlib.R;
import com.qihoo.seat.childseatlib.manager.KidSeatConfigManager;
import com.qihoo.seat.childseatlib.manager.SeatBleControlManager;

public class KidSeatColorLevelUtil {

    /**
     * Builds the main seat icon from two stored values: the temperature level picks which stored
     * colour code applies, and the light level picks the brightness variant of that colour. For
     * example, temperature level "02" selects the second-level colour; if that is "05" and the
     * light level is "03", the result is seat_light_color_5_level_3.
     */
    public static int getSeatColorLevel(Context context) {
        String lightLevel = KidSeatConfigManager.getInstance(context).getLightLevel();

        // Starts from the first-level colour so that a temperature level other than "01", "02" or
        // "03" (for example "00") still uses the first colour rather than leaving colorLevel
        // unset.
        String colorLevel = KidSeatConfigManager.getInstance(context).getSeatFirstLevelColor();
        if(KidSeatCommandUtil.CMD_LEVEL_1.equals(KidSeatConfigManager.getInstance(context).getSeatTemperatureLevel())) {
            colorLevel = KidSeatConfigManager.getInstance(context).getSeatFirstLevelColor();
        } else if(KidSeatCommandUtil.CMD_LEVEL_2.equals(KidSeatConfigManager.getInstance(context).getSeatTemperatureLevel())) {
            colorLevel = KidSeatConfigManager.getInstance(context).getSeatSecondLevelColor();
        }else if(KidSeatCommandUtil.CMD_LEVEL_3.equals(KidSeatConfigManager.getInstance(context).getSeatTemperatureLevel())) {
            colorLevel = KidSeatConfigManager.getInstance(context).getSeatThreeLevelColor();
        }

        // This check runs before the light check, so a standby status equal to "00" shows the
        // disabled icon even when the light is off.
        if(KidSeatConfigManager.getInstance(context).getStandbyStatus().equals(KidSeatCommandUtil.STATUS_NOT_IN_STANDBY_MODE)) {
            return R.drawable.child_seat_icon_disable;
        }

        // Light level "00" means the light is closed, so the colour is ignored and the off icon is
        // returned.
        if(lightLevel.equals(KidSeatCommandUtil.CMD_LEVEL_CLOSE)) {
            return R.drawable.child_seat_light_off;
        }

        // Colour codes "01" to "07" each own three drawables, one for each light level "01" to
        // "03". A colour code outside that range, or light level "04", matches no branch and
        // reaches the fallback below.
        if(colorLevel.equals("01")) {
            if(lightLevel.equals(KidSeatCommandUtil.CMD_LEVEL_1)) {
                return R.drawable.seat_light_color_1_level_1;
            } else if(lightLevel.equals(KidSeatCommandUtil.CMD_LEVEL_2)) {
                return R.drawable.seat_light_color_1_level_2;
            } else if(lightLevel.equals(KidSeatCommandUtil.CMD_LEVEL_3)) {
                return R.drawable.seat_light_color_1_level_3;
            }
        } else if(colorLevel.equals("02")) {
            if (lightLevel.equals(KidSeatCommandUtil.CMD_LEVEL_1)) {
                return R.drawable.seat_light_color_2_level_1;
            } else if (lightLevel.equals(KidSeatCommandUtil.CMD_LEVEL_2)) {
                return R.drawable.seat_light_color_2_level_2;
            } else if (lightLevel.equals(KidSeatCommandUtil.CMD_LEVEL_3)) {
                return R.drawable.seat_light_color_2_level_3;
            }
        } else if(colorLevel.equals("03")) {
            if (lightLevel.equals(KidSeatCommandUtil.CMD_LEVEL_1)) {
                return R.drawable.seat_light_color_3_level_1;
            } else if (lightLevel.equals(KidSeatCommandUtil.CMD_LEVEL_2)) {
                return R.drawable.seat_light_color_3_level_2;
            } else if (lightLevel.equals(KidSeatCommandUtil.CMD_LEVEL_3)) {
                return R.drawable.seat_light_color_3_level_3;
            }
        } else if(colorLevel.equals("04")) {
            if (lightLevel.equals(KidSeatCommandUtil.CMD_LEVEL_1)) {
                return R.drawable.seat_light_color_4_level_1;
            } else if (lightLevel.equals(KidSeatCommandUtil.CMD_LEVEL_2)) {
                return R.drawable.seat_light_color_4_level_2;
            } else if (lightLevel.equals(KidSeatCommandUtil.CMD_LEVEL_3)) {
                return R.drawable.seat_light_color_4_level_3;
            }
        } else if(colorLevel.equals("05")) {
            if (lightLevel.equals(KidSeatCommandUtil.CMD_LEVEL_1)) {
                return R.drawable.seat_light_color_5_level_1;
            } else if (lightLevel.equals(KidSeatCommandUtil.CMD_LEVEL_2)) {
                return R.drawable.seat_light_color_5_level_2;
            } else if (lightLevel.equals(KidSeatCommandUtil.CMD_LEVEL_3)) {
                return R.drawable.seat_light_color_5_level_3;
            }
        } else if(colorLevel.equals("06")) {
            if (lightLevel.equals(KidSeatCommandUtil.CMD_LEVEL_1)) {
                return R.drawable.seat_light_color_6_level_1;
            } else if (lightLevel.equals(KidSeatCommandUtil.CMD_LEVEL_2)) {
                return R.drawable.seat_light_color_6_level_2;
            } else if (lightLevel.equals(KidSeatCommandUtil.CMD_LEVEL_3)) {
                return R.drawable.seat_light_color_6_level_3;
            }
        } else if(colorLevel.equals("07")) {
            if (lightLevel.equals(KidSeatCommandUtil.CMD_LEVEL_1)) {
                return R.drawable.seat_light_color_7_level_1;
            } else if (lightLevel.equals(KidSeatCommandUtil.CMD_LEVEL_2)) {
                return R.drawable.seat_light_color_7_level_2;
            } else if (lightLevel.equals(KidSeatCommandUtil.CMD_LEVEL_3)) {
                return R.drawable.seat_light_color_7_level_3;
            }
        }


        // Fallback for any colour or light code that matched no branch above.
        return R.drawable.child_seat_light_off;
    }

    /**
     * Maps the stored volume code "00" to "03" to a volume tip drawable; any other code shows the
     * off tip.
     */
    public static int getSeatVolume(Context context) {
        String volumeLevel = KidSeatConfigManager.getInstance(context).getVolumeLevel();
        if(volumeLevel.equals(KidSeatCommandUtil.CMD_LEVEL_CLOSE)) {
            return R.drawable.volume_tip_level_off;
        } else if(volumeLevel.equals(KidSeatCommandUtil.CMD_LEVEL_1)) {
            return R.drawable.volume_tip_level_1;
        } else if(volumeLevel.equals(KidSeatCommandUtil.CMD_LEVEL_2)) {
            return R.drawable.volume_tip_level_2;
        } else if(volumeLevel.equals(KidSeatCommandUtil.CMD_LEVEL_3)) {
            return R.drawable.volume_tip_level_3;
        }

        return R.drawable.volume_tip_level_off;
    }

    /**
     * Same mapping as the volume method, but for the stored light level and the light tip
     * drawables.
     */
    public static int getSeatLight(Context context) {
        String lightLevel = KidSeatConfigManager.getInstance(context).getLightLevel();
        if(lightLevel.equals(KidSeatCommandUtil.CMD_LEVEL_CLOSE)) {
            return R.drawable.light_tip_level_0ff;
        } else if(lightLevel.equals(KidSeatCommandUtil.CMD_LEVEL_1)) {
            return R.drawable.light_tip_level_1;
        } else if(lightLevel.equals(KidSeatCommandUtil.CMD_LEVEL_2)) {
            return R.drawable.light_tip_level_2;
        } else if(lightLevel.equals(KidSeatCommandUtil.CMD_LEVEL_3)) {
            return R.drawable.light_tip_level_3;
        }

        return R.drawable.light_tip_level_0ff;
    }


    /**
     * The wind codes are shifted by one relative to the icons: "00" and "01" both show the off
     * tip, "02" shows tip level 1, "03" level 2 and "04" level 3. This matches covertWindCommand,
     * where code "01" is the "Auto" setting and "02" is displayed as level 1.
     */
    public static int getSeatWind(Context context) {
        String windLevel = KidSeatConfigManager.getInstance(context).getWindLevel();
        if(windLevel.equals(KidSeatCommandUtil.CMD_LEVEL_CLOSE)) {
            return R.drawable.wind_tip_level_off;
        } else if(windLevel.equals(KidSeatCommandUtil.CMD_LEVEL_1)) {
            return R.drawable.wind_tip_level_off;
        } else if(windLevel.equals(KidSeatCommandUtil.CMD_LEVEL_2)) {
            return R.drawable.wind_tip_level_1;
        } else if(windLevel.equals(KidSeatCommandUtil.CMD_LEVEL_3)) {
            return R.drawable.wind_tip_level_2;
        } else if(windLevel.equals(KidSeatCommandUtil.CMD_LEVEL_4)) {
            return R.drawable.wind_tip_level_3;
        }

        return R.drawable.wind_tip_level_off;
    }

    /**
     * Chooses the sleep-music button icon. A standby status of "00" wins over everything;
     * otherwise the sleep flag held by SeatBleControlManager picks the "on" icon, and in all other
     * cases the plain icon is used.
     */
    public static int getSeatSleepMusicIcon(Context context) {

        if(KidSeatConfigManager.getInstance(context).getStandbyStatus().equals(KidSeatCommandUtil.STATUS_NOT_IN_STANDBY_MODE)) {
            return R.drawable.seat_sleep_disable;
        }

        if(SeatBleControlManager.getInstance(context).getIsInSleepMode()) {
            return R.drawable.seat_sleep_on;
        }

        return R.drawable.seat_sleep;
    }
}
