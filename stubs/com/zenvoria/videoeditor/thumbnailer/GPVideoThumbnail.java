package com.zenvoria.videoeditor.thumbnailer;

import android.graphics.Bitmap;

/**
 * Stand-in for the video editor SDK (native GPU video editing and encoding, not part of the project).
 * A plain stand-in: one thumbnail of a video (its index in the series and its picture).
 */
public class GPVideoThumbnail {
    private final int index;
    private final Bitmap image;

    public GPVideoThumbnail(int index, Bitmap image) {
        this.index = index;
        this.image = image;
    }

    public int getIndex() { return index; }
    public Bitmap getImage() { return image; }
}
