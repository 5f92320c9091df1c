/*
 * Extends the platform Location with a source type (one of the eLocation_Type constants), a
 * coordinate-system label, a satellite count and an optional address. The copy constructor and set
 * copy these extra fields along with the base ones. Parcel support writes the base Location data,
 * then the type, label and address, and CREATOR reads them back in that order. The deprecated
 * address getters delegate to the attached LocAddress and return null when there is none, except
 * getAddrStr, which returns an empty string.
 */
package com.norbelix.mobile.lbs.location;

import android.location.Location;
import android.location.LocationManager;
import android.os.Build;
import android.os.Parcel;
import android.os.Parcelable;

import com.norbelix.mobile.lbs.location.accesspoint.Util;

public final class QHLocation extends Location implements Parcelable {

    public final static int eLocation_Type_Gps = 1;

    public final static int eLocation_Type_Wifi = 2;

    public final static int eLocation_Type_Hybrid = 3;

    public final static int eLocation_Type_Cell = 4;

    public final static int eLocation_Type_Other = 5;

    public final static int eLocation_Type_Offline = 6;

    public final static int eLocation_Type_BaseStation = 7;

    /**
     * Starts as eLocation_Type_None (0) until setType is called.
     */
    private int locType = eLocation_Type_None;

    /**
     * Empty until a conversion labels it, for example "GCJ02" after InnLooperThread.projectToGcj02
     * succeeds.
     */
    private String coorType = "";

    private int satellites;

    private LocAddress address;
    public final static int eLocation_Type_None = 0;

    public QHLocation(String provider) {
        super(provider);
    }

    /**
     * Copies the address by reference, so both objects share the same LocAddress.
     */
    public final void set(QHLocation loc) {
        super.set(loc);

        locType = loc.locType;
        satellites = loc.satellites;
        address = loc.address;
        coorType = loc.coorType;
    }

    public final int getType() {
        return locType;
    }

    public final void setType(int locType) {
        this.locType = locType;
    }

    /**
     * Both checks must pass: a location typed as GPS but carrying another provider name gives
     * false.
     */
    public final boolean isGps() {
        return this.getType() == eLocation_Type_Gps
                && LocationManager.GPS_PROVIDER.equals(getProvider());
    }

    public final int getSatellites() {
        return satellites;
    }

    public final void setSatellites(int satellites) {
        this.satellites = satellites;
    }

    /**
     * The order written here must match readLocation exactly. satellites is not written, so a copy
     * read back has 0 satellites.
     */
    public final void writeToParcel(Parcel parcel, int flags) {
        try {
            super.writeToParcel(parcel, flags);
            parcel.writeInt(locType);
            parcel.writeString(this.coorType);
            parcel.writeSerializable(address);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    public static final Creator<QHLocation> CREATOR = new Creator() {
        public final Object createFromParcel(Parcel parcel) {
            return readLocation(parcel);
        }

        public final Object[] newArray(int size) {
            return new QHLocation[size];
        }

        private QHLocation readLocation(Parcel parcel) {
            try {

                // Consumes the bytes that super.writeToParcel produced before the extra fields are
                // read.
                Location loc = Location.CREATOR.createFromParcel(parcel);
                int locType = parcel.readInt();
                QHLocation qhLocation = new QHLocation(loc.getProvider());
                qhLocation.setType(locType);
                qhLocation.coorType = parcel.readString();
                qhLocation.address = (LocAddress) parcel.readSerializable();
                // loc is a plain Location, so this calls the base set, which copies only base
                // fields and leaves the type, label and address set above unchanged.
                qhLocation.set(loc);

                return qhLocation;

            } catch (Exception e) {
                e.printStackTrace();
                // A failed read yields a null element instead of throwing to the unparceling code.
                return null;
            }
        }
    };

    public QHLocation(QHLocation loc) {
        super(loc);

        this.locType = loc.locType;
        this.satellites = loc.satellites;
        this.address = loc.address;
        this.coorType = loc.coorType;

    }

    /**
     * Returns metres from the platform's float result widened to double.
     */
    public static double getDistance(double latitude1, double longitude1,
                                     double latitude2, double longitude2) {
        float ret[] = new float[1];
        Location.distanceBetween(latitude1, longitude1, latitude2, longitude2,
                ret);
        return ret[0];
    }

    /**
     * setElapsedRealtimeNanos exists only from API 17, so older devices get only the wall-clock
     * time.
     */
    final void resetTime() {
        setTime(System.currentTimeMillis());
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            setElapsedRealtimeNanos(Util.elapsedRealtimeNanos());
        }
    }

    public final String toString() {
        StringBuilder builder = new StringBuilder();
        builder.append("(");
        builder.append(super.toString());
        builder.append("): ");
        builder.append("speed=").append(getSpeed());
        builder.append(",accuracy=").append(getAccuracy());
        builder.append(",lat=").append(getLatitude());
        builder.append(",lng=").append(getLongitude());
        builder.append(",type=").append(getType());
        builder.append(",time=").append(getTime());
        return builder.toString();
    }

    /**
     * Returns an empty string when no address is attached, unlike the other address getters, which
     * return null.
     */
    @Deprecated
    public final String getAddrStr() {
        if (this.address == null) {
            return "";
        } else {
            return address.getAddrDesc();
        }
    }

    public final LocAddress getAddress() {
        return this.address;
    }

    public final void setAddress(LocAddress address) {
        this.address = address;
    }

    public final boolean hasAddress() {
        return this.address != null;
    }

    @Deprecated
    public final String getAdcode() {
        if (address == null) {
            return null;
        }
        return address.getAdcode();
    }

    @Deprecated
    public final String getStreetNumber() {
        if (address == null) {
            return null;
        }
        return address.getStreetNumber();
    }

    @Deprecated
    public final String getStreet() {
        if (address == null) {
            return null;
        }
        return address.getStreet();
    }

    @Deprecated
    public final String getProvince() {
        if (address == null) {
            return null;
        }
        return address.getProvince();
    }

    @Deprecated
    public final String getCity() {
        if (this.address == null) {
            return null;
        } else {
            return this.address.getCity();
        }
    }

    @Deprecated
    public final String getDistrict() {
        if (this.address == null) {
            return null;
        } else {
            return this.address.getDistrict();
        }
    }

    public final String getCoorType() {
        return coorType;
    }

    public final void setCoorType(String coorType) {
        this.coorType = coorType;
    }

}
