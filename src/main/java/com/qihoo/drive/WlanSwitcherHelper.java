/*
 * Makes sure Wi-Fi is enabled. Depending on needOpenWlanDevice, it either turns the radio on
 * directly through WifiManager or asks the user with a confirm dialog that opens the system Wi-Fi
 * settings. When the dialog route is taken, the caller learns the outcome through a
 * WlanSwitcherListener registered beforehand with setListener. The dialog field holds the dialog
 * while it is showing and is cleared when it is dismissed or cancelled.
 */
package com.qihoo.drive;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.wifi.WifiManager;
import android.provider.Settings;

import com.qihoo.dr.utils.AppLog;
import com.qihoo.dr.utils.DialogUtils;

// 打开wifi和切换wifi流程
public class WlanSwitcherHelper {
    private static final String TAG = "OpenWlanHelper";

    /**
     * Callbacks for the confirm dialog; they fire only when tryEnableWifi took the dialog route.
     */
    interface WlanSwitcherListener {
        void onDismissed();
        void onCancelled();
    }
    // Context
    public Context context;
    // 监听器
    private WlanSwitcherListener listener;
    // 对话框
    private Dialog dialog = null;

    public WlanSwitcherHelper(Context context) {
        this.context = context;
    }

    public void setListener(WlanSwitcherListener listener) {
        this.listener = listener;
    }

    // 如果wifi没有打开，尝试打开
    public boolean tryEnableWifi() {
        // Returns true only when the confirm dialog was shown, meaning the caller should wait for
        // a listener callback. It returns false when Wi-Fi was already on, was switched on
        // directly, or an exception occurred.
        boolean ret = false;
        try {
            WifiManager wm = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
            boolean isWifiOpen = wm.isWifiEnabled();
            AppLog.warn(TAG, "showOpenWlanSwitcherConfirmIfNeed isWifiOpen = " + isWifiOpen);
            if (!isWifiOpen) {
                // needOpenWlanDevice returns false, so this currently takes the else branch and
                // calls setWifiEnabled.
                if (needOpenWlanDevice()) {
                    AppLog.warn(TAG, "showOpenWlanSwitcherConfirmIfNeed isNeedOpenWlanDevice");
                    showConfirmDialog();
                    ret = true;
                } else {
                    wm.setWifiEnabled(true);
                }
            }
        } catch (Throwable e) {
            AppLog.warnWithTrace(TAG, "showOpenWlanSwitcherConfirmIfNeed", e);
        }
        return ret;
    }

    private void showConfirmDialog() {
        dialog = DialogUtils.confirm(context, R.string.dlg_open_wlan_switcher_tips, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                try {
                    context.startActivity(new Intent(Settings.ACTION_WIFI_SETTINGS));
                } catch (Throwable e) {
                    AppLog.warnWithTrace(TAG, "startActivity ACTION_WIFI_SETTINGS", e);
                }
                // Dismissing here triggers the dismiss listener, so confirming the dialog reports
                // onDismissed.
                dialog.dismiss();
            }
        });
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                if (listener != null) {
                    listener.onDismissed();
                }
                // Clears the reference once the dialog is gone, so the field is non-null only
                // while a dialog is showing.
                WlanSwitcherHelper.this.dialog = null;
            }
        });
        dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                // On Android, cancelling a Dialog also dismisses it, so onCancelled is followed by
                // onDismissed.
                if (listener != null) {
                    listener.onCancelled();
                }
                WlanSwitcherHelper.this.dialog = null;
            }
        });
        dialog.show();
    }

    // 是否需要通过wifi方式连接设备
    private boolean needOpenWlanDevice() {
        return false;
    }
}
