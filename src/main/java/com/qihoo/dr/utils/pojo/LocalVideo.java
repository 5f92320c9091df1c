/*
 * Describes one video file from its path. The constructor does all I/O up front. It derives a
 * timestamp from the file name, falling back to the file's last-modified time, reads duration and
 * pixel size with MediaMetadataRetriever, and reads the byte size through FileUtil. Getters then
 * format those values as relative date, time of day, duration and size text, caching the relative
 * date and size strings. The selection index and the checked and highlighted flags are plain
 * mutable state that no method here reads.
 */
package com.qihoo.dr.utils.pojo;

import android.content.Context;
import android.media.MediaMetadataRetriever;
import android.text.TextUtils;

import com.qihoo.dr.utils.AppLog;
import com.qihoo.dr.utils.AppResources;
import com.qihoo.dr.utils.CommonUtils;
import com.qihoo.dr.utils.DirectoryConfig;
import com.qihoo.dr.utils.FileUtil;

import java.io.File;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Local Video data model
 *
 */
public class LocalVideo {

    private String path;
    private String fileName;
    private long timestamp;
    private int selectedIndex;
    private String relativeTime;
    private Date date;
    private long fileSize;
    private long duration;
    /**
     * Stay 0 when the metadata cannot be read.
     */
    private int width = 0;
    private int height = 0;
    private String sizeText;
    private boolean checked = false;
    private boolean highlighted = false;

    /**
     * constructor<br>
     * get metadata,date,size
     * parse filename to get timestamp
     *
     */
    public LocalVideo(File file) {
        path = file.getPath();
        timestamp = 0;
        fileName = file.getName();
        try {
            // The base name is the part before the first dot, so "a.b.mp4" gives "a".
            int startPos = fileName.indexOf(".");
            if (startPos != -1) {
                String name = fileName.substring(0, fileName.indexOf("."));
                if (!TextUtils.isEmpty(name)) {
                    String [] segments = name.split("_");
                    // A name with six underscore-separated parts goes to
                    // CommonUtils.parseDateFileName. Any other name must be a plain number, used
                    // directly as the millisecond timestamp, so "12345.mp4" gives 12345.
                    if (segments != null && segments.length == 6) {
                        Date date = CommonUtils.parseDateFileName(name);
                        if (date != null) {
                            timestamp = date.getTime();
                        }
                    } else {
                        timestamp = Long.parseLong(name);
                    }
                }
            }
        } catch (NumberFormatException | IndexOutOfBoundsException | NullPointerException e) {
            // Only these three exception types are caught; the finally block still runs for any
            // other.
            AppLog.debug("LocalVideo",
                         "parse file error file=" + fileName + "  Exception:"
                                 + e);
        } finally {
            //for exception test data, use last modify time as timestamp
            if (0 == timestamp) {
                // This also applies when the name has no dot, when parseDateFileName returns null,
                // or when the number is 0.
                timestamp = file.lastModified();
            }
        }

        date = new Date(timestamp);

        // A null result from a failed read leaves duration, width and height at 0.
        VideoMetadata videoMetadata = readMetadata(path);
        if (videoMetadata != null) {
            duration = videoMetadata.duration;
            width = videoMetadata.width;
            height = videoMetadata.height;
        }
        fileSize = FileUtil.getFileSize(getPath());
    }

    /**
     * setDuration
     *
     */
    public void setDuration(long duration) {
        this.duration = duration;
    }

    /**
     * getPath
     *
     */
    public String getPath() {
        return path;
    }

    /**
     * getTimestamp
     *
     */
    public long getTimestamp() {
        return timestamp;
    }

    /**
     * get relative time String(First get time Object,then cal relative relationship)
     *
     */
    public String getRelativeTime(Context context) {
        // Recomputed while the cache is null or empty, so a null-context call that produced "" for
        // today or yesterday is retried on the next call with the current clock. Both times are
        // passed in whole seconds, which drops their milliseconds.
        if (relativeTime == null || relativeTime.isEmpty()) {
            relativeTime = formatRelativeDate(context, timestamp / 1000, new Date().getTime() / 1000);
        }
        if (relativeTime == null) {
            relativeTime = "";
        }
        return relativeTime;
    }

