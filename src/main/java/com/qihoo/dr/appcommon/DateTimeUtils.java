/*
 * Joda-Time helpers that parse text with a pattern and count the calendar days between two
 * instants.
 */
package com.qihoo.dr.appcommon;

import com.qihoo.dr.appcommon.log.Logger2;

import org.joda.time.DateTime;
import org.joda.time.Days;
import org.joda.time.format.DateTimeFormat;
import org.joda.time.format.DateTimeFormatter;

public class DateTimeUtils {

    public static DateTime parseDateTime(String timeString, String formatPattern) {
        DateTime d;
        try {
            DateTimeFormatter formatter = DateTimeFormat.forPattern(formatPattern);
            d = DateTime.parse(timeString, formatter);
        } catch (Throwable t) {
            Logger2.logError(
                    "getDateTimeFromStringWithFormat fail. timeString:" + timeString
                            + ", formatPattern:" + formatPattern, t);
            // A bad pattern or text that does not match is logged, and the current time is
            // returned instead of throwing.
            d = DateTime.now();
        }

        return d;
    }


    public static int daysBetween(DateTime d1, DateTime d2) {
        // Both values are cut to midnight first, so 23:00 to 01:00 the next day counts 1, and the
        // result is negative when d2 is earlier.
        return Days.daysBetween(d1.withTimeAtStartOfDay(), d2.withTimeAtStartOfDay()).getDays();
    }

}
