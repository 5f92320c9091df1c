package com.qihoo.dr.pojo;

import android.graphics.Bitmap;

import java.util.Date;

/**
 * One video file on the camera.
 */
public class Video {
    private String id;
    private String name;
    private String uri;
    private String thumbnail;
    private Date date;
    private String size;
    private String length;
    private String resolution;
    private int[] widthAndHeight;
    private Bitmap bitmap;
    private boolean videoChecked;
    public String videoMaskDataUrl;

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

    public long getTimeSecond() {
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
