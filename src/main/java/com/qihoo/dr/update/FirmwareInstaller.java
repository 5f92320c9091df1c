/*
 * Opens the system package installer for an APK file already on disk. installApk first checks that
 * the file exists, then loosens permissions on the file and its folder with chmod through
 * runCommand. It then starts an ACTION_VIEW activity with the APK MIME type, using a FileProvider
 * content URI on Android 7.0 and later and a plain file URI below that.
 */
package com.qihoo.dr.update;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.support.v4.content.FileProvider;

import com.qihoo.dr.community.v2.util.AppContext;
import com.qihoo.dr.utils.AppLog;

import java.io.File;

public class FirmwareInstaller {

    private Context context;

    public FirmwareInstaller(Context context) {
        this.context = context;
    }

    /**
     * 调用api安装升级包
     *
     * @param path
     * @return
     */
    public boolean installApk(String path) {
        if (context == null) {
            return false;
        }
        File f = new File(path);
        boolean ret = f.exists();
        AppLog.warn("UPDATE", path + "exist=" + f.exists());
        if (!ret) {
            return false;
        }

        String tempPath = f.getParent();
        // Modes 705 and 604 give other users read access, plus search on the folder, so another
        // process can open the file. Both results are ignored.
        runCommand("chmod 705 " + tempPath);
        runCommand("chmod 604 " + path);
        Intent rIntent = new Intent();
        rIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        rIntent.setAction(Intent.ACTION_VIEW);

        Uri data;
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.N) {//判读版本是否在7.0以上
            rIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);//添加这一句表示对目标应用临时授权该Uri所代表的文件
            // The authority must match a FileProvider declared by the app, and getUriForFile
            // throws if the path is outside that provider's configured paths. This call uses
            // AppContext.context, not the stored context.
            data = FileProvider.getUriForFile(AppContext.context, "com.qihoo.dr.fileProvider", new File(path));
        } else {
            data = Uri.fromFile(f);
        }
        rIntent.setDataAndType(data, "application/vnd.android.package-archive");
        context.startActivity(rIntent);
        return true;
    }

    /**
     * Returns false only when exec or waitFor throws; the exit code is not checked. Runtime.exec
     * splits the string on whitespace, so a path containing spaces arrives as several arguments.
     * When exec throws, process stays null, and the inner catch handles the failed destroy.
     */
    private boolean runCommand(String command) {
        boolean ret = true;
        Process process = null;
        try {
            process = Runtime.getRuntime().exec(command);
            AppLog.info("command", "The Command is : " + command);
            process.waitFor();
        } catch (Exception ex) {
            ret = false;
            AppLog.debug("Exception ", "Unexpected error - " + ex.getMessage());
        } finally {
            try {
                process.destroy();
            } catch (Exception ex2) {
                AppLog.debug("Exception ", "Unexpected error - " + ex2.getMessage());
            }
        }
        return ret;
    }
}
