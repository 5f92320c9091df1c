/*
 * Wraps one task and its data as a Runnable for the pool. It calls execute on the worker thread,
 * skipping it when cancelled is set, and logs when execute returns.
 */
package com.qihoo.dr.task;

import com.qihoo.dr.utils.AppLog;

public class TaskRunner<T> implements Runnable {

    private T data;
    private boolean cancelled;
    private AbsTask task;

    public TaskRunner(AbsTask task, T data) {
        this.data = data;
        this.task = task;
    }

    @Override
    public void run() {
        if (cancelled) {
            return;
        }

        if (task != null) {
            task.execute(data);
        }

        AppLog.warn("com.qihoo.dr.TaskQueue.TaskRunner", "process finish");
        if (cancelled) {
            return;
        }
    }
}
