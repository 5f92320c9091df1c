package com.norbelix.mobile.lbs.appfactory;

import android.content.Context;
import android.content.res.AssetManager;
import android.util.Log;

import com.norbelix.mobile.lbs.geocoder.SignatureUtil;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Process-wide state of the map SDK: the application context, the data folder the engine reads
 * its files from, the engine's factory handle and a plain HTTP reader for the map services.
 */
public class QHAppFactory {

    private static final String TAG = "QHAppFactory";

    public static boolean debug = false;

    private static Context context;
    private static String dataPath;
    private static long singletonInstance;

    private static int timeoutMs = 10000;

    /**
     * Keeps the application context and prepares the data folder. Returns false when the folder
     * can't be made; later calls return the first outcome.
     */
    public static synchronized boolean init(Context ctx) {
        if (singletonInstance != 0) {
            return true;
        }
        if (ctx == null) {
            return false;
        }
        context = ctx.getApplicationContext() != null ? ctx.getApplicationContext() : ctx;
        File dir = new File(context.getFilesDir(), "qhmap");
        if (!dir.exists() && !dir.mkdirs()) {
            return false;
        }
        dataPath = dir.getAbsolutePath() + File.separator;
        SignatureUtil.init(context);
        singletonInstance = 1;
        return true;
    }

    public static void setDebugMode(boolean isDebug) {
        debug = isDebug;
    }

    public static Context getContext() {
        return context;
    }

    public static String getDataPath() {
        return dataPath;
    }

    /** The engine's factory handle; 0 before init. */
    public static long getSingletonInstance() {
        return singletonInstance;
    }

    public static void loadLibrary(String name) {
        System.loadLibrary(name);
    }

    /** Copies the asset to path + asset unless that file is already there. */
    public static boolean copyAssetFile(AssetManager assets, String asset, String path) {
        File out = new File(path + asset);
        if (out.exists()) {
            return true;
        }
        InputStream is = null;
        OutputStream os = null;
        try {
            File parent = out.getParentFile();
            if (parent != null && !parent.exists()) {
                parent.mkdirs();
            }
            is = assets.open(asset);
            os = new FileOutputStream(out);
            byte[] buffer = new byte[4096];
            for (int n; (n = is.read(buffer)) != -1; ) {
                os.write(buffer, 0, n);
            }
            return true;
        } catch (Exception e) {
            if (debug) {
                Log.d(TAG, "copyAssetFile " + asset + ": " + e);
            }
            out.delete();
            return false;
        } finally {
            try {
                if (is != null) is.close();
                if (os != null) os.close();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * GETs the url (signed with the SDK key when sign is set) and returns the whole body, with
     * the HTTP status in status[0]. Returns null when no reply arrives.
     */
    public static byte[] readEntireBinary(int[] status, String url, boolean sign) {
        if (sign) {
            url = SignatureUtil.instance.signature(url);
        }
        if (debug) {
            Log.d(TAG, "req:" + url);
        }
        HttpURLConnection con = null;
        try {
            con = (HttpURLConnection) new URL(url).openConnection();
            con.setConnectTimeout(timeoutMs);
            con.setReadTimeout(timeoutMs);
            int code = con.getResponseCode();
            if (status != null && status.length > 0) {
                status[0] = code;
            }
            InputStream is = code >= 400 ? con.getErrorStream() : con.getInputStream();
            if (is == null) {
                return new byte[0];
            }
            ByteArrayOutputStream bos = new ByteArrayOutputStream();
            try {
                byte[] buffer = new byte[4096];
                for (int n; (n = is.read(buffer)) != -1; ) {
                    bos.write(buffer, 0, n);
                }
            } finally {
                is.close();
            }
            return bos.toByteArray();
        } catch (Exception e) {
            if (debug) {
                Log.d(TAG, "readEntireBinary " + url + ": " + e);
            }
            return null;
        } finally {
            if (con != null) {
                con.disconnect();
            }
        }
    }
}
