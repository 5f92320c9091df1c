package com.qihoo.dr.ImagePicker;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

/**
 * Shows the picture at the "key_pic_path" argument in a SuperImageView, where the user moves,
 * zooms and turns it under the view's square crop box, and cuts that box out.
 */
public class CropFragment extends Fragment {

    /** The crop box's inset from the left and right edges, in pixels. */
    private static final int CROP_MARGIN = 30;

    private SuperImageView imageView;
    private boolean loadFinished;
    private boolean loadFailed;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        imageView = new SuperImageView(getActivity());
        imageView.setLeftMargin(CROP_MARGIN);
        imageView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        loadImage(getArguments() == null ? null : getArguments().getString("key_pic_path"));
        return imageView;
    }

    private void loadImage(String picPath) {
        ImageLoader.getInstance().loadImage("file://" + picPath, new SimpleImageLoadingListener() {
            @Override
            public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                if (imageView != null) {
                    imageView.setImageBitmap(loadedImage);
                }
                loadFinished = true;
            }

            @Override
            public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                loadFailed = true;
                loadFinished = true;
            }
        });
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        imageView = null;
    }

    public boolean isLoadFinished() {
        return loadFinished;
    }

    public boolean isLoadFailed() {
        return loadFailed;
    }

    /**
     * The part of the picture inside the crop box as shown (moved, zoomed and turned), scaled to
     * size × size; null while nothing is shown.
     */
    public Bitmap getCroppedBitmap(int size) {
        Drawable drawable = imageView == null ? null : imageView.getDrawable();
        int side = imageView == null ? 0 : imageView.getWidth() - CROP_MARGIN * 2;
        if (drawable == null || side <= 0) {
            return null;
        }
        Bitmap cropped = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(cropped);
        canvas.scale(size / (float) side, size / (float) side);
        canvas.translate(-CROP_MARGIN, -(imageView.getHeight() - side) / 2f);
        canvas.concat(imageView.getImageMatrix());
        drawable.draw(canvas);
        return cropped;
    }
}
