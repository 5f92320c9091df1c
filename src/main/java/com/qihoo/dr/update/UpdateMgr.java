package com.qihoo.dr.update;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;

import com.qihoo.drive.ActivityCheckUpdate;
import com.qihoo.drive.BanmaClient;
import com.qihoo.drive.DrApplication;
import com.qihoo.dr.utils.DeviceUtils2;
import com.qihoo.drive.LiveUpdateDialog;
import com.qihoo.drive.LiveUpdateDialog.UpdateListener;
import com.qihoo.drive.LiveUpdateDialog.UpdateType;
import com.qihoo.drive.LiveUpdateDialog.ViewState;
import com.qihoo.drive.R;
import com.qihoo.dr.config.AppConfig;
import com.qihoo.dr.connector.FirmwareUploader;
import com.qihoo.dr.connector.CameraConnector;
import com.qihoo.dr.env.CarBrandNames;
import com.qihoo.dr.pojo.Camera;
import com.qihoo.dr.pojo.CameraModel;
import com.qihoo.dr.pojo.EDogInfo;
import com.qihoo.dr.pojo.MyCameraList;
import com.qihoo.dr.pojo.TodoTask;
import com.qihoo.dr.utils.AppLog;
import com.qihoo.dr.utils.CommonUtils;
import com.qihoo.dr.utils.DialogUtils;
import com.qihoo.dr.utils.DownloadTask;
import com.qihoo.dr.utils.NetworkUtils;
import com.qihoo.dr.utils.NoNotifyUpdatePref;
import com.qihoo.dr.utils.OtaUpdateChecker;
import com.qihoo.dr.utils.SettingCommon;
import com.qihoo.dr.utils.pojo.JavaBean.FwOtaPushMsg;
import com.qihoo.dr.utils.pojo.JavaBean.OtaCheckFwNewResult;
import com.qihoo.dr.utils.view.GradientTextView;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Holds the state of one update session: the attached context, the last local packages, the last
 * OTA result, the open dialog and the listeners. Checks run on the executor or on short-lived
 * threads, while dialogs and most callbacks are posted to the main looper.
 */
public class UpdateMgr {

    private Context context;

    /**
     * Runs the local-package AsyncTasks one after another, so a firmware check and an e-dog check
     * queued together never overlap; their results still reach the listener on the main thread
     * through onPostExecute.
     */
    private final ExecutorService executor = Executors.newSingleThreadExecutor();

    /**
     * Brings OTA answers and free-space results from worker threads back to the main looper before
     * callbacks or dialogs run.
     */
    private final Handler uiHandler = new Handler(Looper.getMainLooper());

    /**
     * 0 until checkNewFirmware finds a local firmware package newer than the camera, then 2;
     * startFirmwareUpdate returns at once for FwUpdate while it is 0.
     */
    private int fwCheckStatus = 0;

    /**
     * 0 until checkNewEDog finds a newer local e-dog package, then 2; startFirmwareUpdate returns
     * at once for EDogUpdate while it is 0.
     */
    private int edogCheckStatus = 0;

    /**
     * Receives firmware OTA outcomes. checkFwUpdateInfo overwrites it with its own listener
     * argument, so a walk started by checkFwUpdatesBySn replaces whatever setFwCheckCallback
     * stored.
     */
    private FirmwareUpdateListener fwCheckCallback;

    /**
     * Receives e-dog OTA outcomes; OnDownLoadCompleted calls onDownloadFinish on it and then sets
     * it to null, so later e-dog events reach nobody until it is set again.
     */
    private FirmwareUpdateListener edogCheckCallback;

    /**
     * Told when a check chain or dialog flow ends, whether by success, abort, a missing context or
     * a thrown error.
     */
    private FinishListener finishListener;

    /**
     * Work parked while no context is attached: destroy parks a pending handler message, and the
     * download-finished and download-failed dialogs park themselves. runTodoTask consumes it and
     * clears it.
     */
    private TodoTask todoTask;


    /**
     * Single signal that an update flow has ended, whatever its outcome.
     */
    public interface FinishListener {
        void onFinish();
    }

    /**
     * Receives the boolean outcome of checkNewFirmware, checkNewEDog and queryAppUpdate; the first
     * two deliver it on the main thread through onPostExecute, queryAppUpdate delivers it on the
     * caller's thread.
     */
    public interface ResultListener {
        void onResult(boolean result);
    }


    /**
     * Starts as AutoCheckApp and no method here assigns it; destroy compares it with
     * AutoCheckFirmware before cancelling an app check.
     */
    private UpdateCheckType checkType = UpdateCheckType.AutoCheckApp;
    /**
     * Tracks the OTA download flow: FwDownloading when a download starts, FwkDownloaded on
     * completion, Error on a failure seen while the dialog shows, and Canceled on an abort;
     * cancelAppUpdateCheck acts only while it is AppUpdateChecking.
     */
    private UpdateState updateStatus = UpdateState.None;

    /**
     * Notified by stopUpdateView and cleared right after, so each registration hears notifyUpdate
     * at most once.
     */
    private UpdateCallback updateCallback;

    /**
     * Local firmware package kept by the last successful checkNewFirmware, or null; it is the
     * package startFirmwareUpdate uploads for FwUpdate.
     */
    public FirmwarePackage fwUpdateInfo;
    /**
     * Local e-dog package kept by the last successful checkNewEDog, or null; startFirmwareUpdate
     * uploads it for EDogUpdate.
     */
    private FirmwarePackage edogUpdateInfo;

    /**
     * Uploader taken from the current camera session's connector on first use, and reused until
     * success, failure or cancelConnector sets it back to null.
     */
    private FirmwareUploader connector;
    /**
     * The one update dialog; showUpdateDialog reuses it only when both its host context and its
     * update type match the request, otherwise it closes it and builds a new one.
     */
    private LiveUpdateDialog updateDialog;

    /**
     * Main-looper handler that carries upload progress and results to the UI; destroy looks in its
     * queue for start and e-dog messages to park before clearing it.
     */
    private Handler messageHandler;

    /**
     * When set, its canUpdate decides whether checkNewFirmware may look for a local package; when
     * null the check goes ahead.
     */
    private BuiltInFirmwareChecker firmwareChecker;

    /**
     * E-dog entry last sent to the OTA checker; its display name labels the download-finished
     * dialog for EDogUpdateOta.
     */
    private FwCheckUpdateInfo pendingEdogInfo;

    /**
     * When true, showUpdateDialog skips the per-version do-not-notify lookup and shows every
     * offered update.
     */
    public boolean getNoNotify() {
        return noNotify;
    }

    public void setNoNotify(boolean param) {
        noNotify = param;
    }

    /**
     * Creates empty app and firmware info objects so the AppUpdate and FwUpdate dialogs always
     * have something to show, and creates the main-looper message handler. No context is attached
     * yet, so setContext has to be called before checks can show anything.
     */
    public UpdateMgr() {
        if (appUpdateInfo == null)
            appUpdateInfo = new UpdateInfo();
        if (fwInfoCache == null)
            fwInfoCache = new FirmwarePackage();
        initMessageHandler();
    }

    public void setFinishListener(FinishListener finishListener) {
        this.finishListener = finishListener;
    }

    public void setFwCheckCallback(FirmwareUpdateListener callback) {
        this.fwCheckCallback = callback;
    }

    public void setEdogCheckCallback(FirmwareUpdateListener callback) {
        this.edogCheckCallback = callback;
    }

    public void setUpdateCallback(UpdateCallback callback) {
        this.updateCallback = callback;
    }

    /**
     * Non-zero only after a local check has found a newer package; a check still running reports
     * false, because checkNewFirmware resets the status to 0 before it starts.
     */
    public boolean isFwCheckPending() {
        return fwCheckStatus != 0;
    }

    public boolean isEdogCheckPending() {
        return edogCheckStatus != 0;
    }

    /**
     * Collects the current camera's details from UpdateUtil and hands them to checkNewFirmware:
     * getCameraModel() goes in as cameraFwVer, getFwVersion() as model, the camera id as
     * packageUrl, and the intelligent flag comes from DrApplication.
     */
    public void checkFirmwareUpdate(ResultListener listener) {
        String cameraFwVer = getCameraModel();
        String model = getFwVersion();
        String sn = UpdateUtil.getSn();
        String cameraID = UpdateUtil.getCameraId();
        int projectId = UpdateUtil.getProjectId(UpdateUtil.getCamera());
        String versionCode = UpdateUtil.getVerCode();
        checkNewFirmware(
                DrApplication.isCurrentCameraIntelligence(),
                projectId,
                cameraFwVer, versionCode, model, sn, cameraID,
                listener);
    }

    /**
     * Resets the firmware state, then on the executor parses the local package for this camera and
     * compares it with the camera's version. On a newer package it fills in the package's target
     * fields, keeps it through setFwUpdateInfo and reports true; every other case reports false.
     * Call startFwUpdate only after a true result, because startFirmwareUpdate refuses FwUpdate
     * while fwCheckStatus is 0.
     */
    public void checkNewFirmware(final boolean bIntelligent, final int projectIdCustom,
            final String cameraFwVer, final String versionCode, final String model,
            final String sn, final String packageUrl, final ResultListener listener) {
        // Clearing the status and package before the task starts means a failed check leaves
        // nothing for startFirmwareUpdate to upload.
        fwCheckStatus = 0;
        setFwUpdateInfo((FirmwarePackage) null);

        new AsyncTask<String, Void, Boolean>() {

            @Override
            protected Boolean doInBackground(String... params) {
                // An intelligent camera without a version code has nothing to compare against, so
                // the check reports false before any state is saved.
                if (bIntelligent && TextUtils.isEmpty(versionCode))
                    return false;

                final String curFwModel = model;
                // Stores the camera details in UpdateUtil before the permission test, so they are
                // kept even when the check stops there.
                UpdateUtil.setCameraFwVer(cameraFwVer);
                UpdateUtil.setCameraModel(curFwModel);
                UpdateUtil.setCameraSn(sn);
                AppLog.warn(TAG, "checkNewFirmware cameraFwVer:" + cameraFwVer
                        + " model = " + curFwModel + " sn = " + sn);
                // firmwareChecker may veto the check; with no checker this is true.
                boolean allowUpdateFirmware = isAllowUpdateFirmware();
                if (!allowUpdateFirmware) {
                    AppLog.info(TAG, "checkNewFirmware isAllowUpdateFimware=" + allowUpdateFirmware);
                    return false;
                }

                // The file name depends on the firmware version, model and intelligent flag; an
                // empty name means no local package applies and the check reports false.
                String filename = UpdateUtil.getRomFileName(cameraFwVer, curFwModel, bIntelligent);
                AppLog.warn(TAG, "checkNewFirmware isInternationalFw model = "
                        + filename + " cameraFwVer = " + cameraFwVer);

                if (!TextUtils.isEmpty(filename)) {
                    FirmwarePackage pkg = FirmwarePackageParser.parseLocal(filename,
                            projectIdCustom);
                    String pkgVersion = pkg != null ? pkg.getVersionString() : null;
                    // The baseline is versionCode when one is given and otherwise cameraFwVer, so
                    // an empty versionCode compares the package with the camera's firmware string.
                    if (pkg != null && UpdateUtil.isVersionCodeBig(pkgVersion,
                            TextUtils.isEmpty(versionCode) ? cameraFwVer : versionCode)) {
                        // Marks a usable result; startFirmwareUpdate only accepts FwUpdate once
                        // this is non-zero.
                        fwCheckStatus = 2;
                        pkg.setPackageUrl(packageUrl);
                        pkg.setSnCustom(sn);
                        // The success path of startFirmwareUpdate passes getAppId(),
                        // getVersionCode(), getPackageUrl() and getModel2() to
                        // UpdateUtil.cleanFirmware and MyCameraList. These setters decide which
                        // file and which camera record those calls touch.
                        pkg.setAppId(filename);

                        // The project id, not a version number, goes into the package's
                        // versionCode field.
                        pkg.setVersionCode(projectIdCustom);
                        pkg.setModel2(curFwModel);
                        // Stores the package and copies it into fwInfoCache for the FwUpdate
                        // dialog.
                        setFwUpdateInfo(pkg);
                        return true;
                    }
                }
                return false;
            }

            @Override
            protected void onPostExecute(Boolean result) {
                // Runs on the main thread, so listeners may touch views directly.
                notifyResult(result);
            }

            protected void notifyResult(Boolean result) {
                if (listener != null)
                    listener.onResult(result);
            }

        }.executeOnExecutor(executor);
    }


