/*
 * Carries an IoT push through Intents by writing its nested Data field by field, since Data is not
 * Parcelable. An int flag says whether Data is present, and only then do its four strings follow.
 * Reading in the Parcel constructor mirrors that order exactly.
 */
package com.qihoo.dr.utils.pojo.JavaBean;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * An IoT push (car position, parking-monitor alarm, ...) as the push JSON carries it.
 */
public class IotPushMsg implements Parcelable {
    public Data data;

    public static class Data {
        public String sn;
        public String title;
        public String msg;
        public String alarmId;
    }

    public IotPushMsg() {
    }

    protected IotPushMsg(Parcel in) {
        // With flag 0 nothing more is read and data stays null.
        if (in.readInt() == 1) {
            data = new Data();
            data.sn = in.readString();
            data.title = in.readString();
            data.msg = in.readString();
            data.alarmId = in.readString();
        }
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Written order sn, title, msg, alarmId; reordering here without the same change in the
        // constructor would swap fields.
        dest.writeInt(data == null ? 0 : 1);
        if (data != null) {
            dest.writeString(data.sn);
            dest.writeString(data.title);
            dest.writeString(data.msg);
            dest.writeString(data.alarmId);
        }
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<IotPushMsg> CREATOR = new Creator<IotPushMsg>() {
        @Override
        public IotPushMsg createFromParcel(Parcel in) {
            return new IotPushMsg(in);
        }

        @Override
        public IotPushMsg[] newArray(int size) {
            return new IotPushMsg[size];
        }
    };
}
