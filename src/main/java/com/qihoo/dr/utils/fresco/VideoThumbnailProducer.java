/*
 * Overrides LocalVideoThumbnailProducer's work so that a video thumbnail is built through
 * ThumbnailUtil, with a sample size chosen from the request's preferred size. produceResults wraps
 * the work in a StatefulProducerRunnable, ties request cancellation to it and runs it on the
 * executor given at construction. The runnable's getResult creates the bitmap and wraps it in a
 * CloseableReference for the consumer, and disposeResult closes that reference afterwards. A null
 * thumbnail is passed on as a null result, with the extra "createdThumbnail" set to "false".
 */
package com.qihoo.dr.utils.fresco;

import android.graphics.Bitmap;

import com.facebook.common.internal.ImmutableMap;
import com.facebook.common.references.CloseableReference;
import com.facebook.imagepipeline.bitmaps.SimpleBitmapReleaser;
import com.facebook.imagepipeline.image.CloseableImage;
import com.facebook.imagepipeline.image.CloseableStaticBitmap;
import com.facebook.imagepipeline.image.ImmutableQualityInfo;
import com.facebook.imagepipeline.producers.BaseProducerContextCallbacks;
import com.facebook.imagepipeline.producers.Consumer;
import com.facebook.imagepipeline.producers.LocalVideoThumbnailProducer;
import com.facebook.imagepipeline.producers.ProducerContext;
import com.facebook.imagepipeline.producers.ProducerListener;
import com.facebook.imagepipeline.producers.StatefulProducerRunnable;
import com.facebook.imagepipeline.request.ImageRequest;
import com.qihoo.dr.utils.AppLog;
import com.qihoo.dr.utils.ThumbnailUtil;

import java.util.Map;
import java.util.concurrent.Executor;

public class VideoThumbnailProducer extends LocalVideoThumbnailProducer {
    private final Executor executor;

    public VideoThumbnailProducer(Executor executor) {
        super(executor);
        // The executor is also stored here so that produceResults can schedule its runnable on it
        // directly.
        this.executor = executor;
        AppLog.warn("ContentValues", "LocalVideoThumbnailProducer2 executor = " + executor);
    }

    @Override
    public void produceResults(Consumer<CloseableReference<CloseableImage>> consumer, ProducerContext producerContext) {
        AppLog.warn("ContentValues", "LocalVideoThumbnailProducer2 produceResults");
        ProducerListener listener = producerContext.getListener();
        String requestId = producerContext.getId();
        final ImageRequest imageRequest = producerContext.getImageRequest();
        // getResult runs on the executor. The success extras and the disposal hook delegate to the
        // helper methods defined below in this runnable.
        final StatefulProducerRunnable runnable = new StatefulProducerRunnable<CloseableReference<CloseableImage>> (consumer, listener, "VideoThumbnailProducer", requestId) {
            @Override
            protected Map<String, String> getExtraMapOnSuccess(CloseableReference<CloseableImage> closeableImageReference) {
                return this.buildExtraMap(closeableImageReference);
            }

            @Override
            protected void disposeResult(CloseableReference<CloseableImage> results) {
                this.closeResult(results);
            }

            @Override
            protected CloseableReference<CloseableImage> getResult() throws Exception {
                return this.produceThumbnail();
            }

            protected CloseableReference<CloseableImage> produceThumbnail() throws Exception {
                // The thumbnail is made from the path of the request's source file, using the
                // sample size chosen for the request.
                Bitmap bitmap = ThumbnailUtil.createVideoThumbnail(imageRequest.getSourceFile().getPath(), pickSampleSize(imageRequest));
                if (bitmap == null) {
                    return null;
                } else {
                    // The bitmap is freed through SimpleBitmapReleaser when its last reference
                    // closes. It is marked full quality with a rotation angle of 0.
                    CloseableImage closeableStaticBitmap = new CloseableStaticBitmap(bitmap, SimpleBitmapReleaser.getInstance(), ImmutableQualityInfo.FULL_QUALITY, 0);
                    return CloseableReference.of(closeableStaticBitmap);
                }
            }

            protected Map<String, String> buildExtraMap(CloseableReference<CloseableImage> closeableImageReference) {
                // The extra records whether a thumbnail was made: "true" for a non-null reference
                // and "false" for null.
                return ImmutableMap.of("createdThumbnail", String.valueOf(closeableImageReference != null));
            }

            protected void closeResult(CloseableReference<CloseableImage> closeableImageReference) {
                CloseableReference.closeSafely(closeableImageReference);
            }
        };
        // Cancelling the request cancels the runnable through this callback.
        producerContext.addCallbacks(new BaseProducerContextCallbacks() {
            @Override
            public void onCancellationRequested() {
                runnable.cancel();
            }
        });
        this.executor.execute(runnable);
    }

    private static int pickSampleSize(ImageRequest request) {
        int originalThumbnailWidth = 96 * 1;
        int originalThumbnailHeight = 96 * 1;
        // Sample size 3 is chosen only when both preferred sides fit within 96x96. For example,
        // 80x80 gives 3, while 120x80 gives 1.
        return request.getPreferredWidth() <= originalThumbnailWidth && request.getPreferredHeight() <= originalThumbnailHeight ? 3 : 1;
    }
}
