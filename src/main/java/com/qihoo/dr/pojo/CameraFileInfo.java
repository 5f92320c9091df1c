/*
 * Counts and byte totals for videos and photos, plus a FileChanged value, on top of ErrorResponse.
 * Counts are int, and sizes are long so totals past about 2.1 GB don't overflow as they would in
 * an int. All values default to zero, or null for fileChanged, until set.
 */
package com.qihoo.dr.pojo;

public class CameraFileInfo extends ErrorResponse {
    private int totalVideo;
    private int totalPhoto;
    private long totalPhotoSize;
    private long totalVideoSize;
    private Constants.FileChanged fileChanged;

    public int getTotalVideo() {
        return totalVideo;
    }

    public void setTotalVideo(int totalVideo) {
        this.totalVideo = totalVideo;
    }

    public int getTotalPhoto() {
        return totalPhoto;
    }

    public void setTotalPhoto(int totalPhoto) {
        this.totalPhoto = totalPhoto;
    }

    public Constants.FileChanged getFileChanged() {
        return fileChanged;
    }

    public void setFileChanged(Constants.FileChanged fileChanged) {
        this.fileChanged = fileChanged;
    }

    public long getTotalVideoSize() {
        return totalVideoSize;
    }

    public void setTotalVideoSize(long totalVideoSize) {
        this.totalVideoSize = totalVideoSize;
    }

    public long getTotalPhotoSize() {
        return totalPhotoSize;
    }

    public void setTotalPhotoSize(long totalPhotoSize) {
        this.totalPhotoSize = totalPhotoSize;
    }

    /**
     * Prints counts, change value and sizes together with the inherited resultStatus.
     */
    @Override
    public String toString() {
        return "CameraFileInfo [totalVideo=" + totalVideo + ", totalPhoto="
                + totalPhoto + "," + "fileChanged=" + fileChanged + ", totalPhotoSize=" + totalPhotoSize +
                ", totalVideoSize=" + totalVideoSize
                + ", resultStatus=" + resultStatus + "]";
    }
}
