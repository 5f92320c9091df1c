/*
 * Mutable record of one camera file, filled through setters and passed between components as a
 * Parcelable. The Parcel constructor must read fields in exactly the order writeToParcel writes
 * them (id, name, uri, time, size, length), so both sides change together. The date travels as
 * epoch milliseconds with -1 standing for no date.
 */
package com.qihoo.dr.pojo;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.Date;

/**
 * One file listed by the camera (driving-track data and the like).
 */
public class File implements Parcelable {
    private String id;
    private String name;
    private String uri;
    private Date date;
    /**
     * Size and length stay as text just as received, with no unit or parsing applied here.
     */
    private String size;
    private String length;

    public File() {
    }

    protected File(Parcel in) {
        id = in.readString();
        name = in.readString();
        uri = in.readString();
        // -1 comes back as a null date, and any other value becomes a Date; for example, 0 gives
        // the epoch start.
        long time = in.readLong();
        date = time == -1 ? null : new Date(time);
        size = in.readString();
        length = in.readString();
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

    public String getLength() {
        return length;
    }

    public void setLength(String length) {
        this.length = length;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(id);
        dest.writeString(name);
        dest.writeString(uri);
        // A null date is written as -1 so the reader can restore null.
        dest.writeLong(date == null ? -1 : date.getTime());
        dest.writeString(size);
        dest.writeString(length);
    }

    /**
     * Android looks up this public static CREATOR field to rebuild File objects from a Parcel;
     * newArray only allocates the array.
     */
    public static final Creator<File> CREATOR = new Creator<File>() {
        @Override
        public File createFromParcel(Parcel in) {
            return new File(in);
        }

        @Override
        public File[] newArray(int size) {
            return new File[size];
        }
    };
}
