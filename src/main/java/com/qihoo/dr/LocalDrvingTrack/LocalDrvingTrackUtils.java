/*
 * Formats dates for the driving track screens and shrinks parts of a text with a 0.66 relative
 * size span. A date becomes a today or yesterday label, a month-day string within the current
 * year, or a full year-month-day string otherwise. embellishInfo shrinks everything from the first
 * space on, while embellishDigitSpans shrinks every run of non-digit characters through
 * setSmallSpan.
 */
package com.qihoo.dr.LocalDrvingTrack;

import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.RelativeSizeSpan;

import com.common.date.LocalDateChecks;
import com.qihoo.drive.DrApplication;
import com.qihoo.drive.R;
import com.qihoo.dr.utils.AppLog;

import org.joda.time.LocalDate;

public class LocalDrvingTrackUtils {
    public static String formatDate(LocalDate localDate) {
        if (localDate == null) {
            return "";
        }
        // The checks run in order, so today and yesterday win over the this-year check.
        if (LocalDateChecks.isToday(localDate)){
            return DrApplication.getInstance().getString(R.string.device_msg_select_date_today);
        } else if (LocalDateChecks.isYesterday(localDate)) {
            return DrApplication.getInstance().getString(R.string.device_msg_select_date_yesterday);
        } else if (LocalDateChecks.isThisYear(localDate)) {
            return localDate.toString("MM-dd");
        } else {
            return localDate.toString("yyyy-MM-dd");
        }
    }

    public static String formatDateTime(long dateTime) {
        // Joda's LocalDate(long) reads the millis in the default time zone; the time of day is
        // dropped and only the date is shown.
        LocalDate localDate = new LocalDate(dateTime);
        if (LocalDateChecks.isToday(localDate)){
            // Unlike formatDate, the today and yesterday labels are followed by a space and the
            // MM-dd date.
            return DrApplication.getInstance().getString(R.string.device_msg_select_date_today) + " " + localDate.toString("MM-dd");
        } else if (LocalDateChecks.isYesterday(localDate)) {
            return DrApplication.getInstance().getString(R.string.device_msg_select_date_yesterday) + " " + localDate.toString("MM-dd");
        } else if (LocalDateChecks.isThisYear(localDate)) {
            return localDate.toString("MM-dd");
        } else {
            return localDate.toString("yyyy-MM-dd");
        }
    }

    public static SpannableString embellishInfo(String value) {
        if (TextUtils.isEmpty(value)) return new SpannableString("");
        SpannableString spannable = new SpannableString(value);
        try {
            // For "12 km" the first space is at index 2, so the span covers " km", indices 2 to 5.
            if (value.contains(" ")) {
                spannable.setSpan(new RelativeSizeSpan(0.66F), value.indexOf(" "), value.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
        } catch (Throwable e) {
            AppLog.warnWithTrace("LocalDrvingTrackUtils", "embellishDrvingTrackInfo", e);
        }
        return spannable;
    }

    public static SpannableString embellishDigitSpans(String value) {
        AppLog.warn("LocalDrvingTrackUtils", "embellishDrvingTrackInfo2 start value = " + value);
        if(TextUtils.isEmpty(value)) return new SpannableString("");
        SpannableString spannable = new SpannableString(value);
        try {
            // startIndex holds the start of the current non-digit run, or -1 while the scan is
            // inside digits.
            int startIndex = -1;
            int index = 0;
            while(index < value.length()) {
                char c = value.charAt(index);
                AppLog.warn("LocalDrvingTrackUtils", "embellishDrvingTrackInfo2 c = " + c);
                if(!Character.isDigit(c)) {
                    if(startIndex < 0) {
                        startIndex = index;
                    }
                } else if(startIndex >= 0) {
                    setSmallSpan(spannable, startIndex, index);
                    startIndex = -1;
                } else {
                    // Digits with no open run are just skipped.
                    ++index;
                    continue;
                }
                ++index;
            }
            // Closes a run that reaches the end, shrinking "h" in the example; when the text ends
            // in a digit, startIndex is -1 and nothing is set.
            setSmallSpan(spannable, startIndex, value.length());
        } catch (Throwable e) {
            AppLog.warnWithTrace("LocalDrvingTrackUtils", "embellishDrvingTrackInfo2", e);
        }

        return spannable;
    }

    private static void setSmallSpan(SpannableString spannable, int startIndex, int endIndex) {
        AppLog.warn("LocalDrvingTrackUtils", "embellishDrvingTrackInfoSpan startIndex = " + startIndex + " endIndex = " + endIndex);
        // Equal start and end pass this check and make an empty span.
        if(startIndex >= 0 && endIndex >= 0 && startIndex <= endIndex) {
            try {
                spannable.setSpan(new RelativeSizeSpan(0.66F), startIndex, endIndex, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            } catch (Throwable e) {
                AppLog.warnWithTrace("LocalDrvingTrackUtils", "embellishDrvingTrackInfoSpan", e);
            }
        }

    }
}
