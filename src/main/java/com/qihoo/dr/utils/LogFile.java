/*
 * Appends formatted log lines to a text file on external storage through a background thread.
 * write only formats a line and queues it. The writer thread from startWriter wakes every 3
 * seconds and drains the queue into the file in append mode, until stop sets the stopped flag and
 * interrupts it. Before each batch the file is checked against a 10 MB cap and recreated empty
 * once it reaches the cap. The directory and app version are static fields set by the constructor,
 * so all instances share them.
 */
package com.qihoo.dr.utils;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Environment;
import android.os.Process;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.NoSuchElementException;
import java.util.concurrent.LinkedBlockingDeque;

public class LogFile {

    /**
     * Guards fileSize, which each size check writes but nothing in this class reads.
     */
    private final Object sizeLock = new Object();
    private long fileSize;
    private Thread writerThread;
    private static String logDirectory;
    private static String appVersion;
    boolean stopped = false;
    private final Object stoppedLock = new Object();
    /**
     * Unbounded deque that any thread calling write fills and only the writer thread drains.
     */
    LinkedBlockingDeque<String> pendingLines = new LinkedBlockingDeque<String>();

    public LogFile(Context context) {
        // The directory is the app label's folder at the external storage root, so labelRes must
        // name a string resource.
        logDirectory = Environment.getExternalStorageDirectory().getAbsolutePath() + "/" + context.getString(context.getApplicationInfo().labelRes) + "/";
        try {
            appVersion = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            appVersion = "unknown";
        }
        startWriter();
    }

    public void write(String tag, String message) {
        // Formatting runs on the caller's thread, so the timestamp, pid and tid reflect the moment
        // of the call, not the later write.
        String line = formatLine(tag, message);
        try {
            pendingLines.add(line);
        } catch (final IllegalStateException e) {
            e.printStackTrace();
        }
    }

    /**
     * stopped set to true ends the loop, and the sleep is interrupted. Lines still
     * queued are not written.
     */
    public void stop() {
        setStopped(true);
        if (writerThread != null) {
            writerThread.interrupt();
            writerThread = null;
        }
    }

    /**
     * Returns false while the previous thread is still alive, so no second writer starts.
     * Otherwise it clears the stopped flag and starts a fresh thread, which first creates the
     * directory and file. If prepareLogFile fails, that thread exits at once and nothing is
     * written.
     */
    public boolean startWriter() {
        if (writerThread != null) {
            AppLog.warn("LogFile", "start mThread.isAlive() = " + writerThread.isAlive());
            if (writerThread.isAlive()) {
                return false;
            }
        }
        setStopped(false);
        writerThread = new Thread(new Runnable() {
            @Override
            public void run() {
                if (prepareLogFile()) {
                    while (!isStopped()) {
                        try {
                            // Lines accumulate for up to 3 seconds before a single open, append
                            // and close cycle.
                            Thread.sleep(3000);
                        } catch (InterruptedException e) {
                            // stop interrupts this sleep, and leaving here skips any lines still
                            // queued.
                            break;
                        }
                        if (pendingLines.isEmpty()) {
                            continue;
                        }

                        FileWriter writer = null;
                        try {
                            File file = new File(getLogFilePath());
                            // The size check repeats before each batch, so the 10 MB cap holds
                            // while the thread runs and not only at start.
                            if (!checkFileSize(file)) {
                                break;
                            }

                            writer = new FileWriter(file, true);
                            // The inner loop empties the queue, including lines added while
                            // writing.
                            while (!pendingLines.isEmpty()) {
                                writer.write(pendingLines.remove());
                            }
                        } catch (NoSuchElementException ele) {
                            ele.printStackTrace();
                        } catch (Throwable e) {
                            // Any other write failure ends the writer thread
                            break;
                        } finally {
                            if (writer != null) {
                                try {
                                    writer.close();
                                } catch (IOException e) {
                                    e.printStackTrace();
                                }
                            }
                        }
                    }
                }
            }
        });
        if (writerThread != null) {
            writerThread.start();
            return true;
        } else {
            return false;
        }
    }

    private final String formatLine(String tag, String log) {
        if (log == null) {
            return null;
        }

        // Each line holds a millisecond timestamp, device model, OS release, app version, then the
        // pid and tid right-aligned to 5 columns, then "tag: message" and a newline. For example,
        // pid 1234 prints as " 1234".
        return String.format("%s %s %s %s %5d %5d %s: %s\n", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS", Locale.getDefault()).format(new Date(System.currentTimeMillis())), Build.MODEL,
                Build.VERSION.RELEASE, appVersion, Integer.valueOf(Process.myPid()), Integer.valueOf(Process.myTid()), tag, log);
    }

    private final String getLogFilePath() {
        return logDirectory + "360drlog.txt";
    }

    private boolean prepareLogFile() {
        try {
            File file = new File(logDirectory);
            if (!file.exists()) {
                file.mkdirs();
            }
            file = new File(getLogFilePath());
            boolean exists = file.exists();
            if (!exists) {
                if (!file.createNewFile()) {
                    return false;
                }
            } else {
                if (!exists) {
                    return false;
                }
            }
            return checkFileSize(file);
        } catch (Exception e) {
            return false;
        }
    }

    private boolean checkFileSize(File file) {
        try {
            long filesize = file.length();
            // 1024 * 1024 * 10 is 10,485,760 bytes. At that size the file is deleted and recreated
            // empty, which loses its previous contents.
            if (filesize >= 1024 * 1024 * 10) {
                file.delete();
                file.createNewFile();
            }

            setFileSize(file.length());

            // This returns true even when delete or createNewFile report failure. Only an
            // exception yields false, which ends the writer loop.
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    private void setFileSize(long size) {
        synchronized (sizeLock) {
            fileSize = size;
        }
    }

    private void setStopped(boolean stop) {
        synchronized (stoppedLock) {
            stopped = stop;
        }
    }

    private boolean isStopped() {
        synchronized (stoppedLock) {
            return stopped;
        }
    }

}