    /**
     * Builds e-dog check arguments from a Camera and passes them to checkNewEDog. A null camera,
     * or one whose GPS is not connected, returns without calling the listener, so a caller waiting
     * on it gets no answer.
     */
    public void checkCameraFirmware(Camera camera, ResultListener listener) {
        if (camera == null) {
            return;
        }
        if (!camera.isGpsConnected()) {
            return;
        }
        // The installed e-dog version is the baseline; EDogInfo.getOtaId turns the e-dog type into
        // the local package key, the camera id goes in as packageUrl and getModel as model2.
        String localDataVer = camera.edogVer;
        int projectIdCustom = UpdateUtil.getProjectId(camera);
        String model = EDogInfo.getOtaId(camera.edogType);
        String snCustom = camera.getSn();
        String packageUrl = camera.getCameraID();
        String model2 = camera.getModel();
        checkNewEDog(localDataVer, projectIdCustom, model, snCustom, packageUrl, model2,
                listener);
    }

    /**
     * E-dog counterpart of checkNewFirmware: resets state, then on the executor parses the local
     * package keyed by model and reports true only when its version compares bigger than
     * edogDataVer. There is no firmwareChecker test and no intelligent-camera case.
     */
    public void checkNewEDog(final String edogDataVer, final int projectIdCustom,
            final String model, final String snCustom, final String packageUrl,
            final String model2, final ResultListener listener) {
        edogCheckStatus = 0;
        setEdogUpdateInfo((FirmwarePackage) null);

        new AsyncTask<String, Void, Boolean>() {

            @Override
            protected Boolean doInBackground(String... params) {
                // Without an installed version there is nothing to compare, so the check reports
                // false.
                if (TextUtils.isEmpty(edogDataVer))
                    return false;

                final String curEdogVer = edogDataVer;
                final String modelKey = model;
                AppLog.warn(TAG, "checkNewEDog edogDataVer:" + curEdogVer
                        + " model = " + modelKey);
                FirmwarePackage pkg = FirmwarePackageParser.parseLocal(modelKey, projectIdCustom);
                String pkgVersion = pkg != null ? pkg.getVersionString() : null;
                if (pkg != null && UpdateUtil.isVersionCodeBig(pkgVersion, curEdogVer)) {
                    // Marks a usable result for startFirmwareUpdate's EDogUpdate branch.
                    edogCheckStatus = 2;

                    // Flags the package as e-dog data before it is stored.
                    pkg.setEdog(true);
                    pkg.setSnCustom(snCustom);
                    pkg.setPackageUrl(packageUrl);
                    // The local package key doubles as appId, which cleanFirmware and
                    // updateEDogVersion receive after a successful upload.
                    pkg.setAppId(modelKey);

                    pkg.setVersionCode(projectIdCustom);
                    pkg.setModel2(model2);
                    // Stores the package and copies it into edogInfoCache for the EDogUpdate
                    // dialog.
                    setEdogUpdateInfo(pkg);
                    return true;
                }
                return false;
            }

            @Override
            protected void onPostExecute(Boolean result) {
                notifyResult(result);
            }

            protected void notifyResult(Boolean result) {
                if (listener != null)
                    listener.onResult(result);
            }

        }.executeOnExecutor(executor);
    }


    /**
     * fwUpdateInfo is the package that gets uploaded, while fwInfoCache is the object the FwUpdate
     * dialog displays; on null only fwUpdateInfo is cleared, so the cache still holds the last
     * package found.
     */
    private void setFwUpdateInfo(FirmwarePackage pkg) {
        fwUpdateInfo = pkg;
        if (pkg != null) {
            fwInfoCache.copyFrom(pkg, getCameraModel());
        }
    }

    /**
     * Same split as setFwUpdateInfo, but the cache is created on first use because the constructor
     * does not make one, and the copy is given null instead of a camera model.
     */
    private void setEdogUpdateInfo(FirmwarePackage pkg) {
        edogUpdateInfo = pkg;
        if (pkg != null) {
            if (edogInfoCache == null)
                edogInfoCache = new FirmwarePackage();
            edogInfoCache.copyFrom(pkg, null);
        }
    }

    public UpdateState getUpdateStatus() {
        return updateStatus;
    }

    public void setUpdateStatus(UpdateState state) {
        updateStatus = state;
        AppLog.info(TAG, "setCurrentState State=" + updateStatus);
    }

    public UpdateCheckType getCheckType() {
        return checkType;
    }


    private final static String TAG = "UpdateMgr";

    /**
     * App update details shown by the AppUpdate dialog and compared by queryAppUpdate; the
     * constructor sets it to an empty UpdateInfo.
     */
    private UpdateInfo appUpdateInfo;

    private boolean noNotify;

    /**
     * Current OTA download; cancelOtaDownload cancels it but keeps the reference, and
     * startFwDownloadTask replaces it with a new task on each start or retry.
     */
    private DownloadTask downloadTask;

    /**
     * Display copy of the local firmware package; set only through setFwUpdateInfo.
     */
    private FirmwarePackage fwInfoCache;
    private FirmwarePackage edogInfoCache;
    /**
     * Package form of the last OTA result; the FwUpdateOta and EDogUpdateOta dialogs show it, the
     * mute lookup reads its model2 and version, and saveDownloadedFw writes it to disk.
     */
    private FirmwarePackage otaFwUpdateInfo;
    /**
     * Which OTA flow the space, network and download steps belong to; set in
     * checkFreeSpaceAndDownload and read to choose which callback hears onAbort or
     * onDownloadFinish.
     */
    private LiveUpdateDialog.UpdateType otaUpdateType;
    /**
     * Firmware entry last sent to the OTA checker; its display name labels the download-finished
     * dialog for firmware.
     */
    private FwCheckUpdateInfo currentFwCheckInfo;
    private String sn;

    /**
     * Builds an e-dog entry from the last EDogInfo kept in settings, so a camera missing from the
     * saved list can still be checked. Returns null when nothing is saved or its version is empty;
     * the version string fills both version and versionCode, and projectId is always 1.
     */
    public static FwCheckUpdateInfo getEdogCheckInfoFromOld() {
        EDogInfo eDogInfo = SettingCommon.getLastEDogInfo(DrApplication.getInstance());
        AppLog.warn(TAG, "getEDogCheckUpdateInfoFromOld eDogInfo = " + eDogInfo);
        if (eDogInfo == null)
            return null;
        if (TextUtils.isEmpty(eDogInfo.edogVer))
            return null;
        String otaId = eDogInfo.getOtaId();
        FwCheckUpdateInfo fwCheckUpdateInfo = new FwCheckUpdateInfo();
        fwCheckUpdateInfo.appId = otaId;
        fwCheckUpdateInfo.sn = eDogInfo.sn;
        fwCheckUpdateInfo.version = eDogInfo.edogVer;
        fwCheckUpdateInfo.versionCode = eDogInfo.edogVer;
        fwCheckUpdateInfo.projectId = 1;

        AppLog.warn(TAG, "getEDogCheckUpdateInfoFromOld fwCheckUpdateInfo = " + fwCheckUpdateInfo);
        return fwCheckUpdateInfo;
    }

