package com.qihoo.dr.videomask;

/**
 * Holds a name and an interval in ms. Subclasses supply run().
 */
public abstract class TimedRunnable implements Runnable {
    private String name;
    private long intervalMs;

    public TimedRunnable(String name, long intervalMs) {
        this.name = name;
        this.intervalMs = intervalMs;
    }

    public String getName() {
        return name;
    }

    public long getIntervalMs() {
        return intervalMs;
    }
}
