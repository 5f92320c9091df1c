/*
 * Runs a camera QR scan and acts on the scanned text. startScan or scanWithSsid requests camera
 * permission, and scanWithSsid may first show a one-time intro dialog. Once permission is granted,
 * the capture activity is launched with resultReceiver, the optional SSID and the mode. Text
 * starting with http goes to handleUrl, which opens a web view; other text goes to handleWifiQr,
 * which builds a CameraAP for listener.onApResult. When login is needed, the work is parked in
 * pendingAction and run by loginCompleteReceiver. The host must forward permission results to
 * onPermissionResult and call unregisterReceivers when done.
 */
package com.qihoo.drive;

import com.qihoo.drive.DrAccount.WebViewActivity;
import android.app.Activity;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.ResultReceiver;
import android.provider.Settings;
import android.text.TextUtils;
import android.widget.TextView;

import com.qihoo.drive.DrAccount.AccountManager;
import com.qihoo.dr.env.CarBrandNames;
import com.qihoo.dr.env.SettingsPrefs;
import com.qihoo.dr.pojo.CameraAP;
import com.qihoo.dr.utils.AppLog;
import com.qihoo.dr.utils.BroadcastUtils;
import com.qihoo.dr.utils.CommonUtils;
import com.qihoo.dr.utils.DialogUtils;
import com.qihoo.dr.utils.PermissionHelper;
import com.qihoo.dr.utils.qrcode.WifiConfig;
import com.qihoo.dr.utils.qrcode.WifiQrParser;

import java.util.Locale;

/**
 * The type Qr scan helper.
 * 功能：
 * 1.未登录时先登录
 * 2.代理CaptureActivity操作
 * 3.二维码解析
 */
public class QrScanHelper {

    private static final String TAG = "QRScanHelper";

    /**
     * Host activity used for dialogs, intents and receiver registration.
     */
    private Activity activity;
    /**
     * The scanned URL, kept so the deferred runnable can open it after login.
     */
    private String pendingUrl;
    /**
     * SSID used for the next capture launch only; startCapture clears it once sent.
     */
    private String pendingSsid;
    /**
     * Camera AP built from the last accepted Wi-Fi code and handed to the listener by
     * notifyListener.
     */
    private CameraAP pendingAp;
    /**
     * Work deferred until login completes; only one action is held, so a second deferral replaces
     * the first.
     */
    private Runnable pendingAction;

    /**
     * Sent to the capture activity as MODEKey; startScan sets it to 0 and scanWithSsid sets it to
     * 1.
     */
    private int mode = 1;

    private Dialog settingsDialog;
    private Dialog errorDialog;
    protected PermissionHelper permissionHelper;

    private QrScanListener listener;

    private WlanSwitcherHelper wlanSwitcher;

    /**
     * Instantiates a new Qr scan helper.
     *
     * @param activity the activity
     */
    public QrScanHelper(Activity activity) {
        this.activity = activity;
        permissionHelper = new PermissionHelper(activity);
        wlanSwitcher = new WlanSwitcherHelper(activity);
        wlanSwitcher.setListener(new WlanSwitcherHelper.WlanSwitcherListener() {
            @Override
            public void onDismissed() {
            }

            @Override
            public void onCancelled() {

            }
        });
    }

    public void setListener(QrScanListener listener) {
        this.listener = listener;
    }

