/*
 * Shows an image from the Fresco image pipeline in a plain ImageView, with no Drawee hierarchy.
 * setImageURI and loadResized build an ImageRequest, with resize options if both sizes are given,
 * and subscribe to it on the UI thread. When the pipeline finishes with a static bitmap, the
 * bitmap goes to setImageBitmap and the pipeline reference is closed. Because the view keeps
 * drawing a bitmap whose reference is already released, onDraw checks for a recycled bitmap and
 * swallows drawing exceptions. Failures, progress and non-static images leave the current image
 * unchanged.
 */
package com.qihoo.dr.utils.fresco;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.widget.ImageView;

import com.facebook.common.executors.UiThreadImmediateExecutorService;
import com.facebook.common.references.CloseableReference;
import com.facebook.datasource.BaseDataSubscriber;
import com.facebook.datasource.DataSource;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.imagepipeline.common.ResizeOptions;
import com.facebook.imagepipeline.image.CloseableImage;
import com.facebook.imagepipeline.image.CloseableStaticBitmap;
import com.facebook.imagepipeline.request.ImageRequest;
import com.facebook.imagepipeline.request.ImageRequestBuilder;

public class FrescoImageView extends ImageView {
    public FrescoImageView(Context context) {
        super(context);
    }

    @Override
    public void setImageURI(Uri uri) {
        // Passing 0 for both sizes means no ResizeOptions are set, so no downscaling is requested.
        loadResized(uri, 0, 0);
    }

    public void loadResized(Uri uri, int width, int height) {
        ImageRequestBuilder builder = ImageRequestBuilder.newBuilderWithSource(uri);
        // Resizing needs both sizes to be positive. For example, 200x0 is treated like 0x0 and the
        // request is built without ResizeOptions.
        if (width > 0 && height > 0) {
            builder.setResizeOptions(new ResizeOptions(width, height));
        }
        ImageRequest imageRequest = builder.build();
        // The view itself is passed as the caller context for the fetch.
        DataSource<CloseableReference<CloseableImage>> dataSource = Fresco.getImagePipeline().fetchDecodedImage(imageRequest, this);
        dataSource.subscribe(new BaseDataSubscriber<CloseableReference<CloseableImage>>() {
            @Override
            public void onNewResultImpl(DataSource<CloseableReference<CloseableImage>> dataSource) {
                // Unfinished, intermediate results are ignored, so only the final result reaches
                // the view.
                if (!dataSource.isFinished()) {
                    return;
                }
                CloseableReference<CloseableImage> closeableRef = null;
                try {
                    closeableRef = dataSource.getResult();
                    if (closeableRef != null) {
                        CloseableImage closeableImage = closeableRef.get();
                        // Only static bitmaps are shown. Other CloseableImage types are ignored
                        // and the view keeps its current image.
                        if (closeableImage != null && closeableImage instanceof CloseableStaticBitmap) {
                            CloseableStaticBitmap closeStaticBitmapImage = (CloseableStaticBitmap) closeableImage;
                            Bitmap bitmap = closeStaticBitmapImage.getUnderlyingBitmap();
                            if (bitmap != null && !bitmap.isRecycled()) {
                                setImageBitmap(bitmap);
                            } else {
                                // A missing or recycled bitmap clears the view instead of keeping
                                // the previous image.
                                setImageBitmap(null);
                            }
                        }
                    }
                } catch (Throwable ignored) {
                } finally {
                    // Both the data source and the reference are closed after setImageBitmap, even
                    // when an exception occurs. The view then holds a bitmap whose pipeline
                    // reference is already released.
                    dataSource.close();
                    CloseableReference.closeSafely(closeableRef);
                }
            }

            @Override
            public void onFailureImpl(DataSource dataSource) {
            }

            @Override
            public void onProgressUpdate(DataSource dataSource) {
            }
        }, UiThreadImmediateExecutorService.getInstance());
    }

    @Override
    protected void onDraw(Canvas canvas) {
        Drawable drawable = getDrawable();
        if (drawable != null) {
            if (drawable instanceof BitmapDrawable) {
                Bitmap bitmap = ((BitmapDrawable) drawable).getBitmap();
                // Skipping the draw keeps a recycled bitmap away from the canvas. This matters
                // once the pipeline frees a bitmap that loadResized handed to the view.
                if (bitmap == null || bitmap.isRecycled()) {
                    return; // if recycled
                }

            }
        }
        // Any other drawing exception is swallowed, so one failed frame does not propagate out of
        // the draw pass.
        try {
            super.onDraw(canvas);
        } catch (Exception ignored) {
        }
    }
}
