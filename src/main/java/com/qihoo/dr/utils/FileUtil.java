/*
 * Reads, writes, copies, deletes and measures files by path, and formats byte counts for display.
 * Every read goes through readBytes, which pulls the whole file into memory with copyStream; the
 * text and line readers then decode those bytes as UTF-8. Every write, whether it replaces or
 * appends, goes through the private write, which first creates any missing parent folders. Streams
 * are closed in finally blocks through close, which swallows close errors, so an IOException from
 * opening, reading or writing is what gets logged and turned into null or false.
 */
package com.qihoo.dr.utils;

import android.content.Context;

import com.qihoo.dr.util.CommonUtil;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * File helpers. None throws: a failure is logged and reads give null, writes give false.
 */
public class FileUtil {
    private static final String TAG = "FileUtil";

    /**
     * Gives the whole file as one array the size of the file, or null when it cannot be opened or
     * read.
     */
    public static byte[] readBytes(String path) {
        InputStream in = null;
        try {
            in = new FileInputStream(path);
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            copyStream(in, out);
            return out.toByteArray();
        } catch (IOException e) {
            AppLog.warn(TAG, "readBytes " + path + " " + e);
            return null;
        } finally {
            // Runs on both paths; close skips the null that is left when the FileInputStream
            // constructor threw.
            close(in);
        }
    }

    public static String readFileToString(String path) {
        byte[] data = readBytes(path);
        // Java's UTF-8 decoder keeps a leading byte order mark as a character in the text;
        // removeFileUTF8Bom strips it on disk.
        return data == null ? null : new String(data, StandardCharsets.UTF_8);
    }

    public static String readFile(String path) {
        return readFileToString(path);
    }

    public static List<String> readLines(String path) {
        String text = readFileToString(path);
        // A file that cannot be read gives an empty, modifiable list rather than null.
        if (text == null) {
            return new ArrayList<>();
        }
        // Splits on LF or CRLF. String.split drops trailing empty strings, so "a\r\nb\n\n" gives
        // [a, b], while an empty file gives one empty line.
        return new ArrayList<>(Arrays.asList(text.split("\r?\n")));
    }

    /**
     * Shared by all write methods: append false truncates the file, append true adds to its end.
     */
    private static boolean write(String path, byte[] data, boolean append) {
        OutputStream out = null;
        try {
            File file = new File(path);
            // getParentFile is null for a bare name such as "log.txt", so no folder is made for
            // it. A folder that mkdirs could not make shows up as FileOutputStream failing, which
            // is logged and gives false.
            if (file.getParentFile() != null) {
                file.getParentFile().mkdirs();
            }
            out = new FileOutputStream(file, append);
            out.write(data);
            return true;
        } catch (IOException e) {
            AppLog.warn(TAG, "write " + path + " " + e);
            return false;
        } finally {
            close(out);
        }
    }

    public static boolean writeBytesToFile(String path, byte[] data) {
        return write(path, data, false);
    }

    public static boolean writeFile(String path, byte[] data) {
        return write(path, data, false);
    }

    public static boolean appendToFile(String path, String text) {
        // The text is stored as UTF-8, matching readFileToString.
        return write(path, text.getBytes(StandardCharsets.UTF_8), true);
    }

    /** Creates the file and its folders when missing. */
    public static boolean createFile(String path) {
        try {
            File file = new File(path);
            if (file.getParentFile() != null) {
                file.getParentFile().mkdirs();
            }
            // True when the file already exists (it is left unchanged) or was just made. A folder
            // at that path also counts as existing.
            return file.exists() || file.createNewFile();
        } catch (IOException e) {
            AppLog.warn(TAG, "createFile " + path + " " + e);
            return false;
        }
    }

    /** Path of a file of that name in the app's cache folder (the file is not created). */
    public static String createCacheFile(String name, Context context) {
        return new File(context.getCacheDir(), name).getAbsolutePath();
    }

