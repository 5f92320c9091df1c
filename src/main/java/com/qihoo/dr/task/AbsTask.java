package com.qihoo.dr.task;

import com.qihoo.dr.utils.AppLog;

/**
 * Base class for one unit of work run on a pool thread by AbsTaskQueue. Results go back through
 * dispatchResult().
 */
public abstract class AbsTask<T> {

    private AbsTaskQueue queue;
    private boolean cancelled;
    private Thread workerThread;
    private final Object resumeLock = new Object();
    private boolean resumed;

    public AbsTask(AbsTaskQueue queue) {
        this.queue = queue;
    }

    public abstract void execute(T data);

    /**
     * Passes the result to the owning queue, which forwards it to its callback. With no queue, the
     * result is dropped.
     */
    protected void dispatchResult(boolean success, int errCode, String errMsg, T data, Object result) {

        if (cancelled) {
            return;
        }

        if (queue != null) {
            queue.dispatchResult(success, errCode, errMsg, data, result);
        }
    }

    // Blocks the calling thread until resume() is called
    protected void suspend() {
        // The thread is stored for reference. A resume() that runs before the wait is recorded
        // and releases it at once.
        workerThread = Thread.currentThread();
        try {
            synchronized (resumeLock) {
                while (!resumed) {
                    resumeLock.wait();
                }
                resumed = false;
            }
        } catch (Throwable t) {
            AppLog.warnWithTrace("AbsTask", "waitThread", t);
        }
    }

    protected void resume() {
        try {
            synchronized (resumeLock) {
                resumed = true;
                resumeLock.notifyAll();
            }
        } catch (Throwable t) {
            AppLog.warnWithTrace("AbsTask", "notifyThread", t);
        }
    }
}
