/*
 * Wraps one photo file for a gallery: path, name and modification time are captured at
 * construction, and a grouping date and relative time label are derived from that time. Selection
 * flags and a section index are set by callers, and the thumbnail path is built from a configured
 * directory plus the photo's base name.
 */
package com.qihoo.dr.pojo;

import android.content.Context;

import com.qihoo.drive.R;
import com.qihoo.dr.utils.DirectoryConfig;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * 本地图片实体类
 **/
public class LocalPhoto {
    private static final String TAG = "LocalPhoto";
    /**
     * 86,400,000 milliseconds, which still fits in an int.
     */
    private static final int TIME_DAY = 1000 * 60 * 60 * 24; // 一天的毫秒数
    private String mPath; // 相册的路径(全路径）
    private String mName; // 文件名
    private long mTime; // 相册的时间
    private String mFormatTime; // 格式化时间
    private Date mDate; // 分组日期
    private boolean mChecked = false; // 当前的选中状态
    private boolean mShowChecked = false; // 是否显示多选按钮
    private int section;

    public LocalPhoto(java.io.File file) {
        this.mPath = file.getPath();
        this.mName = file.getName();
        this.mTime = file.lastModified();
        // Truncates to a whole multiple of a day since the epoch, i.e. midnight UTC; 90,000,000 ms
        // becomes 86,400,000 ms.
        long today = (this.mTime / TIME_DAY) * TIME_DAY;
        this.mDate = new Date(today);
    }

    public String getPath() {
        return mPath;
    }

    public long getTime() {
        return mTime;
    }

    public String getFormatTime(Context context) {
        // Recomputes while the cached label is null or empty, so an empty label from a null
        // context is retried on the next call.
        if (mFormatTime == null || mFormatTime.isEmpty()) {
            mFormatTime = FormatTime(context, mTime / 1000, new Date().getTime() / 1000);
        }
        if (null == mFormatTime) {
            mFormatTime = "";
        }
        return mFormatTime;
    }

    public Date getDate() {
        return mDate;
    }

    public int getSection() {
        return section;
    }

    public void setSection(int value) {
        section = value;
    }

    public boolean isChecked() {
        return mChecked;
    }

    public void setChecked(boolean value) {
        mChecked = value;
    }

    public boolean isShowChecked() {
        return mShowChecked;
    }

    public void setShowChecked(boolean value) {
        mShowChecked = value;
    }

    public String getName() {
        return mName;
    }

    private String imagePath2ThumbnailFileName(String full_path) {
        // Keeps the text between the last slash and the last dot and appends ".jpg", so
        // "/x/IMG_1.png" becomes "IMG_1.jpg"; the path must have a dot after its last slash.
        String fileName = full_path.substring(full_path.lastIndexOf("/") + 1, full_path.lastIndexOf("."))+".jpg";
        return fileName;
    }
    public String getThumbnailPath(){
        return DirectoryConfig.getInstance().getLocalPhotoThumbnailDir() + imagePath2ThumbnailFileName(mPath);
    }

    private static String FormatTime(Context context, long create_time, long current_time) {
        String ret;
        // Times arrive in seconds and are scaled back to milliseconds, and the deprecated Date
        // getters use the default time zone.
        Date createDate = new Date(create_time * 1000);
        Date currentDate = new Date(current_time * 1000);
        if (currentDate.getYear() > createDate.getYear()) {
            // create time is in an earlier year
            SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
            ret = format.format(createDate);
        } else if (currentDate.getYear() == createDate.getYear()) {
            // Within the same year, a different month gives "MM-dd"; within the same month, a
            // difference of 0 days gives the "today" string and 1 gives "yesterday".
            if (currentDate.getMonth() != createDate.getMonth()) {
                SimpleDateFormat format = new SimpleDateFormat("MM-dd");
                ret = format.format(createDate);
            } else {
                int day = currentDate.getDate() - createDate.getDate();
                // For example, a photo from the 3rd viewed on the 4th of the same month gets the
                // "yesterday" string.
                if (day == 0) {
                    ret = "";
                    if (context != null) {
                        ret = context.getString(R.string.local_photo_time_today);
                    }
                } else if (day == 1) {
                    ret = "";
                    if (context != null) {
                        ret = context.getString(R.string.local_photo_time_yesterday);
                    }
                } else {
                    SimpleDateFormat format = new SimpleDateFormat("MM-dd");
                    ret = format.format(createDate);
                }
            }
        } else {
            // A creation year later than the current year yields an empty label.
            ret = "";
        }
        return ret;
    }
}
