/*
 * Wraps a Video as a Parcelable, downloadable list entry with selection flags, a section key taken
 * from a relative date label, a readable file size and a local .mp4 target path. getSection
 * depends on getFormatTime, and both cache into fields that also travel through the Parcel. As a
 * result, a rebuilt copy keeps the section and label computed before sending. The static
 * genFileFullPathFromName builds the path from the record time, or from a time parsed out of the
 * name, plus a hash suffix.
 */
package com.qihoo.dr.pojo;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.qihoo.drive.R;
import com.qihoo.dr.utils.AppLog;
import com.qihoo.dr.utils.CommonUtils;
import com.qihoo.dr.utils.DirectoryConfig;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class VideoDataTypeListItem extends Video implements ICameraFileDownloadItem {
    private static final String TAG = "VideoDataListItem";

    // 一天的毫秒数
    private static final long DAY_MILLISECONDS = 24 * 60 * 60 * 1000;
    // 东八区UTC时间加8小时，时区差
    private static final long DAY_TIME_DIFF_MILLISECONDS = 8 * 60 * 60 * 1000;

    /**
     * Rebuilds items through the protected Parcel constructor, which reads the Video fields first.
     */
    public static final Parcelable.Creator<VideoDataTypeListItem> CREATOR = new Parcelable.Creator<VideoDataTypeListItem>() {
        @Override
        public VideoDataTypeListItem createFromParcel(Parcel source) {
            return new VideoDataTypeListItem(source);
        }

        @Override
        public VideoDataTypeListItem[] newArray(int size) {
            return new VideoDataTypeListItem[size];
        }
    };
    private boolean mChecked;
    private boolean mShowChecked = false;

    private long mSection;

    private String mFormatTime;

    public VideoDataTypeListItem() {

    }

    /**
     * Reads in exactly the order writeToParcel writes: the superclass fields, the two flags as
     * bytes where any nonzero byte means true, the section, then the label.
     */
    protected VideoDataTypeListItem(Parcel in) {
        super(in);
        this.mChecked = in.readByte() != 0;
        this.mShowChecked = in.readByte() != 0;
        this.mSection = in.readLong();
        this.mFormatTime = in.readString();
    }

    public VideoDataTypeListItem(Video v) {
        setVideo(v);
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
     * Uses the hash of the date label as the key, so items with the same label, such as today or
     * the same MM-dd, group together; the int hash is widened to long. An empty label hashes to 0,
     * which leaves the section uncomputed and repeats the work on the next call.
     */
    public long getSection(Context mContext) {
        if (this.mSection == 0) {

            String mformatTime = getFormatTime(mContext);
            AppLog.warn(TAG, "getSection formatTime = " + mformatTime);
            if (mformatTime != null) {
                this.mSection = mformatTime.hashCode();
            } else {
                long mTimeLong = getTime();
                this.mSection = (mTimeLong + DAY_TIME_DIFF_MILLISECONDS) / DAY_MILLISECONDS;
                if (AppLog.isLoggable()) {
                    AppLog.warn(TAG, "getSection date=" + mTimeLong + " " + getDate()
                            + " section=" + this.mSection + " name=" + getName());
                }
            }

        }

        return mSection;
    }

    /**
     * Whole seconds are passed to FormatTime and multiplied back, so milliseconds are dropped; an
     * empty result, as from a null context, is recomputed on the next call.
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
        String s = super.getSize();
        if (s == null) {
            return null;
        }
        // A size that is not a plain integer is logged and returned as stored.
        try {
            s = FormatFileSize(Long.parseLong(s));
        } catch (Exception e) {
            AppLog.warnWithTrace(TAG, "getsize", e);

        }
        return s;
    }

    /**
     * Compares year, month and day of month in the default time zone. The same day gives today,
     * one day earlier in the same month gives yesterday, other days give MM-dd, and another year
     * gives yyyy-MM-dd. With a null context the first two cases yield an empty string.
     */
    private static String FormatTime(Context context, long time, long now) {
        String mStrTime = "";
        Date p = new Date(time * 1000);
        Date q = new Date(now * 1000);
        if (q.getYear() == p.getYear()) {
            if (q.getMonth() == p.getMonth()) {
                if (q.getDate() - p.getDate() == 0) {
                    if (context != null) {
                        mStrTime = context.getString(R.string.local_photo_time_today);
                    }
                } else if (q.getDate() - p.getDate() == 1) {
                    if (context != null) {
                        mStrTime = context.getString(R.string.local_photo_time_yesterday);
                    }
                } else {
                    mStrTime = new SimpleDateFormat("MM-dd", Locale.getDefault()).format(p);
                }
            } else {
                mStrTime = new SimpleDateFormat("MM-dd", Locale.getDefault()).format(p);
            }
        } else {
            mStrTime = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault()).format(p);
        }
        return mStrTime;
    }

    /**
     * Divides by 1024, 1048576 or 1073741824 and formats with US symbols. KB values round to whole
     * numbers, so 2047 bytes gives 1.999 and prints 2KB. MB and GB keep two decimals, so 1,572,864
     * prints 1.50MB.
     */
    public String FormatFileSize(long fileS) {
        if (fileS == 0)
            return "0B";

        String strFormatFileSize = null;
        DecimalFormat df;
        if (fileS < 1024) {
            df = new DecimalFormat("#",
                    new DecimalFormatSymbols(Locale.US));
            strFormatFileSize = df.format((double) fileS) + "B";
        } else if (fileS < 1048576) {
            df = new DecimalFormat("#",
                    new DecimalFormatSymbols(Locale.US));
            strFormatFileSize = df.format((double) fileS / 1024)
                    + "KB";
        } else if (fileS < 1073741824) {
            df = new DecimalFormat("#.00",
                    new DecimalFormatSymbols(Locale.US));
            strFormatFileSize = df.format((double) fileS / 1048576) + "MB";
        } else {
            df = new DecimalFormat("#.00",
                    new DecimalFormatSymbols(Locale.US));
            strFormatFileSize = df.format((double) fileS / 1073741824) + "GB";
        }
        return strFormatFileSize;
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
     * Delegates to the static builder with the record time and name; the URI is only logged.
     */
    @Override
    public String genFileFullPathFromName() {
        AppLog.warn(TAG, "1101genFileFullPathFromName url = " + this.getUri());
        return genFileFullPathFromName(this.getDownloadFileTime(), this.getDownloadFileName());
    }

    @Override
    public String getVideoMaskDataUrl() {
        return videoMaskDataUrl;
    }

    /**
     * The suffix is the uppercase hex of the name hash: a name hashing to 255 gives _FF, and a
     * negative hash gives eight digits, such as _FFFFFFFF for -1. An empty or null name leaves the
     * suffix empty.
     */
    public static String genFileFullPathFromName(long longTime, String name) {
        String strSuffix = "";
        try {
            // 1.在文件名后添加fileName hashcode
            if (!TextUtils.isEmpty(name)) {
                strSuffix = "_" + Integer.toHexString(name.hashCode()).toUpperCase();
            }
        } catch (Throwable e) {
            AppLog.warnWithTrace(TAG, "genFileFullPathFromName", e);
        }
        AppLog.warn(TAG, "1101genFileFullPathFromName time = " + longTime + " fileName = " + name + " fileName.hashCode = " + strSuffix);

        Date date = null;
        // 2.没有有效的时间，我们就从名字上面分析得出时间
        if (0 != longTime) {
            date = new Date();
            date.setTime(longTime);

            AppLog.warn(TAG, "1101genFileFullPathFromName 1 date = " + date);
        } else {
            // 解析文件名字获得拍摄时间
            if (name != null && name.length() == 17) {
                String year = Calendar.getInstance().get(Calendar.YEAR) + "";

                String str = year + name.substring(0, 13);
                try {
                    date = new SimpleDateFormat("yyyyMMddHHmm_sSSS", Locale.getDefault()).parse(str);
                } catch (ParseException e) {
                    AppLog.error(TAG, "setTime Error:" + str);
                    e.printStackTrace();
                }
            }
            // 仍没有有效时间，使用当前时间
            if (date == null) {
                date = new Date();
            }

            AppLog.warn(TAG, "1101genFileFullPathFromName 2 date = " + date);
        }

        // The directory string is joined with no separator added, so it must end with one.
        String ret = DirectoryConfig.getInstance().getDcimDir() + CommonUtils.formatDateFileName(date) + strSuffix + ".mp4";
        AppLog.warn(TAG, "1101genFileFullPathFromName ret = " + ret);
        return ret;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Writes the Video fields first, then the item fields in the order the Parcel constructor
     * reads them.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeByte(this.mChecked ? (byte) 1 : (byte) 0);
        dest.writeByte(this.mShowChecked ? (byte) 1 : (byte) 0);
        dest.writeLong(this.mSection);
        dest.writeString(this.mFormatTime);
    }
}
