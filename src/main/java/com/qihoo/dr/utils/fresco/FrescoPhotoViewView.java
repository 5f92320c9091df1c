/*
 * Shows an image in a zoomable PhotoViewBase by loading it through the Fresco pipeline and passing
 * the decoded static bitmap to setImageBitmap. A DraweeHolder, set up by every constructor,
 * receives the view's attach, detach and touch events, so its controller follows the view's
 * lifecycle. setImagePath sets a controller on the holder and also fetches the same request
 * directly; once the controller reports its final image, it reads the bitmap from that direct
 * fetch. loadImageWithListener and setImageURI skip the controller and subscribe to a fetch on the
 * UI thread. Once the bitmap has been read, each path closes its data source and image reference.
 */
package com.qihoo.dr.utils.fresco;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.Animatable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.MotionEvent;

import com.facebook.common.executors.UiThreadImmediateExecutorService;
import com.facebook.common.references.CloseableReference;
import com.facebook.datasource.BaseDataSubscriber;
import com.facebook.datasource.DataSource;
import com.facebook.datasource.DataSubscriber;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.controller.BaseControllerListener;
import com.facebook.drawee.generic.GenericDraweeHierarchy;
import com.facebook.drawee.generic.GenericDraweeHierarchyBuilder;
import com.facebook.drawee.interfaces.DraweeController;
import com.facebook.drawee.view.DraweeHolder;
import com.facebook.imagepipeline.common.ResizeOptions;
import com.facebook.imagepipeline.core.ImagePipeline;
import com.facebook.imagepipeline.image.CloseableImage;
import com.facebook.imagepipeline.image.CloseableStaticBitmap;
import com.facebook.imagepipeline.image.ImageInfo;
import com.facebook.imagepipeline.request.ImageRequest;
import com.facebook.imagepipeline.request.ImageRequestBuilder;
import com.qihoo.dr.utils.AppLog;
import com.qihoo.dr.utils.ui.photoview.PhotoViewBase;

import javax.annotation.Nullable;

/**
 * @Description: 添加 PhotoView 功能
 */
public class FrescoPhotoViewView extends PhotoViewBase {

    /**
     * Owns the controller used by setImagePath and the hierarchy whose top-level drawable
     * verifyDrawable accepts; it is created once per view and is not reassigned afterward.
     */
    private DraweeHolder<GenericDraweeHierarchy> draweeHolder;

    /**
     * Data source of the latest setImagePath call; a newer call closes it before storing its own,
     * so only the newest direct fetch stays open.
     */
    private DataSource<CloseableReference<CloseableImage>> pendingDataSource;

    public FrescoPhotoViewView(Context context) {
        super(context);
        initHolder();
    }

