/*
 * Carries a paged list of files and the total record count, on top of the error fields inherited
 * from ErrorResponse, and lets it pass through an Android Parcel. The Parcel constructor reads
 * back exactly what writeToParcel writes, total first and then the typed file list, so the two
 * sides must keep the same order.
 */
package com.qihoo.dr.pojo;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

/**
 * <p>
 * 文件信息列表
 * </p>
 */

public class FileResponse extends ErrorResponse implements Parcelable {
    private int total; // 总记录数
    /**
     * Starts as an empty list so callers can iterate without a null check; setFileList can still
     * replace it with null.
     */
    private List<File> fileList = new ArrayList<>();

    public FileResponse() {
    }

    public int getTotal() {
        return total;
    }

    public void setTotal(int total) {
        this.total = total;
    }

    public List<File> getFileList() {
        return fileList;
    }

    public void setFileList(List<File> fileList) {
        this.fileList = fileList;
    }

    @Override
    public String toString() {
        return "FileResponse{" +
                "total=" + total +
                ", fileList=" + fileList +
                ", errorCode='" + errorCode + '\'' +
                ", errorMessage='" + errorMessage + '\'' +
                ", resultStatus=" + resultStatus +
                ", exception=" + exception +
                "} " + super.toString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Only total and the file list are restored here; the inherited error fields keep their
     * defaults after unparcelling.
     */
    protected FileResponse(Parcel in) {
        total = in.readInt();
        fileList = in.createTypedArrayList(File.CREATOR);
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(total);
        dest.writeTypedList(fileList);
    }

    public static final Creator<FileResponse> CREATOR = new Creator<FileResponse>() {
        @Override
        public FileResponse createFromParcel(Parcel in) {
            return new FileResponse(in);
        }

        @Override
        public FileResponse[] newArray(int size) {
            return new FileResponse[size];
        }
    };
}