    /**
     * get time of day String
     *
     */
    public String getTimeText() {
        if (date == null) {
            return null;
        }
        // Uses the default locale and time zone, giving text such as "14:05:09".
        return new SimpleDateFormat("HH:mm:ss", Locale.getDefault()).format(date);
    }

    /**
     * getDate
     *
     */
    public Date getDate() {
        return date;
    }

    /**
     * getSelectedIndex
     *
     */
    public int getSelectedIndex() {
        return selectedIndex;
    }

    /**
     * setSelectedIndex
     *
     */
    public void setSelectedIndex(int selectedIndex) {
        this.selectedIndex = selectedIndex;
    }

    /**
     * getFileName
     *
     */
    public String getFileName() {
        return fileName;
    }

    /**
     * get file size String
     *
     */
    public String getSizeText() {
        // Computed once; fileSize is set only in the constructor, so the cached text stays valid.
        if (sizeText == null) {
            sizeText = formatSize(fileSize);
        }
        return sizeText;
    }

    /**
     * get file size
     *
     */
    public long getFileSize() {
        return fileSize;
    }

    /**
     * isChecked
     *
     */
    public boolean isChecked() {
        return checked;
    }

    /**
     * setChecked
     *
     */
    public void setChecked(boolean checked) {
        this.checked = checked;
    }

    /**
     * isHighlighted
     *
     */
    public boolean isHighlighted() {
        return highlighted;
    }

    /**
     * setHighlighted
     *
     */
    public void setHighlighted(boolean highlighted) {
        this.highlighted = highlighted;
    }

    /**
     * get formatted duration String
     *
     */
    public String getDurationText() {
        return formatDuration(duration);
    }

    /**
     * getDuration
     *
     */
    public long getDuration() {
        return duration;
    }

    /**
     * get video width
     *
     */
    public int getWidth() {
        return width;
    }

    /**
     * get video height
     *
     */
    public int getHeight() {
        return height;
    }

    /**
     * getThumbnailName
     *
     */
    private String getThumbnailName(String videoName) {
        // Takes the text between the last slash and the last dot, so "/x/clip.mp4" gives
        // "clip.jpg". The path must have a dot after its last slash, or substring throws.
        int start = videoName.lastIndexOf("/") + 1;
        int end = videoName.lastIndexOf(".");
        return videoName.substring(start, end) + ".jpg";
    }

    /**
     * get local video thumbnail path
     *
     */
    public String getThumbnailPath() {
        // Joins the configured thumbnail directory and the thumbnail name with no separator added.
        return DirectoryConfig.getInstance().getLocalVideoThumbnailDir()
                + getThumbnailName(path);
    }

    /**
     * format duration (ms to MM:SS)
     *
     */
    public static String formatDuration(long duration) {
        // Adding 500 ms rounds to the nearest second: 1499 ms gives "00:01" and 1500 ms gives
        // "00:02". Minutes are not capped, so 3,600,000 ms gives "60:00".
        final long durationInSeconds = (duration + 500) / 1000;
        long minute =  durationInSeconds / 60;
        long second = durationInSeconds % 60;

        return String.format("%02d:%02d", minute, second);
    }

    /**
     * format duration (ms to MM:SS)
     *
     */
    public static String formatDuration(int duration) {
        return formatDuration((long) duration);
    }

    /**
     * Holder for readMetadata's results; as an inner class, each instance keeps a reference to its
     * LocalVideo.
     */
    public class VideoMetadata {
        public long duration;
        public int width;
        public int height;
    }

