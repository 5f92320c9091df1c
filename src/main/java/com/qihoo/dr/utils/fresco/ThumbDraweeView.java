/*
 * Loads thumbnails through Fresco controllers, choosing a decode size from explicit arguments, the
 * measured size, the layout params, or a 480-pixel fallback on devices that MemoryUtil does not
 * report as high-memory. setImageURI works out a width and height, and setImageURIWithWidth
 * derives the height from getAspectRatio; both end in setImageURIWithSize, which builds the
 * request and the controller. One shared listener records in loadState whether a controller load
 * succeeded or failed.
 */
package com.qihoo.dr.utils.fresco;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Animatable;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.ViewGroup;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.controller.BaseControllerListener;
import com.facebook.drawee.controller.ControllerListener;
import com.facebook.drawee.generic.GenericDraweeHierarchy;
import com.facebook.drawee.interfaces.DraweeController;
import com.facebook.imagepipeline.common.ResizeOptions;
import com.facebook.imagepipeline.image.ImageInfo;
import com.facebook.imagepipeline.request.ImageRequest;
import com.facebook.imagepipeline.request.ImageRequestBuilder;
import com.qihoo.dr.utils.AppLog;
import com.qihoo.dr.utils.MemoryUtil;

import javax.annotation.Nullable;

public class ThumbDraweeView extends OverlayDraweeView {

    public enum LoadState {
        // 加载中...
        LoadState_Loading,
        // 加载成功
        LoadState_OK,
        // 加载失败
        LoadState_Failed,
    }

    /**
     * Starts as loading and is changed only by controllerListener; setActualImage(Bitmap) bypasses
     * the listener, so it leaves this value as it was.
     */
    private LoadState loadState = LoadState.LoadState_Loading;

    /**
     * Shared by every controller built in this class, so loadState reflects whichever load
     * reported last.
     */
    protected final ControllerListener controllerListener = new BaseControllerListener() {
        @Override
        public void onFinalImageSet(String id, @Nullable Object imageInfo, @Nullable Animatable animatable) {
            setFinalImage(id,(ImageInfo) imageInfo, animatable);
        }

        public void setFinalImage(String id, @Nullable ImageInfo imageInfo, @Nullable Animatable animatable) {
            super.onFinalImageSet(id, imageInfo, animatable);
            loadState = LoadState.LoadState_OK;
            AppLog.warn("ThumbDraweeView", "mControllerListener onFinalImageSet id = " + id);
        }

        @Override
        public void onFailure(String id, Throwable throwable) {
            super.onFailure(id, throwable);
            loadState = LoadState.LoadState_Failed;
            AppLog.warn("ThumbDraweeView", "mControllerListener onFailure id = " + id);
        }
    };

    public ThumbDraweeView(Context context) {
        super(context);
    }

    public ThumbDraweeView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ThumbDraweeView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public ThumbDraweeView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    public ThumbDraweeView(Context context, GenericDraweeHierarchy hierarchy) {
        super(context, hierarchy);
    }

    public LoadState getLoadState() {
        return loadState;
    }

    /**
     * 设置缩略图宽高
     * @param imageUri 图片地址
     * @param width 图片宽度
     * @param height 图片高度
     */
    public void setImageURIWithSize(Uri imageUri, int width, int height) {
        AppLog.warn("ThumbDraweeView", "setImageURIWithWidth width = " + width + " height = " + height + " uri = " + imageUri);

        // A missing height comes from the width and the aspect ratio; for example, width 300 with
        // ratio 1.5 gives height 200.
        if (height < 1) {
            height = (int) (width / getAspectRatio());
        }

        ImageRequestBuilder builder = ImageRequestBuilder.newBuilderWithSource(imageUri);

        // Resizing is requested only when both sides are positive; otherwise the request has no
        // ResizeOptions, as when a high-memory device arrives here with width 0.
        if (width > 0 && height > 0) {
            ResizeOptions resizeOptions = new ResizeOptions(width, height);
            builder.setResizeOptions(resizeOptions);
        }

        ImageRequest request = builder.build();
        DraweeController controller = Fresco.newDraweeControllerBuilder()
                .setControllerListener(controllerListener)
                .setOldController(getController())
                .setImageRequest(request)
                .setAutoPlayAnimations(true)
                .build();
        setController(controller);
    }

    /**
     * 根据图片宽度设置设置缩略图宽高
     * @param imageUri 图片地址
     * @param width 图片宽度
     */
    public void setImageURIWithWidth(Uri imageUri, int width) {
        AppLog.warn("ThumbDraweeView", "setImageURIWithWidth width = " + width);
        int height = (int) (width / getAspectRatio());
        setImageURIWithSize(imageUri, width, height);
    }

    @Override
    public void setImageURI(Uri imageUri) {
        int width = getWidth();
        int height = getHeight();
        // The measured size is zero before layout, so the layout params are tried next;
        // MATCH_PARENT and WRAP_CONTENT are negative, so the > 0 checks skip them.
        if (width < 1 || height < 1) {
            ViewGroup.LayoutParams params = getLayoutParams();
            if (params != null) {
                if (params.width > 0) {
                    width = params.width;
                }

                if (params.height > 0) {
                    height = params.height;
                }
            }
        }

        // If there is still no width, devices with at most 1.2 GB of memory decode at 480 px wide
        // with height from the aspect ratio. Devices with more memory pass width ≤ 0, so no resize
        // is applied.
        if (width <= 0 && !MemoryUtil.isHighMemoryDevice()) {
            width = 480;
            height = (int) (width / getAspectRatio());
        }

        // A width from the params with no height still works: params width 200, height 0 and
        // aspect ratio 1 give height 200 inside setImageURIWithSize.
        setImageURIWithSize(imageUri, width, height);

    }

    /**
     * 显示资源图片
     * @param id 资源ID
     */
    public void setActualImage(int id) {
        ImageRequest request = ImageRequestBuilder.newBuilderWithResourceId(id).build();
        DraweeController controller = Fresco.newDraweeControllerBuilder()
                .setControllerListener(controllerListener)
                .setOldController(getController())
                .setImageRequest(request)
                .setAutoPlayAnimations(false)
                .build();
        setController(controller);
    }

    /**
     * 设置缩略图
     * @param pixel 图片pixel
     */
    public void setActualImage(Bitmap pixel) {
        // Clearing the controller first keeps a pending load from replacing this bitmap; setImage
        // with progress 1 and immediate true shows it at once, without a fade.
        setController(null);
        getHierarchy().setImage(new BitmapDrawable(getResources(),pixel), 1f, true);
    }
}