    /** Rewrites the file without a leading UTF-8 byte order mark. */
    public static void removeFileUTF8Bom(String path) {
        byte[] data = readBytes(path);
        if (data == null) {
            return;
        }
        byte[] stripped = CommonUtil.removeUTF8Bom(data);
        // This is a reference comparison: the file is rewritten only when CommonUtil.removeUTF8Bom
        // returns a different array from the one it was given.
        if (stripped != data) {
            writeFile(path, stripped);
        }
    }

    /**
     * Copies in 8 KB chunks until end of stream and flushes, but closes neither stream; the
     * callers own and close them.
     */
    public static void copyStream(InputStream in, OutputStream out) throws IOException {
        byte[] buf = new byte[8192];
        int n;
        while ((n = in.read(buf)) != -1) {
            out.write(buf, 0, n);
        }
        out.flush();
    }

    /**
     * Replaces the target if it exists. Both streams are closed in finally, and a failure partway
     * through can leave the target partly written.
     */
    public static boolean copyFile(File from, File to) {
        InputStream in = null;
        OutputStream out = null;
        try {
            if (to.getParentFile() != null) {
                to.getParentFile().mkdirs();
            }
            in = new FileInputStream(from);
            out = new FileOutputStream(to);
            copyStream(in, out);
            return true;
        } catch (IOException e) {
            AppLog.warn(TAG, "copyFile " + from + " -> " + to + " " + e);
            return false;
        } finally {
            close(in);
            close(out);
        }
    }

    public static boolean deleteFile(String path) {
        if (path == null) {
            return false;
        }
        File file = new File(path);
        // Gives false both when nothing is at the path and when deletion fails. A folder that
        // still has contents is not removed here; see deleteRecursively.
        return file.exists() && file.delete();
    }

    /** Deletes the file, or the folder with everything in it. */
    public static boolean deleteRecursively(File file) {
        if (file == null || !file.exists()) {
            return false;
        }
        // cleanDirectory and deleteRecursively call each other to walk the tree depth first. For a
        // plain file, listFiles gives null, so only the delete below runs.
        cleanDirectory(file);
        // The result reflects only this entry's own delete; failures deeper in the tree are not
        // reported.
        return file.delete();
    }

    /** Deletes what the folder holds and keeps the folder. */
    public static void cleanDirectory(File dir) {
        File[] children = dir.listFiles();
        if (children == null) {
            return;
        }
        for (File child : children) {
            deleteRecursively(child);
        }
    }

    public static void cleanDirectorySafely(String path) {
        try {
            cleanDirectory(new File(path));
        } catch (Throwable t) {
            // Catches any Throwable from the walk, runtime errors included, and logs it with its
            // trace instead of throwing.
            AppLog.warnWithTrace(TAG, "cleanDirectorySafely", t);
        }
    }

    /** Size of the file, or of everything under the folder; 0 when missing. */
    public static long getFileSize(String path) {
        if (path == null) {
            return 0;
        }
        File file = new File(path);
        // A missing path is neither a file nor a listable folder, so it falls through with size 0.
        // A folder sums its files recursively, and folder entries themselves add nothing.
        if (file.isFile()) {
            return file.length();
        }
        long size = 0;
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                size += getFileSize(child.getAbsolutePath());
            }
        }
        return size;
    }

    /** 0 gives "0B", 1536 gives "1.50KB", then MB and GB. */
    public static String formatFileSize(long size) {
        // "#.00" always gives two decimals: 1048576 gives "1.00MB" and 5368709120 gives "5.00GB".
        // GB is the largest unit.
        DecimalFormat df = new DecimalFormat("#.00");
        if (size <= 0) {
            return "0B";
        } else if (size < 1024) {
            return size + "B";
        } else if (size < 1024 * 1024) {
            return df.format(size / 1024.0) + "KB";
        } else if (size < 1024L * 1024 * 1024) {
            return df.format(size / (1024.0 * 1024)) + "MB";
        }
        return df.format(size / (1024.0 * 1024 * 1024)) + "GB";
    }

    /**
     * Errors on close are ignored, so they never replace the caller's result or exception.
     */
    private static void close(java.io.Closeable c) {
        if (c != null) {
            try {
                c.close();
            } catch (IOException ignored) {
            }
        }
    }
}
