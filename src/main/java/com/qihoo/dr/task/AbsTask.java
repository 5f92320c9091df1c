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

    public AbsTask(AbsTaskQueue queue) {
        this.queue = queue;
    }

    public abstract void execute(T data);

    /**
     * Passes the result to the owning queue, which forwards it to its callback. With no queue, the
     * result is dropped.
     */
    protected void dispatchResult(boolean status, int result, String msg, T data, Object extras) {

        if (cancelled) {
            return;
        }

        if (queue != null) {
            queue.dispatchResult(status, result, msg, data, extras);
        }
    }

    // Blocks the calling thread until resume() is called
    protected void suspend() {
        // The thread is stored before waiting so that resume() notifies the same monitor. A
        // resume() that runs before this line does not release the wait.
        workerThread = Thread.currentThread();
        try {
            synchronized (workerThread) {
                workerThread.wait();
            }
        } catch (Throwable t) {
            AppLog.warnWithTrace("AbsTask", "waitThread", t);
        }
    }

    protected void resume() {
        try {
            if (workerThread != null) {
                synchronized (workerThread) {
                    workerThread.notify();
                }
            }
        } catch (Throwable t) {
            AppLog.warnWithTrace("AbsTask", "notifyThread", t);
        }
    }
}
