/*
 * Holds a parsed server reply with a page of parking-monitor alarms: errorCode, then a Result with
 * the total count and the list of Data entries, each with its photos and location. Data can be
 * written to a Parcel and rebuilt from one. writeToParcel and the Parcel constructor must agree on
 * field order, and each nested object is written only after a presence flag. Data also formats its
 * ts for display, as a clock time and as a day label relative to today.
 */
package com.qihoo.dr.utils.pojo.JavaBean;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;

import com.qihoo.dr.utils.AppResources;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * A page of parking-monitor alarms: when (ts, epoch seconds), where, and the front and back
 * photos.
 */
public class ParkongMonitorList {
    /**
     * Stays -1 when the reply carries no errorCode value.
     */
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
        public long ts;
        public Photos photos;
        public Location location;

        public Data() {
        }

        /** The alarm time as HH:mm. */
        public String getTimeDisplay() {
            return new SimpleDateFormat("HH:mm", Locale.getDefault()).format(new Date(ts * 1000));
        }

        /** Today, yesterday, MM-dd within this year, else yyyy-MM-dd. */
        public String getDateDisplay(Context context) {
            Calendar alarm = Calendar.getInstance();
            // ts is in seconds while Calendar takes milliseconds, hence the factor of 1000; ts is
            // a long, so the product does not overflow int.
            alarm.setTimeInMillis(ts * 1000);
            Calendar day = Calendar.getInstance();
            int currentYear = day.get(Calendar.YEAR);
            if (currentYear == alarm.get(Calendar.YEAR) && day.get(Calendar.DAY_OF_YEAR) == alarm.get(Calendar.DAY_OF_YEAR)) {
                return context.getString(AppResources.StringRes.local_photo_time_today);
            }
            // Stepping back one day through Calendar.add also rolls the year, so on the first day
            // of a year yesterday is matched against the previous year, before the year test below
            // would print it as a full date.
            day.add(Calendar.DAY_OF_YEAR, -1);
            if (day.get(Calendar.YEAR) == alarm.get(Calendar.YEAR) && day.get(Calendar.DAY_OF_YEAR) == alarm.get(Calendar.DAY_OF_YEAR)) {
                return context.getString(AppResources.StringRes.local_photo_time_yesterday);
            }
            if (currentYear != alarm.get(Calendar.YEAR)) {
                return new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault()).format(alarm.getTime());
            }
            return new SimpleDateFormat("MM-dd", Locale.getDefault()).format(alarm.getTime());
        }

        /**
         * Reads in exactly the order writeToParcel writes; a change to one side must be made on
         * the other.
         */
        protected Data(Parcel in) {
            alarmId = in.readString();
            ts = in.readLong();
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
            dest.writeLong(ts);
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
