package com.qihoo.dr.utils.pojo.JavaBean;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

/**
 * A page of parking-monitor alarms: when, where, and the front and back photos.
 */
public class ParkongMonitorList {
    public int errorCode = -1;
    public Result result;

    public static class Result {
        public long total;
        public List<Data> data;
    }

    public static class Photos {
        public String frontPhoto;
        public String backPhoto;
    }

    public static class Location {
        public String addr;
    }

    public static class Data implements Parcelable {
        public String alarmId;
        public Photos photos;
        public Location location;

        public Data() {
        }

        protected Data(Parcel in) {
            alarmId = in.readString();
            if (in.readInt() == 1) {
                photos = new Photos();
                photos.frontPhoto = in.readString();
                photos.backPhoto = in.readString();
            }
            if (in.readInt() == 1) {
                location = new Location();
                location.addr = in.readString();
            }
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeString(alarmId);
            dest.writeInt(photos == null ? 0 : 1);
            if (photos != null) {
                dest.writeString(photos.frontPhoto);
                dest.writeString(photos.backPhoto);
            }
            dest.writeInt(location == null ? 0 : 1);
            if (location != null) {
                dest.writeString(location.addr);
            }
        }

        @Override
        public int describeContents() {
            return 0;
        }

        public static final Creator<Data> CREATOR = new Creator<Data>() {
            @Override
            public Data createFromParcel(Parcel in) {
                return new Data(in);
            }

            @Override
            public Data[] newArray(int size) {
                return new Data[size];
            }
        };
    }
}
