/*
 * Mutable record of one camera video, carried between screens as a Parcelable and copied in place
 * by setVideo. The Parcel constructor reads fields in exactly the order writeToParcel writes them,
 * so any new field must be added to both at the same position. getTime, getTimeSecond and
 * getTimeOfDay all derive from date and fall back when it is null.
 */
package com.qihoo.dr.pojo;

import android.graphics.Bitmap;
import android.os.Parcel;
import android.os.Parcelable;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * One video file on the camera. The bitmap does not cross a parcel.
 */
public class Video implements Parcelable {
    private String id;
    private String name;
    private String uri;
    private String thumbnail;
    private Date date;
    private String size;
    private String length;
    private String resolution;
    /**
     * Holds width at index 0 and height at index 1, which is what getHeight reads; it is null when
     * unknown.
     */
    private int[] widthAndHeight;
    private Bitmap bitmap;
    /**
     * Selection state, which crosses a parcel as a single byte.
     */
    private boolean videoChecked;
    /**
     * A public field that callers may set directly; it is written last in the parcel.
     */
    public String videoMaskDataUrl;

    public Video() {
    }

    protected Video(Parcel in) {
        id = in.readString();
        name = in.readString();
        uri = in.readString();
        thumbnail = in.readString();
        long time = in.readLong();
        // -1 is the no-date marker written by writeToParcel.
        date = time == -1 ? null : new Date(time);
        size = in.readString();
        length = in.readString();
        resolution = in.readString();
        // If writeIntArray was given null, createIntArray reads back null, so an unknown
        // resolution stays unknown.
        widthAndHeight = in.createIntArray();
        // Byte 0 reads back as false, and any other value as true.
        videoChecked = in.readByte() != 0;
        videoMaskDataUrl = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(id);
        dest.writeString(name);
        dest.writeString(uri);
        dest.writeString(thumbnail);
        dest.writeLong(date == null ? -1 : date.getTime());
        dest.writeString(size);
        dest.writeString(length);
        dest.writeString(resolution);
        dest.writeIntArray(widthAndHeight);
        dest.writeByte(videoChecked ? (byte) 1 : (byte) 0);
        dest.writeString(videoMaskDataUrl);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<Video> CREATOR = new Creator<Video>() {
        @Override
        public Video createFromParcel(Parcel in) {
            return new Video(in);
        }

        @Override
        public Video[] newArray(int size) {
            return new Video[size];
        }
    };

    /** Takes over every field of v. */
    public void setVideo(Video v) {
        id = v.id;
        name = v.name;
        uri = v.uri;
        thumbnail = v.thumbnail;
        // The Date object is shared with v rather than cloned, so changing one changes both.
        date = v.date;
        size = v.size;
        length = v.length;
        resolution = v.resolution;
        // The same array is shared, so a later change to its contents shows through both objects.
        widthAndHeight = v.widthAndHeight;
        // The Bitmap reference is shared as well, so both objects point at one image.
        bitmap = v.bitmap;
        videoChecked = v.videoChecked;
        videoMaskDataUrl = v.videoMaskDataUrl;
    }

    public String getID() {
        return id;
    }

    public void setID(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getUri() {
        return uri;
    }

    public void setUri(String uri) {
        this.uri = uri;
    }

    public String getThumbnail() {
        return thumbnail;
    }

    public void setThumbnail(String thumbnail) {
        this.thumbnail = thumbnail;
    }

    public Date getDate() {
        return date;
    }

    public void setDate(Date date) {
        this.date = date;
    }

    /** The recording time in epoch milliseconds, 0 without a date. */
    public long getTime() {
        return date == null ? 0 : date.getTime();
    }

    /** The recording time of day as HH:mm:ss, null without a date. */
    public String getTimeOfDay() {
        // A new formatter is made on each call and formats in the device's default time zone on a
        // 24-hour clock, so 2:05:09 PM prints as "14:05:09".
        return date == null ? null : new SimpleDateFormat("HH:mm:ss", Locale.getDefault()).format(date);
    }

    public long getTimeSecond() {
        // Integer division drops the fraction: 1500 ms gives 1, and no date gives 0.
        return getTime() / 1000;
    }

    public String getSize() {
        return size;
    }

    public void setSize(String size) {
        this.size = size;
    }

    public String getLength() {
        return length;
    }

    public void setLength(String length) {
        this.length = length;
    }

    public String getResolution() {
        return resolution;
    }

    public void setResolution(String resolution) {
        this.resolution = resolution;
    }

    public int[] getWidthAndHeight() {
        return widthAndHeight;
    }

    public void setWidthAndHeight(int[] widthAndHeight) {
        this.widthAndHeight = widthAndHeight;
    }

    /** The frame height, for example 1080; 0 when the resolution is unknown. */
    public int getHeight() {
        // Example: {1920, 1080} gives 1080.
        return widthAndHeight == null ? 0 : widthAndHeight[1];
    }

    public Bitmap getBitmap() {
        return bitmap;
    }

    public void setBitmap(Bitmap bitmap) {
        this.bitmap = bitmap;
    }

    public boolean getVideoChecked() {
        return videoChecked;
    }

    public void setVideoChecked(boolean videoChecked) {
        this.videoChecked = videoChecked;
    }
}
