/*
 * Sets up assets for the video editor and builds its command handler. prepareShaders, on a new
 * background thread, first copies fixed shader files and PNG textures from the APK assets into the
 * hidden .GPVideoEditorShaders folder on external storage. It then deletes the separate
 * GPVideoEditorShaders folder, which has no leading dot, and posts each deleted path to the
 * gallery on the main thread. createCommandHandler gives GPCommandHandler a LiveCloudConfig that
 * getCloudConfig builds once and keeps in a static field, so every later handler shares the same
 * session id, sign and timestamp.
 */
package com.qihoo.dr.editor;

import android.content.Context;
import android.content.res.AssetManager;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;

import com.zenvoria.videoeditor.command.GPCommandHandler;
import com.qihoo.dr.utils.DeviceUtils2;
import com.qihoo.dr.utils.AppLog;
import com.qihoo.dr.utils.FileUtil;
import com.qihoo.dr.utils.ImageUtil;
import com.qihoo.livecloud.sdk.QHVCSdk;
import com.qihoo.livecloud.tools.DeviceIDUtils;
import com.qihoo.livecloud.tools.LiveCloudConfig;
import com.qihoo.livecloud.tools.MD5;
import com.qihoo.livecloud.tools.NetUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.Random;

public class EditorHelper {

    /**
     * Returns at once. The copy and the clear run in that order on one new thread, so the shader
     * files may not exist yet when the caller continues.
     */
    public static void prepareShaders(final Context context) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                copyShaderAssets(context);
                // This clears the folder without the leading dot, not the hidden one that was just
                // filled.
                clearDirectory(context, Environment.getExternalStorageDirectory().getAbsolutePath() + "/GPVideoEditorShaders", true);
            }
        }).start();
    }

    /**
     * Deletes depth-first, with children before the directory itself. When updateGallery is true,
     * each deleted file and directory is posted to the gallery. Any exception is logged and
     * swallowed, and whatever was not reached stays on disk.
     */
    public static void clearDirectory(Context context, String path, boolean updateGallery) {
        File dir = new File(path);
        // Posting through a main-looper handler makes ImageUtil.updateGallery run on the UI
        // thread; each recursive call creates its own handler.
        Handler mUIHandler = new Handler(Looper.getMainLooper());
        try {
            // listFiles gives null when the path is not a directory or cannot be listed; the loop
            // is then skipped and only the path itself is deleted.
            File[] files = dir.listFiles();
            if (files != null) {
                for (int i = 0; i < files.length; i++) {
                    File file = files[i];
                    if (file.isDirectory()) {
                        // The recursive call empties and deletes the subdirectory and sends its
                        // own notifications, so this level never reports subdirectories itself.
                        clearDirectory(context, file.getAbsolutePath(), updateGallery);
                    } else {
                        FileUtil.deleteRecursively(file);
                        if (updateGallery) {
                            notifyGallery(context, file.getAbsolutePath(), mUIHandler);
                        }
                    }
                }
            }
            // Runs after the loop so the directory is removed after its children; with
            // updateGallery its path is reported like a file's.
            FileUtil.deleteFile(path);
            if (updateGallery) {
                notifyGallery(context, path, mUIHandler);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private static void notifyGallery(final Context context, final String filePath, Handler mUIHandler) {
        AppLog.warn("QHVCPlayerUtils", "notifyUIUpdateGallery filePath = " + filePath);
        if (mUIHandler != null) {
            mUIHandler.post(new Runnable() {
                @Override
                public void run() {
                    ImageUtil.updateGallery(context, filePath);
                }
            });
        }
    }

    public static String getVersionName(Context context) {
        return DeviceUtils2.getVersionName(context);
    }

    /**
     * Each name is a single asset file, so it is written directly. The hidden target directory
     * is created first, since only the directory branch of copyAsset calls mkdirs.
     */
    public static void copyShaderAssets(Context context) {
        new File(Environment.getExternalStorageDirectory().getAbsolutePath() + "/.GPVideoEditorShaders").mkdirs();
        // The first four names have no extension and the rest are PNG textures. All of them land
        // flat in the same folder, and each replaces any copy left from an earlier run.
        copyAsset(context, "f_brannan_shader", Environment.getExternalStorageDirectory().getAbsolutePath() + "/.GPVideoEditorShaders/f_brannan_shader");
        copyAsset(context, "f_gray_shader", Environment.getExternalStorageDirectory().getAbsolutePath() + "/.GPVideoEditorShaders/f_gray_shader");
        copyAsset(context, "f_lakeside_shader", Environment.getExternalStorageDirectory().getAbsolutePath() + "/.GPVideoEditorShaders/f_lakeside_shader");
        copyAsset(context, "f_valencia_shader", Environment.getExternalStorageDirectory().getAbsolutePath() + "/.GPVideoEditorShaders/f_valencia_shader");

        copyAsset(context, "f_beach_shader_tex.png", Environment.getExternalStorageDirectory().getAbsolutePath() + "/.GPVideoEditorShaders/f_beach_shader_tex.png");
        copyAsset(context, "f_brilliancy_shader_tex.png", Environment.getExternalStorageDirectory().getAbsolutePath() + "/.GPVideoEditorShaders/f_brilliancy_shader_tex.png");
        copyAsset(context, "f_candy_shader_tex.png", Environment.getExternalStorageDirectory().getAbsolutePath() + "/.GPVideoEditorShaders/f_candy_shader_tex.png");
        copyAsset(context, "f_city_shader_tex.png", Environment.getExternalStorageDirectory().getAbsolutePath() + "/.GPVideoEditorShaders/f_city_shader_tex.png");
        copyAsset(context, "f_cool_shader_tex.png", Environment.getExternalStorageDirectory().getAbsolutePath() + "/.GPVideoEditorShaders/f_cool_shader_tex.png");
        copyAsset(context, "f_coral_shader_tex.png", Environment.getExternalStorageDirectory().getAbsolutePath() + "/.GPVideoEditorShaders/f_coral_shader_tex.png");
        copyAsset(context, "f_elegant_shader_tex.png", Environment.getExternalStorageDirectory().getAbsolutePath() + "/.GPVideoEditorShaders/f_elegant_shader_tex.png");
        copyAsset(context, "f_fresh_shader_tex.png", Environment.getExternalStorageDirectory().getAbsolutePath() + "/.GPVideoEditorShaders/f_fresh_shader_tex.png");
        copyAsset(context, "f_lolita_shader_tex.png", Environment.getExternalStorageDirectory().getAbsolutePath() + "/.GPVideoEditorShaders/f_lolita_shader_tex.png");
        copyAsset(context, "f_nature_shader_tex.png", Environment.getExternalStorageDirectory().getAbsolutePath() + "/.GPVideoEditorShaders/f_nature_shader_tex.png");
        copyAsset(context, "f_pinky_shader_tex.png", Environment.getExternalStorageDirectory().getAbsolutePath() + "/.GPVideoEditorShaders/f_pinky_shader_tex.png");
        copyAsset(context, "f_prairie_shader_tex.png", Environment.getExternalStorageDirectory().getAbsolutePath() + "/.GPVideoEditorShaders/f_prairie_shader_tex.png");
        copyAsset(context, "f_rosy_shader_tex.png", Environment.getExternalStorageDirectory().getAbsolutePath() + "/.GPVideoEditorShaders/f_rosy_shader_tex.png");
        copyAsset(context, "f_sunset_shader_tex.png", Environment.getExternalStorageDirectory().getAbsolutePath() + "/.GPVideoEditorShaders/f_sunset_shader_tex.png");
        copyAsset(context, "f_winered_shader_tex.png", Environment.getExternalStorageDirectory().getAbsolutePath() + "/.GPVideoEditorShaders/f_winered_shader_tex.png");
    }

    /**
     * assets目录下的文件数据拷贝到SD卡上
     *
     * @param context
     * @param assetPath
     * @param savePath
     */
    private static void copyAsset(Context context, String assetPath, String savePath) {
        try {
            AssetManager assetManager = context.getAssets();
            // list returns the children of an asset folder and an empty array for a plain file, so
            // an empty result selects the single-file copy. A name that does not exist also lists
            // empty; open then throws, and the catch below handles it.
            String[] files = assetManager.list(assetPath);
            if (files.length <= 0) {
                File destFile = new File(savePath);
                InputStream in = assetManager.open(assetPath);
                try {
                    FileOutputStream out = new FileOutputStream(destFile);
                    try {
                        // Copies in 1024-byte chunks until read returns -1, writing only the count
                        // read so the last partial chunk is not padded.
                        byte[] buffer = new byte[1024];
                        int read;
                        while ((read = in.read(buffer)) != -1) {
                            out.write(buffer, 0, read);
                        }
                        out.flush();
                    } finally {
                        out.close();
                    }
                } finally {
                    in.close();
                }
            } else {
                // A folder is mirrored by creating it and recursing once per child, e.g. asset "a"
                // with child "b" copies "a/b" to savePath + "/b".
                File dir = new File(savePath);
                dir.mkdirs();
                for (String file : files) {
                    copyAsset(context, assetPath + "/" + file, savePath + "/" + file);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Process-wide cache filled by getCloudConfig; null until a build finishes without throwing.
     */
    private static LiveCloudConfig cloudConfig;

    /**
     * Returns the cached config when present. The field is assigned before it is filled; if any
     * step throws, the partly filled object is returned but not cached, so the next call rebuilds it.
     */
    private static LiveCloudConfig getCloudConfig(Context context) {
        if (cloudConfig != null) {
            return cloudConfig;
        }

        try {
            cloudConfig = new LiveCloudConfig();
            cloudConfig.setCid("YOUR_CHANNEL_ID");
            String uid = QHVCSdk.getInstance().getConfig().getUserId();
            cloudConfig.setUid(uid);
            cloudConfig.setVer("v2.0");//当前版本是v2.0
            cloudConfig.setBid(getBusinessId());
            // The session id is the milliseconds joined with a random int, which can be negative,
            // then MD5-hashed; e.g. "123" and "-42" give the hash of "123-42". Because the config
            // is cached, the id stays fixed for the process.
            String sid = String.valueOf(System.currentTimeMillis()) + String.valueOf(new Random().nextInt());
            sid = MD5.encryptMD5(sid);
            cloudConfig.setSid(sid);
            String imei2 = DeviceIDUtils.getIMEI2(context);
            cloudConfig.setMid(imei2);
            cloudConfig.setNet(NetUtil.getNetworkTypeName(context));
            cloudConfig.setSn("");

            // The timestamp is in whole seconds, unlike the millisecond value in the session id,
            // and it is not part of the signed text.
            String ts = String.valueOf(System.currentTimeMillis() / 1000);
            // The signed text is channel id, user id and key joined behind fixed labels with no
            // separators, e.g. cid "c" and uid "u" make it start "channel__cuserid__ukey_". A null
            // uid is written as "null".
            String token = "channel__" + cloudConfig.getCid()
                    + "userid__" + cloudConfig.getUid()
                    + "key_" + "YOUR_SIGN_KEY";
            String sign = MD5.encryptMD5(token);
            cloudConfig.setSign(sign);
            cloudConfig.setTs(ts);

        } catch (Throwable e) {
            AppLog.warnWithTrace("QHVCPlayerUtils", "getConfig", e);
            LiveCloudConfig partial = cloudConfig;
            cloudConfig = null;
            return partial;
        }
        return cloudConfig;
    }

    /**
     * Each call makes a new handler but passes the cached config; after a failed build it gets the
     * partly filled object.
     */
    public static GPCommandHandler createCommandHandler(Context context) {
        return GPCommandHandler.createCommandHandler(getCloudConfig(context));
    }

    /**
     * Also stored as the config's bid.
     */
    public static String getBusinessId() {
        return "YOUR_BUSINESS_ID";
    }
}
