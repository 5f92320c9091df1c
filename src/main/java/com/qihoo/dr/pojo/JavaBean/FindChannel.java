/*
 * Response holding a list of channel tags. Each Item can be sent between Android components as a
 * Parcelable. writeToParcel and the Parcel constructor move the same eight string fields in the
 * same order, and CREATOR rebuilds items from a Parcel. The same Item type also appears inside
 * AtMeListResult entries as at_topics_info.
 */
package com.qihoo.dr.pojo.JavaBean;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;

import java.util.List;

public class FindChannel {
    public int errcode;
    public String message;
    public Data data;

    public class Data {
        public List<Item> tags;
    }

    public static class Item implements Parcelable {
        @Expose
        public String tag_id;
        public String tag_name;
        public String s_tag_name;
        @Expose
        public String m_tag_name;
        public String tag_desc;
        public String selected_rank;
        /**
         * Defaults to -1 and is not parceled, so an Item rebuilt from a Parcel always holds -1
         * here.
         */
        public long spanId = -1;
        public String tag_icon;
        public String m_tag_icon;

        /**
         * Returning 0 declares that the parcel carries no file descriptors.
         */
        @Override
        public int describeContents() {
            return 0;
        }

        /**
         * The write order is the parcel format. The Parcel constructor reads strictly by position.
         */
        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeString(this.tag_id);
            dest.writeString(this.tag_name);
            dest.writeString(this.s_tag_name);
            dest.writeString(this.m_tag_name);
            dest.writeString(this.tag_desc);
            dest.writeString(this.selected_rank);
            dest.writeString(this.tag_icon);
            dest.writeString(this.m_tag_icon);
        }

        public Item() {
        }

        /**
         * Reads the eight strings in write order. A mismatch in either method would put each later
         * value into the wrong field.
         */
        protected Item(Parcel in) {
            this.tag_id = in.readString();
            this.tag_name = in.readString();
            this.s_tag_name = in.readString();
            this.m_tag_name = in.readString();
            this.tag_desc = in.readString();
            this.selected_rank = in.readString();
            this.tag_icon = in.readString();
            this.m_tag_icon = in.readString();
        }

        /**
         * Android uses createFromParcel to rebuild a single Item and newArray to size typed
         * arrays.
         */
        public static final Parcelable.Creator<Item> CREATOR = new Parcelable.Creator<Item>() {
            @Override
            public Item createFromParcel(Parcel source) {
                return new Item(source);
            }

            @Override
            public Item[] newArray(int size) {
                return new Item[size];
            }
        };
    }
}
