package com.qihoo.dr.pojo;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * One photo file on the camera.
 */
public class Photo {
    private String id;
    private String name;
    private String uri;
    private String thumbnail;
    private Date date;
    private String size;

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

    public String getSize() {
        return size;
    }

    public void setSize(String size) {
        this.size = size;
    }

    /** Takes over every field of p. */
    public void setPhoto(Photo p) {
        id = p.id;
        name = p.name;
        uri = p.uri;
        thumbnail = p.thumbnail;
        date = p.date;
        size = p.size;
    }

    /** The shooting time in epoch milliseconds, 0 without a date. */
    public long getTime() {
        return date == null ? 0 : date.getTime();
    }

    /** The shooting time of day as HH:mm:ss, null without a date. */
    public String getTimeOfDay() {
        return date == null ? null : new SimpleDateFormat("HH:mm:ss", Locale.getDefault()).format(date);
    }
}
