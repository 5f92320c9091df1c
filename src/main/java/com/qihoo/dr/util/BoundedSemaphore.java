package com.qihoo.dr.util;

/**
 * A counting semaphore that never counts above its bound: take() waits for a signal, release()
 * signals unless the bound is already reached.
 */
public class BoundedSemaphore {
	private int signals = 0;
	private final int bound;

	public BoundedSemaphore(int upperBound) {
		this.bound = upperBound;
	}

	public synchronized void take() throws InterruptedException {
		while (signals == 0) {
			wait();
		}
		signals--;
		notifyAll();
	}

	public synchronized void release() {
		if (signals < bound) {
			signals++;
			notifyAll();
		}
	}
}
