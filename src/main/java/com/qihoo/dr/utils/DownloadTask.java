/*
 * Downloads one URL to a file on a worker thread and reports progress, completion or failure to a
 * listener. A partial file is resumed when a sidecar ".cfg" file records the same md5. Callers set
 * url, md5, savePath and listener, then call start(). The runnable splits savePath and calls
 * downloadFile, which posts message codes 1, 2 and 3 to a Handler that turns them into listener
 * calls. The Handler is built without a Looper argument, so the constructing thread must have a
 * Looper, and the listener runs on that thread. cancel() and a repeated start() stop a running
 * worker by changing the shared thread field.
 */
package com.qihoo.dr.utils;

import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import javax.net.ssl.HttpsURLConnection;

import org.json.JSONException;
import org.json.JSONObject;

/** Downloads a file from the Internet on a background thread.
 *  1. Start & Stop _by_manual_.
 *  2. Not auto retry if any error is succeed.
 */
public class DownloadTask {
    /**
     * Values of the public status field: reset to STATUS_NORMAL when a run begins, then set to
     * STATUS_HTTP_FAILED on a short transfer or exception, or STATUS_MD5_FAILED when the finished
     * file's md5 differs from the requested one.
     */
    private static final int STATUS_NORMAL = 0;
    private static final int STATUS_HTTP_FAILED = 1;
    private static final int STATUS_MD5_FAILED = 2;

    public int status = STATUS_NORMAL;
    private String url;             // The URL we want to download
    private String md5;             // The file target md5
    private String savePath;        // Absolute path of the file name (include the directory part)

    private DownloadListener listener;
    /**
     * Identity of the current worker. The read loop compares it with Thread.currentThread(), so
     * setting it to null or to a newer thread makes an older worker leave its loop. It is volatile
     * so the worker sees that change.
     */
    private volatile Thread thread;
    /**
     * Set by cancel() and cleared by start(). Besides stopping the loop, it makes the finally
     * block delete both files when no md5 is set.
     */
    private boolean cancelled;
    /**
     * Last percentage passed to the listener, written on the Handler's thread.
     */
    private int progress;

    public DownloadTask(Context context) {
    }

    /**
     * All three callbacks come from the Handler, never from the download thread. Progress can
     * arrive once per 4 KiB buffer, and a run ends with either failed or completed.
     */
    public interface DownloadListener {
        public abstract void OnDownLoadProgress(DownloadTask task, int progress);
        public abstract void OnDownLoadFailed(DownloadTask task);
        public abstract void OnDownLoadCompleted(DownloadTask task);
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public void setMd5(String md5) {
        this.md5 = md5;
    }

    public void setSavePath(String savePath) {
        this.savePath = savePath;
    }

    public void setListener(DownloadListener li) {
        this.listener = li;
    }

    /** Start the download immediately */
    public void start() {
        // Dropping the old reference makes an earlier thread stop after its current read. cancelled is cleared before
        // the new thread starts, so an earlier cancel() does not stop this run.
        if(thread != null) {
            thread = null;
        }

        cancelled = false;
        thread = new Thread(runnable);
        thread.start();
    }

