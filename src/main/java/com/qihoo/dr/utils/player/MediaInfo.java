package com.qihoo.dr.utils.player;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * What MediaInfoReader finds out about a video file. duration is in milliseconds. Parcelable so
 * that it can travel in an Intent to the trim page.
 */
public class MediaInfo implements Parcelable {
    public String fileName;
    public long fileSize;
    public long duration;
    public int videoWidth;
    public int videoHeight;

    public MediaInfo() {
    }

    protected MediaInfo(Parcel in) {
        fileName = in.readString();
        fileSize = in.readLong();
        duration = in.readLong();
        videoWidth = in.readInt();
        videoHeight = in.readInt();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(fileName);
        dest.writeLong(fileSize);
        dest.writeLong(duration);
        dest.writeInt(videoWidth);
        dest.writeInt(videoHeight);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<MediaInfo> CREATOR = new Creator<MediaInfo>() {
        @Override
        public MediaInfo createFromParcel(Parcel in) {
            return new MediaInfo(in);
        }

        @Override
        public MediaInfo[] newArray(int size) {
            return new MediaInfo[size];
        }
    };
}
