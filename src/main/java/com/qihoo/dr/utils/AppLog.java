/*
 * Static logging facade that stamps each message with the calling thread's id and sends it to the
 * Android console, to a LogFile, or to both. Two public flags decide where output goes, and every
 * call reads them. init sets the flags from the app's debuggable bit and a type code, then
 * initFileLogger creates or restarts the single shared LogFile. releaseFileLogger stops that
 * logger and drops it. Until init runs or a flag is set directly, the level methods produce no
 * output.
 */
package com.qihoo.dr.utils;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.util.Log;

import java.io.PrintWriter;
import java.io.StringWriter;

public class AppLog {

    /**
     * Shared by all callers. It is null until initFileLogger runs with fileEnabled set, and
     * releaseFileLogger resets it to null.
     */
    private static LogFile fileLogger;

    public static boolean fileEnabled;
    public static boolean consoleEnabled;

    public static void init(Context context, String channel, int type) {
        // Console output defaults to on only for debuggable builds. Type 1 forces the console on,
        // type 2 forces the console and the file on, and any other type keeps the default.
        // fileEnabled is never cleared here, so an earlier type 2 call stays in effect.
        consoleEnabled = (context.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
        switch (type) {
        case 1:
            try {
                consoleEnabled = true;
            } catch (Throwable t) {
                t.printStackTrace();
            }
            break;
        case 2:
            try {
                consoleEnabled = true;
                fileEnabled = true;
            } catch (Throwable t) {
                t.printStackTrace();
            }
            break;
        }

        initFileLogger(context);
    }

    /**
     * After releaseFileLogger, this builds a new LogFile. If the logger still exists, startWriter
     * only starts a thread when the old one has died. Any failure is swallowed, which leaves file
     * output enabled with no logger, so writeToFile then drops lines.
     */
    public static void initFileLogger(Context context) {
        try {
            if (fileEnabled) {
                if (fileLogger == null) {
                    fileLogger = new LogFile(context);
                } else {
                    fileLogger.startWriter();
                }
            }
        } catch (Throwable e) {

        }
    }

    public static boolean isLoggable()
    {
        return consoleEnabled || fileEnabled;
    }

    public static void releaseFileLogger() {
        if (fileLogger != null) {
            fileLogger.stop();
            fileLogger = null;
        }
    }

    public static void warn(String tag, String msg) {
        if (msg == null)
            msg = "";
        // Example: "done" logged from thread 12 becomes "done tid=12".
        msg = msg + " tid=" + Thread.currentThread().getId();
        if (consoleEnabled)
            Log.w(tag, msg);
        if (fileEnabled) {
            writeToFile(tag, msg);
        }
    }

    public static void debug(String tag, String msg) {
        if (msg == null)
            msg = "";
        msg = msg + " tid=" + Thread.currentThread().getId();
        if (consoleEnabled)
            Log.w(tag, msg);
        if (fileEnabled) {
            writeToFile(tag, msg);
        }
    }

    public static void verbose(String tag, String msg) {
        if (msg == null)
            msg = "";
        msg = msg + " tid=" + Thread.currentThread().getId();
        if (consoleEnabled)
            Log.w(tag, msg);
        if (fileEnabled) {
            writeToFile(tag, msg);
        }
    }

    public static void info(String tag, String msg) {
        if (msg == null)
            msg = "";
        msg = msg + " tid=" + Thread.currentThread().getId();
        if (consoleEnabled)
            Log.w(tag, msg);
        if (fileEnabled) {
            writeToFile(tag, msg);
        }
    }

    public static void error(String tag, String msg) {
        if (msg == null)
            msg = "";
        msg = msg + " tid=" + Thread.currentThread().getId();
        if (consoleEnabled)
            Log.e(tag, msg);
        if (fileEnabled) {
            writeToFile(tag, msg);
        }
    }

    public static void warn(String tag, String msg, Throwable throwable) {
        warnWithTrace(tag, msg, throwable);
    }

    /**
     * Builds "msg tid=N  --  " followed by the full stack trace and routes it through error, which
     * appends the thread id a second time. A null throwable throws NullPointerException.
     */
    public static void warnWithTrace(String tag, String msg, Throwable throwable) {
        if (msg == null)
            msg = "";
        msg = msg + " tid=" + Thread.currentThread().getId();
        StringWriter sw = new StringWriter();
        sw.append(msg);
        sw.append("  --  ");
        PrintWriter pw = new PrintWriter(sw);
        throwable.printStackTrace(pw);
        error(tag, sw.toString());
    }

    /**
     * Works like warnWithTrace but has no separator and is routed through info.
     */
    public static void debugWithTrace(String tag, String msg, Throwable throwable) {
        if (msg == null)
            msg = "";
        msg = msg + " tid=" + Thread.currentThread().getId();
        StringWriter sw = new StringWriter();
        sw.append(msg);
        PrintWriter pw = new PrintWriter(sw);
        throwable.printStackTrace(pw);
        info(tag, sw.toString());
    }

    /**
     * This can run while fileEnabled is on but no logger exists; the null check makes it a no-op
     * in that case.
     */
    public static void writeToFile(final String tag, final String msg) {
        if (fileLogger != null) {
            fileLogger.write(tag, msg);
        }
    }

}
