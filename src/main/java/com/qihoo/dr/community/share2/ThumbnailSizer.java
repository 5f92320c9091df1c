/*
 * Fits a bitmap into a square of maxLength so its longer side equals maxLength and the aspect
 * ratio is kept. For example, 600x300 at 150 gives 150x75, and smaller images are scaled up, so
 * 100x50 also gives 150x75.
 */
package com.qihoo.dr.community.share2;

import android.graphics.Bitmap;

public class ThumbnailSizer {
    public static int[/*target_w, target_h*/] computeThumbnailSize(Bitmap srcBitmap, int maxLength) {
        int[] out = {maxLength, maxLength};
        int width = srcBitmap.getWidth();
        int height = srcBitmap.getHeight();
        // A zero or negative side falls back to a square of maxLength by maxLength.
        if (width <= 0 || height <= 0) {
            return out;
        }
        float ratio = (float)maxLength / (width >= height ? width : height);
        // The int casts truncate: 100x33 at 150 gives ratio 1.5 and 150x49.
        out[0] = (int) (width * ratio);
        out[1] = (int) (height * ratio);
        return out;
    }
}
