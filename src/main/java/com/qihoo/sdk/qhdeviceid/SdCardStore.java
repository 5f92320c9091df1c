/*
 * Stores one UTF-8 text file per key in a hidden directory at the root of external storage. get
 * trims what it reads and returns null when the file is missing, unreadable or blank. put creates
 * the directory when it is needed and reports failure as false instead of throwing.
 */
package com.qihoo.sdk.qhdeviceid;

import android.content.Context;
import android.os.Environment;

import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * The copy on shared storage, one file per id, which outlives a reinstall of the app.
 */
class SdCardStore {
    private static final String DIR = ".qhdevice";

    private static File file(String key) {
        return new File(new File(Environment.getExternalStorageDirectory(), DIR), key);
    }

    static String get(Context context, String key) {
        File f = file(key);
        if (!f.isFile()) {
            return null;
        }
        InputStream in = null;
        try {
            in = new FileInputStream(f);
            // The buffer is sized from the file length before reading, so a file that grows during
            // the read is cut at that size.
            byte[] data = new byte[(int) f.length()];
            int off = 0;
            // read may return fewer bytes than asked for, so the loop goes on until the buffer is
            // full or the stream ends, and off counts the bytes that arrived.
            for (int n; off < data.length && (n = in.read(data, off, data.length - off)) > 0; ) {
                off += n;
            }
            String value = new String(data, 0, off, "UTF-8").trim();
            return value.length() > 0 ? value : null;
        } catch (Exception e) {
            return null;
        } finally {
            closeQuietly(in);
        }
    }

    static boolean put(Context context, String key, String value) {
        OutputStream out = null;
        try {
            File f = file(key);
            File dir = f.getParentFile();
            if (!dir.isDirectory() && !dir.mkdirs()) {
                return false;
            }
            // FileOutputStream truncates an existing file, so put replaces the old value instead
            // of appending to it.
            out = new FileOutputStream(f);
            out.write(value.getBytes("UTF-8"));
            return true;
        } catch (Exception e) {
            return false;
        } finally {
            closeQuietly(out);
        }
    }

    static void closeQuietly(Closeable c) {
        if (c != null) {
            try {
                c.close();
            } catch (Exception ignored) {
            }
        }
    }
}