    /**
     * Returns null on any RuntimeException from the retriever or from parsing, and a missing key
     * leaves that value at 0. The retriever is released in finally whether or not reading
     * succeeded, and a release failure is only logged.
     */
    private VideoMetadata readMetadata(String path) {
        VideoMetadata videoMetadata = new VideoMetadata();
        MediaMetadataRetriever retr = null;
        try {
            retr = new MediaMetadataRetriever();
            retr.setDataSource(path);
            String time = retr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
            if (time != null) {
                videoMetadata.duration = Long.parseLong(time);
            }
            String width = retr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH);
            if (width != null) {
                videoMetadata.width = Integer.parseInt(width);
            }
            String height = retr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT);
            if (height != null) {
                videoMetadata.height = Integer.parseInt(height);
            }
            return videoMetadata;
        } catch (RuntimeException e) {
            AppLog.error("LocalVideo", "getFormatDuration error of file:" + path);
            return null;
        } finally {
            if (retr != null) {
                try {
                    retr.release();
                } catch (Exception e) {
                    AppLog.error("LocalVideo", "release error of file:" + path);
                }
            }
        }
    }

    /*
     * timestamp and now are in seconds;
     * same day: today, previous day: yesterday,
     * same year: MM-dd, otherwise yyyy-MM-dd
     */
    private static String formatRelativeDate(Context context, long timestamp, long now) {
        // Compares calendar year, month and day of month in the default time zone through Date's
        // getters. The same day gives the today string and a day of month one less gives the
        // yesterday string. Other days of the same month and other months of the same year give
        // "MM-dd", and other years give "yyyy-MM-dd".
        long msTimestamp = timestamp * 1000;
        Date date = new Date(msTimestamp);
        long msNow = now * 1000;
        Date dateNow = new Date(msNow);
        String dateFormat = "";
        if (dateNow.getYear() == date.getYear()) {
            if (dateNow.getMonth() == date.getMonth()) {
                int todayDex = dateNow.getDate();
                int dateDex = date.getDate();

                if ((todayDex - dateDex) == 0) {
                    // With a null context, today and yesterday both give the empty string.
                    if (context != null) {
                        dateFormat = context.getString(AppResources.StringRes.local_photo_time_today);
                    }
                } else if ((todayDex - dateDex) == 1) {
                    if (context != null) {
                        dateFormat = context.getString(AppResources.StringRes.local_photo_time_yesterday);
                    }
                } else {
                    dateFormat = new SimpleDateFormat("MM-dd").format(date);
                }

            } else {
                dateFormat = new SimpleDateFormat("MM-dd").format(date);
            }
        } else {
            dateFormat = new SimpleDateFormat("yyyy-MM-dd").format(date);
        }

        return dateFormat;
    }

    /**
     * formatSize to string
     *
     */
    public String formatSize(long size) {
        // Uses 1024-based units with US symbols. Below 1024 it shows whole bytes, and below 1 MiB
        // whole KB, so 1536 gives "2KB". Larger sizes show MB or GB with two decimals, so 1572864
        // gives "1.50MB".
        if (size == 0) {
            return "0B";
        }
        DecimalFormat df;
        double kbSize;
        double mbSize;
        double gbSize;
        String strKB;
        String strMB;
        String strGB;
        if (size < 1024) {
            df = new DecimalFormat("#", new DecimalFormatSymbols(Locale.US));
            strKB = df.format(size);
            return strKB + "B";
        } else if (size < 1024 * 1024) {
            df = new DecimalFormat("#", new DecimalFormatSymbols(Locale.US));
            kbSize = (double) size / 1024;
            strKB = df.format(kbSize);
            return strKB + "KB";

        } else if (size < 1024 * 1024 * 1024) {
            df = new DecimalFormat("#.00", new DecimalFormatSymbols(Locale.US));
            mbSize = (double) size / (1024 * 1024);
            strMB = df.format(mbSize);
            return strMB + "MB";
        } else {
            df = new DecimalFormat("#.00", new DecimalFormatSymbols(Locale.US));
            gbSize = (double) size / (1024 * 1024 * 1024);
            strGB = df.format(gbSize);
            return strGB + "GB";
        }
    }

}
