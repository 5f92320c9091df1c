/*
 * Runs a child-seat firmware update over Bluetooth and shows its progress on one screen. Starting
 * the update downloads the firmware package to a path built from the check result's model and
 * project id, or reuses it, then asks the seat control manager to enter OTA mode. A seat command
 * triggers scanning, and the subclass's transport hooks connect to the seat. From there a
 * background HandlerThread (CmdHandler) runs the protocol: it sends a file-info header, loads and
 * sends config packets, slices the image into packets and writes them one at a time, and device
 * replies in onReceive choose the next command. The main-thread mMsgHandler updates the views and
 * fires timeouts that post commands back to the command thread, while mState and the packet
 * counters guarded by mOtaLock carry progress between the two threads.
 */
package com.qihoo.seat.childseatlib.ui.activity;

import android.annotation.SuppressLint;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.os.PowerManager;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.liulishuo.filedownloader.FileDownloader;
import com.network.http.callback.StringCallback;
import com.qihoo.drive.AppGlobals;
import com.qihoo.dr.pojo.CameraModel;
import com.qihoo.dr.pojo.MyCameraList;
import com.qihoo.dr.update.FirmwarePackage;
import com.qihoo.dr.update.FirmwareFileUtil;
import com.qihoo.dr.utils.AppLog;
import com.qihoo.dr.utils.BroadcastUtils;
import com.qihoo.dr.utils.DownloadTask;
import com.qihoo.dr.utils.KidseatCommonUtils;
import com.qihoo.dr.utils.pojo.JavaBean.OtaCheckFwNewResult;
import com.qihoo.seat.childseatlib.R;
import com.qihoo.seat.childseatlib.callback.SeatCommandCallback;
import com.qihoo.seat.childseatlib.manager.KidSeatConfigManager;
import com.qihoo.seat.childseatlib.manager.SeatBleControlManager;
import com.qihoo.seat.childseatlib.ota.IConnectorCaller;
import com.qihoo.seat.childseatlib.ota.callback.ConnectCallback;
import com.qihoo.seat.childseatlib.ota.callback.ScanCallback;
import com.qihoo.seat.childseatlib.ota.util.ArrayUtil;
import com.qihoo.seat.childseatlib.ota.util.ProfileUtils;
import com.qihoo.seat.childseatlib.ui.dialog.KidSeatNotExitOTAConfirmDialog;
import com.qihoo.seat.childseatlib.ui.dialog.KidSeatOTAConfirmDialog;
import com.qihoo.seat.childseatlib.utils.KidSeatConst;
import com.qihoo.seat.kidnetlib.httputils.OkHttpUtilsManager;
import com.qihoo.seat.kidutilslib.utils.CRC8Util;
import com.qihoo.seat.kidwidgetlib.base.KidSeatBaseActivity;
import com.qihoo.seat.kidwidgetlib.base.KidSmartUnbindUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;

import okhttp3.Call;
import okhttp3.Response;

/**
 * 安全座椅ota类
 */

public abstract class KidSeatOTAActivity extends KidSeatBaseActivity implements View.OnClickListener, IConnectorCaller, ConnectCallback {
    /**
     * Log tag, also used as the name of the command HandlerThread created in initConfig.
     */
    protected String TAG = "KidSeatOTAActivity";
    /**
     * Value handed out through getMtuDefault.
     */
    protected static final int DEFAULT_MTU = 512;
    /**
     * Command codes for mCmdHandler; each is dispatched to one step of the transfer in
     * CmdHandler.handleMessage on the command thread, and sendCmdDelayed keeps at most one of each
     * queued.
     */
    protected static final int CMD_CONNECT = 128;
    public static final int CMD_DISCONNECT = 129;
    protected static final int CMD_LOAD_FILE = 130;
    protected static final int CMD_START_OTA = 131;
    protected static final int CMD_OTA_NEXT = 132;
    protected static final int CMD_SEND_FILE_INFO = 133;
    protected static final int CMD_LOAD_FILE_FOR_NEW_PROFILE = 134;
    protected static final int CMD_RESEND_MSG = 136;
    protected static final int CMD_LOAD_FILE_FOR_NEW_PROFILE_SPP = 137;
    protected static final int CMD_LOAD_OTA_CONFIG = 144;
    protected static final int CMD_START_OTA_CONFIG = 145;
    protected static final int CMD_OTA_CONFIG_NEXT = 146;
    /**
     * 升级的文件保存路径
     */
    protected String otaDownloadFile;
    /**
     * Two-byte reply meaning the current group was accepted; onReceive then moves to the next
     * group from its first sub-packet.
     */
    protected static final byte[] OTA_PASS_RESPONSE = {(byte) 0x11, (byte) 0x22};
    /**
     * Two-byte reply asking for the current group again; onReceive restarts it from sub-packet 0
     * without advancing the group.
     */
    protected static final byte[] OTA_RESEND_RESPONSE = {(byte) 0x33, (byte) 0x44};
    protected static final int STATE_IDLE = 0;//!< Idle, invalid, or disconnected.
    protected static final int STATE_CONNECTING = 1;//!< Connecting, GATT opening.
    protected static final int STATE_CONNECTED = 2;//!< Connected, GATT opened.
    protected static final int STATE_DISCONNECTING = 3;//!< Disconnecting, GATT closing.
    protected static final int STATE_DISCONNECTED = 4;//!< Disconnected.
    protected static final int STATE_OTA_ING = 5;//!< Doing ota.
    /**
     * Set by onOtaFailed; isIdle counts it as idle, so reconnect can schedule a new connect from
     * here.
     */
    protected static final int STATE_OTA_FAILED = 6;
    /**
     * Set by startOtaConfig while config packets go out; otaNextDelayed and otaConfigNext only act
     * on config packets in this state.
     */
    protected static final int STATE_OTA_CONFIG = 7;
    protected static final int STATE_OTA_FINISHED = 8;
    protected static final int STATE_BUSY = 15;

    /**
     * 升级文件的状态 ,
     * STATE_OTA_IDLE - 待下载和升级，
     * STATE_OTA_UPDATING - 下载和升级中
     * STATE_OTA_DONE- 已经升级完毕了。
     */
    protected static final int STATE_OTA_IDLE = 1;
    protected static final int STATE_OTA_UPDATING = 2;
    /**
     * Set by showUpdateSuccess and showUpdateFailed; responseBackPressWhenOTA checks it before its
     * other branches choose between finishing and asking for confirmation.
     */
    protected static final int STATE_OTA_DONE = 3;

