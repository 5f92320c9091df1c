/*
 * Wraps a Video as a list entry with a selection flag, a cached day section and a thumbnail Bitmap
 * that is recycled when replaced or released.
 */
package com.qihoo.dr.pojo;

import android.graphics.Bitmap;

import com.qihoo.dr.utils.AppLog;

public class VideoDataListItem extends Video {
    private static final String TAG = "VideoDataListItem";
    private static final long DAY_MILLISECONDS = 24 * 60 * 60 * 1000;


    private boolean mChecked;
    private long mSection;
    private Bitmap mBitmap;

    public VideoDataListItem(Video p) {
        setVideo(p);
    }

    public boolean isChecked() {
        return mChecked;
    }

    public void setChecked(boolean checked) {
        mChecked = checked;
    }

    public Bitmap getBitmap() {
        return mBitmap;
    }

    public void setBitmap(Bitmap value) {
        // The held bitmap is recycled before replacement. Passing the bitmap already held keeps
        // it as is.
        if (value == mBitmap) {
            return;
        }
        recycle();

        mBitmap = value;
    }

    /**
     * Frees the bitmap's pixels and drops the reference; the old Bitmap must not be drawn
     * afterwards.
     */
    public void recycle() {
        if (mBitmap != null) {
            mBitmap.recycle();
            mBitmap = null;
        }
    }

    /**
     * Returns the start of the UTC day in milliseconds, e.g. 90,000,000 becomes 86,400,000. A
     * value of 0 means not computed, so times in the first day after the epoch are recomputed each
     * call.
     */
    public long getSection() {
        if (this.mSection == 0) {
            this.mSection = getTime() / DAY_MILLISECONDS * DAY_MILLISECONDS;
            AppLog.warn(TAG, "getSection date=" + getDate() + " section=" + this.mSection);
        }
        return mSection;
    }
}