    public FrescoPhotoViewView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initHolder();
    }

    public FrescoPhotoViewView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initHolder();
    }

    /**
     * Builds a hierarchy with default settings; the null check keeps a single holder if this runs
     * more than once.
     */
    private void initHolder() {
        if (null == draweeHolder) {
            GenericDraweeHierarchy hierarchy = new GenericDraweeHierarchyBuilder(getResources())
                    .build();
            draweeHolder = DraweeHolder.create(hierarchy,getContext());
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Detaching lets the holder's controller let go of its image while the view is off the
        // window; onAttachedToWindow reverses it.
        draweeHolder.onDetach();
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        draweeHolder.onAttach();
    }

    @Override
    protected boolean verifyDrawable(Drawable who) {
        super.verifyDrawable(who);
        // Only the hierarchy's top-level drawable counts as this view's drawable, so its
        // invalidations redraw the view; super is called, but its answer is not returned.
        return who == draweeHolder.getHierarchy().getTopLevelDrawable();
    }

    @Override
    public void onStartTemporaryDetach() {
        super.onStartTemporaryDetach();
        // A temporary detach is treated like a full one, so the holder's attach state matches the
        // view's.
        draweeHolder.onDetach();
    }

    @Override
    public void onFinishTemporaryDetach() {
        super.onFinishTemporaryDetach();
        draweeHolder.onAttach();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (null == draweeHolder) {
            return super.onTouchEvent(event);
        }

        // The holder gets the event first; if it consumes the event, PhotoViewBase's own touch
        // handling is skipped for that event.
        return draweeHolder.onTouchEvent(event) || super.onTouchEvent(event);
    }

    /**
     * 通过文件路径加载图片
     */
    public void setImagePath(String path, ResizeOptions options, final Runnable runnable) {
        AppLog.warn("FrescoPhotoViewView", "setImageUri path = " + path + " options = " + options);

        // The path is turned into a file URI, and options, which may be null, limit the decoded
        // size.
        ImageRequest request=
                ImageRequestBuilder
                        .newBuilderWithSource(FrescoUtils.toFileUri(path))
                        .setResizeOptions(options)
                        .build();
        ImagePipeline imagePipeline = Fresco.getImagePipeline();
        // This direct fetch, tagged with this view as caller context, supplies the bitmap that is
        // shown; the controller below loads the same request for the holder.
        final DataSource<CloseableReference<CloseableImage>> dataSource =
                imagePipeline.fetchDecodedImage(request, this);
        if (pendingDataSource != null) {
            pendingDataSource.close();
        }
        pendingDataSource = dataSource;

        // Passing the old controller lets Fresco reuse it; the listener takes the bitmap from
        // dataSource, not from the controller's image.
        DraweeController controller = Fresco.newDraweeControllerBuilder()
                .setOldController(draweeHolder.getController())
                .setImageRequest(request)
                .setAutoPlayAnimations(true)
                .setControllerListener(new BaseControllerListener(){
                    @Override
                    public void onFinalImageSet(String id, @Nullable Object imageInfo, @Nullable Animatable animatable) {
                        // Fresco passes imageInfo as an Object, so it is cast before being passed
                        // on.
                        setFinalImage(id,(ImageInfo) imageInfo, animatable);
                    }

                    @Override
                    public void onFailure(String id, Throwable throwable) {
                        super.onFailure(id, throwable);
                        // When the controller load fails, the direct fetch is closed as well, and
                        // the runnable is not called for this request.
                        dataSource.close();
                    }

                    public void setFinalImage(final String id, @Nullable final ImageInfo imageInfo, @Nullable final Animatable animatable) {
                        super.onFinalImageSet(id, imageInfo, animatable);
                        // The controller can finish before the direct fetch; if it does, this
                        // subscribes on the UI thread and calls setFinalImage again once the fetch
                        // is finished, so the bitmap is read only from a finished source.
                        if (!dataSource.isFinished()) {
                            dataSource.subscribe(new BaseDataSubscriber<CloseableReference<CloseableImage>>() {
                                @Override
                                public void onNewResultImpl(DataSource<CloseableReference<CloseableImage>> ds) {
                                    if (ds.isFinished()) {
                                        setFinalImage(id, imageInfo, animatable);
                                    }
                                }

                                @Override
                                public void onFailureImpl(DataSource<CloseableReference<CloseableImage>> ds) {
                                    // A failed direct fetch is closed here, and the runnable is
                                    // not called.
                                    ds.close();
                                }
                            }, UiThreadImmediateExecutorService.getInstance());
                            return;
                        }
                        CloseableReference<CloseableImage> imageReference = null;
                        try {
                            imageReference = dataSource.getResult();
                            if (imageReference != null) {
                                CloseableImage image = imageReference.get();
                                // Only static bitmaps are shown; an animated or other image type,
                                // or a null result, leaves the view as it was and skips the
                                // runnable.
                                if (image != null && image instanceof CloseableStaticBitmap) {
                                    CloseableStaticBitmap closeableStaticBitmap = (CloseableStaticBitmap) image;
                                    Bitmap bitmap = closeableStaticBitmap.getUnderlyingBitmap();
                                    if (bitmap != null) {
                                        setImageBitmap(bitmap);
                                        if (null != runnable) {
                                            runnable.run();
                                        }
                                    }
                                }
                            }
                        } finally {
                            // Runs on every path through the try, releasing both the fetch and
                            // this reference after setImageBitmap has received the bitmap.
                            dataSource.close();
                            CloseableReference.closeSafely(imageReference);
                        }
                    }
                })
                .build();

        // Setting the controller on the holder is what starts its load, which proceeds while the
        // holder is attached.
        draweeHolder.setController(controller);
    }

    public void loadImageWithListener(Uri uri, final LoadCallback loadCallback) {

        // The request carries no ResizeOptions, unlike the one built by setImagePath.
        ImageRequest request = ImageRequestBuilder.newBuilderWithSource(uri).build();

        ImagePipeline imagePipeline = Fresco.getImagePipeline();
        DataSource<CloseableReference<CloseableImage>> dataSource = imagePipeline.fetchDecodedImage(request, this);
        DataSubscriber<CloseableReference<CloseableImage>> subscriber =
                new BaseDataSubscriber<CloseableReference<CloseableImage>>() {
                    @Override
                    public void onNewResultImpl(DataSource<CloseableReference<CloseableImage>> dataSource) {
                        // A result that is not final yet is reported through onFailure, and
                        // nothing is shown for it.
                        if (!dataSource.isFinished()) {
                            if (loadCallback != null) {
                                loadCallback.onFailure();
                            }
                            return;
                        }
                        CloseableReference<CloseableImage> imageReference = null;
                        try {
                            imageReference = dataSource.getResult();
                            if (imageReference != null) {
                                CloseableImage image = imageReference.get();
                                // A null result or a non-static image ends with neither onResult
                                // nor onFailure being called.
                                if (image != null && image instanceof CloseableStaticBitmap) {
                                    CloseableStaticBitmap closeableStaticBitmap = (CloseableStaticBitmap) image;
                                    Bitmap bitmap = closeableStaticBitmap.getUnderlyingBitmap();
                                    if (bitmap != null) {
                                        setImageBitmap(bitmap);
                                        if (loadCallback != null) {
                                            // The bitmap is already shown when onResult receives
                                            // it.
                                            loadCallback.onResult(bitmap);
                                        }
                                    }
                                }
                            }
                        } catch (Throwable t) {
                            // Any error while reading the result becomes onFailure; the finally
                            // block still closes the source and the reference.
                            if (loadCallback != null) {
                                loadCallback.onFailure();
                            }
                        } finally {
                            dataSource.close();
                            CloseableReference.closeSafely(imageReference);
                        }
                    }

                    @Override
                    public void onProgressUpdate(DataSource dataSource) {
                        if (dataSource == null) {
                            return;
                        }
                        if (loadCallback != null) {
                            // getProgress gives a fraction from 0 to 1.
                            loadCallback.onProgress(dataSource.getProgress());
                        }
                    }

                    @Override
                    public void onFailureImpl(DataSource<CloseableReference<CloseableImage>> dataSource) {
                        if (loadCallback != null) {
                            loadCallback.onFailure();
                        }
                    }
                };
        // The UI-thread executor runs these callbacks on the main thread, where setImageBitmap can
        // safely change the view.
        dataSource.subscribe(subscriber, UiThreadImmediateExecutorService.getInstance());
    }

    @Override
    public void setImageURI(Uri uri) {
        // Plain URIs go through loadImageWithListener without a callback, so the holder's
        // controller is left unchanged.
        loadImageWithListener(uri, null);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        try {
            // Drawing errors are logged and swallowed, so a failing frame does not propagate the
            // exception; that frame may be drawn incompletely.
            super.onDraw(canvas);
        } catch (Exception e) {
            AppLog.warnWithTrace("FrescoPhotoViewView", "onDraw", e);
        }
    }
}