    /**
     * Returns false without changing any state when the text is not a Wi-Fi code or its SSID
     * starts with none of the CarBrandNames prefixes; the caller then sends no close signal to the
     * capture activity.
     */
    private boolean handleWifiQr(String qrUrl) {
        // Wifi Qr
        WifiConfig wifiConfig = new WifiConfig();
        if (!WifiQrParser.parseWifiQr(qrUrl, wifiConfig) ||
                !wifiConfig.matchesSsidPrefix(CarBrandNames.getNames())) {
            return false;
        }

        AppLog.warn(TAG, "二维码扫描结果\r\n名称：" + wifiConfig.ssid);

        pendingAp = new CameraAP();
        pendingAp.setType(DisplayStrings.ApType.U2_AP);
        // Marked encrypted exactly when the code carried a non-empty password.
        pendingAp.setEncrypted(!TextUtils.isEmpty(wifiConfig.password));
        pendingAp.setSSID(wifiConfig.ssid);
        pendingAp.setPassword(wifiConfig.password);
        pendingAp.setState(DisplayStrings.ConnectionState.AVAILABLE);
        pendingAp.isFromQRScan = true;

        // International builds and logged-in users get the AP at once; a logged-out user logs in
        // first, and loginCompleteReceiver delivers the AP afterwards.
        if (CommonUtils.isInternational(activity) || isLoggedIn()) {
            notifyListener();
        } else {
            pendingAction = new Runnable() {
                @Override
                public void run() {
                    notifyListener();
                }
            };
            loginThenWait();
        }

        return true;
    }

    private void notifyListener() {
        // When the switcher's tryEnableWifi returns true, this call returns without passing the AP
        // to the listener.
        if (wlanSwitcher != null && wlanSwitcher.tryEnableWifi()) {
            return;
        }

        if (listener != null) {
            listener.onApResult(pendingAp);
        }
    }

    protected void startCapture(Context context) {
        // Only an Activity can launch the capture screen here; any other context, or null, does
        // nothing.
        if (context != null && context instanceof Activity) {
            Activity activity = (Activity) context;
            Intent intent = new Intent(activity, WiFiCaptureActivity.class);
            // The capture activity reports back through this receiver, which is handled in
            // resultReceiver below.
            intent.putExtra("ResultReceiver", resultReceiver);
            if (!TextUtils.isEmpty(pendingSsid)) {
                intent.putExtra("SSID", pendingSsid);
                // Cleared so that a later scan does not reuse this SSID.
                pendingSsid = null;
            }

            intent.putExtra("MODEKey", mode);
            activity.startActivity(intent);
        }
    }

