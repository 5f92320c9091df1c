/*
 * Each instance owns a single AsyncTask, which Android allows to run only once, so a second call
 * to execute or executeOn throws IllegalStateException.
 */
package com.qihoo.dr.utils.http.task.base;

import android.os.AsyncTask;

import java.util.concurrent.Executor;

/**
 * A background task on android.os.AsyncTask: preExecute on the main thread, runInBackground on a
 * worker, then deliverResult (and deliverProgress) on the main thread.
 */
public abstract class BaseAsyncTask {
    /**
     * The shared pool that executeOn can be given so that tasks run side by side; execute uses
     * AsyncTask's default executor instead.
     */
    public static final Executor EXECUTOR = AsyncTask.THREAD_POOL_EXECUTOR;

    private final AsyncTask<Object, Object, Object> task = new AsyncTask<Object, Object, Object>() {
        @Override
        protected void onPreExecute() {
            preExecute();
        }

        @Override
        protected Object doInBackground(Object... params) {
            return runInBackground(params);
        }

        @Override
        protected void onProgressUpdate(Object... values) {
            deliverProgress(values);
        }

        @Override
        protected void onPostExecute(Object result) {
            // Not called after cancel: AsyncTask then calls onCancelled, which is not overridden
            // here, so deliverResult is skipped.
            deliverResult(result);
        }
    };

    protected void preExecute() {
    }

    protected abstract Object runInBackground(Object[] params);

    protected void deliverResult(Object result) {
    }

    protected void deliverProgress(Object[] progresses) {
    }

    public final boolean isCancelled() {
        return task.isCancelled();
    }

    public final boolean cancel(boolean mayInterruptIfRunning) {
        return task.cancel(mayInterruptIfRunning);
    }

    public void execute(Object... params) {
        task.execute(params);
    }

    public void executeOn(Executor executor, Object... params) {
        task.executeOnExecutor(executor, params);
    }
}
