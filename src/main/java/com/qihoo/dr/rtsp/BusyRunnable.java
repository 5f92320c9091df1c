/*
 * Calls the subclass's runLoop over and over on the thread that executes run, pausing sleepTime
 * milliseconds between passes (1000 unless the constructor sets it). The loop ends when
 * setBreakThread(true) is seen before a pass, or when runLoop or the pause is interrupted.
 */
package com.qihoo.dr.rtsp;

import com.Jalvotro.smartphone.util.Log;

public abstract class BusyRunnable implements Runnable {
    private volatile boolean isBreakThread = false;
    private int sleepTime = 1000;

    protected abstract void runLoop() throws InterruptedException;

    public BusyRunnable() {

    }

    public BusyRunnable(int st) {
        sleepTime = st;
    }

    @Override
    public void run() {
        while (!isBreakThread) {
            try {
                runLoop();
            } catch (InterruptedException e1) {
                Log.d("delete_camera", "BusyRunnable runLoop, InterruptedException");
                e1.printStackTrace();
                break;
            }
            // A zero or negative sleepTime skips the pause, so runLoop is called back to back.
            if (sleepTime <= 0) {
                continue;
            }
            try {
                Thread.sleep(sleepTime);
            } catch (InterruptedException e) {
                Log.d("delete_camera", "BusyRunnable run, InterruptedException");
                e.printStackTrace();
                break;
            }
        }
    }

    public void setBreakThread(boolean isBreakThread) {
        this.isBreakThread = isBreakThread;
    }
}
