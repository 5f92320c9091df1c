/*
 * Carries one push message and makes it Parcelable so it can be passed between Android components;
 * writeToParcel and the Parcel constructor move every field in one fixed order, strings, ints and
 * the long time alike.
 */
package com.qihoo.dr.utils.pojo.JavaBean;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One push message (community, system or device), as the push service and the message list
 * deliver it. time is in epoch seconds.
 */
public class PushMsg implements Parcelable {
    public String id;
    public String qid;
    public String title;
    public String message;
    public int action_type;
    public String action_content;
    public long time;
    public String update_time;
    public int msg_status;
    public int notification_id;
    public int qdas_flag;

    public PushMsg() {
    }

    /**
     * Must read the fields in the same order and with the same types as writeToParcel writes them,
     * or every later field is read from the wrong place.
     */
    protected PushMsg(Parcel in) {
        id = in.readString();
        qid = in.readString();
        title = in.readString();
        message = in.readString();
        action_type = in.readInt();
        action_content = in.readString();
        time = in.readLong();
        update_time = in.readString();
        msg_status = in.readInt();
        notification_id = in.readInt();
        qdas_flag = in.readInt();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(id);
        dest.writeString(qid);
        dest.writeString(title);
        dest.writeString(message);
        dest.writeInt(action_type);
        dest.writeString(action_content);
        dest.writeLong(time);
        dest.writeString(update_time);
        dest.writeInt(msg_status);
        dest.writeInt(notification_id);
        dest.writeInt(qdas_flag);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Android uses CREATOR to rebuild PushMsg objects and arrays of them from a Parcel.
     */
    public static final Creator<PushMsg> CREATOR = new Creator<PushMsg>() {
        @Override
        public PushMsg createFromParcel(Parcel in) {
            return new PushMsg(in);
        }

        @Override
        public PushMsg[] newArray(int size) {
            return new PushMsg[size];
        }
    };
}
