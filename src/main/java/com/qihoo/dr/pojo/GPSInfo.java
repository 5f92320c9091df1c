/*
 * Holds a coordinate pair with its city and address text and lets it pass through a Parcel.
 * writeToParcel and the Parcel constructor handle the four fields in the same order (latitude,
 * longitude, city, address), so any change on one side must be mirrored on the other.
 */
package com.qihoo.dr.pojo;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * <p>
 * GPS信息
 * </p>
 */
public class GPSInfo implements Parcelable {
    // 坐标数据
    public double geoLat = 0.0;
    /**
     * Both coordinates stay 0.0 until set, so an unfilled instance reads as the point 0,0 rather
     * than as missing.
     */
    public double geoLng = 0.0;
    // 城市
    public String city;
    public String addr;

    @Override
    public String toString() {
        return "GPSInfo{" +
                "geoLat=" + geoLat +
                ", geoLng=" + geoLng +
                ", city='" + city + '\'' +
                ", addr='" + addr + '\'' +
                '}';
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeDouble(this.geoLat);
        dest.writeDouble(this.geoLng);
        dest.writeString(this.city);
        dest.writeString(this.addr);
    }

    public GPSInfo() {
    }

    protected GPSInfo(Parcel in) {
        this.geoLat = in.readDouble();
        this.geoLng = in.readDouble();
        this.city = in.readString();
        this.addr = in.readString();
    }

    public static final Creator<GPSInfo> CREATOR = new Creator<GPSInfo>() {
        @Override
        public GPSInfo createFromParcel(Parcel source) {
            return new GPSInfo(source);
        }

        @Override
        public GPSInfo[] newArray(int size) {
            return new GPSInfo[size];
        }
    };
}
