/*
 * Carries a firmware or e-dog push through Intents by flattening its nested Data by hand, since
 * Data itself is not Parcelable. The parcel holds an int presence flag and then, only when Data
 * exists, its four strings in a fixed order. The Parcel constructor reads back exactly that
 * layout, so adding a field means changing both sides in the same order.
 */
package com.qihoo.dr.utils.pojo.JavaBean;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A push telling that new firmware (or e-dog data) is out for the device with serial number sn.
 */
public class FwOtaPushMsg implements Parcelable {
    public Data data;

    public static class Data {
        public String sn;
        /** "firmware" or "edog". */
        public String type;
        public String title;
        public String msg;

        /**
         * Compares case-insensitively; a null type makes both checks false.
         */
        public boolean isFirmware() {
            return "firmware".equalsIgnoreCase(type);
        }

        public boolean isEDog() {
            return "edog".equalsIgnoreCase(type);
        }
    }

    public FwOtaPushMsg() {
    }

    protected FwOtaPushMsg(Parcel in) {
        // Flag 1 means the four strings follow; 0 leaves data null, so a message sent without data
        // arrives without data.
        if (in.readInt() == 1) {
            data = new Data();
            data.sn = in.readString();
            data.type = in.readString();
            data.title = in.readString();
            data.msg = in.readString();
        }
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Order sn, type, title, msg must match the reads in the Parcel constructor, or the fields
        // would come back shifted.
        dest.writeInt(data == null ? 0 : 1);
        if (data != null) {
            dest.writeString(data.sn);
            dest.writeString(data.type);
            dest.writeString(data.title);
            dest.writeString(data.msg);
        }
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<FwOtaPushMsg> CREATOR = new Creator<FwOtaPushMsg>() {
        @Override
        public FwOtaPushMsg createFromParcel(Parcel in) {
            return new FwOtaPushMsg(in);
        }

        @Override
        public FwOtaPushMsg[] newArray(int size) {
            return new FwOtaPushMsg[size];
        }
    };
}