    /**
     * 首次进入扫码dialog
     */
    private void showFirstUseDialog() {
        // Confirming dismisses the dialog and goes on to the same camera-permission request as a
        // normal scan.
        settingsDialog = new QrScanDialog(activity, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();

                if (permissionHelper == null)
                    return;
                permissionHelper.requestCamera(new Runnable() {
                    @Override
                    public void run() {
                        launchCapture();
                    }
                });
            }
        });
        settingsDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                // Clearing the field releases the dialog after it closes.
                settingsDialog = null;
            }
        });
        settingsDialog.show();
    }

    /**
     * Start scan.
     */
    public void startScan() {
        // Plain scans never show the first-use dialog.
        mode = 0;
        startScanInternal(null, false);
    }

    /**
     * Scan with ssid.
     *
     * @param ssid the ssid
     */
    public void scanWithSsid(String ssid) {
        mode = 1;
        startScanInternal(ssid, true);
    }

    private void startScanInternal(String ssid, boolean firstUse) {
        pendingSsid = ssid;
        // The flag is written before the dialog appears, so the intro shows at most once even if
        // the user leaves it without confirming; for example, the first scanWithSsid shows it and
        // the second goes straight to the permission request.
        if (firstUse && !SettingsPrefs.getBoolean("qr_scan_dlg_showed", false)) {
            SettingsPrefs.setBoolean("qr_scan_dlg_showed", true);
            showFirstUseDialog();
        } else {
            if (permissionHelper == null)
                return;

            // The runnable launches capture; results the host forwards to onPermissionResult
            // either launch capture or show the settings prompt.
            permissionHelper.requestCamera(new Runnable() {
                @Override
                public void run() {
                    launchCapture();
                }
            });
        }
    }

    /**
     * On permission result.
     *
     * @param requestCode   the request code
     * @param permissions   the permissions
     * @param grantResults  the grant results
     */
    public void onPermissionResult(int requestCode, String[] permissions, int[] grantResults) {
        // Only request code 7 is handled and any other code is ignored; if every permission is
        // granted, capture launches, otherwise the settings prompt appears.
        if (requestCode == 7) {
            if (PermissionHelper.allGranted(grantResults)) {
                launchCapture();
            } else {
                showPermissionErrorDialog();
            }
        }
    }

    /**
     * 权限错误dialog
     */
    private void showPermissionErrorDialog() {
        // The positive button opens this app's system settings page; the other button reports
        // onCancel to the listener.
        errorDialog = DialogUtils.buttonTextDialog(activity,
                R.layout.dialog_local_video_media_error_confirm,
                R.string.open_camera_confirm_dlg_message,
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        openAppSettings();
                    }
        }, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (listener != null) {
                    listener.onCancel();
                }
            }
        }, R.string.permissions_set_go);

        TextView title = errorDialog.findViewById(R.id.textTitle);
        title.setText(R.string.open_camera_confirm_dlg_title);

        errorDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialogInterface) {
                errorDialog = null;
            }
        });
        // Not cancelable, so pressing back or tapping outside cannot close it; the user must
        // choose one of the two buttons.
        errorDialog.setCancelable(false);
        errorDialog.show();
    }

    private void openAppSettings() {
        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        intent.setData(Uri.fromParts("package", activity.getPackageName(), null));
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        activity.startActivity(intent);
    }

    private void launchCapture() {
        startCapture(activity);
    }

    private boolean isLoggedIn() {
        AccountManager am = DrApplication.getInstance().getAccountManager();
        // A missing account manager counts as logged out.
        return am != null && am.isLoggedIn();
    }

    private boolean handleUrl(String url) {
        // Stored in a field because the deferred runnable reads it after login.
        pendingUrl = url;
        // Only URLs containing the fragment checked by isMoveCarUrl wait for login; every other
        // http result, and any URL when the user is already logged in, opens at once. The method
        // always reports the result as handled, so the capture activity is told to close.
        if (isMoveCarUrl(url) && !isLoggedIn()) {
            pendingAction = new Runnable() {
                @Override
                public void run() {
                    openWebPage(pendingUrl);
                }
            };
            loginThenWait();
        } else {
            openWebPage(url);
        }
        return true;
    }

    private void loginThenWait() {
        AccountManager am = AccountManager.getInstance();
        // Without an account manager, no receivers are registered and login is not started.
        if (am == null)
            return;

        // Both receivers are registered before login starts so that neither outcome is missed;
        // whichever fires first unregisters both.
        BroadcastUtils.registerLoginReceiver(activity, loginCompleteReceiver);

        BroadcastUtils.registerLoginCancelReceiver(activity, loginReceiver);

        am.login(activity, false, false);
    }

    private boolean isMoveCarUrl(String url) {
        if (TextUtils.isEmpty(url))
            return false;

        // A plain substring test, so the fragment may appear anywhere in the URL.
        if (url.contains(".drivecam.example/h5/movecar/")) {
            return true;
        }
        return false;
    }

    private boolean openWebPage(String url) {
        AppLog.warn(TAG, "doOpenWebPage url = " + url);
        if (!TextUtils.isEmpty(url)) {
            // Removes every space, including any inside the path or query, before the URL is
            // passed on.
            url = url.replace(" ", "");
            AppLog.warn(TAG, "doOpenWebPage after replace url = " + url);
        }
        // 打开webView
        Intent intent = new Intent(activity, WebViewActivity.class);
        intent.putExtra("url", url);
        AccountManager am = DrApplication.getInstance().getAccountManager();
        // Account values are attached only for a logged-in user and only when the URL's host is
        // the app's own domain.
        if (am != null && am.isLoggedIn() && isAppHost(url)) {
            intent.putExtra("Q", am.getQ());
            intent.putExtra("T", am.getT());
            intent.putExtra("qid", am.getQid());
            intent.putExtra("check_usid", true);
        }
        intent.putExtra("AUTO_CLOSE_OPEN_OTHER_BROWSER", true);
        activity.startActivity(intent);

        return true;
    }

    private boolean isAppHost(String url) {
        if (TextUtils.isEmpty(url))
            return false;
        String host = Uri.parse(url).getHost();
        if (host == null)
            return false;
        // Lower-cased with Locale.US so the comparison does not depend on the device language.
        host = host.toLowerCase(Locale.US);
        // Matches the domain itself or any subdomain; a host that only begins with the domain and
        // adds a further suffix does not match.
        return host.equals("drivecam.example") || host.endsWith(".drivecam.example");
    }

    /**
     * Registered as the login-cancel receiver: it drops both receivers and discards the deferred
     * action, so a later login runs nothing.
     */
    private BroadcastReceiver loginReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            BroadcastUtils.unregisterReceiver(activity, loginReceiver);
            BroadcastUtils.unregisterReceiver(activity, loginCompleteReceiver);

            pendingAction = null;
        }
    };

    private BroadcastReceiver loginCompleteReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            BroadcastUtils.unregisterReceiver(activity, loginReceiver);
            BroadcastUtils.unregisterReceiver(activity, loginCompleteReceiver);

            // Runs the deferred action only if the account now reports logged in, then clears it.
            if (isLoggedIn() && pendingAction != null) {
                pendingAction.run();
                pendingAction = null;
            }
        }
    };

    /**
     * 扫描结果回调
     */
    private ResultReceiver resultReceiver = new ResultReceiver(null) {
        @Override
        protected void onReceiveResult(int resultCode, Bundle data) {
            super.onReceiveResult(resultCode, data);
            // With a null Handler this runs on whichever thread calls send. Code 0 carries a
            // password-prompt request, -1 (the value of Activity.RESULT_OK) carries the scanned
            // text, and other codes are ignored.
            switch (resultCode) {
                case 0:
                    if (data != null) {
                        //通过是否显示输入密码框，回调SSID
                        boolean showDialog = data.getBoolean("show_input_password");
                        String ssid = data.getString("SSID");
                        if (showDialog && listener != null) {
                            listener.onPasswordRequired(ssid);
                        }
                    }
                    break;
                case -1:
                    String result = data.getString("ScanResult");
                    AppLog.warn(TAG, "mQRCodeScanResultReceiver result = " + result);
                    if (TextUtils.isEmpty(result)) {
                        break;
                    }
                    // The capture activity may pass its own receiver here; it is signalled only
                    // when the result was handled.
                    ResultReceiver captureCloseReceiver = (ResultReceiver) data.getParcelable("CaptureCloseReceiver");
                    boolean handled = false;
                    // Any text starting with http, which includes https, is treated as a web URL.
                    if (result.startsWith("http")) {
                        // Web Url
                        handled = handleUrl(result);
                    } else {
                        handled = handleWifiQr(result);
                    }
                    if (handled && captureCloseReceiver != null) {
                        captureCloseReceiver.send(Activity.RESULT_OK, null);
                    }
                    break;
            }
        }
    };

    /**
     * Unregister receivers.
     */
    public void unregisterReceivers() {
        // Call this when the host activity goes away so that receivers left from an unfinished
        // login do not stay registered.
        BroadcastUtils.unregisterReceiver(activity, loginReceiver);
        BroadcastUtils.unregisterReceiver(activity, loginCompleteReceiver);
    }

    /**
     * The interface Qr scan listener.
     */
    public interface QrScanListener {
        /**
         * On ap result.
         *
         * @param ap the ap
         */
        void onApResult(CameraAP ap);

        /**
         * On cancel.
         */
        void onCancel();

        /**
         * Called with the SSID that the capture activity reports when it asks for a password.
         */
        void onPasswordRequired(String ssid);
    }
}