    /**
     * What codes for mMsgHandler; posting them lets the command thread and Bluetooth callbacks
     * change views on the main thread.
     */
    private static final int MSG_UPDATE_INFO = 0;
    private static final int MSG_UPDATE_PROGRESS = 1;
    private static final int MSG_OTA_TIME_OUT = 2;
    private static final int MSG_SEND_INFO_TIME_OUT = 3;
    private static final int MSG_UPDATE_RESULT_INFO = 4;
    private static final int MSG_UPDATE_SHOW_SUCCESS = 5;
    private static final int MSG_UPDATE_SHOW_FAILED = 6;
    protected static final String KEY_OTA_FILE = "ota_file";
    protected long mTaskId;
    protected ImageView mBack;
    protected OkHttpUtilsManager mOkHttpUtilsManager;
    protected OtaCheckFwNewResult mOtaCheckFwNewResult;
    /**
     * Read from the launching intent; when true startOTA skips the download and goes straight to
     * startUpdate.
     */
    protected boolean hasDownloaded;
    protected RelativeLayout rlUpdate;
    protected RelativeLayout rlUpdateSuccess;
    protected RelativeLayout rlUpdateFailed;
    protected RelativeLayout rlUpdating;
    protected RelativeLayout rlUpdateNow;
    protected TextView tvUpdateDescription;
    protected ProgressBar otaProgressBar;
    protected TextView tvOtaProgressBar;
    protected TextView mOtaInfo;
    protected RelativeLayout rlUpdateLast;
    /**
     * Volatile because it is written by connection callbacks, the command thread and onReceive,
     * and read on each of them.
     */
    protected volatile int mState = STATE_IDLE;
    protected BluetoothDevice mDevice;
    protected CmdHandler mCmdHandler;
    protected HandlerThread mCmdThread;
    /**
     * Set only by exitOta and reported through isExit.
     */
    protected boolean mExit = false;
    /**
     * Outer index is a group acknowledged by the device as a whole, inner index is a sub-packet.
     * The old profile puts one 16-byte-header packet in each group; the new profiles put data
     * sub-packets followed by a CRC packet in each group and add a last group holding the single
     * byte 0x88.
     */
    protected byte[][][] mOtaData;                         /* 按包分组的升级数据 */
    protected byte[][] mOtaConfigData;
    protected int mOtaPacketCount = 0;                    /* 当前正在发送的包 */
    protected int mOtaPacketItemCount = 0;                /* 当前包内正在发送的子包 */
    // 支持新OTA
    protected boolean mSupportNewOtaProfile = false;
    protected int mOtaConfigPacketCount = 0;              /*  Ota config infomation packet count   */
    /**
     * Count of data sub-packets of the new profile; only logged.
     */
    protected int totalPacketCount = 0;                   /* 总包数 */
    /**
     * Serialises onReceive, otaNext, otaConfigNext and otaNextDelayed so the packet counters are
     * not advanced by a reply while a packet is being written.
     */
    protected Object mOtaLock = new Object();
    /**
     * Updated by onWritten; for the old profile otaNext returns without writing while it is false.
     */
    protected volatile boolean mWritten = true;
    /**
     * Taken from bytes 9 and 10 of the device's file-info reply and returned by getMtuValue; 0
     * until that reply arrives.
     */
    protected int mMtu;
    /**
     * Number of finished attempts, successful or not; shown with failedCount in the result text.
     */
    protected int totalCount = 0;
    protected int failedCount = 0;
    /**
     * Start time of the attempt, set in onConnecting; onOtaOver and onOtaFailed turn it into
     * elapsed seconds for the rate message.
     */
    protected long castTime;
    /**
     * Supplied from outside through setSendMsgFailCount and only placed into the logged result
     * strings.
     */
    protected long sendMsgFailCount = 0;
    /**
     * Full image size including the trailing 4 bytes, recorded by sendFileInfo and divided by
     * elapsed seconds for the bytes-per-second figure.
     */
    protected long otaImgSize = 0;
    private TextView mUpdateStatic;
    protected TextView mUpdateTitleView;
    protected SeatBleControlManager mSeatBleControlManager;
    /**
     * Kept so onDestroy can cancel a download still running when the screen closes.
     */
    private DownloadTask mFwOtaDownloadTask;
    @SuppressLint("HandlerLeak")
    private Handler mMsgHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_UPDATE_INFO: {
                    mOtaInfo.setText(msg.obj.toString());
                    break;
                }
                // Both timeouts carry a string resource in arg1 to show and a command in arg2 to
                // post to the command thread, e.g. sendFileInfo's 5 s timeout shows
                // old_ota_profile and posts CMD_LOAD_FILE.
                case MSG_SEND_INFO_TIME_OUT:
                case MSG_OTA_TIME_OUT: {
                    AppLog.error(TAG, "MSG_SEND_INFO_TIME_OUT|MSG_SEND_INFO_TIME_OUT time out");
                    if (mOtaInfo != null) {
                        mOtaInfo.setText(msg.arg1);
                    } else {
                        AppLog.error(TAG, "mOtaInfo is null");
                    }
                    sendCmdDelayed(msg.arg2, 0);
                    break;
                }
                case MSG_UPDATE_PROGRESS: {
                    if (otaProgressBar != null) {
                        // msg.obj is the boxed percentage from updateProgress, used for both the
                        // bar and its label.
                        otaProgressBar.setProgress((Integer) msg.obj);
                        tvOtaProgressBar.setText((Integer) msg.obj + "%");
                    } else {
                        AppLog.error(TAG, "mOtaProgress is null");
                    }
                    break;
                }
                case MSG_UPDATE_RESULT_INFO: {
                    if (mUpdateStatic != null)
                        mUpdateStatic.setText(msg.obj.toString());
                    break;

                }
                case MSG_UPDATE_SHOW_SUCCESS: {
                    showUpdateSuccess();
                    break;
                }
                case MSG_UPDATE_SHOW_FAILED: {
                    showUpdateFailed();
                    break;
                }
            }
        }
    };
    /**
     * 需要重连次数
     */
    protected final int RECONNECT_MAX_TIMES = 5;
    /**
     * 每次重连的间隔
     */
    protected final int RECONNECT_SPAN = 3000;
    /**
     * 重连次数
     */
    protected int reconnectTimes = 0;
    /**
     * 是否正在升级中
     */
    protected boolean isInOTAUpdating = false;
    /**
     * Drives the back button: idle finishes, updating asks for confirmation, done calls
     * KidSmartUnbindUtils.removeAll.
     */
    protected int mOTAUpdateStatus = STATE_OTA_IDLE;
    /**
     * Set by onFound; onScanFinish only counts a rescan when no seat was found in that scan.
     */
    protected boolean isHasScanSeat;
    /**
     * 扫描设备找不到时重新扫描3次
     */
    protected int RESCAN_COUNT_MAX = 3;
    protected int rescanCount = 0;
    private PowerManager.WakeLock wakeLock;
    /**
     * Consecutive sendData failures in otaNext; reset by any successful write, by startOTA and by
     * onOtaFailed.
     */
    private int otaNextFailedCount;
    /**
     * Retries in otaNext are 40 ms apart, so 250 consecutive failed writes take at least about 10
     * s before onOtaFailed.
     */
    private int OTA_NEXT_FAILED_COUNT_MAX = 250;

    /**
     * Launches KidSeatOTACommonActivity rather than this abstract class; the check result is added
     * only when non-null, while the downloaded flag is always added.
     */
    public static void startKidSeatOTAActivity(Context context, OtaCheckFwNewResult checkFwNewResult, boolean hasDownloaded) {
        Intent intent = new Intent(context, KidSeatOTACommonActivity.class);
        if (checkFwNewResult != null) {
            intent.putExtra(KidSeatConst.KEY_SEAT_OTA_UPDATE_CHECK_RESULT, checkFwNewResult);
        }
        intent.putExtra(KidSeatConst.KEY_SEAT_OTA_UPDATE_HAS_DOWNLOAD, hasDownloaded);
        context.startActivity(intent);
    }

    private static boolean isSupportBTOTA(Context context) {
        return true;
    }

    @Override
    /**
     * On create.
     *
     * @param savedInstanceState the saved instance state
     */
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without a check result, or with one whose result field is null, otaDownloadFile stays
        // null and only the rlUpdateLast panel is shown.
        mOtaCheckFwNewResult = (OtaCheckFwNewResult) getIntent().getSerializableExtra(KidSeatConst.KEY_SEAT_OTA_UPDATE_CHECK_RESULT);
        hasDownloaded = getIntent().getBooleanExtra(KidSeatConst.KEY_SEAT_OTA_UPDATE_HAS_DOWNLOAD, false);
        setContentView(R.layout.activity_seat_ota);
        // The wake lock taken here has no timeout and is released in onDestroy through
        // keepScreenOn(false).
        keepScreenOn(getApplicationContext(), true);
        //init view and config first
        init();
        // Runs after init because showUpdateLast needs the views found in initView.
        if (mOtaCheckFwNewResult != null && mOtaCheckFwNewResult.result != null) {
            otaDownloadFile = FirmwareFileUtil.getZipFilePath(mOtaCheckFwNewResult.result.model, mOtaCheckFwNewResult.result.projectIdCustom);
        } else {
            showUpdateLast();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        initDownloadInfo();
        // The description is shown only when the check result carries non-empty text; otherwise
        // the layout's own text stays.
        if (mOtaCheckFwNewResult != null && mOtaCheckFwNewResult.result != null
                && !TextUtils.isEmpty(mOtaCheckFwNewResult.result.description)) {
            tvUpdateDescription.setText(mOtaCheckFwNewResult.result.description);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Clearing the listener stops seat commands from starting new scans after the screen is
        // gone.
        SeatCommandCallback.getInstance().setCommandListener(null);
        keepScreenOn(getApplicationContext(), false);

        // Pending timeouts are dropped so they cannot post commands to a thread that is about to
        // quit.
        if (null != mMsgHandler) {
            mMsgHandler.removeMessages(MSG_SEND_INFO_TIME_OUT);
            mMsgHandler.removeMessages(MSG_OTA_TIME_OUT);
        }

        if (null != mCmdHandler) {
            mCmdHandler.removeMessages(CMD_OTA_NEXT);
            mCmdHandler.removeMessages(CMD_OTA_CONFIG_NEXT);
        }

        // quit discards messages still queued on the command thread, so no further transfer step
        // runs after this.
        if (null != mCmdThread && mCmdThread.isAlive()) {
            mCmdThread.quit();
        }
        if (mFwOtaDownloadTask != null) {
            mFwOtaDownloadTask.cancel();
        }
    }

    /**
     * initConfig must run before addListener and initSeatCommandCallback, because clicks and seat
     * commands can lead to sendCmdDelayed, which needs mCmdHandler.
     */
    private void init() {
        initManager();
        initView();
        initConfig();
        addListener();
        initSeatCommandCallback();
    }

    private void initSeatCommandCallback() {
        SeatCommandCallback.getInstance().setCommandListener(new SeatCommandCallback.CommandListener() {
            @Override
            public void onCommandReceived(String command, String message) {
                // Only this seat command reacts; it resets the rescan count and starts a fresh
                // series of scans.
                if (command.equals("54")) {
                    rescanCount = 0;
                    startScanSeat();
                }
            }
        });
    }

    /**
     * Uses a new Handler on the calling thread for the delay and skips the scan if the activity is
     * already finishing by then.
     */
    private void startScanSeat() {
        AppLog.warn(TAG, "startScanSeat");
        //延迟2s再扫描
        new Handler().postDelayed(new Runnable() {
            public void run() {
                //如果页面关闭那么就不需要进行扫描
                if (KidSeatOTAActivity.this.isFinishing())return;
                scanSeat();
            }
        }, 2000);
    }

    /**
     * Acquires a bright-screen wake lock with ON_AFTER_RELEASE when on is true; when false it
     * releases and forgets the lock if one is held.
     */
    void keepScreenOn(Context context, boolean on) {
        if (on) {
            //点亮屏幕
            PowerManager pm = (PowerManager) context
                    .getSystemService(Context.POWER_SERVICE);
            wakeLock = pm.newWakeLock(PowerManager.SCREEN_BRIGHT_WAKE_LOCK
                    | PowerManager.ON_AFTER_RELEASE, "==KeepScreenOn==");
            wakeLock.acquire();
        } else {
            if (wakeLock != null) {
                wakeLock.release();
                wakeLock = null;
            }
        }
    }

    private void initManager() {
        mSeatBleControlManager = SeatBleControlManager.getInstance(this);
        mOkHttpUtilsManager = new OkHttpUtilsManager(this);
        // FileDownloader needs setup with a context before it is used.
        FileDownloader.setup(this);
    }

    private void initDownloadInfo() {
    }

    /**
     * After this the success, failed, updating and last panels are hidden, so the screen starts on
     * whatever rlUpdate and rlUpdateNow show in the layout.
     */
    private void initView() {
        mBack = (ImageView) findViewById(R.id.iv_back_kidseat_ota_view);
        rlUpdateSuccess = (RelativeLayout) findViewById(R.id.rl_update_success);
        rlUpdate = (RelativeLayout) findViewById(R.id.rl_update);
        rlUpdateFailed = (RelativeLayout) findViewById(R.id.rl_update_failed);
        rlUpdateNow = (RelativeLayout) findViewById(R.id.rl_update_now);
        rlUpdating = (RelativeLayout) findViewById(R.id.rl_updating_view);
        rlUpdateLast = (RelativeLayout) findViewById(R.id.rl_update_last);
        rlUpdateSuccess.setVisibility(View.GONE);
        rlUpdateFailed.setVisibility(View.GONE);
        rlUpdating.setVisibility(View.GONE);
        rlUpdateLast.setVisibility(View.GONE);
        tvUpdateDescription = (TextView) findViewById(R.id.tv_update_description);
        otaProgressBar = (ProgressBar) findViewById(R.id.ota_progress);
        tvOtaProgressBar = (TextView) findViewById(R.id.tv_ota_progress);
        mOtaInfo = (TextView) findViewById(R.id.tv_ota_info);
        mUpdateStatic = (TextView) findViewById(R.id.update_static);
        mUpdateTitleView = (TextView) findViewById(R.id.update_title);

    }

    /**
     * All panels get this activity as listener, but onClick only reacts to mBack and rlUpdateNow.
     */
    private void addListener() {
        mBack.setOnClickListener(this);
        rlUpdate.setOnClickListener(this);
        rlUpdateSuccess.setOnClickListener(this);
        rlUpdating.setOnClickListener(this);
        rlUpdateFailed.setOnClickListener(this);
        rlUpdateNow.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Back arrow and system back share responseBackPressWhenOTA, so both obey the update
        // status.
        if (v == mBack) {
            responseBackPressWhenOTA();
        } else if (v == rlUpdateNow) {
            showOTAConfirmDialog();
        }
    }

    private void showOTAConfirmDialog() {
        new KidSeatOTAConfirmDialog(KidSeatOTAActivity.this, R.style.fullscreen_dialog).show();
    }

    private void showOTAExitConfirmDialog() {
        new KidSeatNotExitOTAConfirmDialog(KidSeatOTAActivity.this, R.style.fullscreen_dialog).show();
    }

    /**
     * Marks the update as running so back press asks before leaving, and clears the
     * consecutive-write failure count from any earlier attempt.
     */
    public void startOTA() {
        mOTAUpdateStatus = STATE_OTA_UPDATING;
        resetOtaNextFailedCount();
        showUpdating();
        // A package already on disk goes straight to entering OTA mode; otherwise the download's
        // completion does that.
        if (hasDownloaded) {
            startUpdate();
        } else {
            downloadOTAFiles();
        }
    }


    @Override
    public void onBackPressed() {
        responseBackPressWhenOTA();
    }

    private void responseBackPressWhenOTA() {
        // Checked in order; in the done state the activity does not call finish() here but
        // KidSmartUnbindUtils.removeAll.
        if (mOTAUpdateStatus == STATE_OTA_IDLE) {
            finish();
        } else if (mOTAUpdateStatus == STATE_OTA_UPDATING) {
            showOTAExitConfirmDialog();
        } else if (mOTAUpdateStatus == STATE_OTA_DONE) {
            KidSmartUnbindUtils.getInstance(KidSeatOTAActivity.this).removeAll();
        }
    }

    private void downloadOTAFiles() {
        // Nothing happens without a check result carrying a non-empty download URL.
        if (mOtaCheckFwNewResult != null && mOtaCheckFwNewResult.result != null && !TextUtils.isEmpty(mOtaCheckFwNewResult.result.downUrl)) {
            // doDownloadOTAFiles is handed to firmwareHelper.prepareDownload as its runnable
            // rather than called directly.
            AppGlobals.firmwareHelper.prepareDownload(mOtaCheckFwNewResult.result.model, mOtaCheckFwNewResult.result.projectIdCustom, new Runnable() {
                @Override
                public void run() {
                    doDownloadOTAFiles();
                }
            });
        }
    }

    /**
     * Going back to idle lets back press finish the screen after a failed download.
     */
    private void onDownloadFailed() {
        mOTAUpdateStatus = STATE_OTA_IDLE;
        showDownloadFialed();
    }

    private void doDownloadOTAFiles() {
        // The package is downloaded to a ".tmp" sibling and renamed on completion, so
        // otaDownloadFile is only written once the DownloadTask reports completion.
        final String fileTmpStr = otaDownloadFile + ".tmp";
        mFwOtaDownloadTask = new DownloadTask(this);
        mFwOtaDownloadTask.setListener(new DownloadTask.DownloadListener() {
            @Override
            public void OnDownLoadProgress(DownloadTask task, int progress) {
                AppLog.warn(TAG, "OnDownLoadProgress progress = " + progress);
            }

            @Override
            public void OnDownLoadCompleted(DownloadTask task) {
                AppLog.warn(TAG, "OnDownLoadCompleted");
                task.cancel();
                File file = new File(fileTmpStr);
                File targetFile = new File(otaDownloadFile);
                file.renameTo(targetFile);
                // Writes the package description as XML next to the zip, at the path
                // FirmwareFileUtil derives from the same model and project id.
                saveFwConfigFile();
                // The transfer itself does not start here; it continues once the seat is scanned
                // and connected.
                startUpdate();
            }

            @Override
            public void OnDownLoadFailed(DownloadTask task) {
                AppLog.warn(TAG, "OnDownLoadFailed");
                onDownloadFailed();
            }
        });
        // URL and MD5 come from the check result; doDownloadOTAFiles is only reached after
        // downloadOTAFiles checked that result and its URL.
        mFwOtaDownloadTask.setUrl(mOtaCheckFwNewResult.result.downUrl);
        mFwOtaDownloadTask.setMd5(mOtaCheckFwNewResult.result.md5);
        mFwOtaDownloadTask.setSavePath(fileTmpStr);
        mFwOtaDownloadTask.start();
    }

    private void saveFwConfigFile() {
        FirmwarePackage firmwarePackage = FirmwarePackage.fromOtaResult(mOtaCheckFwNewResult);
        String xmlFilePath = FirmwareFileUtil.getXmlFilePath(mOtaCheckFwNewResult.result.model, mOtaCheckFwNewResult.result.projectIdCustom);
        firmwarePackage.saveToFile(xmlFilePath);
    }

    /**
     * Posts to the UI thread because it is reached from scan callbacks as well as UI code.
     */
    private void onBTConnectFailed() {
        AppLog.warn(TAG, "onBTConnectFailed");
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                showBTConnectFailed();
            }
        });
    }

    /**
     * Each scan clears isHasScanSeat, so onScanFinish can tell whether that scan found the seat.
     */
    private void scanSeat() {
        AppLog.warn(TAG, "scanSeat isHasScanSeat = " + isHasScanSeat);
        isHasScanSeat = false;
        doScanSeat(new ScanCallback() {
            @Override
            public void onScanStart(boolean started) {
                if (!started) {
                    onBTConnectFailed();
                }
            }

            // A found seat is stored and persisted through the subclass, progress is reset to 0
            // and a connect is queued on the command thread.
            @Override
            public void onFound(BluetoothDevice seatDevice, String name, String address) {
                mDevice = seatDevice;
                saveLastDeviceName(name);
                saveLastDeviceAddress(address);
                updateProgress(0);
                sendCmdDelayed(CMD_CONNECT, 0);
                isHasScanSeat = true;
            }

            // No effect when the seat was found; otherwise rescans through startScanSeat until
            // rescanCount passes RESCAN_COUNT_MAX.
            @Override
            public void onScanFinish() {
                if (!isHasScanSeat) {
                    rescanCount++;
                    AppLog.warn(TAG, "scanSeat onScanFinished rescanCount = " + rescanCount);
                    if (rescanCount > RESCAN_COUNT_MAX) {
                        rescanCount = 0;
                        onBTConnectFailed();
                    } else {
                        startScanSeat();
                    }
                }
            }
        });

    }

    /**
     * Scanning is not started here; in this class startScanSeat runs only from the command
     * listener and from a fruitless scan.
     */
    private void startUpdate() {
        mSeatBleControlManager.enterOTAMode();
    }

    /**
     * Puts the failure text in the title and returns to the start panel; onDownloadFailed has
     * already set the status back to idle.
     */
    private void showDownloadFialed() {
        mUpdateTitleView.setText(R.string.fw_ota_download_failed_tips);
        showUpdate();
    }

    private void showBTConnectFailed() {
        showUpdateFailed();
    }

    private void showUpdate() {
        rlUpdateSuccess.setVisibility(View.GONE);
        rlUpdate.setVisibility(View.VISIBLE);
        rlUpdateFailed.setVisibility(View.GONE);
        rlUpdating.setVisibility(View.GONE);
        rlUpdateLast.setVisibility(View.GONE);
    }

    /**
     * A failure marks the status done, so a later back press goes through
     * KidSmartUnbindUtils.removeAll.
     */
    private void showUpdateFailed() {
        mOTAUpdateStatus = STATE_OTA_DONE;
        rlUpdateFailed.setVisibility(View.VISIBLE);
        rlUpdating.setVisibility(View.GONE);
    }

    private void showUpdateSuccess() {
        mOTAUpdateStatus = STATE_OTA_DONE;
        rlUpdating.setVisibility(View.GONE);
        rlUpdateFailed.setVisibility(View.GONE);
        rlUpdateSuccess.setVisibility(View.VISIBLE);
    }

    private void showUpdating() {
        rlUpdate.setVisibility(View.GONE);
        rlUpdating.setVisibility(View.VISIBLE);
    }

    protected void showUpdateLast() {
        rlUpdateSuccess.setVisibility(View.GONE);
        rlUpdate.setVisibility(View.GONE);
        rlUpdateFailed.setVisibility(View.GONE);
        rlUpdating.setVisibility(View.GONE);
        rlUpdateLast.setVisibility(View.VISIBLE);
    }

    /**
     * All CMD_* work, including file loading and packet writes, runs serially on this thread so it
     * never blocks the main thread.
     */
    protected void initConfig() {
        mCmdThread = new HandlerThread(TAG);
        mCmdThread.start();
        mCmdHandler = new CmdHandler(mCmdThread.getLooper());
    }

    /**
     * Transport hooks supplied by the subclass: doScanSeat reports through the callback, connect
     * and disconnect run on the command thread, sendData returns false on a failed write, and
     * isBle selects packet sizing.
     */
    protected abstract void doScanSeat(ScanCallback callback);

    protected abstract void pickDevice(int pos);

    protected abstract void connect();

    protected abstract void disconnect();

    /**
     * Passed to ProfileUtils for packet sizes in the config and new-profile loaders; loadFile
     * calls it but uses a fixed payload.
     */
    protected abstract int getMtu();

    protected abstract boolean sendData(byte[] packet);

    protected abstract String loadLastDeviceName();

    protected abstract String loadLastDeviceAddress();

    protected abstract void saveLastDeviceName(String name);

    protected abstract void saveLastDeviceAddress(String address);

    protected abstract boolean isBle();

    @Override
    public int getMtuDefault() {
        return DEFAULT_MTU;
    }

    /**
     * Only shows a message; no state change, retry or disconnect follows.
     */
    protected void onLoadOtaConfigFailed() {
        AppLog.error(TAG, "onLoadOtaConfigFailed");
        updateInfo(R.string.load_ota_config_failed);
    }

    /**
     * Continues the chain by queuing CMD_START_OTA_CONFIG.
     */
    protected void onLoadOtaConfigSuccessfully() {
        AppLog.error(TAG, "onLoadOtaConfigSuccessfully");

        updateInfo(R.string.load_ota_config_successfully);
        sendCmdDelayed(CMD_START_OTA_CONFIG, 0);
    }

    @Override
    public void onConnectionStateChanged(boolean connected) {
        handleConnectionStateChanged(connected);
    }

    @Override
    public void handleConnectionStateChanged(boolean connected) {
        AppLog.error(TAG, "onConnectionStateChanged " + connected + "; " + mState);
        if (connected) {
            onConnected();
        } else {
            // Cancels any pending packet timeout so it cannot post a command after the link is
            // gone.
            removeTimeout();
            if (mState == STATE_CONNECTING) {
                AppLog.error(TAG, "mState == STATE_CONNECTING");
                reconnectTimes++;
                if (reconnectTimes > RECONNECT_MAX_TIMES) {
                    updateInfo(R.string.connect_failed);
                    mState = STATE_DISCONNECTED;
                    onOtaFailed();
                } else {
                    updateInfo(String.format(getString(R.string.connect_reconnect_try), reconnectTimes));
                    reconnect();
                }
            } else if (mState == STATE_OTA_ING) {
                AppLog.error(TAG, "mState == STATE_OTA_ING");
                onOtaFailed();
            } else if (mState != STATE_IDLE) {
                AppLog.error(TAG, "mState != STATE_IDLE");
                updateInfo(R.string.disconnected);
                mState = STATE_DISCONNECTED;
                onOtaFailed();
            }
        }
    }

    /**
     * The first step after connecting is the file-info header; the reconnect counter is reset so a
     * later drop gets the full five retries.
     */
    protected void onConnected() {
        AppLog.error(TAG, "onConnected");
        sendCmdDelayed(CMD_SEND_FILE_INFO, 0);
        updateInfo(R.string.connected);
        mState = STATE_CONNECTED;
        reconnectTimes = 0;
    }

    /**
     * Counts the failure, shows the elapsed seconds and rate, clears all packet counters so the
     * next attempt starts at packet 0, and shows the failed panel.
     */
    protected void onOtaFailed() {
        AppLog.error(TAG, "onOtaFailed");
        resetOtaNextFailedCount();
        totalCount++;
        failedCount++;

        updateResultInfo(getString(R.string.kid_seat_update_result, totalCount, failedCount));

        int seconds = (int) ((System.currentTimeMillis() - castTime) / 1000);
        String info = null;
        String info3 = null;
        try {
            // Rate is otaImgSize divided by elapsed seconds; at 0 seconds it divides by otaImgSize
            // itself, giving 1. For 120000 bytes in 40 s it gives 3000. If both are 0 the long
            // division throws and the catch uses kid_seat_update_faild0 instead.
            info = getString(R.string.kid_seat_update_faild, seconds, sendMsgFailCount, otaImgSize / (seconds == 0 ? otaImgSize : seconds));
            AppLog.error(TAG, info);
            info3 = getString(R.string.kid_seat_update_faild2, seconds, otaImgSize / (seconds == 0 ? otaImgSize : seconds));
        } catch (Throwable e) {
            AppLog.warnWithTrace(TAG, "onOtaFailed", e);
            info3 = getString(R.string.kid_seat_update_faild0);
        }
        updateInfo(info3);

        reconnectTimes = 0;
        mOtaPacketCount = 0;
        mOtaPacketItemCount = 0;
        mOtaConfigPacketCount = 0;

        mState = STATE_OTA_FAILED;
        updateFailed();
    }

    /**
     * Drops the config packets and returns to STATE_IDLE, so the disconnect queued by onReceive is
     * ignored by handleConnectionStateChanged.
     */
    protected void onOtaConfigFailed() {
        updateInfo(R.string.ota_config_failed);
        mOtaConfigData = null;
        mOtaConfigPacketCount = 0;

        mOtaConfigPacketCount = 0;
        mState = STATE_IDLE;
    }

    /**
     * Setting STATE_IDLE first makes isIdle true, so a connect is queued RECONNECT_SPAN (3000 ms)
     * later and replaces any pending one.
     */
    protected void reconnect() {
        AppLog.error(TAG, "reconnect " + mState + " SPAN TIME IS " + RECONNECT_SPAN);
        mState = STATE_IDLE;

        if (isIdle()) {
            updateProgress(0);
            sendCmdDelayed(CMD_CONNECT, RECONNECT_SPAN);
        }
    }


    @Override
    public void updateInfo(int resId) {
        updateInfo(getString(resId));
    }

    /**
     * Text updates go through mMsgHandler so they can be called from the command thread and
     * Bluetooth callbacks.
     */
    protected void updateInfo(String info) {
        Message updateInfoMsg = mMsgHandler.obtainMessage(MSG_UPDATE_INFO);
        updateInfoMsg.obj = info;
        mMsgHandler.sendMessage(updateInfoMsg);
    }

    protected void updateResultInfo(String info) {
        Message updateInfoMsg = mMsgHandler.obtainMessage(MSG_UPDATE_RESULT_INFO);
        updateInfoMsg.obj = info;
        mMsgHandler.sendMessage(updateInfoMsg);
    }

    /**
     * The int is boxed into msg.obj; the handler casts it back for the bar and the percent label.
     */
    protected void updateProgress(int progress) {
        Message updateProgressMsg = mMsgHandler.obtainMessage(MSG_UPDATE_PROGRESS);
        updateProgressMsg.obj = progress;
        mMsgHandler.sendMessage(updateProgressMsg);
    }

    protected void updateFailed() {
        Message updateFailedMsg = mMsgHandler.obtainMessage(MSG_UPDATE_SHOW_FAILED);
        mMsgHandler.sendMessage(updateFailedMsg);
    }

    protected void otaUpdateSuccess() {
        Message updateFailedMsg = mMsgHandler.obtainMessage(MSG_UPDATE_SHOW_SUCCESS);
        mMsgHandler.sendMessage(updateFailedMsg);
    }

    @Override
    public void sendCmdDelayed(int cmd, long delayed) {
        mCmdHandler.removeMessages(cmd);

        if (delayed == 0) {
            mCmdHandler.sendEmptyMessage(cmd);
        } else {
            mCmdHandler.sendEmptyMessageDelayed(cmd, delayed);
        }
    }

    @Override
    public BluetoothDevice getDevice() {
        return mDevice;
    }

    @Override
    public void onConnecting() {
        AppLog.error(TAG, "onConnecting");
        castTime = System.currentTimeMillis();
        updateInfo(R.string.connecting_device);
        mState = STATE_CONNECTING;
    }

    @Override
    public void onReceive(byte[] data) {
        AppLog.error(TAG, "onReceive data = " + ArrayUtil.toHex(data));

        synchronized (mOtaLock) {
            AppLog.error(TAG, "onReceive " + ArrayUtil.toHex(data));
            // Progress is groups done over all groups, e.g. after 3 of 12 groups 3 * 100 / 12 = 25
            // percent; the length includes the final 0x88 group of the new profiles.
            if (ArrayUtil.isEqual(OTA_PASS_RESPONSE, data)) {
                removeTimeout();

                mOtaPacketItemCount = 0;
                mOtaPacketCount++;
                updateProgress(mOtaPacketCount * 100 / mOtaData.length);
                sendCmdDelayed(CMD_OTA_NEXT, 0);
            } else if (ArrayUtil.isEqual(OTA_RESEND_RESPONSE, data)) {
                removeTimeout();

                mOtaPacketItemCount = 0;
                sendCmdDelayed(CMD_OTA_NEXT, 0);
            } else if (ArrayUtil.startsWith(data, new byte[]{(byte) 0x81, (byte) 0x42, (byte) 0x45, (byte) 0x53, (byte) 0x54})) {
                // 0x81 + "BEST"
                mMsgHandler.removeMessages(MSG_SEND_INFO_TIME_OUT);

                // Versions are little-endian 16-bit values in bytes 5-6 and 7-8 and are only
                // logged.
                int softwareVersion = (data[5] & 0xff) | ((data[6] & 0xff) << 8);
                int hardwareVersion = (data[7] & 0xff) | ((data[8] & 0xff) << 8);

                AppLog.error(TAG, "softwareVersion " + Integer.toHexString(softwareVersion) + "; hardwareVersion " + Integer.toHexString(hardwareVersion));
                // MTU is little-endian in bytes 9-10, e.g. 0xF4, 0x01 gives 500.
                mMtu = (data[9] & 0xff) | ((data[10] & 0xff) << 8);
                AppLog.warn(TAG, "onReceive mMtu = " + mMtu);
                sendCmdDelayed(CMD_LOAD_OTA_CONFIG, 0);
            } else if ((data[0] & 0xff) == 0x83) {
                if (data.length == 4 && (data[2] & 0xff) == 0x84) {
                    removeTimeout();

                    // 1 ends the update successfully and 0 fails it; both then disconnect. Other
                    // values only reset the sub-packet index.
                    if ((data[3] & 0xff) == 0x01) {
                        // confirm
                        onOtaOver();
                        AppLog.warn(TAG, "onReceive 11");
                        sendCmdDelayed(CMD_DISCONNECT, 0);
                    } else if ((data[3] & 0xff) == 0x00) {
                        AppLog.warn(TAG, "onReceive 12");
                        onOtaFailed();
                        sendCmdDelayed(CMD_DISCONNECT, 0);
                    }
                    mOtaPacketItemCount = 0;
                } else {
                    removeTimeout();

                    // 1 advances to the next group; 0 keeps the same group to be sent again from
                    // its first sub-packet. In both cases and for any other value the next packet
                    // is queued.
                    if ((data[1] & 0xff) == 0x01) {
                        mOtaPacketCount++;
                        updateProgress(mOtaPacketCount * 100 / mOtaData.length);
                    } else if ((data[1] & 0xff) == 0x00) {
                        updateProgress(mOtaPacketCount * 100 / mOtaData.length);
                    }
                    mOtaPacketItemCount = 0;
                    AppLog.error(TAG, "befor time " + System.currentTimeMillis());
                    sendCmdDelayed(CMD_OTA_NEXT, 0);
                }
            } else if ((data[0] & 0xff) == 0x84) {
                removeTimeout();

                if ((data[1] & 0xff) == 0x01) {
                    // confirm
                    onOtaOver();
                    AppLog.warn(TAG, "onReceive 21");
                    sendCmdDelayed(CMD_DISCONNECT, 0);
                } else if ((data[1] & 0xff) == 0x00) {
                    AppLog.warn(TAG, "onReceive 22");
                    onOtaFailed();
                    sendCmdDelayed(CMD_DISCONNECT, 0);
                }
                mOtaPacketItemCount = 0;
            } else if ((data[0] & 0xff) == 0x87) {
                removeTimeout();
                if ((data[1] & 0xff) == 0x01) {
                    // confirm
                    if (isBle()) {
                        sendCmdDelayed(CMD_LOAD_FILE_FOR_NEW_PROFILE, 0);
                    } else {
                        // 支持分包升级
                        sendCmdDelayed(CMD_LOAD_FILE_FOR_NEW_PROFILE, 0);
                    }
                } else {
                    AppLog.warn(TAG, "onReceive 31");
                    onOtaConfigFailed();
                    sendCmdDelayed(CMD_DISCONNECT, 0);
                }
            }
        }
    }

    /**
     * Old protocol: after dropping the trailing 4 bytes, splits the image into 256-byte payloads,
     * one packet per group, each behind a 16-byte header with count, size, CRC32 and index.
     */
    protected void loadFile(String fileName) {
        AppLog.error(TAG, "loadFile");
        mSupportNewOtaProfile = false;

        FileInputStream fis = null;
        try {
            fis = new FileInputStream(fileName);
            int imgSize = fis.available();

            /* the last 4 bytes is checksum, ignored. */
            int totalLength = imgSize - 4;
            getMtu();
            int packetPayload = 16 * 16;
            // Ceiling division: a 1000-byte file gives totalLength 996 and (996 + 255) / 256 = 4
            // packets of 256, 256, 256 and 228 bytes.
            int packetCount = (totalLength + packetPayload - 1) / packetPayload;
            mOtaData = new byte[packetCount][][];
            AppLog.error(TAG, "totalLength: " + imgSize + " packetCount " + packetCount + " packet payload " + packetPayload);
            int packetSize = packetPayload;
            int read = 0;

            for (int i = 0; i < packetCount; i++) {
                // Only the last packet can be shorter, taking the bytes left after the full ones.
                if (read + packetPayload > totalLength) {
                    packetSize = totalLength - read;
                } else {
                    packetSize = packetPayload;
                }

                mOtaData[i] = new byte[1][];
                mOtaData[i][0] = new byte[packetSize + 16];
                // Payload goes after the 16 header bytes; the header is filled in once the payload
                // is in place because it carries the payload's CRC.
                fis.read(mOtaData[i][0], 16, packetSize);

                long crc = ArrayUtil.crc32(mOtaData[i][0], 16, packetSize);
                mOtaData[i][0][0] = (byte) 0xbe;
                mOtaData[i][0][1] = (byte) 0x64;

                // Header fields are little-endian: count in bytes 2-3, payload size in 4-7, CRC32
                // in 8-11, packet index in 12-13.
                mOtaData[i][0][2] = (byte) packetCount;
                mOtaData[i][0][3] = (byte) (packetCount >> 8);

                mOtaData[i][0][4] = (byte) packetSize;
                mOtaData[i][0][5] = (byte) (packetSize >> 8);
                mOtaData[i][0][6] = (byte) (packetSize >> 16);
                mOtaData[i][0][7] = (byte) (packetSize >> 24);

                mOtaData[i][0][8] = (byte) crc;
                mOtaData[i][0][9] = (byte) (crc >> 8);
                mOtaData[i][0][10] = (byte) (crc >> 16);
                mOtaData[i][0][11] = (byte) (crc >> 24);

                mOtaData[i][0][12] = (byte) i;
                mOtaData[i][0][13] = (byte) (i >> 8);

                mOtaData[i][0][14] = 0;
                // Byte 14 is zeroed first, then byte 15 gets the inverted checksum of bytes 0-14,
                // so the header checks itself.
                mOtaData[i][0][15] = (byte) ~ArrayUtil.checkSum(mOtaData[i][0], 15);

                read += packetSize;
            }
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            mOtaData = null;
        } catch (IOException e) {
            e.printStackTrace();
            mOtaData = null;
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (fis != null) {
                try {
                    fis.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }

        // A file that could not be opened or read gives a failure message only; otherwise
        // CMD_START_OTA follows.
        if (mOtaData == null) {
            onLoadFileFailed();
        } else {
            onLoadFileSuccessfully();
        }
    }

    protected void onLoadFileFailed() {
        AppLog.error(TAG, "onLoadFileFailed");
        updateInfo(R.string.load_file_failed);
    }

    /**
     * Loaders all end here on success, and this queues the start of the transfer.
     */
    protected void onLoadFileSuccessfully() {
        AppLog.error(TAG, "onLoadFileSuccessfully");
        updateInfo(R.string.load_file_successfully);
        sendCmdDelayed(CMD_START_OTA, 0);
    }

    private void resetOtaNextFailedCount() {
        otaNextFailedCount = 0;
    }

    /**
     * Writes the current sub-packet of the current group; later calls come from replies, delayed
     * requests and timeouts, not from a loop here.
     */
    protected void otaNext() {
        synchronized (mOtaLock) {
            // Calls that arrive outside the transfer state, or before data is loaded, are dropped.
            if (mState != STATE_OTA_ING || mOtaData == null) {
                AppLog.error(TAG, "otaNext  -> mState != STATE_OTA_ING || mOtaData == null ");
                return;
            }
            // All groups have been acknowledged, so nothing is left to send.
            if (mOtaPacketCount == mOtaData.length) {
                AppLog.error(TAG, "otaNext -> mState != STATE_OTA_ING || mOtaData == null ");
                return;
            }

            AppLog.error(TAG, "otaNext totalPacketCount = " + totalPacketCount + " totalSubCount = " + mOtaData.length + " ; subCount: " + mOtaPacketCount + "; " + mOtaPacketItemCount + "; " + mOtaData[mOtaPacketCount].length);

            // The old profile waits for the previous write to be confirmed through onWritten; the
            // new profiles do not.
            if (!mSupportNewOtaProfile && !mWritten) {
                AppLog.error(TAG, "otaNext  -> (mSupportNewOtaProfile || mWritten) is false  " + mSupportNewOtaProfile + " ;" + mWritten);
                return;
            }
            long start = System.currentTimeMillis();
            //write
            if (mOtaPacketItemCount < mOtaData[mOtaPacketCount].length) {
                // A failed write is retried after 40 ms; after 250 consecutive failures the update
                // fails.
                if (!sendData(mOtaData[mOtaPacketCount][mOtaPacketItemCount])) {

                    AppLog.error(TAG, "otaNext write failed" + " otaNextFailedCount = " + otaNextFailedCount);
                    otaNextFailedCount++;
                    if (otaNextFailedCount >= OTA_NEXT_FAILED_COUNT_MAX) {
                        onOtaFailed();
                    } else {
                        // 失败则进行多次尝试发送
                        AppLog.error(TAG, "otaNext write failed , try to resend");
                        sendCmdDelayed(CMD_OTA_NEXT, 40);
                    }
                } else {
                    //success
                    AppLog.warn(TAG, "otaNext 30");
                    resetOtaNextFailedCount();
                    // The old profile finishes as soon as its last packet is written, without
                    // waiting for a reply.
                    if (!mSupportNewOtaProfile && mOtaPacketCount == mOtaData.length - 1) {
                        /* last packet */
                        AppLog.warn(TAG, "otaNext 31");
                        onOtaOver();
                    } else {
                        AppLog.warn(TAG, "otaNext 32");
                        mOtaPacketItemCount++;
                        // Once a whole group is written, a 30 s timeout disconnects unless a
                        // device reply cancels it through removeTimeout.
                        if (mOtaPacketItemCount == mOtaData[mOtaPacketCount].length) {
                            AppLog.warn(TAG, "otaNext 33");
                            removeTimeout();
                            sendTimeout(R.string.ota_time_out, CMD_DISCONNECT, 30000);
                        } else {
                            AppLog.warn(TAG, "otaNext 34");
                            sendNextPacket(System.currentTimeMillis() - start);
                        }
                    }
                }
            }
        }
    }

    /**
     * Replaces any pending timeout with a 10 s one that posts CMD_RESEND_MSG; as
     * mOtaPacketItemCount was already advanced, that sends the next sub-packet unless
     * otaNextDelayed or a reply queues CMD_OTA_NEXT first.
     */
    public void sendNextPacket(long span) {
        removeTimeout();
        sendTimeout(R.string.ota_time_out, CMD_RESEND_MSG, 10000);
    }

    @Override
    public boolean isExit() {
        return mExit;
    }

    /**
     * Counts the attempt without touching failedCount, shows the rate, sets the bar to 100 and
     * returns to STATE_IDLE so the disconnect that follows is ignored.
     */
    protected void onOtaOver() {
        AppLog.error(TAG, "onOtaOver");
        totalCount++;
        updateResultInfo(getString(R.string.kid_seat_update_result, totalCount, failedCount));
        int seconds = (int) ((System.currentTimeMillis() - castTime) / 1000);
        String info = getString(R.string.kid_seat_update_success, seconds, sendMsgFailCount, otaImgSize / (seconds == 0 ? otaImgSize : seconds));
        AppLog.error(TAG, info);
        String info2 = getString(R.string.kid_seat_update_success2, seconds, otaImgSize / (seconds == 0 ? otaImgSize : seconds));
        updateInfo(info2);
        updateProgress(100);

        mOtaPacketCount = 0;
        mOtaPacketItemCount = 0;
        mOtaConfigPacketCount = 0;

        mState = STATE_IDLE;

        // After the success panel, the downloaded firmware is removed, the new version is stored
        // and a broadcast announces the update.
        otaUpdateSuccess();
        cleanFw();
        syncNewFwVersion();
        BroadcastUtils.sendFwUpdatedBroadcast(this);
    }

    private void cleanFw() {
        if (mOtaCheckFwNewResult != null && mOtaCheckFwNewResult.result != null) {
            FirmwareFileUtil.cleanFirmware(mOtaCheckFwNewResult.result.model, mOtaCheckFwNewResult.result.projectIdCustom);
        }
    }

    /**
     * Stores the new version under the current serial number in the camera list and config
     * manager, then sends a bind request with the seat's name and MAC; the response is only
     * logged.
     */
    private void syncNewFwVersion() {
        if (mOtaCheckFwNewResult != null && mOtaCheckFwNewResult.result != null) {
            String sn = KidSeatConfigManager.getInstance(this).getCurrentSn();
            AppLog.warn(TAG, "syncNewFwVersion sn = " + sn + " mOtaCheckFwNewResult.result = " + mOtaCheckFwNewResult.result);
            MyCameraList.getInstance(this).updateFwVersion(mOtaCheckFwNewResult.result.projectIdCustom, sn, sn, mOtaCheckFwNewResult.result.model, mOtaCheckFwNewResult.result.model,
                    mOtaCheckFwNewResult.result.version, mOtaCheckFwNewResult.result.versionCode);
            KidSeatConfigManager.getInstance(this).setVersion(mOtaCheckFwNewResult.result.version);
            CameraModel cameraModel = MyCameraList.getInstance(this).findCameraModelBySn(sn);
            AppLog.warn(TAG, "syncNewFwVersion cameraModel = " + cameraModel);
            String name = KidseatCommonUtils.getKidseatName(this, cameraModel.getMac());
            String mac = cameraModel.getMac();
            new OkHttpUtilsManager(this).bindSeat(new StringCallback() {
                @Override
                public void onSuccess(String resultMsg, Call call, Response response) {
                    AppLog.warn(TAG, "syncNewFwVersion onSuccess");
                }

                @Override
                public void onError(Call call, Response response, Exception exception) {
                    AppLog.warn(TAG, "syncNewFwVersion onError");
                }
            }, sn, name, mac);
        }
    }

    /**
     * States from which reconnect may queue a new connect.
     */
    private boolean isIdle() {
        return mState == STATE_IDLE || mState == STATE_OTA_FAILED || mState == STATE_DISCONNECTED;
    }

    /**
     * Posts one timeout carrying the text in arg1 and the command in arg2; it does not cancel
     * earlier ones, so callers run removeTimeout first when needed.
     */
    protected void sendTimeout(int info, int cmd, long span) {
        AppLog.error(TAG, "sendTimeout info " + info + " ; cmd " + cmd + " ; millis " + span);
        Message msg = mMsgHandler.obtainMessage(MSG_OTA_TIME_OUT);
        msg.arg1 = info;
        msg.arg2 = cmd;
        mMsgHandler.sendMessageDelayed(msg, span);
    }

    /**
     * Cancels only packet and config timeouts; the file-info fallback is MSG_SEND_INFO_TIME_OUT
     * and is removed separately.
     */
    protected void removeTimeout() {
        AppLog.error(TAG, "removeTimeout");
        mMsgHandler.removeMessages(MSG_OTA_TIME_OUT);
    }

    /**
     * STATE_OTA_ING must be set before CMD_OTA_NEXT runs, because otaNext returns in any other
     * state.
     */
    protected void startOta() {
        AppLog.error(TAG, "startOta " + mSupportNewOtaProfile);

        updateInfo(R.string.ota_ing);

        mState = STATE_OTA_ING;
        sendCmdDelayed(CMD_OTA_NEXT, 0);
    }

    protected void startOtaConfig() {
        AppLog.error(TAG, "startOta " + mState);

        mState = STATE_OTA_CONFIG;
        sendCmdDelayed(CMD_OTA_CONFIG_NEXT, 0);
    }

    /**
     * Writes config packets one per call; a failed write is retried every 10 ms with no limit, and
     * after the last packet a 5 s timeout disconnects unless the acknowledgement arrives.
     */
    protected void otaConfigNext() {
        synchronized (mOtaLock) {
            if (mState != STATE_OTA_CONFIG || mOtaConfigData == null) {
                AppLog.error(TAG, "otaConfigNext mState != STATE_OTA_CONFIG || mOtaConfigData == null");
                return;
            }
            if (mOtaConfigPacketCount == mOtaConfigData.length) {
                AppLog.error(TAG, "otaConfigNext mOtaConfigPacketCount == mOtaConfigData.length");
                return;
            }

            AppLog.error(TAG, "otaConfigNext " + mOtaConfigPacketCount + "; " + mOtaConfigData.length + " mWritten = " + mWritten);

            if (!sendData(mOtaConfigData[mOtaConfigPacketCount])) {
                AppLog.error(TAG, "otaConfigNext write failed");
                sendCmdDelayed(CMD_OTA_CONFIG_NEXT, 10);
            } else {
                //success
                AppLog.warn(TAG, "otaConfigNext 11");
                mOtaConfigPacketCount++;
                if (mOtaConfigPacketCount == mOtaConfigData.length) {
                    sendTimeout(R.string.ota_config_time_out, CMD_DISCONNECT, 5000);
                }
            }
        }
    }

    /**
     * In STATE_IDLE the screen closes directly; otherwise the user must confirm, after which the
     * exit flag is set before finishing.
     */
    protected void exit() {
        AppLog.error(TAG, "exit");
        if (mState == STATE_IDLE) {
            finish();
        } else {
            showConfirmDialog(R.string.ota_exit_tips, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    exitOta();
                    finish();
                }
            });
        }
    }

    /**
     * Only the positive button runs the given listener; the negative button just closes the
     * dialog.
     */
    protected void showConfirmDialog(int title, final DialogInterface.OnClickListener ok) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(title)
                .setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (ok != null) {
                            ok.onClick(dialog, which);
                        }
                    }
                }).setNegativeButton(R.string.no, null)
                .create().show();
    }

    /**
     * Cancels both timeout kinds so no command is posted after leaving, and sets the flag isExit
     * reports.
     */
    protected void exitOta() {
        removeTimeout();
        mMsgHandler.removeMessages(MSG_SEND_INFO_TIME_OUT);
        mExit = true;
    }

    /**
     * 延迟发送下一包数据
     *
     * @param span 延迟的毫秒数
     */
    @Override
    public void otaNextDelayed(long span) {
        AppLog.warn(TAG, "otaNextDelayed mState = " + mState);
        synchronized (mOtaLock) {
            if (mState == STATE_OTA_ING) {
                sendCmdDelayed(CMD_OTA_NEXT, span);
            } else if (mState == STATE_OTA_CONFIG) {
                sendCmdDelayed(CMD_OTA_CONFIG_NEXT, span);
            }
        }
    }

    @Override
    public void setSendMsgFailCount(long sendMsgFaild) {
        sendMsgFailCount = sendMsgFaild;
    }

    @Override
    public void onWritten(boolean status) {
        mWritten = status;
        AppLog.error(TAG, "onWritten mWritten = " + mWritten);
    }

    @Override
    public int getMtuValue() {
        return mMtu;
    }

    @Override
    public void setMtuValue(int mtu) {
    }

    /**
     * Sends the header for the image without its last 4 bytes: 0x80, four fixed bytes, the length
     * and the CRC32 of that data, both little-endian. For a 1000-byte file the length 996 goes out
     * as E4 03 00 00.
     */
    protected void sendFileInfo() {
        AppLog.error(TAG, "sendFileInfo MSG_SEND_INFO_TIME_OUT");

        FileInputStream fis = null;
        try {
            fis = new FileInputStream(otaDownloadFile);
            int imgSize = fis.available();
            otaImgSize = imgSize;
            int length = imgSize - 4;
            byte[] result = new byte[length];
            fis.read(result, 0, length);
            long crc = ArrayUtil.crc32(result, 0, length);

            // Armed before the write so a fast reply can cancel it; if no reply comes within 5 s,
            // the handler falls back to the old profile through CMD_LOAD_FILE.
            Message msg = mMsgHandler.obtainMessage(MSG_SEND_INFO_TIME_OUT);
            msg.arg1 = R.string.old_ota_profile;
            msg.arg2 = CMD_LOAD_FILE;
            mMsgHandler.sendMessageDelayed(msg, 5000);
            sendData(new byte[]{(byte) 0x80, (byte) 0x42, (byte) 0x45, (byte) 0x53, (byte) 0x54,
                    (byte) length, (byte) (length >> 8), (byte) (length >> 16), (byte) (length >> 24),
                    (byte) crc, (byte) (crc >> 8), (byte) (crc >> 16), (byte) (crc >> 24)});
        } catch (Exception e) {
            e.printStackTrace();
            // On any failure the fallback is cancelled so the old profile is not loaded after
            // onOtaFailed.
            mMsgHandler.removeMessages(MSG_SEND_INFO_TIME_OUT);
            onOtaFailed();
        } finally {
            if (fis != null) {
                try {
                    fis.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Builds a 92-byte config block and splits it into packets that each start with 0x86.
     */
    private void loadOtaConfig(String fileName) {
        AppLog.error(TAG, "loadOtaConfig");

        FileInputStream fis = null;
        try {
            fis = new FileInputStream(fileName);
            int imgSize = fis.available();
            byte[] result = new byte[imgSize];
            fis.read(result, 0, imgSize);

            // 8 * 11 + 4 = 92 bytes: 88 bytes of fields followed by their CRC32.
            int configLength = 8 * 11 + 4;
            byte[] config = new byte[configLength];
            config[0] = (byte) 0x58;
            config[1] = (byte) 0x00;
            config[2] = (byte) 0x00;
            config[3] = (byte) 0x00;

            // Bytes 4-6 copy the first three of the file's last 4 bytes; byte 8 is set to 1 and
            // the other unset bytes stay 0.
            config[4] = result[imgSize - 4];
            config[5] = result[imgSize - 3];
            config[6] = result[imgSize - 2];

            config[8] = (byte) 1;

            // CRC32 of the first 88 bytes goes into bytes 88-91, little-endian.
            long crc = ArrayUtil.crc32(config, 0, 88);
            config[88] = (byte) crc;
            config[89] = (byte) (crc >> 8);
            config[90] = (byte) (crc >> 16);
            config[91] = (byte) (crc >> 24);

            // Payload size comes from the image size and MTU, not the config length; with a
            // payload of 20 the 92 bytes become (92 + 19) / 20 = 5 packets of 20, 20, 20, 20 and
            // 12 bytes.
            int packetPayload = ProfileUtils.calculateBLESinglePacketLen(imgSize, getMtu(), isBle());
            int packetCount = (configLength + packetPayload - 1) / packetPayload;
            mOtaConfigData = new byte[packetCount][];
            int read = 0;

            for (int i = 0; i < packetCount; i++) {
                int packetSize;
                if (read + packetPayload > configLength) {
                    packetSize = configLength - read;
                } else {
                    packetSize = packetPayload;
                }

                // One extra leading byte holds the 0x86 command.
                mOtaConfigData[i] = new byte[packetSize + 1];
                mOtaConfigData[i][0] = ((byte) 0x86);

                System.arraycopy(config, read, mOtaConfigData[i], 1, packetSize);
                read += packetSize;
            }
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            mOtaConfigData = null;
        } catch (IOException e) {
            e.printStackTrace();
            mOtaConfigData = null;
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (fis != null) {
                try {
                    fis.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }

        // Success queues CMD_START_OTA_CONFIG; failure only shows a message.
        if (mOtaConfigData != null) {
            onLoadOtaConfigSuccessfully();
        } else {
            onLoadOtaConfigFailed();
        }
    }

    /**
     * 支持SPP
     */
    protected void loadFileForNewProfile() {
        AppLog.error(TAG, "loadFileForNewProfile");
        mSupportNewOtaProfile = true;
        FileInputStream fis = null;
        try {
            fis = new FileInputStream(otaDownloadFile);
            //长度
            int imgSize = fis.available();
            //最后4个字节校验用时不需要
            imgSize -= 4;
            int mtu = getMtu();
            int packetPayload = ProfileUtils.calculateBLESinglePacketLen(imgSize, mtu, isBle());
            AppLog.warn(TAG, "loadFileForNewProfile mtu = " + mtu + " packetPayload = " + packetPayload);
            // totalPacketCount is only logged; the group layout below decides what is sent.
            int packetCount = (imgSize + packetPayload - 1) / packetPayload;
            int onePercentBytes = ProfileUtils.calculateBLEOnePercentBytes(imgSize);
            int crcCount = (imgSize + onePercentBytes - 1) / onePercentBytes;
            totalPacketCount = packetCount;
            mOtaData = new byte[crcCount + 1][][];
            AppLog.error(TAG, "new profile" + " imgeSize: " + imgSize + "; totalPacketCount " + packetCount + "; onePercentBytes " + onePercentBytes
                    + "; crcCount " + crcCount);
            int packetSize;
            int read = 0;
            byte[] reads = new byte[imgSize];
            fis.read(reads, 0, imgSize);
            //crc循环
            for (int i = 0; i < crcCount; i++) {
                if (packetPayload == 0) {
                    AppLog.error(TAG, ">>");
                }
                // Full blocks need ceil(onePercentBytes / payload) sub-packets, e.g. 100 bytes at
                // 30 per packet gives 4.
                int subCount = (onePercentBytes + packetPayload - 1) / packetPayload;

                int crcBytes;
                //最后一块大小需要算，不能直接用
                if (crcCount - 1 == i) {
                    crcBytes = (imgSize - read);
                    //最后一个
                    subCount = (crcBytes + packetPayload - 1) / packetPayload;
                } else {
                    crcBytes = onePercentBytes;
                }
                AppLog.error(TAG, "CRC BYTES = " + crcBytes);
                mOtaData[i] = new byte[subCount + 1][];
                int tempRead = read;
                //子循环
                for (int j = 0; j < subCount; j++) {
                    //最后一个大小，需要根据crc-write字节分包算
                    if (j == subCount - 1 && crcBytes % packetPayload != 0) {
                        packetSize = crcBytes % packetPayload;
                    } else {
                        packetSize = packetPayload;
                    }
                    mOtaData[i][j] = new byte[packetSize + 1];
                    System.arraycopy(reads, tempRead, mOtaData[i][j], 1, packetSize);
                    mOtaData[i][j][0] = (byte) 0x85;
                    tempRead += packetSize;
                }
                //计算原始的CRC-XXX
                long crc = ArrayUtil.crc32(reads, read, crcBytes);

                //crc-写flash
                mOtaData[i][subCount] = new byte[]{(byte) 0x82,
                        (byte) 0x42, (byte) 0x45, (byte) 0x53, (byte) 0x54,
                        (byte) crc, (byte) (crc >> 8), (byte) (crc >> 16), (byte) (crc >> 24)
                };
                // tempRead has moved past every sub-packet written, so the next block starts where
                // this one ended.
                read = tempRead;
            }
            // A final one-packet group with 0x88 follows the data groups.
            mOtaData[crcCount] = new byte[1][];
            mOtaData[crcCount][0] = new byte[]{(byte) 0x88};
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            mOtaData = null;
        } catch (IOException e) {
            e.printStackTrace();
            mOtaData = null;
        } finally {
            if (fis != null) {
                try {
                    fis.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }

        if (mOtaData == null) {
            onLoadFileFailed();
        } else {
            onLoadFileSuccessfully();
        }

    }

    /**
     * 支持SPP 版本2
     */
    protected void loadFileForNewProfileSPP2() {
        AppLog.error(TAG, "loadFileForNewProfileSPP2");
        //新的文件版本2
        mSupportNewOtaProfile = true;
        FileInputStream fis = null;
        try {
            fis = new FileInputStream(otaDownloadFile);
            //长度
            final int imgSize = fis.available() - 4;
            final int mtu = getMtu();
            int packetPayload = ProfileUtils.calculateBLESinglePacketLen(imgSize, mtu, isBle());
            AppLog.warn(TAG, "loadFileForNewProfileSPP2 mtu = " + mtu + " packetPayload = " + packetPayload);
            //总的包数
            final int packetCount = (imgSize + packetPayload - 1) / packetPayload;
            //每1%的字节数
            final int onePercentBytes = ProfileUtils.calculateBLEOnePercentBytes(imgSize);
            //CRC次数
            final int crcCount = (imgSize + onePercentBytes - 1) / onePercentBytes;
            totalPacketCount = packetCount;
            //OTA数据，事实上是item和subitem二维数组。item就是CRC组，subitem是对应的code
            mOtaData = new byte[crcCount + 1][][];
            AppLog.error(TAG, "loadFileForNewProfileSPP2" + " new profile" + " imgeSize: " + imgSize + "; totalPacketCount " + packetCount + "; onePercentBytes " + onePercentBytes
                    + "; crcCount " + crcCount);
            byte[] reads = new byte[imgSize];
            fis.read(reads, 0, imgSize);
            //item位置,真正的位置
            int read = 0;
            //subitem的最大静态数据大小
            int packetSize = packetPayload;
            //crc循环
            for (int i = 0; i < crcCount; i++) {
                if (packetPayload == 0) {
                    AppLog.error(TAG, ">>");
                }
                //默认CRC会写以1%的字节数,分多包
                int subCount = (onePercentBytes + packetPayload - 1) / packetPayload;
                int crcBytes;
                //最后一块大小需要算，不能直接用
                if (crcCount - 1 == i) {
                    crcBytes = (imgSize - read);
                    //最后一个
                    subCount = (crcBytes + packetPayload - 1) / packetPayload;
                } else {
                    crcBytes = onePercentBytes;
                }
                AppLog.error(TAG, "CRC BYTES = " + crcBytes);
                mOtaData[i] = new byte[subCount + 1][];
                //本组子包在文件中的偏移
                int tempItemLen = read;
                //子循环，写正常的CRC数据
                for (int j = 0; j < subCount; j++) {
                    //最后一个大小，需要根据crc-write字节分包算
                    if (j == subCount - 1 && crcBytes % packetPayload != 0) {
                        packetSize = crcBytes % packetPayload;
                    } else {
                        packetSize = packetPayload;
                    }
                    //第一个字节为写的命令，后面2个字节为本次发送包的字节数
                    mOtaData[i][j] = new byte[packetSize + 1 + 2];
                    System.arraycopy(reads, tempItemLen, mOtaData[i][j], 3, packetSize);
                    mOtaData[i][j][0] = (byte) 0x85;
                    tempItemLen += packetSize;
                    //对packetSize进行编码，把packetSize转成字节数组
                    AppLog.warn(TAG, "loadFileForNewProfileSPP2 realySinglePackLen = " + packetSize);
                    byte[] lenBytes = CRC8Util.intToByteArray(packetSize);
                    if (AppLog.isLoggable()) {
                        for (int k = 0; k < lenBytes.length; k++) {
                            AppLog.warn(TAG, "loadFileForNewProfileSPP2 k = " + k + " lenBytes = " + Integer.toString(lenBytes[k], 16));
                        }
                    }
                    //2个字节的长度头
                    mOtaData[i][j][1] = lenBytes[2];
                    mOtaData[i][j][2] = lenBytes[3];

                }
                //计算原始的CRC-XXX
                long crc = ArrayUtil.crc32(reads, read, crcBytes);

                //crc-写flash
                mOtaData[i][subCount] = new byte[]{(byte) 0x82,
                        (byte) 0x42, (byte) 0x45, (byte) 0x53, (byte) 0x54,
                        (byte) crc, (byte) (crc >> 8), (byte) (crc >> 16), (byte) (crc >> 24)
                };
                //read是大文件偏移的真实位置，和写的CRCCount匹配
                read += crcBytes;
            }
            mOtaData[crcCount] = new byte[1][];
            mOtaData[crcCount][0] = new byte[]{(byte) 0x88};
        } catch (Throwable e) {
            AppLog.warnWithTrace(TAG, "loadFileForNewProfileSPP2", e);
            mOtaData = null;
        } finally {
            if (fis != null) {
                try {
                    fis.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }

        if (mOtaData == null) {
            onLoadFileFailed();
        } else {
            onLoadFileSuccessfully();
        }

    }

    /**
     * 支持SPP
     */
    @Deprecated
    protected void loadFileForNewProfileSPP() {
        AppLog.error(TAG, "loadFileForNewProfile");
        mSupportNewOtaProfile = true;
        FileInputStream fis = null;
        try {
            fis = new FileInputStream(otaDownloadFile);
            //长度
            int totalLength = fis.available();
            //最后4个字节校验用时不需要
            int imgSize = totalLength - 4;
            getMtu();
            int packetPayload = ProfileUtils.calculateSppSinglePacketLen(imgSize);
            int packetTotalCount = ProfileUtils.calculateSppTotalPacketCount(imgSize);
            int crcCount = ProfileUtils.calculateSppTotalCrcCount(imgSize);
            mOtaData = new byte[crcCount + 1][][];
            AppLog.error(TAG, "new profile" +
                    " totalLength: " + totalLength +
                    "; packetTotalCount " + packetTotalCount +
                    "; packet payload " + packetPayload +
                    "; crcCount " + crcCount);
            int read = 0;
            byte[] reads = new byte[imgSize];
            fis.read(reads, 0, imgSize);
            //crc循环
            for (int i = 0; i < crcCount; i++) {
                //本组之前和本组结束时的累计包数
                int cur = (int) Math.ceil(i * 1.0 / crcCount * packetTotalCount);
                int pre = (int) Math.ceil((i + 1) * 1.0 / crcCount * packetTotalCount) - cur;
                mOtaData[i] = new byte[pre + 1][];
                int startRead = read;
                //子循环
                for (int j = 0; j < pre; j++) {
                    // When fewer bytes remain than a payload, packetPayload shrinks to the
                    // remainder and stays at that size for the rest of the loop.
                    if (read + packetPayload > imgSize) {
                        packetPayload = imgSize - read;
                    }
                    mOtaData[i][j] = new byte[packetPayload + 1];
                    System.arraycopy(reads, read, mOtaData[i][j], 1, packetPayload);
                    mOtaData[i][j][0] = (byte) 0x85;
                    read += packetPayload;
                }
                //计算原始的CRC-XXX
                long crc = ArrayUtil.crc32(reads, startRead, read - startRead);
                //crc-写flash
                mOtaData[i][pre] = new byte[]{(byte) 0x82,
                        (byte) 0x42, (byte) 0x45, (byte) 0x53, (byte) 0x54,
                        (byte) crc, (byte) (crc >> 8), (byte) (crc >> 16), (byte) (crc >> 24)
                };
            }
            mOtaData[crcCount] = new byte[1][];
            mOtaData[crcCount][0] = new byte[]{(byte) 0x88};
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            mOtaData = null;
        } catch (IOException e) {
            e.printStackTrace();
            mOtaData = null;
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (fis != null) {
                try {
                    fis.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }

        if (mOtaData == null) {
            onLoadFileFailed();
        } else {
            onLoadFileSuccessfully();
        }

    }

    /**
     * Runs on mCmdThread and maps each CMD_* code to one protocol step, so steps run one after
     * another off the main thread.
     */
    public class CmdHandler extends Handler {
        public CmdHandler(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(Message msg) {
            // Once the activity is finishing, queued commands are dropped without running.
            if (KidSeatOTAActivity.this.isFinishing()) {
                return;
            }
            switch (msg.what) {
                case CMD_LOAD_OTA_CONFIG:
                    loadOtaConfig(otaDownloadFile);
                    break;
                case CMD_CONNECT:
                    connect();
                    break;
                case CMD_DISCONNECT:
                    disconnect();
                    break;
                case CMD_LOAD_FILE:
                    loadFile(otaDownloadFile);
                    break;
                case CMD_START_OTA:
                    startOta();
                    break;
                case CMD_START_OTA_CONFIG:
                    startOtaConfig();
                    break;
                case CMD_OTA_NEXT:
                    AppLog.error(TAG, "after time " + System.currentTimeMillis());
                    otaNext();
                    break;
                case CMD_OTA_CONFIG_NEXT:
                    otaConfigNext();
                    break;
                case CMD_SEND_FILE_INFO:
                    sendFileInfo();
                    break;
                case CMD_LOAD_FILE_FOR_NEW_PROFILE:
                    loadFileForNewProfile();
                    break;
                case CMD_LOAD_FILE_FOR_NEW_PROFILE_SPP:
                    loadFileForNewProfileSPP();
                    break;
                // A sub-packet timeout arrives here and is turned into a normal CMD_OTA_NEXT
                // request.
                case CMD_RESEND_MSG:
                    AppLog.error(TAG, "resend the msg");
                    sendCmdDelayed(CMD_OTA_NEXT, 0);
                    break;
                default:
                    break;
            }
        }
    }

}
