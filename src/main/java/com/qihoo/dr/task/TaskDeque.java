/*
 * Changes the pool's waiting order: offer inserts at the head, the same end that take and remove
 * read from.
 */
package com.qihoo.dr.task;

import java.util.concurrent.LinkedBlockingDeque;

// Newest items are taken first
public class TaskDeque<T> extends LinkedBlockingDeque<T> {

    @Override
    public boolean offer(T t) {
        return super.offerFirst(t);
    }

    @Override
    public T remove() {
        return super.removeFirst();
    }
}
