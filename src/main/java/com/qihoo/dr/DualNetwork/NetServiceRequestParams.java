/*
 * Parcelable with no fields: writeToParcel writes nothing and the Parcel constructor reads
 * nothing, so every instance round-trips as an empty object. Any field added must be written and
 * read in the same order in both.
 */
package com.qihoo.dr.DualNetwork;

import android.os.Parcel;
import android.os.Parcelable;

import com.qihoo.dr.pojo.NoProguard;

public class NetServiceRequestParams extends NoProguard implements Parcelable {

    public NetServiceRequestParams() {
    }

    protected NetServiceRequestParams(Parcel in) {
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
    }

    @Override
    public int describeContents() {
        // No file descriptors are included, hence 0.
        return 0;
    }

    /**
     * Parcel looks up this static field by name to rebuild instances.
     */
    public static final Creator<NetServiceRequestParams> CREATOR = new Creator<NetServiceRequestParams>() {
        @Override
        public NetServiceRequestParams createFromParcel(Parcel in) {
            return new NetServiceRequestParams(in);
        }

        @Override
        public NetServiceRequestParams[] newArray(int size) {
            return new NetServiceRequestParams[size];
        }
    };

}
