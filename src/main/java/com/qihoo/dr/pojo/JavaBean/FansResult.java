/*
 * Response listing related users: data.total and data.lists hold Fans records. Each Fans can be
 * passed between Android components as a Parcelable. writeToParcel and the Parcel constructor move
 * fields by position, and CREATOR rebuilds a Fans or an array of them.
 */
package com.qihoo.dr.pojo.JavaBean;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.google.gson.annotations.Expose;

import java.util.List;

public class FansResult extends BaseResponse {
    public Data data;

    public class Data {
        /**
         * A total that is never set reads as -1 rather than 0.
         */
        public int total = -1;
        public List<Fans> lists;
    }

    public static class Fans implements Parcelable {
        @Expose
        public String qid;
        public String user_name;
        @Expose
        public String nick_name;
        public String icon;
        public String time_str;
        public int r_status;
        public int vip;

        /**
         * Falls back to user_name when nick_name is null or empty. For example, nick_name null and
         * user_name "u1" returns "u1".
         */
        public String getNickname() {
            return TextUtils.isEmpty(nick_name) ? user_name : nick_name;
        }


        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeString(this.qid);
            dest.writeString(this.user_name);
            dest.writeString(this.nick_name);
            dest.writeString(this.icon);
            dest.writeString(this.time_str);
            dest.writeInt(this.r_status);
        }

        public Fans() {
        }

        /**
         * Must read the same fields in the same order that writeToParcel writes them, otherwise
         * every later value shifts. A new parceled field has to be added in both places.
         */
        protected Fans(Parcel in) {
            this.qid = in.readString();
            this.user_name = in.readString();
            this.nick_name = in.readString();
            this.icon = in.readString();
            this.time_str = in.readString();
            this.r_status = in.readInt();
        }

        /**
         * Android calls createFromParcel to rebuild one Fans and newArray to make a typed array
         * when unparceling.
         */
        public static final Parcelable.Creator<Fans> CREATOR = new Parcelable.Creator<Fans>() {
            @Override
            public Fans createFromParcel(Parcel source) {
                return new Fans(source);
            }

            @Override
            public Fans[] newArray(int size) {
                return new Fans[size];
            }
        };
    }
}
