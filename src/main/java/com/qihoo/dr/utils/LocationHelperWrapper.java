/*
 * Drives one location fix for an Activity. It requests fine-location permission and makes sure GPS
 * is on, sending the user to system settings if it is not. It then shows an optional loading
 * dialog, asks LocationHelper for a position, runs the success or fail callback and releases
 * everything. The host Activity must forward onPermissionsResult, onResume and onDestroy so the
 * flow can continue after the permission prompt and the settings screen. Success, failure, cancel
 * and timeout all end in release, and the last fix stays readable through getGpsInfo.
 */
package com.qihoo.dr.utils;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.LocationManager;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;
import android.widget.TextView;

import com.qihoo.dr.pojo.GPSInfo;
import com.qihoo.dr.utils.ui.TextLoadingDialog;
import com.norbelix.mobile.lbs.location.QHLocationClientOption;

public class LocationHelperWrapper {

    private Activity activity;

    private PermissionHelper permissionHelper;
    private LocationHelper locationHelper;
    private TextLoadingDialog loadingDialog;
    private Dialog permissionDialog;
    /**
     * Main-thread handler used only to schedule and cancel the timeout.
     */
    private Handler handler = new Handler(Looper.getMainLooper());
    private Runnable successAction;
    private Runnable failAction;
    /**
     * Set from successAction in requestPermission but not read anywhere in this class.
     */
    private Runnable retryAction;
    private GPSInfo gpsInfo;
    /**
     * Continuation stored when the user is sent to location settings; onResume runs it at most
     * once.
     */
    private Runnable resumeAction;

    private boolean loadingEnabled = true;
    /**
     * Zero, the default, or any negative value means no timeout is posted.
     */
    private long timeoutMillis;
    /**
     * Fires when no fix arrives within timeoutMillis. It reports failure through the fail
     * callback, or a toast if there is none, and then releases, so a fix arriving later finds null
     * callbacks.
     */
    private Runnable timeoutRunnable = new Runnable() {
        @Override
        public void run() {
            AppLog.warn("LocationHelperWrapper", "initLocation timeout!");
            if (failAction != null) {
                failAction.run();
            } else {
                ToastUtil.showToastById(activity, AppResources.StringRes.share_photo_message_no_gps);
            }
            release();
        }
    };

    public LocationHelperWrapper(Activity activity) {
        this.activity = activity;
    }

    public void setCallbacks(Runnable successAction, Runnable failAction) {
        this.successAction = successAction;
        this.failAction = failAction;
    }

    public void locateWithCallbacks(Runnable successAction, Runnable failAction) {
        setCallbacks(successAction, failAction);
        restart();
    }

    public void locate(Runnable successAction) {
        locateWithCallbacks(successAction, null);
    }

    /**
     * Clearing the previous fix makes getGpsInfo return null until a new one arrives. Then the
     * whole chain of permission, GPS check and location starts over.
     */
    public void restart() {
        // Reset data
        if (gpsInfo != null) {
            gpsInfo = null;
        }

        requestPermission();
    }

    public GPSInfo getGpsInfo() {
        return gpsInfo;
    }