    /**
     * Turns worker messages into listener calls: what 1 carries the percentage in arg1, 2 means
     * completed and 3 means failed. Any other code is ignored.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch(msg.what) {
            case 1: // progress
                notifyProgress(msg.arg1);
                break;
            case 2: // completed
                notifyCompleted();
                break;
            case 3: // failed
                notifyFailed();
                break;
            default:
                break;
            }
        }
    };

    private Runnable runnable = new Runnable() {
        @Override
        public void run() {
            String dirname = "";
            String filename = "";

            // Splits savePath at its last '/', so "/data/x/app.bin" gives "/data/x" and "app.bin".
            // A null path, or one without a slash, leaves both parts empty.
            if(savePath != null) {
                int i = savePath.lastIndexOf("/");
                if(i != -1) {
                    dirname = savePath.substring(0, i);
                    filename = savePath.substring(i + 1, savePath.length());
                }
            }

            downloadFile(url, dirname, filename);
        }
    };

    /**
     * Does the whole transfer on the worker thread. It chooses between a fresh download, a resume
     * and an already complete file from the file and its .cfg. It writes the expected size to the
     * .cfg before reading the body, appends the body to the file, then checks the size and the
     * md5. Every outcome is reported through handler messages rather than a return value.
     */
    private void downloadFile(String url_string, String dirname, String filename) {
        AppLog.warn("DownloadTask", "doDownLoad url_string = " + url_string);
        AppLog.warn("DownloadTask", "doDownLoad dirname = " + dirname);
        AppLog.warn("DownloadTask", "doDownLoad fileName = " + filename);

        InputStream is = null;
        FileOutputStream fos = null;
        FileOutputStream fosCfg = null;
        File file = null;
        File fileCfg = null;
        HttpURLConnection conn = null;
        long downLoadBytes = 0; // Skip this much.
        long totalBytes;        // This much bytes expected. Determine by "Content-Length"

        // Reset at the start of each run, since the same task can be started again.
        status = STATUS_NORMAL;

        try {
            byte buf[] = new byte[1024 * 4];
            File dir = new File(dirname);
            if(!dir.exists()) {
                boolean ret = dir.mkdirs();
                AppLog.warn("DownloadTask", "mkdirs ret=" + ret);
            }
            if(!dir.exists()) {
                dir.mkdirs();
            }
            file = new File(dir, filename);
            // The .cfg sidecar holds the JSON record; its presence marks a download that may be
            // resumed.
            fileCfg = new File(dir, filename + ".cfg");

            if(!file.exists()) {
                AppLog.warn("DownloadTask", "doDownLoad !file.exists()");
                // First time we start download to this file
                file.createNewFile();
                fileCfg.createNewFile();
                // The shared record is reused across runs, so each branch that starts over sets
                // md5 again. totalBytes is filled from Content-Length further down.
                record.setMd5(md5);
                totalBytes = 0;
            }
            else {
                // This most probably(but may not) is a half downloaded file
                if(fileCfg.exists()) {
                    AppLog.warn("DownloadTask", "doDownLoad cfgFile.exists()");
                    record.loadFromFile(fileCfg);
                    // Resumes only if a non-empty requested md5 equals the one stored in the .cfg.
                    // getMd5() returns an empty string rather than null, so this equals call never
                    // sees a null record value.
                    if(!TextUtils.isEmpty(md5) && record.getMd5().equals(md5)) {
                        AppLog.warn("DownloadTask", "doDownLoad 302");
                        // The half downloaded file. Continue to download
                        totalBytes = record.getTotalBytes();
                    }
                    else {
                        // A mismatch, or no md5 requested, empties the data file. The existing
                        // .cfg is overwritten once the new size is known.
                        AppLog.warn("DownloadTask", "doDownLoad 297");
                        // Seems like another (different) file
                        file.delete();
                        file.createNewFile();
                        record.setMd5(md5);
                        totalBytes = 0;
                    }
                }
                else {
                    AppLog.warn("DownloadTask", "doDownLoad !cfgFile.exists()");
                    // Try to check md5
                    if(md5 != null && md5.equals(Md5Utils.fileMd5(file))) {
                        // A completed download leaves no .cfg behind. So a file whose md5 matches
                        // is reported as 100 percent and completed without opening a connection.
                        AppLog.warn("DownloadTask", "doDownLoad 308");
                        // Looks like downloaded completed
                        handler.obtainMessage(1, 100, 0).sendToTarget();
                        handler.obtainMessage(2).sendToTarget();
                        return;
                    }
                    else {
                        AppLog.warn("DownloadTask", "doDownLoad 314");
                        // Not the expected file, restart the download
                        file.delete();
                        file.createNewFile();
                        fileCfg.createNewFile();
                        record.setMd5(md5);
                        totalBytes = 0;
                    }
                }
            }

            // This is zero after any fresh start or restart. In the resume case it is the byte
            // count already on disk, used as the Range offset and as the starting count for the
            // percentage.
            downLoadBytes = file.length();
            AppLog.warn("DownloadTask", "doDownLoad downLoadBytes = " + downLoadBytes);

            // Append mode, so resumed bytes follow the ones already in the file.
            fos = new FileOutputStream(file, true);
            URL myFileUrl = new URL(url_string);
            conn = (HttpURLConnection) myFileUrl.openConnection();
            // Connect timeout 20 s and read timeout 30 s. A timeout throws and ends in the catch
            // block as an HTTP failure.
            conn.setConnectTimeout(20000);
            conn.setReadTimeout(30000);
            try {
                if (conn instanceof HttpsURLConnection == true) {
                    HttpsURLConnection https_con = (HttpsURLConnection)conn;
                    // Uses the socket factory from HttpsClientUtils for HTTPS. An error while
                    // setting it is only logged, and the request continues without it.
                    https_con.setSSLSocketFactory(HttpsClientUtils.getSslContext().getSocketFactory());
                }
            } catch(Throwable e) {
                AppLog.warnWithTrace("DownloadTask", "doDownLoad", e);
            }
            if (downLoadBytes > 0) {
                // Asks the server only for the remaining bytes. totalBytes keeps the full size
                // loaded from the .cfg, not this response's length.
                conn.setRequestProperty("RANGE", "bytes=" + downLoadBytes + "-");
            }
            else { // full download
                totalBytes = conn.getContentLength(); // long to guard against lengths beyond MAX_INT
                // getContentLength() gives -1 when the length is unknown or above int range.
                // getContentLengthLong() is tried only on API 24 (N) and up.
                if(totalBytes <= 0 && Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    if(totalBytes <= 0) {
                        totalBytes = conn.getContentLengthLong();
                    }
                }
            }

            AppLog.warn("DownloadTask", "doDownLoad totalBytes = " + totalBytes);

            if(totalBytes <= 0 && !TextUtils.isEmpty(md5)) {
                // md5 exist, so file should not be zero bytes, the Content-Length probably
                // is not rightly retrievable. Just let it go.
                totalBytes = 1;
            }

            // With no md5 and no usable length, failure is reported without reading the body, and
            // status is left at STATUS_NORMAL.
            if(totalBytes <= 0) {
                AppLog.warn("DownloadTask", "doDownLoad totalBytes=" + String.valueOf(totalBytes));
                // Seems like some error about this file download.
                handler.obtainMessage(3).sendToTarget();
                return;
            }

            // The .cfg is written before the body is read, so an interrupted run leaves the md5
            // and total size for the next start() to resume from. Only md5 and totalbytes are
            // written; the byte count is later taken from the file length.
            record.setTotalBytes(totalBytes);
            fosCfg = new FileOutputStream(fileCfg, false);
            fosCfg.write(record.toString().getBytes());
            fosCfg.flush();
            fosCfg.close();
            fosCfg = null;

            is = conn.getInputStream();

            int bytesRead = 0;
            int downloadPercentage = 0;
            // cancelled, and whether this is still the current thread, are checked only after a
            // read returns, so up to one 4 KiB buffer is read
            // and then discarded. A message is posted for every buffer. For example, 2048 of 8192
            // bytes gives 25.
            while((bytesRead = is.read(buf)) != -1) {
                if (cancelled || thread != Thread.currentThread()) {
                    AppLog.warn("DownloadTask", "doDownLoad Cancel");
                    break;
                }
                downLoadBytes += bytesRead;
                fos.write(buf, 0, bytesRead);
                fos.flush();

                // With the placeholder total of 1, any data gives 100: 4096 bytes gives 409600,
                // capped to 100.
                downloadPercentage = (int)Math.min(100, (downLoadBytes * 100) / totalBytes);
                Message msg = handler.obtainMessage(1, downloadPercentage, 0);
                msg.sendToTarget();
            }
            // Kept only in the in-memory record; the .cfg is not rewritten here.
            record.setDownloadBytes(downLoadBytes);

            // Reaching the expected size deletes the .cfg first, so the file is no longer treated
            // as resumable. With a total of 1, this holds after any data at all.
            if(downLoadBytes >= totalBytes) {
                fileCfg.delete();
                // Check md5
                if(!TextUtils.isEmpty(md5) && !md5.equals(Md5Utils.fileMd5(file))) {
                    // A wrong md5 deletes the data file too, so the next start() downloads from
                    // scratch.
                    status = STATUS_MD5_FAILED;
                    file.delete();
                    handler.obtainMessage(3).sendToTarget();
                }
                else {
                    // Download completed
                    handler.obtainMessage(2).sendToTarget();
                }
            }
            else {
                // Fewer bytes than expected also covers a loop left by cancel() or a newer
                // start(), so those runs reach OnDownLoadFailed too. With an md5 set, the partial
                // file stays for resuming.
                status = STATUS_HTTP_FAILED;
                // Download failed.
                handler.obtainMessage(3).sendToTarget();
            }
        }
        catch (Throwable e) {
            AppLog.warnWithTrace("DownloadTask", "doDownLoad", e);
            // Any exception, including timeouts and file errors, counts as a failure. Resuming
            // requires a non-empty md5, so files without one could never be resumed and both are
            // removed.
            status = STATUS_HTTP_FAILED;
            handler.obtainMessage(3).sendToTarget();
            if(TextUtils.isEmpty(md5)) {
                try {
                    fileCfg.delete();
                    file.delete();
                } catch(Throwable tt) {
                    AppLog.warnWithTrace("DownloadTask", "doDownLoad", tt);
                }
            }
        }
        finally {
            // Closes the streams whatever the outcome. fosCfg is normally already null after its
            // early close.
            if (is != null) {
                try {
                    is.close();
                } catch (IOException e) {
                    AppLog.warnWithTrace("DownloadTask", "doDownLoad", e);
                }
            }

            if(fos != null) {
                try {
                    fos.close();
                } catch(IOException e) {
                    AppLog.warnWithTrace("DownloadTask", "doDownLoad", e);
                }
            }

            if(fosCfg != null) {
                try {
                    fosCfg.close();
                } catch(IOException e) {
                    AppLog.warnWithTrace("DownloadTask", "doDownLoad", e);
                }
            }

            // After cancel() with no md5, the partial files are removed here. With an md5 they
            // stay, so a later start() can resume.
            if(cancelled && TextUtils.isEmpty(md5)) {
                try {
                    fileCfg.delete();
                    file.delete();
                } catch(Throwable tt) {
                    AppLog.warnWithTrace("DownloadTask", "doDownLoad", tt);
                }
            }
        }
    }

