/*
 * Works out month boundaries: the last day of the current month as a "yyyy-MM-dd" string, and the
 * first or last day of the month that a given Joda LocalDate falls in.
 */
package com.qihoo.dr.utils;

import java.text.SimpleDateFormat;
import java.util.Calendar;

import org.joda.time.LocalDate;

public class DateUtils {

    /**
     * 获取月份最后一天,格式为"yyyy-MM-dd"的String串。
     */
    public static String getLastDayOfCurrentMonth() {
        try {
            SimpleDateFormat simpleDate = new SimpleDateFormat("yyyy-MM-dd");
            // The Calendar uses the device's default time zone and locale, so "current month"
            // follows the device clock. Only the day field is changed, so the year and month stay
            // put.
            Calendar calendar = Calendar.getInstance();
            calendar.set(Calendar.DAY_OF_MONTH, calendar.getActualMaximum(Calendar.DAY_OF_MONTH));
            String defaultEndTime =simpleDate.format(calendar.getTime());
            AppLog.warn("DateUtils", "getLastDayOfCurrentMonth ret = " + defaultEndTime);
            return defaultEndTime;
        } catch (Throwable t) {
            AppLog.warnWithTrace("DateUtils", "getLastDayOfCurrentMonth", t);
            return null;
        }
    }

    public static LocalDate getFirstDayOfMonth(LocalDate date) {
        if (date == null) {
            return null;
        }
        // The year and month are kept and the day is set to 1, so a date on the 17th becomes the
        // 1st of that same month. A null date returns null.
        return new LocalDate(date.getYear(), date.getMonthOfYear(), 1);
    }

    public static LocalDate getLastDayOfMonth(LocalDate date) {
        if (date == null) {
            return null;
        }
        // The maximum day depends on the month and year, so a February date in a leap year gives
        // 29 and a date in April gives 30.
        int dayOfMonth = date.dayOfMonth().getMaximumValue();
        return new LocalDate(date.getYear(), date.getMonthOfYear(), dayOfMonth);
    }
}
