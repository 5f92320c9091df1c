/*
 * Camera video page that crosses a parcel as three values in this order: total, error code, and
 * result status as "OK" or "FAIL" text. The Parcel constructor reads them back in the same order
 * and turns the text into a Result through BaseResponse's string setter.
 */
package com.qihoo.dr.pojo;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

/**
 * A page of the camera's video list and the camera's total. Only the total and the error code
 * cross a parcel; the videos stay in this process.
 */
public class VideoInfo extends ErrorResponse implements Parcelable {
    private int totalVideo;
    /**
     * Starts empty, so both a new instance and one read from a parcel return an empty list, not
     * null; setVideoList replaces the list object itself.
     */
    private List<Video> videoList = new ArrayList<>();

    public VideoInfo() {
    }

    protected VideoInfo(Parcel in) {
        totalVideo = in.readInt();
        errorCode = in.readString();
        // "FAIL", or any text other than "OK" ignoring case, becomes Result_Fail; the error
        // message and exception are not carried, so they come back null.
        setResultStatus(in.readString());
    }

    public int getTotalVideo() {
        return totalVideo;
    }

    public void setTotalVideo(int totalVideo) {
        this.totalVideo = totalVideo;
    }

    public List<Video> getVideoList() {
        return videoList;
    }

    public void setVideoList(List<Video> videoList) {
        this.videoList = videoList;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(totalVideo);
        dest.writeString(errorCode);
        // Written as text so that the string setter on the reading side can map it back.
        dest.writeString(resultStatus == Result.Result_OK ? "OK" : "FAIL");
    }

    public static final Creator<VideoInfo> CREATOR = new Creator<VideoInfo>() {
        @Override
        public VideoInfo createFromParcel(Parcel in) {
            return new VideoInfo(in);
        }

        @Override
        public VideoInfo[] newArray(int size) {
            return new VideoInfo[size];
        }
    };
}
