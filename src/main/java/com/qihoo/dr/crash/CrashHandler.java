package com.qihoo.dr.crash;

import android.os.Environment;

import com.qihoo.dr.utils.FileUtil;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Keeps crash and error logs in DR_DIRECTORY/crash.txt, which CrashUploader sends with feedback.
 */
public class CrashHandler {
    /** Ends with a separator. */
    public static final String DR_DIRECTORY = Environment.getExternalStorageDirectory().getPath() + "/DashCam/";

    private static final CrashHandler instance = new CrashHandler();

    public static CrashHandler getInstance() {
        return instance;
    }

    /** Appends the text, with the time, to crash.txt. */
    public synchronized void saveCrashToFile(String text) {
        String time = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date());
        FileUtil.appendToFile(DR_DIRECTORY + "crash.txt", time + " " + text + "\n");
    }
}
