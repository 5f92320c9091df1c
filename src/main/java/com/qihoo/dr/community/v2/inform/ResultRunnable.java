/*
 * Base Runnable that keeps a callback object for subclasses to report their results to.
 */
package com.qihoo.dr.community.v2.inform;

public abstract class ResultRunnable<T> implements Runnable {
    protected T result;

    public ResultRunnable(T result) {
        this.result = result;
    }
}