    public void onPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        AppLog.warn("LocationHelperWrapper", "onRequestPermissionsResult requestCode = " + requestCode);
        // 3 is the request code passed to requestFineLocation below, and results for any other
        // code are ignored.
        if (requestCode == 3) {
            if (permissionHelper != null) {
                permissionHelper.onPermissionResult(requestCode, permissions, grantResults, new Runnable() {
                    @Override
                    public void run() {
                        onPermissionGranted();
                    }
                }, new Runnable() {
                    @Override
                    public void run() {
                        // Denial shows a toast and also runs the fail callback before releasing.
                        ToastUtil.showToastById(activity, AppResources.StringRes.fragment_nearby_location_failed_gps_permission);
                        if (failAction != null) {
                            failAction.run();
                        }
                        release();
                    }
                });
            }
        }
    }

    public void onResume() {
        AppLog.warn("LocationHelperWrapper", "onResume");

        // resumeAction is cleared whether or not GPS got enabled. If the user returns from
        // settings with GPS still off, the flow ends silently, and the caller must call restart to
        // try again.
        if (resumeAction != null) {
            if (isGpsEnabled()) {
                resumeAction.run();
            }
            resumeAction = null;
        }
    }

    public void onDestroy() {
        AppLog.warn("LocationHelperWrapper", "onDestroy");
        release();
    }

    private void requestPermission() {
        if (permissionHelper == null) {
            permissionHelper = new PermissionHelper(activity);
        }

        retryAction = successAction;

        // PermissionHelper either runs the action when permission is already granted or asks the
        // user, whose answer comes back through onPermissionsResult with code 3.
        permissionHelper.requestFineLocation(new Runnable() {
            @Override
            public void run() {
                onPermissionGranted();
            }
        }, 3);
    }

    private void onPermissionGranted() {
        checkGpsThenRun(new Runnable() {
            @Override
            public void run() {
                startGettingLocation();
            }
        });
    }

    /**
     * Shows a non-cancelable dialog with a single button. Pressing it stores action in
     * resumeAction before opening settings, so onResume can continue the flow.
     */
    private void showGpsDialog(final Runnable action) {
        permissionDialog = DialogUtils.buttonTextDialog(activity, AppResources.LayoutRes.dialog_local_video_media_error_confirm,
                AppResources.StringRes.find_need_gps_on_dlg_content,
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (permissionDialog != null) {
                            permissionDialog.dismiss();
                            permissionDialog = null;
                        }

                        resumeAction = action;
                        openLocationSettings();
                    }
                }, null, AppResources.StringRes.find_open);

        TextView titleTv = (TextView) permissionDialog.findViewById(AppResources.IdRes.textTitle);
        titleTv.setText(AppResources.StringRes.find_need_gps_on_dlg_title);

        permissionDialog.setCancelable(false);
        permissionDialog.show();
    }

    private void openLocationSettings() {
        if (activity != null) {
            Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            activity.startActivity(intent);
        }
    }

    /**
     * Only the GPS provider is checked; having network location on does not count.
     */
    private boolean isGpsEnabled() {
        return Settings.Secure.isLocationProviderEnabled(activity.getContentResolver(),
                LocationManager.GPS_PROVIDER);
    }

    private void checkGpsThenRun(Runnable action) {
        if (isGpsEnabled()) {
            action.run();
            return;
        }

        showGpsDialog(action);
    }

    /**
     * Called from the fix, cancel, denial and timeout paths. Each step tolerates state that is
     * already released, so a second call changes nothing more. gpsInfo is left in place for
     * getGpsInfo.
     */
    private void release() {
        if (loadingDialog != null) {
            loadingDialog.dismiss();
        }

        handler.removeCallbacks(timeoutRunnable);

        successAction = null;
        failAction = null;

        if (locationHelper != null) {
            locationHelper.stopLocation();
            locationHelper.destroy();
            locationHelper = null;
        }
    }

    private void startGettingLocation() {
        // When loading is disabled, no dialog appears, so the user cannot cancel. Only a fix or
        // the timeout then ends the flow.
        if (loadingEnabled) {
            loadingDialog = TextLoadingDialog.createWithResId(activity, AppResources.StringRes.fragment_nearby_locating);
            loadingDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialog) {
                    AppLog.warn("LocationHelperWrapper", "doStartGetLocation mGPSLoading onCancel");

                    // Cancelling after a fix has arrived does not report failure.
                    if (gpsInfo == null) {
                        if (failAction != null) {
                            failAction.run();
                        } else {
                            ToastUtil.showToastById(activity, AppResources.StringRes.share_photo_message_no_gps);
                        }
                    }

                    release();
                }
            });
            loadingDialog.show();
        }

        requestLocationUpdate();
    }

    /**
     * Public so a caller can ask for another fix without the permission and GPS checks. A
     * LocationHelper in battery-saving mode is created on demand and kept until release.
     */
    public void requestLocationUpdate() {
        if (locationHelper == null) {
            locationHelper = new LocationHelper(activity, QHLocationClientOption.LocationMode.Battery_Saving);
        }

        if (timeoutMillis > 0) {
            // The timeout is posted before the request, so the flow still ends if the library
            // never calls back.
            handler.postDelayed(timeoutRunnable, timeoutMillis);
        }

        locationHelper.requestLocation(new LocationHelper.LocationCallback() {
            @Override
            public void onLocated(final GPSInfo gps) {
                if (loadingDialog != null) {
                    loadingDialog.dismiss();
                }
                // Result handling moves to the UI thread, where timeoutRunnable and the dialog
                // callbacks also touch gpsInfo and the callbacks.
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (gps != null) {
                            gpsInfo = gps;

                            if (successAction != null) {
                                successAction.run();
                            }
                        } else {
                            if (failAction != null) {
                                failAction.run();
                            } else {
                                ToastUtil.showToastById(activity, AppResources.StringRes.share_photo_message_no_gps);
                            }
                        }

                        // The first fix ends the flow, because release stops updates and later
                        // fixes are not delivered.
                        release();
                    }
                });
            }
        });
    }

    public void setLoadingEnabled(boolean loadingEnabled) {
        this.loadingEnabled = loadingEnabled;
    }

    public void setTimeout(long millis) {
        timeoutMillis = millis;
    }
}
