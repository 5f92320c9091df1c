package com.qihoo.drive;

import android.content.Context;

/**
 * The transfer-progress dialog for downloads of a number of files: the message line ends with the
 * file count ("1/1"), the cancel button takes its listener as a negative button, and byte counts
 * go to the size text.
 */
public class DownloadProgressDialog extends ProgressDialog {
    private CharSequence message = "";
    private String countText = "";

    public DownloadProgressDialog(Context context, long totalSize) {
        super(context, totalSize);
    }

    /** Starts the count at the first of totalCount files. */
    public void setTotalCount(int totalCount) {
        setCountText("1/" + totalCount);
    }

    public void setCountText(String countText) {
        this.countText = countText;
        super.setMessage(message + " " + countText);
    }

    @Override
    public void setMessage(CharSequence message) {
        this.message = message;
        super.setMessage(message + " " + countText);
    }

    public void setNegativeButton(CharSequence text, OnClickListener listener) {
        setOnCancelListener(text, listener);
    }

    /** Safe from any thread. */
    public void setBytes(long downloaded, long total) {
        postSizeUpdate(downloaded, total);
    }
}
