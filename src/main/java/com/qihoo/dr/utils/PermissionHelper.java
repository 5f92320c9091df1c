/*
 * Wraps runtime permission checks and requests for either an activity or a support fragment behind
 * one PermissionRequester, so the same calls work for both hosts. Callers either pass a map of
 * PermissionCallback to requestPermissions and later forward the host's result to
 * handleRequestPermissionsResult, or use the single-permission helpers and forward the result to
 * onPermissionResult. Permissions that are already granted run their action at once; after a
 * request, the result handlers post the actions to the main thread and show a dialog that offers
 * the settings page for denied permissions. At most one dialog is held at a time, and destroy
 * dismisses it.
 */
package com.qihoo.dr.utils;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class PermissionHelper {


    public PermissionHelper(Activity activity) {

        permissionRequester = new ActivityPermissionRequester(activity);
    }

    public PermissionHelper(Fragment fragment) {

        permissionRequester = new FragmentPermissionRequester(fragment);
    }


    /**
     * An empty array counts as all granted and returns true. Any single non-granted entry returns
     * false.
     */
    public static boolean allGranted(int[] grantResults) {
        for (int result : grantResults) {
            if (result != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }

    /**
     * This should be called from the host's permission result callback, with the same map used to
     * request. Each result is matched to its callback by permission name, and the granted or
     * denied action is posted to the main thread. Every denied name is collected, and one combined
     * dialog is shown for them at the end.
     */
    public void handleRequestPermissionsResult(Map<String, PermissionCallback> permissionCallbackMap, String[] permissions, int[] grantResults) {
        if (permissions != null) {
            List<String> rejectedPermissionList = null;
            for (int i = 0; i < permissions.length; i++) {
                try {
                    // If grantResults is shorter than permissions, the index fails for the extra
                    // entries. The per-entry catch logs this and continues with the next one.
                    int grantResult = grantResults[i];
                    String pName = permissions[i];
                    AppLog.warn("CheckPermissionHelper", "handleRequestPermissionsResult grantResult = " + grantResult + " pName = " + pName);

                    PermissionCallback callback = permissionCallbackMap.get(pName);
                    if (grantResult == PackageManager.PERMISSION_GRANTED) {
                        if (callback != null && callback.grantedAction != null) {
                            handler.post(callback.grantedAction);
                        }
                    } else {
                        if (callback != null && callback.deniedAction != null) {
                            handler.post(callback.deniedAction);
                        }
                        if (rejectedPermissionList == null) {
                            rejectedPermissionList = new ArrayList<>();
                        }
                        rejectedPermissionList.add(pName);
                    }
                } catch (Throwable ex) {
                    AppLog.warnWithTrace("CheckPermissionHelper", "onRequestPermissionsResult", ex);
                }
            }

            if (rejectedPermissionList != null && rejectedPermissionList.size() > 0) {
                showRejectedPermissionDialog(rejectedPermissionList);
            }
        }
    }

    public void requestPermissions(Map<String, PermissionCallback> permissionCallbackMap, int requestCode) {
        if (permissionCallbackMap == null) {
            return;
        }

        Collection<PermissionCallback> callbacks = permissionCallbackMap.values();
        if (callbacks == null) {
            return;
        }

        List<String> rejectedPermissionList = new ArrayList<>();
        // Each callback is checked one by one. Already-granted permissions run grantedAction
        // synchronously on the calling thread, right now. The rest are gathered and requested in a
        // single system call, and their outcome arrives later through the host's result callback.
        for (PermissionCallback callback : callbacks) {
            if (permissionRequester.checkPermission(callback.permission) != PackageManager.PERMISSION_GRANTED) {
                rejectedPermissionList.add(callback.permission);
            } else {
                if (callback.grantedAction != null) {
                    callback.grantedAction.run();
                }
            }
        }

        if (rejectedPermissionList.size() > 0) {
            // deniedAction is not run here. It only runs from handleRequestPermissionsResult after
            // the user answers the request.
            permissionRequester.requestPermissions(rejectedPermissionList.toArray(new String[rejectedPermissionList.size()]), requestCode);
        }
    }

    /**
     * When the permission is missing, only the request is made. `action` is not kept, so the
     * caller must run it again from the result, for example through onPermissionResult.
     */
    public void requestFineLocation(Runnable action, int requestCode) {
        if (permissionRequester.checkPermission(Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            permissionRequester.requestPermissions(new String[] {
                    Manifest.permission.ACCESS_FINE_LOCATION
            }, requestCode);
        } else {
            if (action != null) {
                action.run();
            }
        }
    }

    public void requestCoarseLocation(Runnable action, int requestCode) {
        if (permissionRequester.checkPermission(Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            permissionRequester.requestPermissions(new String[] {
                    Manifest.permission.ACCESS_COARSE_LOCATION
            }, requestCode);
        } else {
            if (action != null) {
                action.run();
            }
        }
    }

    /**
     * When the permission is missing, the request always uses request code 7. The caller's result
     * handler must match that code.
     */
    public void requestCamera(Runnable action) {
        if (permissionRequester.checkPermission(Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
            requestCameraPermission();
        } else {
            if (action != null) {
                action.run();
            }
        }
    }

    private void requestCameraPermission() {
        permissionRequester.requestPermissions(new String[] {
                Manifest.permission.CAMERA
        }, 7);
    }

    private void openSettingsPage() {
        CommonUtils.gotoPermissionSettings(permissionRequester.getActivity());
    }

    public void showPermissionTips(int stringResId, DialogInterface.OnClickListener noAction) {
        showPermissionDialog(permissionRequester.context.getString(stringResId), noAction);
    }

    /**
     * Any earlier dialog is dismissed first, so only one is shown. The confirm button clears the
     * field and opens the app's permission settings. The other button runs `noAction`, which may
     * be null. The dialog cannot be dismissed with back or an outside tap.
     */
    private void showPermissionDialog(String tips, DialogInterface.OnClickListener noAction) {
        if (dialog != null) {
            dialog.dismiss();
        }
        dialog = DialogUtils.messageDialogWithButtonText(permissionRequester.context, AppResources.LayoutRes.common_dialog_confirm, "", tips, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                PermissionHelper.this.dialog.dismiss();
                PermissionHelper.this.dialog = null;
                openSettingsPage();
            }
        }, noAction, AppResources.StringRes.permissions_set_go);
        dialog.setCancelable(false);
        dialog.show();
    }

    private void showStoragePermissionTips() {
        showPermissionTips(AppResources.StringRes.write_external_storage_permissions_tips, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Declining the storage tip finishes the host activity.
                permissionRequester.getActivity().finish();
            }
        });
    }

    private void showLocationPermissionTips() {
        showPermissionTips(AppResources.StringRes.location_permissions_tips, null);
    }

    /**
     * Only the first permission result is looked at. Request code 1 shows the storage tip, and
     * codes 2, 5 and 8 show the location tip, when that first result is denied. Other codes show
     * no tip. Then `cancelAction` or `action` runs. Everything is posted to the main thread, and
     * nothing runs if either array is null or empty.
     */
    public void onPermissionResult(int requestCode, String[] permissions, int[] grantResults, Runnable action, Runnable cancelAction) {
        if (permissions != null && permissions.length > 0 && grantResults != null && grantResults.length > 0) {
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    switch (requestCode) {
                        case 1:
                            if (grantResults[0] != PackageManager.PERMISSION_GRANTED) {
                                showStoragePermissionTips();
                            }
                            break;
                        case 2:
                        case 5:
                        case 8:
                            if (grantResults[0] != PackageManager.PERMISSION_GRANTED) {
                                showLocationPermissionTips();
                            }
                            break;
                        default:
                            break;
                    }

                    if (grantResults[0] != PackageManager.PERMISSION_GRANTED) {
                        if (cancelAction != null) {
                            cancelAction.run();
                        }
                    } else {
                        if (action != null) {
                            action.run();
                        }
                    }
                }
            });
        }
    }

    /**
     * Maps a permission to the text resource that describes it in the rejected-permissions dialog.
     * Fine and coarse location share one text, and so do read and write storage.
     */
    private static final Map<String, Integer> PERMISSION_TIPS = new HashMap<>();

    static {
        PERMISSION_TIPS.put(Manifest.permission.ACCESS_FINE_LOCATION, AppResources.StringRes.rejected_permissions_tips_location);
        PERMISSION_TIPS.put(Manifest.permission.ACCESS_COARSE_LOCATION, AppResources.StringRes.rejected_permissions_tips_location);
        PERMISSION_TIPS.put(Manifest.permission.WRITE_EXTERNAL_STORAGE, AppResources.StringRes.rejected_permissions_tips_sdcard);
        PERMISSION_TIPS.put(Manifest.permission.READ_EXTERNAL_STORAGE, AppResources.StringRes.rejected_permissions_tips_sdcard);
        PERMISSION_TIPS.put(Manifest.permission.CAMERA, AppResources.StringRes.rejected_permissions_tips_camera);
        PERMISSION_TIPS.put(Manifest.permission.READ_PHONE_STATE, AppResources.StringRes.rejected_permissions_tips_phone);
    }

    private void showRejectedPermissionDialog(List<String> rejectedPermissionList) {
        if (rejectedPermissionList != null && rejectedPermissionList.size() > 0) {
            String allRejectedPermissionsTips = null;
            for (String prm : rejectedPermissionList) {
                try {
                    // For a permission missing from the map, get returns null and unboxing it
                    // throws. The catch skips that permission, so it adds no text.
                    int resId = PERMISSION_TIPS.get(prm);
                    String tips = permissionRequester.context.getString(resId);
                    if (!TextUtils.isEmpty(tips)) {
                        if (TextUtils.isEmpty(allRejectedPermissionsTips)) {
                            allRejectedPermissionsTips = tips;
                        } else {
                            // The contains check drops repeated texts. For example, fine location,
                            // coarse location and camera give the location text, then "、", then
                            // the camera text.
                            if (!allRejectedPermissionsTips.contains(tips)) {
                                allRejectedPermissionsTips += "、" + tips;
                            }
                        }
                    }
                } catch (Throwable ex) {
                    AppLog.warnWithTrace("CheckPermissionHelper", "showRejectedPermissionDlgIfNeed", ex);
                }
            }

            if (!TextUtils.isEmpty(allRejectedPermissionsTips)) {
                // The joined texts fill the format argument of the rejected_permissions_tips_0
                // string. The dialog's decline button does nothing extra.
                showPermissionDialog(permissionRequester.context.getString(AppResources.StringRes.rejected_permissions_tips_0, allRejectedPermissionsTips), null);
            }
        }
    }

    /**
     * This should be called when the host is torn down, so the dialog does not outlive its window.
     */
    public void destroy() {
        try {
            if (dialog != null) {
                dialog.dismiss();
                dialog = null;
            }
        } catch (Throwable ex) {
            AppLog.warnWithTrace("CheckPermissionHelper", "destroy", ex);
        }
    }

    /**
     * Below Android 6.0 this returns true without checking. With no permissions passed, the loop
     * does nothing and it also returns true.
     */
    public static boolean checkPermissions(Context context, String... permissions) {
        // Android 6.0以下动态权限默认通过
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            return true;
        }

        for (String p : permissions) {
            if (ContextCompat.checkSelfPermission(context, p) !=
                    PackageManager.PERMISSION_GRANTED) {
                return false;
            }

        }
        return true;
    }

    private Dialog dialog = null;
    private PermissionRequester permissionRequester;
    private Handler handler = new Handler(Looper.getMainLooper());

    /**
     * Hides whether requests go through an activity or a fragment. `context` is what checks and
     * dialog texts use.
     */
    abstract class PermissionRequester {
        public Context context;

        public PermissionRequester(Context context) {

            this.context = context;
        }

        public int checkPermission(String permission) {

            return ContextCompat.checkSelfPermission(context, permission);
        }

        /**
         * Implementations ask the system for the given permissions under requestCode. getActivity
         * supplies the activity used for settings navigation and for finishing.
         */
        public abstract void requestPermissions(String[] permissions, int requestCode);    public abstract Activity getActivity();


    }

    class ActivityPermissionRequester extends PermissionRequester {

        private Activity activity;

        public ActivityPermissionRequester(Activity activity) {

            super(activity);
            this.activity = activity;
        }

        @Override
        public void requestPermissions(String[] permissions, int requestCode) {

            ActivityCompat.requestPermissions(activity, permissions, requestCode);
        }

        @Override
        public Activity getActivity() {

            return activity;
        }


    }

    class FragmentPermissionRequester extends PermissionRequester {

        private Fragment fragment;

        public FragmentPermissionRequester(Fragment fragment) {

            // The context is taken from the fragment's activity at construction, so the fragment
            // must already be attached when the helper is built.
            super(fragment.getActivity());
            this.fragment = fragment;
        }

        @Override
        public void requestPermissions(String[] permissions, int requestCode) {

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                // On 6.0 and above, the request is made through the host activity. The result is
                // therefore delivered to the activity's result callback, not straight to the
                // fragment.
                ActivityCompat.requestPermissions(fragment.getActivity(), permissions, requestCode);
            } else {
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        // Below 6.0 no dialog is shown. The current install-time grant state of
                        // each permission is read and handed to the fragment's result callback on
                        // the main thread, so callers get the same callback path either way.
                        int[] grantResults = new int[permissions.length];
                        PackageManager packageManager = fragment.getActivity().getPackageManager();
                        String packageName = fragment.getActivity().getPackageName();

                        final int permissionCount = permissions.length;
                        for (int i = 0; i < permissionCount; i++) {
                            grantResults[i] = packageManager.checkPermission(
                                    permissions[i], packageName);
                        }

                        fragment.onRequestPermissionsResult(requestCode, permissions, grantResults);
                    }
                });

            }
        }

        @Override
        public Activity getActivity() {

            return fragment.getActivity();
        }

    }

    /**
     * Binds one permission name to the actions to run when it is granted or denied. Either action
     * may be null.
     */
    public static class PermissionCallback {
        public String permission;
        public Runnable grantedAction;
        public Runnable deniedAction;

        public PermissionCallback(String permission, Runnable grantedAction) {
            this(permission, grantedAction, null);
        }

        public PermissionCallback(String permission, Runnable grantedAction, Runnable deniedAction) {
            this.permission = permission;
            this.grantedAction = grantedAction;
            this.deniedAction = deniedAction;
        }
    }


}
