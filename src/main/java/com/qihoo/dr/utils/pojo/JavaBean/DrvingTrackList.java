/*
 * Models a list of track entries. Each Data holds start and end times, origin and destination
 * Points, a path of Points, and numeric values stored as strings. Data turns those strings into
 * display text on demand and caches each result in a field where the empty string means not yet
 * computed. Data and Point are both Parcelable, and Data writes its display caches along with the
 * raw fields, so computed text survives a round trip through a Parcel.
 */
package com.qihoo.dr.utils.pojo.JavaBean;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.qihoo.dr.utils.AppLog;
import com.qihoo.dr.utils.AppResources;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class DrvingTrackList extends BaseResponseIot{

    private static final String TAG = "DrvingTrackList";

    public static class Data implements Parcelable {

        public String trackId;
        public int status;
        public String startTime;
        public String endTime;
        public Point origin;
        public Point dest;
        public String speed;
        public String cost;
        public String mileage;
        public List<Point> path;

        /**
         * Display caches filled by the getters below; the empty string marks not yet computed.
         * They are public, so setting one directly makes its getter return it unchanged.
         */
        public String mMileageDisplay = "";
        public String mStartTimeDisplay = "";
        public String mSpeedDisplay = "";
        public String mDurationDisplay = "";

        /**
         * Parses mileage, divides by 1000 and formats with one decimal using US symbols, so
         * "12345" gives "12.3" and the separator is a dot in every locale. A parse failure returns
         * the raw mileage without caching, so the next call tries again. A null or empty mileage
         * returns the empty cache.
         */
        public String getMileageDisplay() {
            if (TextUtils.isEmpty(mMileageDisplay) && !TextUtils.isEmpty(mileage)) {
                try {
                    DecimalFormat decimalFormat = new DecimalFormat("0.0", new DecimalFormatSymbols(Locale.US));
                    mMileageDisplay = decimalFormat.format(Float.parseFloat(mileage) / 1000.0f);
                } catch (Throwable e) {
                    AppLog.error(TAG, "getMileageDisplay");
                    return mileage;
                }
            }

            return mMileageDisplay;
        }

        /**
         * Parses startTime as "yyyy-MM-dd HH:mm:ss" and reformats it as "MM-dd HH:mm", dropping
         * the year and seconds. Text that parse rejects returns the raw startTime without caching.
         */
        public String getStartTimeDisplay() {
            if (TextUtils.isEmpty(mStartTimeDisplay) && !TextUtils.isEmpty(startTime)) {
                try {
                    SimpleDateFormat simpleDateFormat1 = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
                    Date start = simpleDateFormat1.parse(startTime);
                    SimpleDateFormat simpleDateFormat2 = new SimpleDateFormat("MM-dd HH:mm", Locale.getDefault());
                    mStartTimeDisplay = simpleDateFormat2.format(start);
                } catch (Throwable e) {
                    AppLog.error(TAG, "getStartTimeDisplay");
                    return startTime;
                }
            }

            return mStartTimeDisplay;
        }

        /**
         * Multiplies speed by 3.6 and formats with one decimal, so "10" gives "36.0". A parse
         * failure returns the raw speed uncached.
         */
        public String getSpeedDisplay() {
            if (TextUtils.isEmpty(mSpeedDisplay) && !TextUtils.isEmpty(speed)) {
                try {
                    DecimalFormat decimalFormat = new DecimalFormat("0.0", new DecimalFormatSymbols(Locale.US));
                    mSpeedDisplay = String.valueOf(decimalFormat.format(Float.parseFloat(speed) * 3.6f));
                } catch (Throwable e) {
                    AppLog.error(TAG, "getSpeedDisplay");
                    return speed;
                }
            }

            return mSpeedDisplay;
        }

        /**
         * Splits cost into whole minutes and seconds and picks one of three string resources. For
         * example, "125" gives 2 and 5 with drving_track_dration_1, "120" gives 2 with
         * drving_track_dration_3, and "45" gives 45 with drving_track_dration_2. The context is
         * used only for those resources; a parse failure or a null context returns the raw cost
         * uncached.
         */
        public String getDurationDisplay(Context context) {
            if (TextUtils.isEmpty(mDurationDisplay) && !TextUtils.isEmpty(cost)) {
                try {
                    float costFloat = Float.parseFloat(cost);
                    int min = 0;
                    int second = 0;
                    if (costFloat >= 60) {
                        // Fractions are dropped: "125.9" gives min 2 and second 5.
                        min = (int) (costFloat / 60.0f);
                        second = (int) (costFloat % 60.0f);
                    } else {
                        second = (int) costFloat;
                    }
                    // Zero, negative and sub-second values show as one second, so "0.4" and "-5"
                    // both end with second = 1.
                    if (min <= 0 && second <= 0) {
                        second = 1;
                    }
                    if (min > 0) {
                        if (second > 0) {
                            mDurationDisplay = context.getString(AppResources.StringRes.drving_track_dration_1, min, second);
                        } else {
                            mDurationDisplay = context.getString(AppResources.StringRes.drving_track_dration_3, min);
                        }
                    } else {
                        mDurationDisplay = context.getString(AppResources.StringRes.drving_track_dration_2, second);
                    }
                } catch (Throwable e) {
                    AppLog.error(TAG, "getDurationDisplay");
                    return cost;
                }
            }

            return mDurationDisplay;
        }

        @Override
        public int describeContents() {
            return 0;
        }

        /**
         * Field order here must match the Parcel constructor exactly; the four display caches go
         * last.
         */
        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeString(this.trackId);
            dest.writeInt(this.status);
            dest.writeString(this.startTime);
            dest.writeString(this.endTime);
            dest.writeParcelable(this.origin, flags);
            dest.writeParcelable(this.dest, flags);
            dest.writeString(this.speed);
            dest.writeString(this.cost);
            dest.writeString(this.mileage);
            dest.writeTypedList(this.path);

            dest.writeString(this.mMileageDisplay);
            dest.writeString(this.mStartTimeDisplay);
            dest.writeString(this.mSpeedDisplay);
            dest.writeString(this.mDurationDisplay);
        }

        protected Data(Parcel in) {
            this.trackId = in.readString();
            this.status = in.readInt();
            this.startTime = in.readString();
            this.endTime = in.readString();
            // Points are read with Point's class loader so readParcelable can resolve the Point
            // class.
            this.origin = in.readParcelable(Point.class.getClassLoader());
            this.dest = in.readParcelable(Point.class.getClassLoader());
            this.speed = in.readString();
            this.cost = in.readString();
            this.mileage = in.readString();
            this.path = in.createTypedArrayList(Point.CREATOR);

            this.mMileageDisplay = in.readString();
            this.mStartTimeDisplay = in.readString();
            this.mSpeedDisplay = in.readString();
            this.mDurationDisplay = in.readString();
        }

        public static final Creator<Data> CREATOR = new Creator<Data>() {
            @Override
            public Data createFromParcel(Parcel source) {
                return new Data(source);
            }

            @Override
            public Data[] newArray(int size) {
                return new Data[size];
            }
        };
    }

    /**
     * One track point holding coordinates as strings plus mt, address and code, parceled as five
     * strings.
     */
    public static class Point implements Parcelable {

        public String mlon; // longitude
        public String mlat; // latitude
        public String mt;
        public String address;
        public String code;

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeString(this.mlon);
            dest.writeString(this.mlat);
            dest.writeString(this.mt);
            dest.writeString(this.address);
            dest.writeString(this.code);
        }

        /**
         * Reads the five strings back in the order writeToParcel writes them.
         */
        protected Point(Parcel in) {
            this.mlon = in.readString();
            this.mlat = in.readString();
            this.mt = in.readString();
            this.address = in.readString();
            this.code = in.readString();
        }

        public static final Creator<Point> CREATOR = new Creator<Point>() {
            @Override
            public Point createFromParcel(Parcel source) {
                return new Point(source);
            }

            @Override
            public Point[] newArray(int size) {
                return new Point[size];
            }
        };
    }

    /**
     * Payload with the response's total and the list of Data entries; total is not checked against
     * the size of data here.
     */
    public static class Result {
        public int total;
        public List<Data> data;
    }

    public Result result;
}
