/*
 * Runs submitted data items on a fixed pool of ten threads, creating a fresh task from newTask for
 * each one, and forwards every task's result to one optional callback. The callback runs on
 * whichever thread reports the result. shutdown clears the callback and stops the pool, after
 * which submit returns false.
 */
package com.qihoo.dr.task;

import com.qihoo.dr.utils.AppLog;

import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public abstract class AbsTaskQueue<T> {

    private TaskCallback callback;
    /**
     * Ten threads, fixed. Work beyond them waits in a TaskDeque whose capacity is
     * Integer.MAX_VALUE, so AbortPolicy in practice rejects only after shutdown.
     */
    private ThreadPoolExecutor executor = new ThreadPoolExecutor(10, 10, 0, TimeUnit.SECONDS, new TaskDeque(), new ThreadPoolExecutor.AbortPolicy());

    public interface TaskCallback<T> {
        public void onResult(boolean success, int errCode, String errMsg, T data, Object result);
    }

    public void setCallback(TaskCallback callback) {
        this.callback = callback;
    }

    public void clearCallback(){
        callback = null;
    }

    public abstract AbsTask newTask();

    public void shutdown() {
        clearCallback();

        if (executor != null && !executor.isShutdown()) {
            executor.shutdownNow();
        }
    }

    public void dispatchResult(boolean success, int errCode, String errMsg, T data, Object result) {
        if (callback != null) {
            callback.onResult(success, errCode, errMsg, data, result);
        }
    }

    public boolean submit(T data) {

        try {
            if (executor == null || executor.isShutdown()) {
                return false;
            }

            AbsTask task = newTask();
            executor.execute(new TaskRunner(task, data));
            return true;
        } catch (Throwable t) {
            AppLog.warnWithTrace("AbsTaskQueue", "executeTask", t);
            return false;
        }
    }
}