    private void notifyProgress(int percentage) {
        progress = percentage;
        if(listener != null) {
            listener.OnDownLoadProgress(this, percentage);
        }
    }

    private void notifyFailed() {
        if(listener != null) {
            listener.OnDownLoadFailed(this);
        }
    }

    private void notifyCompleted() {
        if(listener != null) {
            listener.OnDownLoadCompleted(this);
        }
    }

    public void cancel() {
        // The worker reads both flags only between reads, so cancel() returns before the worker
        // has stopped.
        cancelled = true;
        if(thread != null) {
            thread = null;
        }

        // Only flags the download to stop. The download thread deletes
        // the file and file.cfg afterwards when no md5 is set.
    }

    /**
     * One record per task, shared by every run; values from a previous run remain until they are
     * overwritten.
     */
    private DownloadRecord record = new DownloadRecord();

    /**
     * JSON contents of the .cfg sidecar. toJson writes the keys md5 and totalbytes; parseJson also
     * reads downloadbytes, which defaults to 0 when absent.
     */
    public static class DownloadRecord {
        private String md5;
        private long totalBytes;
        private long downloadBytes;

        /**
         * Reads the whole file with a single read into a buffer sized by file.length(), then
         * parses it as UTF-8 JSON. Returns true once any bytes were read, even if parsing then
         * fails. Returns false for a null, missing, empty or unreadable file.
         */
        public boolean loadFromFile(File file) {
            if(file == null) {
                return false;
            }

            boolean ret = false;
            BufferedInputStream input = null;
            try {
                if(file.exists()) {
                    byte[] buffer = new byte[(int)file.length()];
                    input = new BufferedInputStream(new FileInputStream(file));
                    int read = input.read(buffer, 0, buffer.length);
                    if(read > 0) {
                        String json = null;
                        json = new String(buffer, "UTF8");
                        parseJson(json);
                        ret = true;
                    }
                }
            } catch(IOException e) {
                e.printStackTrace();
            } finally {
                if(input != null) {
                    try {
                        input.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }

            return ret;
        }

        public void setMd5(String md5) {
            this.md5 = md5;
        }

        public String getMd5() {
            if(md5 == null) {
                md5 = "";
            }
            return md5;
        }

        public void setTotalBytes(long totalBytes) {
            this.totalBytes = totalBytes;
        }

        public long getTotalBytes() {
            return totalBytes;
        }

        public void setDownloadBytes(long downloadBytes) {
            this.downloadBytes = downloadBytes;
        }

        @Override
        public String toString() {
            return toJson();
        }

        /**
         * optString and optLong fill missing keys with an empty string and 0. Malformed JSON is
         * printed and leaves the fields unchanged.
         */
        private boolean parseJson(String json) {
            try {
                JSONObject jsonObj = new JSONObject(json);
                md5 = jsonObj.optString("md5");
                totalBytes = jsonObj.optLong("totalbytes");
                downloadBytes = jsonObj.optLong("downloadbytes");
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return false;
        }

        /**
         * Returns an empty string if a put fails.
         */
        private String toJson() {
            JSONObject json = new JSONObject();
            String txt = "";
            try {
                json.put("md5", getMd5());
                json.put("totalbytes", getTotalBytes());
                txt = json.toString();
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return txt;
        }
    }
}
