/*
 * Holds one map image, either as a decoded Bitmap with an autoDpi flag or as a file path.
 * BitmapDescriptorFactory picks the constructor, and the form not chosen stays null.
 */
package com.norbelix.mobile.lbs.map;

import android.graphics.Bitmap;

public class BitmapDescriptor {
    private Bitmap bitmap;
    private String imagePath;
    private boolean autoDpi = false;

    BitmapDescriptor(Bitmap bm, boolean autoDpi) {
        bitmap = bm;
        this.autoDpi = autoDpi;
    }

    BitmapDescriptor(String path) {
        imagePath = path;
    }

    public String getImagePath() {
        return imagePath;
    }

    public Bitmap getBitmap() {
        return bitmap;
    }

    public boolean getAutoDpi() {
        return autoDpi;
    }
}
