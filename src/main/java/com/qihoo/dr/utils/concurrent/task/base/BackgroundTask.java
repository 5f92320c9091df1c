package com.qihoo.dr.utils.concurrent.task.base;

import android.os.AsyncTask;

/**
 * Work run off the main thread. runTask runs in the background; on the main thread afterwards
 * onTaskFinished is always called, also after cancel, and onResult only when the task was not
 * cancelled.
 */
public abstract class BackgroundTask<Params, Progress, Result> {
    private final AsyncTask<Params, Progress, Result> task = new AsyncTask<Params, Progress, Result>() {
        @Override
        protected Result doInBackground(Params... params) {
            return runTask(params);
        }

        @Override
        protected void onPostExecute(Result result) {
            onTaskFinished(result);
            onResult(result);
        }

        @Override
        protected void onCancelled(Result result) {
            onTaskFinished(result);
        }
    };

    protected abstract Result runTask(Params... params);

    protected void onTaskFinished(Result result) {
    }

    protected void onResult(Result result) {
    }

    public final void execute(Params... params) {
        task.execute(params);
    }

    public boolean cancel(boolean mayInterruptIfRunning) {
        return task.cancel(mayInterruptIfRunning);
    }
}
