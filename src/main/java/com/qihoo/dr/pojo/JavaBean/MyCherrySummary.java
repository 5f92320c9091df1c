/*
 * Holds a user's balance, earning limits and the amounts earned per source, plus sign-in and
 * car-info flags, and carries them between Android components as a Parcelable. writeToParcel
 * writes the ten int fields in declaration order. The protected Parcel constructor reads them back
 * in that same order, and CREATOR goes through that constructor. The class declares no other
 * constructor.
 */
package com.qihoo.dr.pojo.JavaBean;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 公益宝基本信息
 */

public class MyCherrySummary implements Parcelable {
    public int total_balance;
    public int total_amount_limit;
    public int achieve_total_amount;
    public int photo_post_achieve_amount;
    public int video_post_achieve_amount;
    public int third_platform_achieve_amount;
    public int third_party_limit;//给其他人分享可以获取公益宝的数量上限
    public int third_party_number;//已经分享的数量
    public int is_signed;//用户是否签到
    public int is_add_car_info;//是否添加过爱车信息

    /**
     * Returning 0 declares that the parcel carries no file descriptors.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * This order is the parcel format. The Parcel constructor reads purely by position, so a field
     * added or moved here without the same change there shifts every later value. For example,
     * swapping the first two writes would load total_amount_limit into total_balance.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.total_balance);
        dest.writeInt(this.total_amount_limit);
        dest.writeInt(this.achieve_total_amount);
        dest.writeInt(this.photo_post_achieve_amount);
        dest.writeInt(this.video_post_achieve_amount);
        dest.writeInt(this.third_platform_achieve_amount);
        dest.writeInt(this.third_party_limit);
        dest.writeInt(this.third_party_number);
        dest.writeInt(this.is_signed);
        dest.writeInt(this.is_add_car_info);
    }

    /**
     * Mirrors writeToParcel field for field. This is the class's only declared constructor, so
     * callers outside the package or a subclass cannot create an instance directly.
     */
    protected MyCherrySummary(Parcel in) {
        this.total_balance = in.readInt();
        this.total_amount_limit = in.readInt();
        this.achieve_total_amount = in.readInt();
        this.photo_post_achieve_amount = in.readInt();
        this.video_post_achieve_amount = in.readInt();
        this.third_platform_achieve_amount = in.readInt();
        this.third_party_limit = in.readInt();
        this.third_party_number = in.readInt();
        this.is_signed = in.readInt();
        this.is_add_car_info = in.readInt();
    }

    /**
     * Android calls createFromParcel to rebuild one summary and newArray to make a typed array
     * when unparceling.
     */
    public static final Parcelable.Creator<MyCherrySummary> CREATOR = new Parcelable.Creator<MyCherrySummary>() {
        @Override
        public MyCherrySummary createFromParcel(Parcel source) {
            return new MyCherrySummary(source);
        }

        @Override
        public MyCherrySummary[] newArray(int size) {
            return new MyCherrySummary[size];
        }
    };
}
