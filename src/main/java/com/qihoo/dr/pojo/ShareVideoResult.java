/*
 * Carries the details of a shared video between Android components as a Parcelable. writeToParcel
 * and the Parcel constructor must use the same order: message, id, photoId, thumbUrl, tagId,
 * videoUrl, fromActivityName, then autoShareType as a Serializable. Any field added to one must be
 * added at the same position in the other.
 */
package com.qihoo.dr.pojo;

import android.os.Parcel;
import android.os.Parcelable;

import com.qihoo.dr.community.ShareOptionPopup;

public class ShareVideoResult implements Parcelable {
    /**
     * Used by the Android framework to rebuild instances from a Parcel and to create typed arrays.
     */
    public static final Parcelable.Creator<ShareVideoResult> CREATOR = new
            Parcelable.Creator<ShareVideoResult>() {
                @Override
                public ShareVideoResult createFromParcel(Parcel source) {
                    return new ShareVideoResult(source);
                }

                @Override
                public ShareVideoResult[] newArray(int size) {
                    return new ShareVideoResult[size];
                }
            };
    public String videoUrl;
    public String message;
    public String id;
    public String photoId;
    public String thumbUrl;
    public String tagId;
    public String fromActivityName;
    public ShareOptionPopup.ShareType autoShareType;

    public ShareVideoResult(String videoUrl, String message, String id, String photoId, String thumbUrl, String tagId, String fromActivityName, ShareOptionPopup.ShareType autoShareType) {
        this.videoUrl = videoUrl;
        this.message = message;
        this.id = id;
        this.photoId = photoId;
        this.thumbUrl = thumbUrl;
        this.tagId = tagId;
        this.fromActivityName = fromActivityName;
        this.autoShareType = autoShareType;
    }

    /**
     * Reads videoUrl sixth, not first as in the public constructor, because it must mirror the
     * write order.
     */
    protected ShareVideoResult(Parcel in) {
        this.message = in.readString();
        this.id = in.readString();
        this.photoId = in.readString();
        this.thumbUrl = in.readString();
        this.tagId = in.readString();
        this.videoUrl = in.readString();
        this.fromActivityName = in.readString();
        this.autoShareType = (ShareOptionPopup.ShareType) in.readSerializable();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.message);
        dest.writeString(this.id);
        dest.writeString(this.photoId);
        dest.writeString(this.thumbUrl);
        dest.writeString(this.tagId);
        dest.writeString(this.videoUrl);
        dest.writeString(this.fromActivityName);
        // Enum constants are Serializable, so the share type can be written this way without extra
        // code.
        dest.writeSerializable(this.autoShareType);
    }
}
