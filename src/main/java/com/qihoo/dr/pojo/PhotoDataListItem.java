/*
 * Wraps a Photo as a list entry for display and download. It adds selection flags, a cached day
 * section and a cached relative date label. It also turns the stored byte count into a readable
 * size and supplies the download URI, name, time and local .jpg target path through
 * ICameraFileDownloadItem. getSection and getFormatTime compute once and cache; a section of 0 or
 * a null or empty label means not yet computed.
 */
package com.qihoo.dr.pojo;

import android.content.Context;
import android.text.TextUtils;

import com.qihoo.drive.R;
import com.qihoo.dr.utils.AppLog;
import com.qihoo.dr.utils.DirectoryConfig;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class PhotoDataListItem extends Photo implements ICameraFileDownloadItem {
    private static final String TAG = "PhotoDataListItem";
    private static final long DAY_MILLISECONDS = 24 * 60 * 60 * 1000;
    private static final long DAY_TIME_DIFF_MILLISECONDS = 8 * 60 * 60 * 1000;

    /**
     * Whether the item is selected; mShowChecked separately records whether the selection box is
     * shown.
     */
    private boolean mChecked;
    private boolean mShowChecked = false;

    private String mFormatTime;

    private long mSection;

    public PhotoDataListItem(Photo p) {
        setPhoto(p);
    }

    public boolean isChecked() {
        return mChecked;
    }

    public void setChecked(boolean checked) {
        mChecked = checked;
    }

    public boolean isShowChecked() {
        return mShowChecked;
    }

    public void setShowChecked(boolean Checked) {
        mShowChecked = Checked;
    }

    /**
     * Returns a day index, not a timestamp: for time 82,800,000 ms, (82,800,000 + 28,800,000) /
     * 86,400,000 = 1. A result of 0 also reads as not computed, so every time from 0 up to
     * 57,599,999 ms is recomputed on each call.
     */
    public long getSection() {
        if (this.mSection == 0) {
            long mTimeLong = getTime();
            this.mSection = (mTimeLong + DAY_TIME_DIFF_MILLISECONDS) / DAY_MILLISECONDS;
            if (AppLog.isLoggable()) {
                AppLog.warn(TAG, "getSection date=" + mTimeLong + " " + getDate()
                        + " section=" + this.mSection + " name=" + getName());
            }
        }

        return mSection;
    }

    /**
     * Whole seconds go to FormatTime, which multiplies back by 1000, so milliseconds are dropped.
     * An empty label is recomputed on the next call, which happens when a null context made
     * FormatTime return an empty string.
     */
    public String getFormatTime(Context mContext) {
        if (mFormatTime == null
                || mFormatTime.isEmpty())
            mFormatTime = FormatTime(mContext, getTime() / 1000, new Date().getTime() / 1000);

        if (mFormatTime == null)
            mFormatTime = "";

        return mFormatTime;
    }

    @Override
    public String getSize() {
        String pictureSizeStr = super.getSize();
        if (pictureSizeStr == null) {
            return null;
        }
        // A value that is not a plain integer is logged and returned unchanged; null from the
        // superclass passes straight through.
        try {
            pictureSizeStr = FormatFileSize(Long.parseLong(pictureSizeStr));
        } catch (Exception e) {
            AppLog.warnWithTrace(TAG, "getsize", e);
        }
        return pictureSizeStr;
    }

    /**
     * Compares year, month and day of month in the default time zone. The 15th seen on the 16th of
     * the same month gives yesterday, but the 31st seen on the 1st of the next month takes the
     * MM-dd branch, and another year gives yyyy-MM-dd. With a null context, today and yesterday
     * yield an empty string.
     */
    private static String FormatTime(Context context, long time, long now) {
        @SuppressWarnings("deprecation")
        Date p = new Date(time * 1000);
        @SuppressWarnings("deprecation")
        Date q = new Date(now * 1000);
        if (q.getYear() == p.getYear()) {
            if (q.getMonth() == p.getMonth()) {
                if (q.getDate() - p.getDate() == 0) {
                    if (context != null) {
                        return context.getString(R.string.local_photo_time_today);
                    }
                } else if (q.getDate() - p.getDate() == 1) {
                    if (context != null) {
                        return context.getString(R.string.local_photo_time_yesterday);
                    }
                } else {
                    return new SimpleDateFormat("MM-dd", Locale.getDefault()).format(p);
                }
            } else {
                return new SimpleDateFormat("MM-dd", Locale.getDefault()).format(p);
            }
        } else {
            return new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault()).format(p);
        }
        return "";
    }

    /**
     * Uses 1024-based units with US symbols so the decimal mark is a period. The # pattern rounds
     * to a whole number, so 1536 gives 1.5 and prints 2KB under default half-even rounding. For
     * 5,000,000, the quotient 4.768... prints as 4.77MB.
     */
    public String FormatFileSize(long fileS) {
        if (fileS == 0)
            return "0B";

        String fileSizeString;
        DecimalFormat df;
        if (fileS < 1024) {
            df = new DecimalFormat("#",
                    new DecimalFormatSymbols(Locale.US));
            fileSizeString = df.format((double) fileS) + "B";
        } else if (fileS < 1048576) {
            df = new DecimalFormat("#",
                    new DecimalFormatSymbols(Locale.US));
            fileSizeString = df.format((double) fileS / 1024) + "KB";
        } else if (fileS < 1073741824) {
            df = new DecimalFormat("#.00",
                    new DecimalFormatSymbols(Locale.US));
            fileSizeString = df.format((double) fileS / 1048576) + "MB";
        } else {
            df = new DecimalFormat("#.00",
                    new DecimalFormatSymbols(Locale.US));
            fileSizeString = df.format((double) fileS / 1073741824) + "GB";
        }
        return fileSizeString;
    }

    @Override
    public String getDownloadFileUri() {
        return getUri();
    }

    @Override
    public String getDownloadFileName() {
        return getName();
    }


    @Override
    public long getDownloadFileTime() {
        return getTime();
    }

    /**
     * A non-empty name is used unchanged, with no extension added. Otherwise a time such as 12345
     * gives 12345.jpg, and a time of 0 falls back to the current epoch milliseconds. The directory
     * string is joined with no separator added.
     */
    @Override
    public String genFileFullPathFromName() {
        String name = this.getDownloadFileName();
        if (TextUtils.isEmpty(name)) {
            long time = this.getDownloadFileTime();
            AppLog.warn(TAG, "genFileFullPathFromName longTime = " + time);
            if (0 != time) {
                name = Long.toString(time);
            }
            if (TextUtils.isEmpty(name)) {
                name = Long.toString(new Date().getTime());
            }
            name += ".jpg";
        }
        return DirectoryConfig.getInstance().getDcimDir() + name;
    }


    @Override
    public String getVideoMaskDataUrl() {
        return null;
    }
}
