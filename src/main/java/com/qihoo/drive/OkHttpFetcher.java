/*
 * Fetches image bytes over HTTP for the Fresco image pipeline using OkHttp. fetch queues each
 * request on a private pool of three threads, runs the call synchronously there and hands the
 * response stream to the pipeline callback. A CancellableFetch is registered with the producer
 * context, so a pipeline cancellation can stop both the queued task and the in-flight call and
 * report it through the callback.
 */
package com.qihoo.drive;

import android.net.Uri;

import com.facebook.imagepipeline.image.EncodedImage;
import com.facebook.imagepipeline.producers.BaseNetworkFetcher;
import com.facebook.imagepipeline.producers.Consumer;
import com.facebook.imagepipeline.producers.FetchState;
import com.facebook.imagepipeline.producers.ProducerContext;
import com.facebook.imagepipeline.producers.ProducerContextCallbacks;
import com.qihoo.dr.utils.AppLog;
import com.squareup.okhttp.Call;
import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;

import java.io.IOException;
import java.io.InputStream;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

public class OkHttpFetcher extends BaseNetworkFetcher<FetchState> {

    private OkHttpClient client;
    /**
     * Caps concurrent downloads at three; further fetches wait in the pool's queue.
     */
    private final ExecutorService executor = Executors.newFixedThreadPool(3);

    public OkHttpFetcher(OkHttpClient client) {
        this.client = client.clone();
    }

    @Override
    public FetchState createFetchState(final Consumer<EncodedImage> consumer, ProducerContext context) {
        return new FetchState(consumer, context);
    }

    @Override
    public void fetch(final FetchState fetchState, final Callback callback) {

        final CancellableFetch cancellable = new CancellableFetch(callback);
        final Future<?> future = this.executor.submit(new Runnable() {
            public void run() {

                Uri uri = fetchState.getUri();
                uri.getScheme();

                InputStream stream = null;
                try {
                    Request request = new Request.Builder()
                            .url(uri.toString())
                            .build();
                    Call call = client.newCall(request);
                    cancellable.setCall(call);
                    // Blocks this pool thread until the response arrives. The call is stored
                    // before this point, so a cancellation that arrives during execute can abort
                    // it.
                    Response response = call.execute();

                    if (response.isSuccessful()) {
                        stream = response.body().byteStream();
                        // -1 tells the callback the content length is unknown. The body is closed
                        // only after onResponse returns, so the stream must be consumed inside
                        // that call.
                        callback.onResponse(stream, -1);
                        response.body().close();
                    } else {
                        // A non-2xx response is reported as a failure whose message is the
                        // response's string form, and the body is closed before onFailure.
                        Throwable t = new Exception(response.toString());
                        response.body().close();
                        callback.onFailure(t);
                    }

                } catch (Exception e) {
                    // A cancelled fetch has already been reported through onCancellation.
                    if (cancellable.future == null || !cancellable.future.isCancelled()) {
                        callback.onFailure(e);
                    }
                } finally {
                    if (stream != null) {
                        try {
                            stream.close();
                        } catch (IOException e) {
                            AppLog.error("DrNetworkFetcher", "");
                        }
                    }
                }
            }
        });
        // setFuture runs before the callbacks are registered, so onCancellationRequested never
        // sees a null future. The task itself may already be running before this line, which is
        // why the catch block checks for a null future.
        cancellable.setFuture(future);
        fetchState.getContext().addCallbacks(cancellable);
    }

    class CancellableFetch implements ProducerContextCallbacks {
        Future<?> future;
        Call call;
        Callback callback;

        public CancellableFetch(Callback callback) {
            this.callback = callback;
        }

        public void setFuture(Future<?> f) {
            this.future = f;
        }

        public void setCall(Call call) {
            this.call = call;
        }

        public void onCancellationRequested() {
            // cancel(false) does not interrupt a running task and returns false once the task has
            // finished, so a completed fetch reports no cancellation. When it succeeds, the OkHttp
            // call is cancelled if execute has started, which makes the blocked task throw; the
            // catch block then stays silent because the future is cancelled.
            if (future.cancel(false)) {
                if (call != null) {
                    call.cancel();
                }
                callback.onCancellation();
            }
        }

        public void onIsPrefetchChanged() {
        }

        public void onIsIntermediateResultExpectedChanged() {
        }

        public void onPriorityChanged() {
        }
    }

}
