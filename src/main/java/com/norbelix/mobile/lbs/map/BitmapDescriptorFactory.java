/*
 * Builds BitmapDescriptors from assets, app files, paths, resources, bitmaps and views, using
 * QHAppFactory for the context and the data directory. File-based sources end in fromPath, which
 * only records a path. Decoded sources end in the Bitmap constructor, mostly through fromBitmap,
 * which first converts them to ARGB_8888.
 */
package com.norbelix.mobile.lbs.map;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.View;

import java.io.InputStream;

import com.norbelix.mobile.lbs.appfactory.QHAppFactory;

public class BitmapDescriptorFactory {

    public static BitmapDescriptor copyAsset(String asset) {
        // The descriptor path is the data path joined directly to the asset name, so the data path
        // must end with a separator.
        String path = QHAppFactory.getDataPath();
        QHAppFactory.copyAssetFile(QHAppFactory.getContext().getAssets(), asset, path);
        return fromPath(path + asset);
    }

    public static BitmapDescriptor fromAsset(String asset) {
        try (InputStream in = QHAppFactory.getContext().getAssets().open(asset)) {
            Bitmap bm = BitmapFactory.decodeStream(in);
            return new BitmapDescriptor(bm, true);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return null;
    }

    public static BitmapDescriptor fromBitmap(Bitmap bitmap) {
        return fromBitmap(bitmap, false);
    }

    public static BitmapDescriptor fromBitmap(Bitmap bitmap, boolean autoDpi) {
        if (bitmap == null)
            return null;

        // A bitmap in another config, such as RGB_565, is replaced by an immutable ARGB_8888 copy;
        // a failed copy returns null.
        if (bitmap.getConfig() != Bitmap.Config.ARGB_8888) {
            Bitmap bm = bitmap.copy(Bitmap.Config.ARGB_8888, false);
            if (bm == null)
                return null;

            bitmap = bm;
        }

        return new BitmapDescriptor(bitmap, autoDpi);
    }

    public static BitmapDescriptor fromFile(String path) {
        return fromPath(QHAppFactory.getContext().getFileStreamPath(path).getAbsolutePath());
    }

    public static BitmapDescriptor fromPath(String path) {
        return new BitmapDescriptor(path);
    }

    public static BitmapDescriptor fromResource(int resId) {
        return fromBitmap(BitmapFactory.decodeResource(QHAppFactory.getContext().getResources(), resId), false);
    }

    public static BitmapDescriptor fromView(View view) {
        // The old cache is dropped and the view is measured at its natural size with no limits,
        // then laid out at 0,0, so the cache shows current content. A null cache, as for a
        // zero-sized view, gives null.
        view.destroyDrawingCache();
        view.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        view.layout(0, 0, view.getMeasuredWidth(), view.getMeasuredHeight());
        view.setDrawingCacheEnabled(true);
        // The cache bitmap belongs to the view, so an ARGB_8888 copy of it is passed on.
        Bitmap cache = view.getDrawingCache(true);
        if (cache == null)
            return null;
        return fromBitmap(cache.copy(Bitmap.Config.ARGB_8888, false), false);
    }
}
