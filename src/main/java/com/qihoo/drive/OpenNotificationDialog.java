/*
 * Prompts the user to turn on notifications; OK opens the system notification settings.
 * checkAndShow does nothing when CommonUtils.isInternational is true. Otherwise it runs its checks
 * on a background thread, and when notifications are off and the version name differs from the one
 * last stored, it posts creation of this full-screen dialog to the main thread. The stored version
 * is updated during that check, so the prompt appears at most once per version name.
 */
package com.qihoo.drive;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.qihoo.dr.utils.AppLog;
import com.qihoo.dr.utils.CommonUtils;
import com.qihoo.dr.utils.DeviceUtils2;
import com.qihoo.dr.utils.SettingCommon;

public class OpenNotificationDialog extends Dialog {

    public OpenNotificationDialog(Context context) {
        this(context, R.style.fullscreen_dialog);
    }

    public OpenNotificationDialog(Context context, int themeResId) {
        super(context, themeResId);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Window window = getWindow();
        // set padding to 0
        window.getDecorView().setPadding(0, 0, 0, 0);
        // set layout params width and height
        WindowManager.LayoutParams wlp = window.getAttributes();
        wlp.width = WindowManager.LayoutParams.MATCH_PARENT;
        wlp.height = WindowManager.LayoutParams.MATCH_PARENT;
        window.setAttributes(wlp);
        CommonUtils.setStatusBarBgTransparent(window, null, false);

        setContentView(R.layout.dialog_open_notification);

        bindButtons();
    }

    @Override
    public void dismiss() {
        super.dismiss();
    }

    private void bindButtons() {
        findViewById(R.id.btnClose).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // cancel() also fires any cancel listener before dismissing, which lets a caller
                // tell a close apart from OK.
                cancel();
            }
        });

        findViewById(R.id.btnOK).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The settings screen is opened with the button's context before the dialog
                // closes.
                DeviceUtils2.openNotificationSetting(v.getContext());
                dismiss();
            }
        });
    }

    public static void checkAndShow(final Context context) {
        if (CommonUtils.isInternational(context)) {
            return;
        }
        // The notification and version checks run off the main thread, while the dialog has to be
        // created and shown on the main looper, hence the post below.
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                boolean isNotificationEnabled = DeviceUtils2.isNotificationEnabled(context);
                // The order matters: isNeedShow records the current version, so it runs only when
                // notifications are disabled. With notifications on, the stored version stays
                // unchanged and a later call can still prompt.
                if (!isNotificationEnabled && OpenNotificationDialog.isNeedShow(context)) {
                    Handler handler = new Handler(Looper.getMainLooper());
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            OpenNotificationDialog dialog = new OpenNotificationDialog(context);
                            dialog.show();
                        }
                    });
                }
            }
        });
        thread.start();
    }

    /**
     * Returns true only the first time it sees a new version name, and stores that name at once.
     * With stored "A" and current "B" it returns true, and the next call returns false. A null
     * current version makes equals throw; the catch logs it and returns false.
     */
    private static boolean isNeedShow(Context context) {
        String currentVer = DeviceUtils2.getVersionName(context);
        String lastVer = OpenNotificationDialog.getLastVersion(context);

        AppLog.warn("DialogOpenNotification", "isNeedShow currentVer = " + currentVer + " lastVer = " + lastVer);
        try {
            if (!currentVer.equals(lastVer)) {
                saveVersion(context, currentVer);
                return true;
            }
        } catch (Throwable e) {
            AppLog.warnWithTrace("DialogOpenNotification", "isNeedShow", e);
        }

        return false;
    }

    private static void saveVersion(Context context, String version) {
        SettingCommon.setConfigString(context, "OPEN_NOTIFICATION_DLG_LAST_VERSION", version);
    }

    private static String getLastVersion(Context context) {
        // The default "0" makes the first check prompt, unless the version name is itself "0".
        return SettingCommon.getConfigString(context, "OPEN_NOTIFICATION_DLG_LAST_VERSION", "0");
    }
}