    /**
     * Walks the e-dog entries one OTA request at a time. bCheckSn true means all cameras: a null
     * entry or no new version moves on to the next entry, and an empty iterator ends with
     * finishListener and onNoNewVersion. bCheckSn false means one sn, where the first answer ends
     * the walk. A found version always stops the walk and hands over to the dialog, the activity
     * or onLocalHashDownload.
     */
    private boolean doCheckEdogNewVersionOta(final boolean bCheckSn,
            final Iterator<FwCheckUpdateInfo> itr, final boolean needStartCheckUpdateActivirty) {
        if (context == null) {
            if (finishListener != null)
                finishListener.onFinish();
            return false;
        }

        try {
            // An empty list also lands here, so a check with no entries reports onNoNewVersion
            // rather than onAbort.
            if (itr == null || !itr.hasNext()) {
                if (finishListener != null)
                    finishListener.onFinish();
                if (edogCheckCallback != null)
                    edogCheckCallback.onNoNewVersion();
                return true;
            }

            final FwCheckUpdateInfo fwCheckUpdateInfo = itr.next();
            // A null entry is skipped in all-cameras mode; for one sn it ends the walk with
            // finishListener and no e-dog callback.
            if (fwCheckUpdateInfo == null) {
                if (bCheckSn)
                    doCheckEdogNewVersionOta(bCheckSn, itr, needStartCheckUpdateActivirty);
                else
                if (finishListener != null)
                    finishListener.onFinish();
                return true;
            }

            AppLog.warn(TAG, "$$$$$$doCheckEDogNewVersionOta fwCheckUpdateInfo = " + fwCheckUpdateInfo);
            // Kept before the request so the download-finished dialog can name this camera.
            pendingEdogInfo = fwCheckUpdateInfo;
            OtaUpdateChecker.checkFwNewVersion(context, fwCheckUpdateInfo, new OtaUpdateChecker.OtaCheckCallback() {
                @Override
                public void onNewVersion(final OtaCheckFwNewResult result) {
                    // isFwNeedUpdate reads package files, so it runs on a new thread; only the
                    // offer branch is posted to the main looper, while the already-downloaded
                    // branch calls edogCheckCallback and finishListener on this worker thread.
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            // True when a local package exists for this model and project and the
                            // connector's isVersionCodeBig check fails for the two versions. In that
                            // case no dialog is offered, and listeners get onLocalHashDownload
                            // instead.
                            boolean checkLocalHasDownload =
                                    isFwNeedUpdate(result.result.model, result.result.projectIdCustom, result.result.versionCode);
                            if (!checkLocalHasDownload)
                                new Handler(Looper.getMainLooper()).post(new Runnable() {
                                    @Override
                                    public void run() {
                                        if (edogCheckCallback != null)
                                            edogCheckCallback.onHasNewVersion(result);
                                        // With needStartCheckUpdateActivirty the check screen
                                        // takes over; otherwise the EDogUpdateOta dialog opens
                                        // through notifyNewVersion.
                                        if (needStartCheckUpdateActivirty) {
                                            startUpdateActivity();
                                        } else {
                                            notifyNewVersion(result, LiveUpdateDialog.UpdateType.EDogUpdateOta);
                                        }
                                    }
                                });
                            else {
                                AppLog.warn(TAG, "checkEDogNewVersionOta checkLocalHasDownload = true");
                                if (edogCheckCallback != null)
                                    edogCheckCallback.onLocalHashDownload(result);
                                if (finishListener != null)
                                    finishListener.onFinish();
                            }
                        }
                    }).start();
                }

                @Override
                public void onNoNewVersion() {
                    // In all-cameras mode a negative answer moves the walk to the next entry; for
                    // one sn it ends the flow.
                    if (bCheckSn)
                        doCheckEdogNewVersionOta(bCheckSn, itr, needStartCheckUpdateActivirty);
                    else {
                        if (finishListener != null)
                            finishListener.onFinish();
                        if (edogCheckCallback != null)
                            edogCheckCallback.onNoNewVersion();
                    }
                }
            });
        } catch (Throwable e) {
            // Any throw while starting the request ends the flow with finishListener only, and the
            // method still returns true.
            AppLog.warnWithTrace(TAG, "doCheckEDogNewVersionOta", e);
            if (finishListener != null)
                finishListener.onFinish();
        }

        return true;
    }

    private Context getContext() {
        return context;
    }

    private ArrayList<FwCheckUpdateInfo> edogCheckInfos = new ArrayList<>();
    /**
     * Rebuilds the shared e-dog list from the saved camera list. When cameraSn is given, only the
     * camera with that sn is kept, and a camera with an empty sn never matches. The entry kept in
     * settings is then appended if no listed entry has the same key and its sn passes the same
     * filter. The list is cleared on every call, so start a new walk only after the previous one
     * has ended.
     */
    public ArrayList<FwCheckUpdateInfo> initEdogCheckInfoList(String cameraSn) {
        AppLog.warn(TAG, "initEDogCheckUpdateInfoList sn = " + cameraSn);
        edogCheckInfos.clear();

        Context context = getContext();
        if (context != null) {
            // init reloads the saved camera list before it is read, so the entries follow the
            // latest stored cameras.
            MyCameraList.getInstance(context).init();
            List<CameraModel> cameraModelList = MyCameraList.getInstance(getContext()).getMyCameraList();
            AppLog.warn(TAG, "initEDogCheckUpdateInfoList cameraModelList = " + cameraModelList);
            if (cameraModelList != null && cameraModelList.size() > 0) {
                for (CameraModel cameraModel: cameraModelList) {
                    // Skips a camera when cameraSn is given and the camera's sn is empty or differs
                    // from it.
                    if (!TextUtils.isEmpty(cameraSn) &&
                            !(!TextUtils.isEmpty(cameraModel.getSn()) && cameraModel.getSn().equals(cameraSn)))
                        continue;

                    com.qihoo.dr.utils.pojo.JavaBean.BindedRecordList.Version verInfo = cameraModel.getEdogVerInfo();
                    // Cameras for which create returns null are left out of the walk.
                    FwCheckUpdateInfo fwCheckUpdateInfo = FwCheckUpdateInfo.create(getContext(), cameraModel, verInfo);
                    if (fwCheckUpdateInfo != null)
                        edogCheckInfos.add(fwCheckUpdateInfo);
                }
            }
        }

        FwCheckUpdateInfo lastEdogCheckInfo = getEdogCheckInfoFromOld();
        if (lastEdogCheckInfo != null) {
            boolean hasFind = false;
            for (FwCheckUpdateInfo info : edogCheckInfos) {
                if (info == null) continue;
                if (info.matchesKey(lastEdogCheckInfo))
                    hasFind = true;
            }
            if (!hasFind) {
                AppLog.warn(TAG, "initEDogCheckUpdateInfoList hasFind = " + hasFind);
                if (TextUtils.isEmpty(cameraSn) ||
                        (!TextUtils.isEmpty(lastEdogCheckInfo.sn) && lastEdogCheckInfo.sn.equals(cameraSn)))
                    edogCheckInfos.add(lastEdogCheckInfo);
            }
        }

        AppLog.warn(TAG, "initEDogCheckUpdateInfoList mEDogCheckUpdateInfoList = " + edogCheckInfos);
        return edogCheckInfos;
    }

    /**
     * A null sn selects every camera and, through TextUtils.isEmpty in checkEdogUpdatesBySn, turns
     * on the entry-by-entry mode of the walk.
     */
    private boolean checkEdogUpdatesWithoutSn(boolean needStartCheckUpdateActivirty) {
        return checkEdogUpdatesBySn(null, needStartCheckUpdateActivirty);
    }

    /**
     * Rebuilds the e-dog list for cameraSn and starts the walk; an empty sn checks each entry in
     * turn, a given sn stops at the first answer. Returns false only when no context is attached,
     * after calling finishListener.
     */
    public boolean checkEdogUpdatesBySn(String cameraSn, boolean needStartCheckUpdateActivirty) {
        if (context == null) {
            if (finishListener != null)
                finishListener.onFinish();
            return false;
        }

        initEdogCheckInfoList(cameraSn);

        final Iterator<FwCheckUpdateInfo> itr = edogCheckInfos.iterator();
        return doCheckEdogNewVersionOta(TextUtils.isEmpty(cameraSn), itr, needStartCheckUpdateActivirty);
    }

    private ArrayList<FwCheckUpdateInfo> fwCheckInfos = new ArrayList<>();
    /**
     * Firmware counterpart of initEdogCheckInfoList: the same sn filter and settings fallback, but
     * cameras that do not support firmware upgrade are left out and each camera's firmware version
     * info is used. The shared list is cleared on every call, so do not rebuild it while a walk is
     * still iterating it.
     */
    public ArrayList<FwCheckUpdateInfo> initFwCheckInfoList(String cameraSn) {
        AppLog.warn(TAG, "initFwCheckUpdateInfoList sn = " + cameraSn);
        fwCheckInfos.clear();

        Context context = getContext();
        if (context != null) {
            MyCameraList.getInstance(context).init();
            List<CameraModel> cameraModelList = MyCameraList.getInstance(getContext()).getMyCameraList();
            AppLog.warn(TAG, "initFwCheckUpdateInfoList cameraModelList = " + cameraModelList);
            if (cameraModelList != null && cameraModelList.size() > 0) {
                for (CameraModel cameraModel: cameraModelList) {
                    // Cameras without firmware upgrade support never enter the list, even when
                    // cameraSn names them.
                    if (!cameraModel.getFwUpgradeSupport()) continue;
                    if (!TextUtils.isEmpty(cameraSn) &&
                            (TextUtils.isEmpty(cameraModel.getSn()) || !cameraModel.getSn().equals(cameraSn)))
                        continue;

                    com.qihoo.dr.utils.pojo.JavaBean.BindedRecordList.Version verInfo = cameraModel.getFwVerInfo();
                    FwCheckUpdateInfo fwCheckUpdateInfo = FwCheckUpdateInfo.create(getContext(), cameraModel, verInfo);
                    if (fwCheckUpdateInfo != null)
                        fwCheckInfos.add(fwCheckUpdateInfo);
                }
            }
        }

        // The settings entry has no upgrade-support flag to test, so it is added whenever its key
        // is new and its sn passes the filter.
        FwCheckUpdateInfo lastFwCheckInfo = getFwCheckInfoFromOld();
        if (lastFwCheckInfo != null) {
            boolean hasFind = false;
            for (FwCheckUpdateInfo info: fwCheckInfos) {
                if (info == null) continue;
                if (info.matchesKey(lastFwCheckInfo))
                    hasFind = true;
            }
            if (!hasFind) {
                AppLog.warn(TAG, "initFwCheckUpdateInfoList hasFind = " + hasFind);
                if (TextUtils.isEmpty(cameraSn) ||
                        (!TextUtils.isEmpty(lastFwCheckInfo.sn) && lastFwCheckInfo.sn.equals(cameraSn)))
                    fwCheckInfos.add(lastFwCheckInfo);
            }
        }

        AppLog.warn(TAG, "initFwCheckUpdateInfoList mFwCheckUpdateInfoList = " + fwCheckInfos);
        return fwCheckInfos;
    }

    /**
     * Checks only the first firmware entry for cameraSn and reports through fwCheckCallback alone,
     * never opening a dialog or the activity. It returns at once when no callback is set, and an
     * empty list gives onAbort. Unlike checkFwUpdateInfo, it keeps the callback already stored.
     */
    public void checkFwNewVersionOta(String cameraSn) {

        if (fwCheckCallback == null)
            return;

        initFwCheckInfoList(cameraSn);

        if (fwCheckInfos == null || fwCheckInfos.size() <= 0) {
            fwCheckCallback.onAbort();
            return;
        }

        // Only index 0 is checked here; later entries stay unchecked. The entry is also kept for
        // the download-finished dialog.
        currentFwCheckInfo = fwCheckInfos.get(0);

        AppLog.warn(TAG, "@@@@@@@@checkFwNewVersionOta(String sn, OtaHttpClient.ICheckFwNewVerOtaCallback callback) mCurrentFwCheckUpdateInfo = "
                + currentFwCheckInfo.toString());

        OtaUpdateChecker.checkFwNewVersion(context, currentFwCheckInfo, new OtaUpdateChecker.OtaCheckCallback() {
            @Override
            public void onNewVersion(final OtaCheckFwNewResult result) {
                // The file check runs off the main thread, and both outcomes are posted back to
                // the main looper before fwCheckCallback hears them.
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        boolean checkLocalHasDownload =
                                isFwNeedUpdate(result.result.model, result.result.projectIdCustom,
                                        result.result.versionCode);
                        if (!checkLocalHasDownload) {

                            uiHandler.post(new Runnable() {
                                @Override
                                public void run () {
                                    if (fwCheckCallback != null)
                                        fwCheckCallback.onHasNewVersion(result);
                                }
                            });

                        } else {
                            AppLog.warn(TAG, "checkFwNewVersionOta checkLocalHasDownload = true");

                            uiHandler.post(new Runnable() {
                                @Override
                                public void run () {
                                    if (fwCheckCallback != null)
                                        fwCheckCallback.onLocalHashDownload(result);
                                }
                            });
                        }
                    }
                }).start();
            }

            @Override
            public void onNoNewVersion() {
                if (fwCheckCallback != null)
                    fwCheckCallback.onNoNewVersion();
            }
        });
    }

    /**
     * A null sn selects every camera and the firmware-then-e-dog chain.
     */
    private boolean checkFwUpdatesWithoutSn(boolean needStartCheckUpdateActivirty) {
        return checkFwUpdatesBySn(null, needStartCheckUpdateActivirty);
    }

    /**
     * Entry point of the combined walk. With an empty sn every firmware entry is checked and then
     * the e-dog walk runs; with a sn only the first answer for that camera counts and the e-dog
     * list is left alone. The context is not tested here; checkFwUpdateInfo does that for each
     * entry.
     */
    public boolean checkFwUpdatesBySn(String cameraSn, boolean needStartCheckUpdateActivirty) {
        initFwCheckInfoList(cameraSn);

        final Iterator<FwCheckUpdateInfo> itr = fwCheckInfos.iterator();
        return doCheckFwNewVersionOta(TextUtils.isEmpty(cameraSn), itr, needStartCheckUpdateActivirty);
    }

    /**
     * Each step passes one entry to checkFwUpdateInfo with a listener that decides what comes
     * next. In all-cameras mode no new version, already downloaded and download finished all
     * advance to the next entry, an abort jumps straight to the e-dog walk, and an empty iterator
     * also starts it; with one sn each outcome ends with finishListener. Trace for cameras A and B
     * where only B is newer: A answers no new version, so B is checked; B opens its dialog; after
     * the download onDownloadFinish advances to the empty iterator, which starts
     * checkEdogUpdatesWithoutSn.
     */
    private boolean doCheckFwNewVersionOta(final boolean bCheckSn, final Iterator<FwCheckUpdateInfo> itr, final boolean needStartCheckUpdateActivirty) {
        try {
            if (itr == null || !itr.hasNext()) {
                // firmware list done: continue with the e-dog checks when checking all cameras
                if (bCheckSn) {
                    return checkEdogUpdatesWithoutSn(needStartCheckUpdateActivirty);
                } else {
                    if (finishListener != null)
                        finishListener.onFinish();
                }
                return true;
            }

            final FwCheckUpdateInfo fwCheckUpdateInfo = itr.next();
            if (fwCheckUpdateInfo == null) {
                if (bCheckSn)
                    doCheckFwNewVersionOta(bCheckSn, itr, needStartCheckUpdateActivirty);
                else
                if (finishListener != null)
                    finishListener.onFinish();
                return true;
            }

            AppLog.warn(TAG, "doCheckFwNewVersionOta fwCheckUpdateInfo = " + fwCheckUpdateInfo +
                    " needStartCheckUpdateActivirty = " + needStartCheckUpdateActivirty);
            // The result of checkFwUpdateInfo is passed up: false when no context is attached,
            // true once the request is issued.
            return checkFwUpdateInfo(fwCheckUpdateInfo, needStartCheckUpdateActivirty, new FirmwareUpdateListener() {
                @Override
                public void onNoNewVersion() {
                    if (bCheckSn)
                        doCheckFwNewVersionOta(bCheckSn, itr, needStartCheckUpdateActivirty);
                    else
                    if (finishListener != null)
                        finishListener.onFinish();
                }

                @Override
                public void onLocalHashDownload(OtaCheckFwNewResult checkFwNewResult) {
                    if (bCheckSn)
                        doCheckFwNewVersionOta(bCheckSn, itr, needStartCheckUpdateActivirty);
                    else
                    if (finishListener != null)
                        finishListener.onFinish();
                }

                // In all-cameras mode a finished download moves the walk on to the next entry.
                @Override
                public void onDownloadFinish() {
                    if (bCheckSn)
                        doCheckFwNewVersionOta(bCheckSn, itr, needStartCheckUpdateActivirty);
                    else
                    if (finishListener != null)
                        finishListener.onFinish();
                }

                @Override
                public void onAbort() {
                    if (bCheckSn)
                        checkEdogUpdatesWithoutSn(needStartCheckUpdateActivirty);
                    else
                    if (finishListener != null)
                        finishListener.onFinish();
                }

                @Override
                public void onHasNewVersion(OtaCheckFwNewResult checkFwNewResult) {

                }
            });
        } catch (Throwable e) {
            // A throw during one step ends the flow for one sn; in all-cameras mode the walk goes
            // on with the next entry.
            if (!bCheckSn) {
                if (finishListener != null)
                    finishListener.onFinish();

                return true;
            } else
                doCheckFwNewVersionOta(bCheckSn, itr, needStartCheckUpdateActivirty);
        }

        return true;
    }

    /**
     * Builds a firmware entry from the camera details last saved in UpdateUtil. The value from
     * formatVersionCode goes into versionCode as a string; for example, 1048576 becomes "1048576".
     * Returns null when no model is saved or that value is negative. projectId is always 1.
     */
    public static FwCheckUpdateInfo getFwCheckInfoFromOld() {
        final String cameraModel = UpdateUtil.getCameraModel();
        AppLog.warn(TAG, "getFwCheckUpdateInfoFromOld start cameraModel = " + cameraModel);
        if (TextUtils.isEmpty(cameraModel))
            return null;

        String versionCode = UpdateUtil.getCameraFwVerFromConfig2();
        DrApplication.getInstance().getCameraSession();
        // A negative value from formatVersionCode means the saved version could not be used, and
        // no entry is returned.
        long length = BanmaClient.createConnectorByModel(cameraModel).formatVersionCode(versionCode);

        String snCustom = UpdateUtil.getCameraSn();
        AppLog.warn(TAG, "getFwCheckUpdateInfoFromOld cameraModel = " + cameraModel +
                " cameraFwVer = " + versionCode +
                " version " + versionCode + " sn = " + snCustom + " versionCode = " + length);
        if (length < 0)
            return null;

        // The intelligent flag is always false here, unlike checkNewFirmware, which passes the
        // current camera's flag.
        String filename = UpdateUtil.getRomFileName(versionCode, cameraModel, false);
        AppLog.warn(TAG, "getFwCheckUpdateInfoFromOld isInternationalFw appId = "
                + filename + " cameraFwVer = " + versionCode);

        FwCheckUpdateInfo fwCheckUpdateInfo = new FwCheckUpdateInfo();
        fwCheckUpdateInfo.sn = snCustom;
        fwCheckUpdateInfo.appId = filename;
        fwCheckUpdateInfo.version = versionCode;
        fwCheckUpdateInfo.versionCode = String.valueOf(length);
        fwCheckUpdateInfo.projectId = 1;

        return fwCheckUpdateInfo;
    }

    /**
     * Checks one firmware entry against the OTA service and reports through listener, which
     * becomes fwCheckCallback for this and later flows. A new version that is not already stored
     * locally either starts the check activity or opens the FwUpdateOta dialog; an already stored
     * one gives onLocalHashDownload and no dialog. Returns false for a missing context or entry,
     * and true once the request is issued.
     */
    public boolean checkFwUpdateInfo(FwCheckUpdateInfo fwCheckUpdateInfo, final boolean needStartCheckUpdateActivirty,
            FirmwareUpdateListener listener) {
        // Stored before the context test, so even a call that fails right away replaces the
        // previous callback.
        this.fwCheckCallback = listener;

        if (context == null) {
            if (finishListener != null)
                finishListener.onFinish();
            return false;
        }

        // A null entry is reported as onAbort, which in the all-cameras walk moves straight on to
        // the e-dog checks.
        if (fwCheckUpdateInfo == null) {
            if (fwCheckCallback != null)
                fwCheckCallback.onAbort();
            return false;
        }

        AppLog.warn(TAG, "@@@@@@@@checkFwNewVersionOta fwCheckUpdateInfo = " + fwCheckUpdateInfo.toString());
        // Kept so the download-finished dialog can name this camera.
        currentFwCheckInfo = fwCheckUpdateInfo;
        OtaUpdateChecker.checkFwNewVersion(context, fwCheckUpdateInfo, new OtaUpdateChecker.OtaCheckCallback() {
            @Override
            public void onNewVersion(final OtaCheckFwNewResult result) {
                // isFwNeedUpdate reads package files, so it runs on its own thread, and both
                // outcomes are posted to the main looper.
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        boolean checkLocalHasDownload =
                                isFwNeedUpdate(result.result.model, result.result.projectIdCustom,
                                        result.result.versionCode);
                        if (!checkLocalHasDownload) {
                            uiHandler.post(new Runnable() {
                                @Override
                                public void run () {
                                    if (fwCheckCallback != null)
                                        fwCheckCallback.onHasNewVersion(result);
                                    if (needStartCheckUpdateActivirty) {
                                        startUpdateActivity();
                                    } else {
                                        notifyNewVersion(result, LiveUpdateDialog.UpdateType.FwUpdateOta);
                                    }
                                }
                            });
                        } else {
                            AppLog.warn(TAG, "checkFwNewVersionOta checkLocalHasDownload = true");
                            uiHandler.post(new Runnable() {
                                @Override
                                public void run () {
                                    if (fwCheckCallback != null)
                                        fwCheckCallback.onLocalHashDownload(result);
                                }
                            });
                        }
                    }
                }).start();
            }

            @Override
            public void onNoNewVersion() {
                if (fwCheckCallback != null)
                    fwCheckCallback.onNoNewVersion();
            }
        });

        return true;
    }

    /**
     * False when no local package exists for this model and project. Otherwise it returns the
     * negation of the connector's isVersionCodeBig result for the OTA versionCode and the local package
     * version. It reads package files, and callers run it off the main thread.
     */
    public static boolean isFwNeedUpdate(String fwModel, int projectIdCustom, String versionCode) {
        FirmwarePackage pkg = FirmwarePackageParser.parseLocalPackage(fwModel, projectIdCustom, true);
        // With no local package there is nothing downloaded yet, so this returns false and callers
        // offer the OTA version.
        if (pkg == null) return false;

        DrApplication.getInstance().getCameraSession();

        return !BanmaClient.createConnectorByModel(fwModel).isVersionCodeBig(versionCode, pkg.getVersionString());
    }

    /**
     * The OTA result is stored first because showUpdateDialog reads otaFwUpdateInfo both for the
     * mute lookup and as the dialog's content.
     */
    private void notifyNewVersion(OtaCheckFwNewResult result, LiveUpdateDialog.UpdateType fw) {
        setOtaCheckResult(result);

        showUpdateView(ViewState.Has_New, fw, null);
    }

    private OtaCheckFwNewResult otaCheckResult;
    /**
     * otaCheckResult feeds the download steps with url, size, md5, model and project id, and
     * otaFwUpdateInfo is the package form that is shown and later saved.
     */
    private void setOtaCheckResult(OtaCheckFwNewResult result) {
        otaCheckResult = result;
        otaFwUpdateInfo = FirmwarePackage.fromOtaResult(result);
    }

    /**
     * Called on the executor thread inside checkNewFirmware; the answer is logged each time.
     */
    private boolean isAllowUpdateFirmware() {
        boolean value = true;
        if (firmwareChecker != null) {
            value = firmwareChecker.canUpdate();
        }
        AppLog.warn(TAG, String.format("isAllowUpdateFimware return %s", value ? "true" : "false"));
        return value;
    }

    /**
     * Attaches the context, which may replay a parked task, and opens the EDogUpdate dialog on its
     * Has_New view. Starting from that dialog uploads edogUpdateInfo, so checkNewEDog must have
     * reported true first or the start does nothing.
     */
    public void startEdogUpdate(Context context) {
        setContext(context);

        AppLog.warn(TAG, "doEDogUpdate");
        showUpdateView(ViewState.Has_New, LiveUpdateDialog.UpdateType.EDogUpdate, null);
    }

    /**
     * Firmware counterpart of startEdogUpdate; listener hears onUpdateResult when the dialog is
     * dismissed, and fwUpdateInfo must come from a successful checkNewFirmware.
     */
    public void startFwUpdate(Context context, UpdateResultListener listener) {
        setContext(context);

        AppLog.warn(TAG, "doFirmwareUpdate");
        showUpdateView(ViewState.Has_New, LiveUpdateDialog.UpdateType.FwUpdate, listener);
    }

    /**
     * Whether the app update this manager holds (appUpdateInfo) names a version other than the
     * installed one. The listener gets the answer at once, on the calling thread.
     */
    public void queryAppUpdate(ResultListener listener) {
        String version = appUpdateInfo == null ? "" : appUpdateInfo.getVersion();
        // Only string equality is tested: equal held and installed names give false, and any other
        // non-empty name gives true, even one for an older build.
        listener.onResult(!TextUtils.isEmpty(version)
                && !version.equals(DeviceUtils2.getVersionName(DrApplication.getInstance())));
    }

    /**
     * Opens the AppUpdate dialog. Dismissing it by confirmation schedules a silent firmware check
     * and starts the all-cameras firmware walk.
     */
    public void showAppUpdateDialog(Context context, UpdateResultListener listener) {
        setContext(context);
        showUpdateView(ViewState.Has_New, LiveUpdateDialog.UpdateType.AppUpdate, listener);
    }

    public void setContext(Context context) {
        this.context = context;
        if (this.context != null) {
            runTodoTask();
        }
    }

    public void destroy() {
        if (messageHandler != null) {
            if (messageHandler.hasMessages(MSG_Start_FW_Update)) {
                TodoTask todoTask = new TodoTask();
                todoTask.what = MSG_Start_FW_Update;
                setTodoTask(todoTask);
            } else if (messageHandler.hasMessages(MSG_EDog_Update)) {
                TodoTask todoTask = new TodoTask();
                todoTask.what = MSG_EDog_Update;
                setTodoTask(todoTask);
            }

            messageHandler.removeCallbacksAndMessages(null);
        }

        if (getCheckType() != UpdateCheckType.AutoCheckFirmware)
            cancelAppUpdateCheck();
        setContext((Context) null);
        setUpdateCallback((UpdateCallback) null);

        stopUpdate();
    }

    /**
     * Clears the finish, update and firmware listeners but leaves edogCheckCallback set, so e-dog
     * results can still arrive after this call.
     */
    public void releaseCallback() {
        setFinishListener((FinishListener) null);


        setUpdateCallback((UpdateCallback) null);


        setFwCheckCallback((FirmwareUpdateListener) null);
    }

    /**
     * A later task overwrites an earlier one, so only the most recent survives.
     */
    private void setTodoTask(TodoTask todoTask) {
        AppLog.warn(TAG, "setTodoTask what = " + todoTask.what);
        this.todoTask = todoTask;
    }

    // runs the work that was postponed while no context was attached
    private void runTodoTask() {
        TodoTask todoTask = this.todoTask;
        if (todoTask == null)
            return;

        // An e-dog task is posted again through the handler, and the two download tasks reopen
        // their dialogs now that a context is attached.
        switch (todoTask.what) {
            case MSG_Start_FW_Update:
                break;
            case MSG_EDog_Update:
                if (messageHandler != null) {
                    // Removing before sending keeps a single e-dog message queued, sent 500 ms
                    // later.
                    messageHandler.removeMessages(MSG_EDog_Update);
                    Message msg = new Message();
                    msg.what = MSG_EDog_Update;
                    msg.obj = this.todoTask.obj;
                    messageHandler.sendMessageDelayed(msg, 500);
                }
                break;
            case MSG_Download_Finish_Dlg:
                showDownloadFinishDialog();
                break;
            case MSG_Download_Failed_Dlg:
                showDownloadFailedDialog(this.todoTask.arg1);
                break;
        }

        // Cleared after dispatch so each parked task runs once.
        this.todoTask = null;
    }

    /**
     * Message and task kinds. The start and e-dog kinds travel through messageHandler; the two
     * download kinds are only used as parked tasks.
     */
    private static final int MSG_Start_FW_Update = 1;
    private static final int MSG_EDog_Update = 2;
    private static final int MSG_Download_Finish_Dlg = 3;
    private static final int MSG_Download_Failed_Dlg = 4;

    /**
     * On a new thread: waits delayMillis, marks the next check as silent, sets the last check time
     * to 0, waits again, then queues MSG_Start_FW_Update with a further delayMillis, or parks it
     * when no handler exists. With 5000 ms the message is queued after about 10 s and becomes due
     * about 15 s after the call. Any exception, interruption included, is swallowed.
     */
    private void startFwCheckUpdate(final long delayMillis) {

        AppLog.warn(TAG, "startFwCheckUpdate delayMillis = " + delayMillis);
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    Thread.sleep(delayMillis);
                    UpdateUtil.setSilentUpdate(true);
                    UpdateUtil.setLastCheckUpdateTime(0L);
                    Thread.sleep(delayMillis);
                    if (messageHandler != null) {
                        messageHandler.removeMessages(MSG_Start_FW_Update);
                        Message msg = new Message();
                        msg.what = MSG_Start_FW_Update;
                        messageHandler.sendMessageDelayed(msg, delayMillis);
                    } else {
                        TodoTask todoTask = new TodoTask();
                        todoTask.what = MSG_Start_FW_Update;
                        setTodoTask(todoTask);
                    }
                } catch (Exception e) {
                }
            }
        }).start();
    }

    /**
     * Acts only while an app check is running: closes the dialog, detaches the context and marks
     * the state Canceled; in any other state it does nothing.
     */
    public void cancelAppUpdateCheck() {
        if (UpdateState.AppUpdateChecking == getUpdateStatus()) {
            dismissUpdateView(true);
            setContext((Context) null);

            setUpdateStatus(UpdateState.Canceled);
        }
    }

    /**
     * Starts the all-cameras firmware walk, which goes on into the e-dog walk; the returned flag
     * is dropped.
     */
    public void checkAllFwUpdates(boolean needStartCheckUpdateActivirty) {
        checkFwUpdatesWithoutSn(needStartCheckUpdateActivirty);
    }

    /**
     * Shows a view with error code 0, the value every view but the upload Fail view uses.
     */
    private void showUpdateView(ViewState view, UpdateType updateType, UpdateResultListener listener) {
        showUpdateDialog(view, updateType, 0L, listener);
    }

    /**
     * With a dialog open, closes it with the given flag and forgets it; with none, notifies and
     * clears updateCallback instead.
     */
    public void dismissUpdateView(boolean needStartCheckUpdateActivirty) {
        AppLog.info(TAG, "dismissView");

        if (updateDialog != null) {
            updateDialog.closeDialog(needStartCheckUpdateActivirty);
            updateDialog = null;

            AppLog.info(TAG, "mLiveUpdateDialog dismiss()");
        } else {
            stopUpdateView();
        }
    }

    /**
     * Closes the dialog only when it shows a local FwUpdate or EDogUpdate; a dialog of any other
     * type, the OTA ones included, stays open and only stopUpdateView runs.
     */
    public void dismissOtaDialog(boolean needStartCheckUpdateActivirty) {
        if (updateDialog != null &&
                (updateDialog.getUpdateType() == LiveUpdateDialog.UpdateType.FwUpdate ||
                        updateDialog.getUpdateType() == LiveUpdateDialog.UpdateType.EDogUpdate)) {
            updateDialog.closeDialog(needStartCheckUpdateActivirty);
            updateDialog = null;

            AppLog.info(TAG, "mLiveUpdateDialog dismiss()");
        } else {
            stopUpdateView();
        }
    }

    /**
     * True only when an OTA update is being offered, meaning Has_New with FwUpdateOta or
     * EDogUpdateOta, while no network is available; showUpdateDialog then returns without a dialog
     * or any callback.
     */
    private boolean shouldStopUpdate(ViewState state, UpdateType updateType) {
        boolean ret = false;
        if (state != null && updateType != null) {
            if (state == ViewState.Has_New &&
                    (updateType == UpdateType.FwUpdateOta || updateType == UpdateType.EDogUpdateOta)
                    && !NetworkUtils.isNetworkAvailable(context, CarBrandNames.getNames())) {
                ret = true;
            }
            AppLog.warn(TAG, "ifNeedStopUpdate ret = " + ret);
        }
        return ret;
    }

    /**
     * Uploads a locally found package to the connected camera. It returns without a message when
     * the matching check has not succeeded, the package is null or no camera connector exists. The
     * upload listener drives the dialog through progress, Fail with the reported offset, or
     * Success followed by cleanup, a camera-list update and a disconnect 8 s later.
     */
    private void startFirmwareUpdate(final UpdateType updateType) {
        AppLog.warn(TAG, "startFirmwareUpdate");
        // This method is reached from the local dialog's onStart or onRetry, so dismissOtaDialog
        // inside stopUpdate closes that dialog, and showUpdateView below builds a new one for the
        // Progress view.
        stopUpdate();

        FirmwarePackage pkg = null;

        if (updateType == UpdateType.FwUpdate) {
            if (fwCheckStatus == 0) return;

            pkg = fwUpdateInfo;
        }

        if (updateType == UpdateType.EDogUpdate) {
            if (edogCheckStatus == 0) return;

            pkg = edogUpdateInfo;
        }

        final FirmwarePackage current = pkg;
        if (current == null) return;

        if (connector == null) {
            DrApplication app = DrApplication.getInstance();
            CameraConnector camera = app.getCameraSession().getConnector();
            if (camera == null) {
                // No connected camera: any upload and local dialog are stopped, and the update is
                // dropped without a message.
                stopUpdate();
                return;
            }

            connector = camera.getFirmwareUploader();
        }

        // The stream stays open for the whole upload and is closed by the listener's onFinish on
        // success or failure.
        final FileInputStream stream = current.openPackageStream();
        final Map params = current.toMap();


        com.qihoo.dr.connector.FirmwareUpdateListener firmwareUpdateListener = new com.qihoo.dr.connector.FirmwareUpdateListener() {

            @Override
            public void onFinished(boolean onlyDataTransmission) {
                AppLog.warn(TAG, "updateFirmware OnUpdateSuccess onlyDataTransmission = " + onlyDataTransmission);
                // With onlyDataTransmission only the Success view is shown; the stream, connector,
                // wake lock and camera records are left as they are.
                if (onlyDataTransmission) {
                    if (messageHandler != null) {
                        messageHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                messageHandler.removeCallbacks(this);
                                showUpdateDialog(ViewState.Success, updateType, 0L, null);
                            }
                        });
                    }

                    return;
                } else {
                    // Detaching the listener keeps the progress dialog from reacting while the
                    // Success view replaces its view.
                    if (updateDialog != null)
                        updateDialog.setListener((LiveUpdateDialog.UpdateListener) null);
                }

                onFinish();
                // Released here, while connector is set to null later on the main thread.
                connector.release();

                if (messageHandler != null) {
                    messageHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            messageHandler.removeCallbacks(this);

                            showUpdateDialog(ViewState.Success, updateType, 0L, null);
                            UpdateUtil.setWakeLockEnabled(false);
                            connector = null;
                            AppLog.info(TAG, "FirmwareUpdateSuccess");

                            // 8000 ms after the Success view the camera is disconnected and the
                            // client is notified.
                            messageHandler.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    DrApplication.getInstance().disconnectCamera(true);
                                    BanmaClient.notifyDisconnected();
                                }
                            }, 8*1000);

                        }
                    });
                }

                {
                    // After the Success post, package files for the appId and stored versionCode
                    // are removed, device state for the model is reset, and the saved camera list
                    // records the new version under the record picked by updateType; doIotBind
                    // runs only when a context is attached.
                    final String model = (String) params.get("MODEL");
                    UpdateUtil.cleanFirmware(current != null ? current.getAppId() : null,
                            current.getVersionCode());
                    UpdateUtil.resetForDevice(DrApplication.getInstance().getBaseApplication(),
                            model);

                    if (current != null && context != null) {
                        MyCameraList myCameraList = MyCameraList.getInstance(context);
                        myCameraList.init();
                        if (updateType == UpdateType.FwUpdate)
                            MyCameraList.getInstance(context).updateFwVersion(current.getVersionCode(),
                                    current.getPackageUrl(), current.getSnCustom(), current.getModel2(),
                                    current.getAppId(), current.getFileName(), current.getVersionString());
                        else if (updateType == UpdateType.EDogUpdate)
                            MyCameraList.getInstance(context).updateEDogVersion(current.getVersionCode(),
                                    current.getPackageUrl(), current.getSnCustom(), current.getModel2(),
                                    current.getAppId(), current.getFileName(), current.getVersionString());

                        DrApplication.getInstance().doIotBind();
                    }
                }
            }

            @Override
            public void onPercent(final int percent) {
                if (messageHandler != null) {
                    messageHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            updateDialogProgress(percent);
                        }
                    });
                }
            }

            @Override
            public void onOffset(final long offset) {
                onFinish();
                if (connector != null)
                    connector.release();

                if (messageHandler != null) {
                    messageHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            messageHandler.removeCallbacks(this);
                            showUpdateDialog(ViewState.Fail, updateType, offset, null);
                            UpdateUtil.setWakeLockEnabled(false);
                            connector = null;
                            AppLog.info(TAG, "FirmwareUpdateFail");
                        }
                    });
                }
            }

            // Closes the package stream; an IOException is only logged.
            private void onFinish() {
                try {
                    AppLog.warn(TAG, "startFirmwareUpdate onFinish");
                    if (stream != null)
                        stream.close();
                } catch (IOException e) {
                    AppLog.warnWithTrace(TAG, "close ", e);
                }
            }
        };
        connector.uploadFirmware(stream, params, firmwareUpdateListener);

        showUpdateView(ViewState.Progress, updateType, null);
        // The wake lock stays on until success, failure or cancelConnector turns it off.
        UpdateUtil.setWakeLockEnabled(true);
    }

    /**
     * Cancels an upload in progress and turns off the wake lock; with no connector nothing
     * changes, the wake lock included.
     */
    private void cancelConnector() {
        if (connector != null) {
            connector.cancel();
            connector = null;

            UpdateUtil.setWakeLockEnabled(false);
        }
    }

    /**
     * Cancels any upload, then closes a local update dialog or notifies updateCallback.
     */
    public void stopUpdate() {
        cancelConnector();
        dismissOtaDialog(true);
    }

    /**
     * Returns UpdateUtil.getModel(); checkFirmwareUpdate passes it on as model.
     */
    private String getFwVersion() {
        return UpdateUtil.getModel();
    }

    /**
     * Returns UpdateUtil.getFwVersion(); checkFirmwareUpdate passes it as cameraFwVer, and
     * setFwUpdateInfo uses it when copying into fwInfoCache.
     */
    public String getCameraModel() {
        return UpdateUtil.getFwVersion();
    }

    /**
     * Notifies updateCallback once and clears it.
     */
    private void stopUpdateView() {
        if (updateCallback != null)
            updateCallback.notifyUpdate();
        setUpdateCallback((UpdateCallback) null);
    }

    /**
     * Central dialog method. In order: a missing context ends the flow; an OTA offer without
     * network is dropped; an offer muted for this appId and version is skipped with that type's
     * follow-up; the current dialog is reused or replaced; then its info object, listener and view
     * are set and it is shown. A failure in show ends the flow through finishListener.
     */
    private void showUpdateDialog(ViewState state, final UpdateType updateType, long errorCode,
            final UpdateResultListener listener) {
        Context context = getContext();
        if (context == null) {
            AppLog.info(TAG, "showView mContext = null");
            if (finishListener != null)
                finishListener.onFinish();

            return;
        }

        if (shouldStopUpdate(state, updateType))
            return;

        // The mute lookup applies only to Has_New and Install, and only while noNotify is false.
        if (!getNoNotify())
        if (state == ViewState.Has_New || state == ViewState.Install) {
            // appId and version name the muted item. OTA types use the OTA package's model2,
            // falling back to a fixed id when it is empty; local FwUpdate and EDogUpdate leave
            // both empty, so they are never muted.
            String appId = "", appVerCode = "";
            switch (updateType) {
                case AppUpdate:
                    appId = "APP_UPDATE_APPID";
                    if (appUpdateInfo != null) {
                        appVerCode = appUpdateInfo.getVersion();
                    }
                    break;
                case FwUpdateOta:
                    if (otaFwUpdateInfo != null) {
                        appId = otaFwUpdateInfo.getModel2();
                        appVerCode = otaFwUpdateInfo.getVersionString();
                    }
                    if (TextUtils.isEmpty(appId)) {
                        appId = "FW_UPDATE_APPID";
                    }
                    break;
                case EDogUpdateOta:
                    if (otaFwUpdateInfo != null) {
                        appId = otaFwUpdateInfo.getModel2();
                        appVerCode = otaFwUpdateInfo.getVersionString();
                    }
                    if (TextUtils.isEmpty(appId)) {
                        appId = "EDOG_UPDATE_APPID";
                    }
                    break;
                default:
                    break;
            }
            // A muted app update skips its dialog but still runs the same firmware checks as
            // confirming it; muted firmware gives onAbort, and muted e-dog gives onAbort and
            // finishListener.
            if (!TextUtils.isEmpty(appId) && !TextUtils.isEmpty(appVerCode) &&
                    NoNotifyUpdatePref.isNoNotifyItem(context, appId, appVerCode)) {
                AppLog.warn(TAG, "showView has set no notify appId = " + appId + " verCode = " + appVerCode);
                switch (updateType) {
                    case AppUpdate:
                        startFwCheckUpdate(5 * 1000);
                        checkAllFwUpdates(false);
                        break;
                    case FwUpdateOta:
                        if (fwCheckCallback != null)
                            fwCheckCallback.onAbort();
                        break;
                    case EDogUpdateOta:
                        if (edogCheckCallback != null)
                            edogCheckCallback.onAbort();

                        if (finishListener != null)
                            finishListener.onFinish();
                        break;
                }
                return;
            }
        }

        // A dialog tied to another context or another update type is closed with its listener
        // detached first, so its dismissal does not run this class's cleanup.
        if (updateDialog != null) {
            if (context != updateDialog.getHostContext()) {
                updateDialog.setListener((UpdateListener) null);
                updateDialog.closeDialog(false);
                updateDialog = null;
            } else if (updateType != updateDialog.getUpdateType()) {
                updateDialog.setListener((UpdateListener) null);
                updateDialog.closeDialog(false);
                updateDialog = null;
            }
        }

        if (updateDialog == null) {
            updateDialog = new LiveUpdateDialog(context);
        }

        updateDialog.setErrorCode(errorCode);
        updateDialog.setUpdateType(updateType);
        // Each type shows its own info object; FwUpdateOta and EDogUpdateOta share
        // otaFwUpdateInfo, so notifyNewVersion has to set it before those dialogs open.
        switch (updateType) {
            case AppUpdate:
                updateDialog.setUpdateInfo(appUpdateInfo);
                break;
            case FwUpdate:
                updateDialog.setUpdateInfo(fwInfoCache);
                break;
            case FwUpdateOta:
            case EDogUpdateOta:
                updateDialog.setUpdateInfo(otaFwUpdateInfo);
                break;
            case EDogUpdate:
                updateDialog.setUpdateInfo(edogInfoCache);
                break;
        }
        this.updateDialog.setListener(new LiveUpdateDialog.UpdateListener() {
            @Override
            public void onStart(LiveUpdateDialog dlg) {
                // The dialog field can be cleared before the user taps start; the flow then just
                // ends.
                if (updateDialog == null) {
                    if (finishListener != null)
                        finishListener.onFinish();
                    return;
                }

                // Detaching the listener first makes a second start tap do nothing.
                updateDialog.setListener((LiveUpdateDialog.UpdateListener) null);
                if (dlg.getUpdateType() == UpdateType.AppUpdate) {
                    if (updateDialog.getCurrentView() != ViewState.Has_New
                            && updateDialog.getCurrentView() == ViewState.Install) {
                        showSnRetryDialog(sn);
                    }
                } else if (dlg.getUpdateType() == LiveUpdateDialog.UpdateType.FwUpdate ||
                        dlg.getUpdateType() == LiveUpdateDialog.UpdateType.EDogUpdate) {
                    // Local types begin the upload; the OTA types below go on to the free-space
                    // check and the download.
                    startFirmwareUpdate(updateType);
                } else if (dlg.getUpdateType() == LiveUpdateDialog.UpdateType.FwUpdateOta ||
                        dlg.getUpdateType() == LiveUpdateDialog.UpdateType.EDogUpdateOta) {
                    checkFreeSpaceAndDownload(dlg.getUpdateType());
                }
            }

            @Override
            public void onDismissed(Dialog dlg, boolean byConfirm) {
                // Detaches itself, then settles by type: an app update cancels a running check or,
                // when confirmed, starts the firmware checks; the OTA types cancel any download
                // and, when confirmed, report onAbort. After that the result listener hears,
                // updateCallback is notified and cleared, the dialog is forgotten, and a dismissal
                // without confirmation ends the flow.
                LiveUpdateDialog liveUpdateDialog = (LiveUpdateDialog) dlg;
                if (liveUpdateDialog != null) {
                    liveUpdateDialog.setListener((UpdateListener) null);

                    if (liveUpdateDialog.getUpdateType() == UpdateType.AppUpdate) {
                        if (liveUpdateDialog.getCurrentView() == ViewState.CheckUpdate) {
                            cancelAppUpdateCheck();
                        } else if (byConfirm) {
                            startFwCheckUpdate(5 * 1000);
                            checkAllFwUpdates(false);
                        }
                    } else if (liveUpdateDialog.getUpdateType() == UpdateType.FwUpdateOta ||
                            liveUpdateDialog.getUpdateType() == UpdateType.EDogUpdateOta) {
                        cancelOtaDownload();

                        if (byConfirm) {
                            if (liveUpdateDialog.getUpdateType() == UpdateType.FwUpdateOta) {
                                if (fwCheckCallback != null)
                                    fwCheckCallback.onAbort();
                            } else if (liveUpdateDialog.getUpdateType() == UpdateType.EDogUpdateOta) {
                                if (edogCheckCallback != null)
                                    edogCheckCallback.onAbort();

                                if (finishListener != null)
                                    finishListener.onFinish();
                            }
                        }
                    }

                }

                if (listener != null)
                    listener.onUpdateResult(liveUpdateDialog.getUpdateType(), byConfirm);

                stopUpdateView();
                updateDialog = null;

                if (!byConfirm) {
                    if (finishListener != null)
                        finishListener.onFinish();
                }
            }

            @Override
            public void onRetry(UpdateType updateType) {
                // Local types restart the upload; any other type just closes the dialog.
                if (updateType == UpdateType.FwUpdate || updateType == UpdateType.EDogUpdate) {
                    startFirmwareUpdate(updateType);
                } else
                    dismissUpdateView(true);
            }
        });
        // The view is switched before show, so the dialog opens on the requested state.
        this.updateDialog.switchToView(state);

        try {
            this.updateDialog.show();
        } catch (Throwable e) {
            AppLog.warnWithTrace(TAG, "showView", e);
            if (finishListener != null)
                finishListener.onFinish();
        }
    }

    /**
     * Closes the dialog and opens ActivityCheckUpdate with the attached context; a failure is only
     * logged.
     */
    private void startUpdateActivity() {
        dismissUpdateView(false);
        try {
            Context context = getContext();
            AppLog.warn(TAG, "showView contextPlugin = " + context);
            if (context != null) {
                Intent intent = new Intent(context, ActivityCheckUpdate.class);

                context.startActivity(intent);
            }
        } catch (Throwable e) {
            AppLog.warnWithTrace(TAG, "showView", e);
        }
    }

    /**
     * Marks Canceled even when no download was ever started.
     */
    private void cancelOtaDownload() {
        if (downloadTask != null)
            downloadTask.cancel();

        setUpdateStatus(UpdateState.Canceled);
    }

    /**
     * Writes the OTA package description to the xml path for the result's model and project id,
     * beside the downloaded zip.
     */
    private void saveDownloadedFw() {
        final String fileName = UpdateUtil.getFwXmlPath(otaCheckResult.result.model, otaCheckResult.result.projectIdCustom);
        otaFwUpdateInfo.saveToFile(fileName);
    }

    /**
     * Runs saveFwInfo on a new thread and then posts runnable to the main thread, so the download
     * starts only after the old files are cleaned.
     */
    public void saveFwInfoAsync(final String sn, final int versionCode, final Runnable runnable) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                saveFwInfo(sn, versionCode);
                if (runnable != null)
                    uiHandler.post(runnable);
            }
        }).start();
    }

    /**
     * startOtaDownload passes the OTA model as sn and the project id as versionCode, the same pair
     * the download paths are keyed by.
     */
    private void saveFwInfo(String sn, int versionCode) {
        UpdateUtil.cleanFirmware(sn, versionCode);
    }

    /**
     * With no result or no download url the flow is cancelled and the type's callback hears
     * onAbort. Otherwise it shows the Progress view, cleans old files for the model in the
     * background and starts the download back on the main thread.
     */
    private void startOtaDownload() {
        if (otaCheckResult == null || otaCheckResult.result == null || TextUtils.isEmpty(otaCheckResult.result.downUrl)) {
            dismissUpdateView(true);

            setUpdateStatus(UpdateState.Canceled);

            if (finishListener != null)
                finishListener.onFinish();

            if (otaUpdateType == LiveUpdateDialog.UpdateType.FwUpdateOta) {
                if (fwCheckCallback != null)
                    fwCheckCallback.onAbort();
            } else if (otaUpdateType == LiveUpdateDialog.UpdateType.EDogUpdateOta) {
                if (edogCheckCallback != null)
                    edogCheckCallback.onAbort();
            }
            return;
        }
        setUpdateStatus(UpdateState.FwDownloading);
        showUpdateDialog(ViewState.Progress, otaUpdateType, 0L, null);
        saveFwInfoAsync(otaCheckResult.result.model, otaCheckResult.result.projectIdCustom, new Runnable() {
            @Override
            public void run() {
                startFwDownloadTask();
            }
        });
    }

    /**
     * Asks before a download over a metered link. Continue starts the download; next time, or
     * backing out, closes the update view, marks Canceled, ends the flow and sends onAbort to the
     * type's callback.
     */
    private void showDataWarningDialog() {
        Context context = getContext();
        if (context == null) {
            if (finishListener != null)
                finishListener.onFinish();
            if (otaUpdateType == LiveUpdateDialog.UpdateType.FwUpdateOta) {
                if (fwCheckCallback != null)
                    fwCheckCallback.onAbort();
            } else if (otaUpdateType == LiveUpdateDialog.UpdateType.EDogUpdateOta) {
                if (edogCheckCallback != null)
                    edogCheckCallback.onAbort();
            }
            return;
        }

        String message = context.getString(R.string.dlg_fw_ota_download_liuliang_tips_0);
        try {
            // size holds bytes as a string: 52428800 gives 50.0 and shows as "50", while 524288
            // gives 0.5 and shows as "0.5". A size that fails to parse keeps the generic message.
            float value = Long.parseLong(otaCheckResult.result.size) / 1024.0f / 1024.0f;
            String size;
            if (value >= 1) {
                size = String.valueOf((int) value);
            } else {
                // Locale.US keeps a dot as decimal separator whatever the device locale.
                DecimalFormat toLocalizedString = new DecimalFormat("#.#", new DecimalFormatSymbols(
                        Locale.US));
                size = toLocalizedString.format(value);
            }
            message = this.context.getString(R.string.dlg_fw_ota_download_liuliang_tips, size);
        } catch (Throwable e) {
            AppLog.warnWithTrace(TAG, "conformDownloadLiuliang", e);
        }
        Dialog dlg = DialogUtils.messageDialogWithButtonIds(context, R.layout.common_dialog_confirm, context.getString(R.string.dlg_fw_ota_download_liuliang_title),
                message, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        startOtaDownload();
                    }
                }, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        dismissUpdateView(true);
                        setUpdateStatus(UpdateState.Canceled);

                        if (finishListener != null)
                            finishListener.onFinish();

                        if (otaUpdateType == LiveUpdateDialog.UpdateType.FwUpdateOta) {
                            if (fwCheckCallback != null)
                                fwCheckCallback.onAbort();
                        } else if (otaUpdateType == LiveUpdateDialog.UpdateType.EDogUpdateOta) {
                            if (edogCheckCallback != null)
                                edogCheckCallback.onAbort();
                        }
                    }
                }, R.string.ID_dlg_btn_ota_download_continue, R.string.ID_dlg_btn_alert_next_time
        );

        dlg.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                dialog.dismiss();
                dismissUpdateView(true);
                setUpdateStatus(UpdateState.Canceled);

                if (finishListener != null)
                    finishListener.onFinish();

                if (otaUpdateType == LiveUpdateDialog.UpdateType.FwUpdateOta) {
                    if (fwCheckCallback != null)
                        fwCheckCallback.onAbort();
                } else if (otaUpdateType == LiveUpdateDialog.UpdateType.EDogUpdateOta) {
                    if (edogCheckCallback != null)
                        edogCheckCallback.onAbort();
                }
            }
        });
        dlg.setCancelable(true);
        dlg.show();
    }

    /**
     * Records the OTA type that every later step reads, then on a new thread compares free space
     * with the package size and posts either the network check or the no-space dialog to the main
     * thread. Free space comes from getSdFreeSpace when AppConfig.loggedIn is true and from
     * getDataAvailableSize otherwise.
     */
    private void checkFreeSpaceAndDownload(LiveUpdateDialog.UpdateType updateType) {
        otaUpdateType = updateType;
        new Thread(new Runnable() {
            @Override
            public void run() {
                // No OTA result means nothing to download, so the flow ends on the main thread
                // with onAbort for the type.
                if (otaCheckResult == null || otaCheckResult.result == null) {
                    uiHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            if (finishListener != null)
                                finishListener.onFinish();
                            if (otaUpdateType == LiveUpdateDialog.UpdateType.FwUpdateOta) {
                                if (fwCheckCallback != null)
                                    fwCheckCallback.onAbort();
                            } else if (otaUpdateType == LiveUpdateDialog.UpdateType.EDogUpdateOta) {
                                if (edogCheckCallback != null)
                                    edogCheckCallback.onAbort();
                            }
                        }
                    });
                    return;
                }
                long dataAvailableSize = AppConfig.loggedIn ? CommonUtils.getSdFreeSpace() : CommonUtils.getDataAvailableSize();
                // The test is strict: 100 MB free against a 60 MB package continues, while free
                // space equal to the size goes to the no-space dialog.
                if (dataAvailableSize > Long.parseLong(otaCheckResult.result.size)) {
                    uiHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            checkNetworkForDownload();
                        }
                    });
                } else {
                    uiHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            showNoSpaceDialog();
                        }
                    });
                }
            }
        }).start();
    }

    /**
     * Tells the user there is no room. The canceled flag keeps a back press from reporting twice:
     * onCancel reports and sets it, and the dismissal that follows only closes the update view and
     * marks Canceled.
     */
    private void showNoSpaceDialog() {
        Context context = getContext();
        if (context == null) {
            if (finishListener != null)
                finishListener.onFinish();
            if (otaUpdateType == LiveUpdateDialog.UpdateType.FwUpdateOta) {
                if (fwCheckCallback != null)
                    fwCheckCallback.onAbort();
            } else if (otaUpdateType == LiveUpdateDialog.UpdateType.EDogUpdateOta) {
                if (edogCheckCallback != null)
                    edogCheckCallback.onAbort();
            }
            return;
        }

        Dialog dlg = DialogUtils.layoutDialogWithButtonText(context, R.layout.dialog_notify, 0, R.string.dlg_fw_ota_download_no_free_space_tips,
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        if (finishListener != null)
                            finishListener.onFinish();
                    }
                }, null, R.string.ID_dlg_btn_alert_next_time);
        final boolean[] canceled = {false};
        dlg.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                dismissUpdateView(true);
                setUpdateStatus(UpdateState.Canceled);
                if (canceled[0])
                    return;

                if (finishListener != null)
                    finishListener.onFinish();

                if (otaUpdateType == LiveUpdateDialog.UpdateType.FwUpdateOta) {
                    if (fwCheckCallback != null)
                        fwCheckCallback.onAbort();
                } else if (otaUpdateType == LiveUpdateDialog.UpdateType.EDogUpdateOta) {
                    if (edogCheckCallback != null)
                        edogCheckCallback.onAbort();
                }
            }
        });
        dlg.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                canceled[0] = true;
                if (finishListener != null)
                    finishListener.onFinish();

                if (otaUpdateType == LiveUpdateDialog.UpdateType.FwUpdateOta) {
                    if (fwCheckCallback != null)
                        fwCheckCallback.onAbort();
                } else if (otaUpdateType == LiveUpdateDialog.UpdateType.EDogUpdateOta) {
                    if (edogCheckCallback != null)
                        edogCheckCallback.onAbort();
                }

            }
        });
        dlg.setCancelable(true);
        dlg.show();
    }

    /**
     * Mobile networks get the data-use warning and Wi-Fi downloads at once; any other type warns
     * when isCarWifiEnabled is true and downloads otherwise.
     */
    private void checkNetworkForDownload() {
        Context context = getContext();
        if (context == null) {
            if (finishListener != null)
                finishListener.onFinish();
            if (otaUpdateType == LiveUpdateDialog.UpdateType.FwUpdateOta) {
                if (fwCheckCallback != null)
                    fwCheckCallback.onAbort();
            } else if (otaUpdateType == LiveUpdateDialog.UpdateType.EDogUpdateOta) {
                if (edogCheckCallback != null)
                    edogCheckCallback.onAbort();
            }
            return;
        }
        NetworkUtils.NetworkType networkType = NetworkUtils.getNetworkType(context, CarBrandNames.getNames());
        AppLog.warn(TAG, networkType.toString());
        switch (networkType) {
            case NetworkType_2G:
            case NetworkType_3G:
            case NetworkType_4G:
            case NetworkType_Unknown_Mobile:
                showDataWarningDialog();
                break;
            case NetworkType_WiFi:
                startOtaDownload();
                break;
            default:
                if (NetworkUtils.isCarWifiEnabled())
                    showDataWarningDialog();
                else
                    startOtaDownload();
                break;
        }

    }

    /**
     * Downloads to the zip path plus ".tmp" and, on completion, renames the file to the zip path,
     * saves the package description, marks FwkDownloaded and shows the finish dialog. A failure
     * shows the failed dialog only while the update dialog is visible. The retry button calls this
     * again, building a fresh task.
     */
    private void startFwDownloadTask() {
        if (context == null) {
            if (finishListener != null)
                finishListener.onFinish();
            return;
        }

        final String url = otaCheckResult.result.downUrl;
        final String tmpPath = UpdateUtil.getFwZipPath(otaCheckResult.result.model, otaCheckResult.result.projectIdCustom) + ".tmp";
        downloadTask = new DownloadTask(context);
        downloadTask.setListener(new DownloadTask.DownloadListener() {
            @Override
            public void OnDownLoadProgress(DownloadTask task, int progress) {
                AppLog.warn(TAG, "OnDownLoadProgress progress = " + progress);
                updateDialogProgress(progress);
            }

            @Override
            public void OnDownLoadCompleted(DownloadTask task) {
                AppLog.warn(TAG, "OnDownLoadCompleted");
                task.cancel();
                File tmpFile = new File(tmpPath);
                tmpFile.renameTo(new File(UpdateUtil.getFwZipPath(otaCheckResult.result.model, otaCheckResult.result.projectIdCustom)));
                saveDownloadedFw();
                setUpdateStatus(UpdateState.FwkDownloaded);

                // The e-dog callback hears onDownloadFinish here and is cleared, so the finish
                // dialog's own e-dog onDownloadFinish reaches nobody.
                if (edogCheckCallback != null) {
                    edogCheckCallback.onDownloadFinish();
                    edogCheckCallback = null;
                }
                showDownloadFinishDialog();
            }

            @Override
            public void OnDownLoadFailed(DownloadTask task) {
                AppLog.warn(TAG, "OnDownLoadFailed");
                if (updateDialog != null && updateDialog.isShowing()) {
                    setUpdateStatus(UpdateState.Error);
                    showDownloadFailedDialog(task.status);
                }
            }
        });
        downloadTask.setUrl(url);
        downloadTask.setMd5(otaCheckResult.result.md5);
        downloadTask.setSavePath(tmpPath);
        downloadTask.start();
    }

    private void showDownloadFinishDialog() {

        if (context == null) {
            TodoTask todoTask = new TodoTask();
            todoTask.what = MSG_Download_Finish_Dlg;
            setTodoTask(todoTask);
            if (otaUpdateType == LiveUpdateDialog.UpdateType.FwUpdateOta) {
                if (fwCheckCallback != null)
                    fwCheckCallback.onDownloadFinish();
            } else if (otaUpdateType == LiveUpdateDialog.UpdateType.EDogUpdateOta) {
                if (edogCheckCallback != null)
                    edogCheckCallback.onDownloadFinish();
            }
            return;
        }

        String info = "";
        if (otaUpdateType == LiveUpdateDialog.UpdateType.EDogUpdateOta) {
            if (pendingEdogInfo != null && !TextUtils.isEmpty(pendingEdogInfo.getDisplayName()))
                info = context.getString(R.string.dialog_app_update_download_finish_tips_text,
                        pendingEdogInfo.getDisplayName());
            else
                info = context.getString(R.string.ID_LiveUpdate_EDog_dowload_complete_OTA);
        } else {
            if (currentFwCheckInfo != null && !TextUtils.isEmpty(currentFwCheckInfo.getDisplayName()))
                info = context.getString(R.string.dialog_app_update_download_finish_tips_text,
                        currentFwCheckInfo.getDisplayName());
            else
                info = context.getString(R.string.ID_LiveUpdate_Firmware_dowload_complete_OTA);
        }

        Dialog dlg = DialogUtils.messageDialogWithFlag(context, R.layout.dialog_fw_download_finish,
                "", info, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                        dialog.dismiss();
                    }
                }, null, R.string.ID_OK, true);
        dlg.setCancelable(true);
        dlg.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                // The firmware type closes the update view with true and the e-dog type with
                // false.
                if (otaUpdateType == LiveUpdateDialog.UpdateType.FwUpdateOta)
                    dismissUpdateView(true);
                else
                    dismissUpdateView(false);

                if (otaUpdateType == LiveUpdateDialog.UpdateType.FwUpdateOta) {
                    if (fwCheckCallback != null)
                        fwCheckCallback.onDownloadFinish();
                } else if (otaUpdateType == LiveUpdateDialog.UpdateType.EDogUpdateOta) {
                    if (edogCheckCallback != null)
                        edogCheckCallback.onDownloadFinish();
                }
            }
        });
        dlg.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                if (otaUpdateType == LiveUpdateDialog.UpdateType.FwUpdateOta)
                    dismissUpdateView(true);
                else
                    dismissUpdateView(false);

                if (otaUpdateType == LiveUpdateDialog.UpdateType.FwUpdateOta) {
                    if (fwCheckCallback != null)
                        fwCheckCallback.onDownloadFinish();
                } else if (otaUpdateType == LiveUpdateDialog.UpdateType.EDogUpdateOta) {
                    if (edogCheckCallback != null)
                        edogCheckCallback.onDownloadFinish();
                }

            }
        });
        // The layout has to hold a GradientTextView with this id; its text gets a two-colour
        // gradient.
        GradientTextView contentTv = (GradientTextView) dlg.findViewById(R.id.app_update_progress_text);
        contentTv.setStartColor("#f7b102");
        contentTv.setEndColor("#f78002");
        dlg.show();
    }

    /**
     * reason picks the message: 1 and 2 have their own texts and any other value the generic one,
     * with separate sets for e-dog and firmware; status 2 under FwUpdateOta, for example, shows
     * dlg_fw_ota_download_failed_tips_MD5. Retry restarts the download; next time or back cancels
     * it, closes the update view and reports onAbort to the type's callback, with finishListener
     * for e-dog or for neither type.
     */
    private void showDownloadFailedDialog(int reason) {
        if (context == null) {
            TodoTask todoTask = new TodoTask();
            todoTask.what = MSG_Download_Failed_Dlg;
            todoTask.arg1 = reason;
            setTodoTask(todoTask);
            return;
        }

        final int messageId;
        if (otaUpdateType == LiveUpdateDialog.UpdateType.EDogUpdateOta) {
            messageId = reason == 1 ?
                    R.string.dlg_EDog_ota_download_failed_tips :
                    reason == 2 ?
                            R.string.dlg_EDog_ota_download_failed_tips_MD5 :
                            R.string.dlg_EDog_ota_download_failed_tips_0;
        } else {
            messageId = reason == 1 ?
                    R.string.dlg_fw_ota_download_failed_tips :
                    reason == 2 ?
                            R.string.dlg_fw_ota_download_failed_tips_MD5 : R.string.dlg_fw_ota_download_failed_tips_0;
        }
        Dialog dlg = DialogUtils.layoutDialog(context, R.layout.common_dialog_confirm, 0, messageId,
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        startFwDownloadTask();
                    }
                }, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        dismissUpdateView(true);
                        cancelOtaDownload();
                        if (otaUpdateType == LiveUpdateDialog.UpdateType.FwUpdateOta) {
                            if (fwCheckCallback != null)
                                fwCheckCallback.onAbort();
                        } else if (otaUpdateType == LiveUpdateDialog.UpdateType.EDogUpdateOta) {
                            if (edogCheckCallback != null)
                                edogCheckCallback.onAbort();

                            if (finishListener != null)
                                finishListener.onFinish();
                        } else {
                            if (finishListener != null)
                                finishListener.onFinish();
                        }
                    }
                }, R.string.ID_Retry, R.string.ID_dlg_btn_alert_next_time
        );
        dlg.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                AppLog.warn(TAG, "showFwOtaDownloadFailedDlg onCancel");
                dialog.dismiss();
                dismissUpdateView(true);
                cancelOtaDownload();
                if (otaUpdateType == LiveUpdateDialog.UpdateType.FwUpdateOta) {
                    if (fwCheckCallback != null)
                        fwCheckCallback.onAbort();
                } else if (otaUpdateType == LiveUpdateDialog.UpdateType.EDogUpdateOta) {
                    if (edogCheckCallback != null)
                        edogCheckCallback.onAbort();

                    if (finishListener != null)
                        finishListener.onFinish();
                } else {
                    if (finishListener != null)
                        finishListener.onFinish();
                }
            }
        });
        dlg.setCancelable(true);
        dlg.show();
    }

    /**
     * Called from the download listener and from main-thread posts of upload progress; with no
     * dialog the value is dropped.
     */
    private void updateDialogProgress(int progress) {
        if (this.updateDialog != null)
            updateDialog.setProgress(progress);
    }

    /**
     * Told when the dialog opened with it is dismissed, with the dialog's type and whether it
     * closed by confirmation.
     */
    public interface UpdateResultListener {
        void onUpdateResult(LiveUpdateDialog.UpdateType type, boolean confirm);
    }

    /**
     * Closes the update dialog and hands sn to FirmwareInstaller.installApk; without a context it
     * does nothing.
     */
    private void showSnRetryDialog(String sn) {
        if (getContext() == null)
            return;

        dismissUpdateView(true);
        new FirmwareInstaller(getContext()).installApk(sn);
    }

    /**
     * Main-looper handler that routes each message to processMessage.
     */
    private Handler createMessageHandler() {
        return new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                processMessage(msg);
            }

        };
    }

    private void processMessage(Message msg) {
        int what = msg.what;
    }

    private void initMessageHandler() {
        if (messageHandler == null) {
            messageHandler = createMessageHandler();
        }
    }

    /**
     * Acts on a pushed OTA message; a null message or null data does nothing. With
     * needStartCheckUpdateActivirty it opens ActivityCheckUpdate carrying the message as
     * ARG_FW_MSG when a context is attached, and does nothing more. Otherwise it runs the firmware
     * or e-dog check for the pushed sn, and an empty sn there turns into the all-cameras walk.
     */
    public void handlePushMsg(final FwOtaPushMsg pushMsg, boolean needStartCheckUpdateActivirty) {
        do {
            if (pushMsg == null || pushMsg.data == null)
                break;
            if (needStartCheckUpdateActivirty) {
                Context context = getContext();
                if (context != null) {
                    Intent intent = new Intent(context, ActivityCheckUpdate.class);
                    intent.putExtra("ARG_FW_MSG", pushMsg);
                    context.startActivity(intent);
                }
                break;
            }

            if (pushMsg.data.isFirmware())
                checkFwUpdatesBySn(pushMsg.data.sn, needStartCheckUpdateActivirty);
            else if (pushMsg.data.isEDog())
                checkEdogUpdatesBySn(pushMsg.data.sn, needStartCheckUpdateActivirty);

        } while (false);
    }
}
