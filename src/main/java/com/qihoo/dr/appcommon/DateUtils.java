/*
 * Shared date formats are built in the static initializer and rebuilt on each initFormats call,
 * and callers read the public fields directly. parseDate falls back to the current date instead of
 * failing, and daysBetween counts calendar-day boundaries rather than whole 24-hour spans.
 */
package com.qihoo.dr.appcommon;

import com.qihoo.dr.appcommon.log.Logger2;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class DateUtils {

    private static Calendar calendar;
    private static Calendar secondCalendar;

    public static SimpleDateFormat dateTimeFormat;
    public static SimpleDateFormat dateFormat;
    public static SimpleDateFormat timeFormat;
    public static SimpleDateFormat shortTimeFormat; // for HH:mm
    public static SimpleDateFormat compactDateFormat;

    static {
        calendar = Calendar.getInstance();
        secondCalendar = Calendar.getInstance();
        initFormats();
    }

    /**
     * Only dateTimeFormat is given a locale explicitly, and the others take the default locale at
     * the moment they are built. Each call replaces all five fields.
     */
    public static void initFormats() {
        dateTimeFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
        timeFormat = new SimpleDateFormat("HH:mm:ss");
        compactDateFormat = new SimpleDateFormat("yyyyMMdd");
        shortTimeFormat = new SimpleDateFormat("HH:mm");
        dateFormat = new SimpleDateFormat("yyyy-MM-dd");
    }

    public static Date parseDate(String date) {
        Date d;
        try {
            // DateFormat.parse(String) need not consume the whole string, so trailing text after
            // year-month-day is ignored. A null or unparseable input is logged and replaced by the
            // current date.
            d = dateFormat.parse(date);
        } catch (Exception ex) {
            Logger2.logError("getDateFromyyyymmdd fail.", ex);
            d = new Date();
        }

        return d;
    }

    /**
     * 返回两个Calendar之间相差的天数。
     */
    public static int daysBetween(Calendar calendar1, Calendar calendar2) {
        long diff = calendar2.getTimeInMillis() - calendar1.getTimeInMillis();
        // Less than a day apart: 0 when the day-of-year matches, otherwise 1 or -1 by direction,
        // so 23:00 on the last day of a year to 01:00 the next gives 1.
        if (Math.abs(diff) < (24 * 3600 * 1000)) {
            if (calendar1.get(Calendar.DAY_OF_YEAR) == calendar2.get(Calendar.DAY_OF_YEAR)) {
                return 0;
            } else if (diff > 0) {
                return 1; // 日历2在日历1之后。
            } else {
                return -1;
            }
        } else {
            // Calendar days as above: each time is moved to its local day number, so late evening
            // to early morning two days later gives 2 however few hours lie between.
            long day = 24 * 3600 * 1000;
            // Local millis of 3×86,400,000+1 fall in day 3, and 5×86,400,000−1 fall in day 4, so
            // the integer division gives 4−3 = 1.
            return (int) ((calendar2.getTimeInMillis() + calendar2.get(Calendar.ZONE_OFFSET) + calendar2.get(Calendar.DST_OFFSET)) / day
                    - (calendar1.getTimeInMillis() + calendar1.get(Calendar.ZONE_OFFSET) + calendar1.get(Calendar.DST_OFFSET)) / day);
        }
    }
}
