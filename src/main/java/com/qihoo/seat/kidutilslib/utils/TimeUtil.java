/*
 * Formats a count of seconds as a clock string with Locale.US digits, adding an hours field only
 * once the count reaches 3600.
 */
package com.qihoo.seat.kidutilslib.utils;

import java.util.Locale;

public class TimeUtil {

    /**
     * Seconds as mm:ss, or h:mm:ss from one hour up.
     */
    public static String getCorrectTimeFormat(int seconds) {
        int hours = seconds / 3600;
        // Example: 3725 gives hours 1, minutes 2, secs 5, so "1:02:05"; 125 gives "02:05".
        int minutes = seconds % 3600 / 60;
        int secs = seconds % 60;
        if (hours > 0) {
            return String.format(Locale.US, "%d:%02d:%02d", hours, minutes, secs);
        }
        return String.format(Locale.US, "%02d:%02d", minutes, secs);
    }
}
