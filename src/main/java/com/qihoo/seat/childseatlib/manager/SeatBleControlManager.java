/*
 * Drives a Bluetooth LE child seat through the FastBle BleManager singleton: it scans, connects,
 * subscribes to one notify characteristic and writes command frames to a write characteristic of
 * the same service. After a connection succeeds the order is fixed: notifications are switched on,
 * their success sends a token request, and the token cut from the reply is passed to every command
 * builder that follows. Each notification is turned into a hex string and dispatched on its
 * command code to handlers that store wind, volume, light, standby, temperature and version values
 * in KidSeatConfigManager and report to registered listeners. One process-wide instance holds the
 * device, token, SN parts, music list and a countdown timer, and also binds the seat over HTTP and
 * opens the screens for bind success and write failure.
 */
package com.qihoo.seat.childseatlib.manager;

import android.app.Activity;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattService;
import android.content.Context;
import android.content.Intent;
import android.os.CountDownTimer;
import android.text.TextUtils;
import android.widget.Toast;

import com.http.client.callback.StringResponseCallback;
import com.clj.fastble.BleManager;
import com.clj.fastble.callback.BleGattCallback;
import com.clj.fastble.callback.BleNotifyCallback;
import com.clj.fastble.callback.BleReadCallback;
import com.clj.fastble.callback.BleScanCallback;
import com.clj.fastble.data.BleDevice;
import com.clj.fastble.exception.BleException;
import com.clj.fastble.scan.BleScanRuleConfig;
import com.google.gson.Gson;
import com.qihoo.dr.pojo.MyCameraList;
import com.qihoo.dr.utils.AppLog;
import com.qihoo.dr.utils.KidseatCommonUtils;
import com.qihoo.dr.utils.analytics.StatAgentHelper;
import com.qihoo.seat.childseatlib.R;
import com.qihoo.seat.childseatlib.callback.KidSeatBleWriteCallback;
import com.qihoo.seat.childseatlib.callback.SeatCommandCallback;
import com.qihoo.seat.childseatlib.callback.WriteFailureCallback;
import com.qihoo.seat.childseatlib.parser.playlist.KidSeatMusicItem;
import com.qihoo.seat.childseatlib.ui.activity.KidSeatDisconnectActivity;
import com.qihoo.seat.childseatlib.ui.activity.KidSeatMainActivity;
import com.qihoo.seat.childseatlib.ui.dialog.KidSeatOpenBluetoothSettingDialog;
import com.qihoo.seat.childseatlib.utils.KidSeatCommandUtil;
import com.qihoo.seat.childseatlib.utils.KidSeatConst;
import com.qihoo.seat.childseatlib.utils.KidSeatConvertUtil;
import com.qihoo.seat.kidnetlib.httputils.OkHttpUtilsManager;
import com.qihoo.seat.kidwidgetlib.base.KidSmartUnbindUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;
import java.util.UUID;

import okhttp3.Call;
import okhttp3.Response;

/**
 * Singleton reached only through getInstance; the constructor builds every callback once, so all
 * scans, connects, notifies and writes reuse the same objects, and those objects read this
 * instance's fields.
 */
public class SeatBleControlManager {
    private static final String TAG = "SeatBleControlManager";
    public static final String BLE_DEVICE_NAME = "360Child-Seat";

    /**
     * Second accepted name prefix; is360KidseatName accepts a name that starts with either this or
     * BLE_DEVICE_NAME.
     */
    public static final String BLE_DEVICE_NAME_START = "36:03:60";
    public static final String BLE_DEVICE_OTA_START_NAME = "OTA";
    /**
     * Service and characteristic UUID strings passed to every BleManager write and notify call
     * here; the notify and read constants name the same characteristic, and writes go to the
     * separate write characteristic.
     */
    public static final String uuid_service = "01000100-0000-1000-8000-009078563412";
    public static final String uuid_characteristic_notify = "02000200-0000-1000-8000-009178563412";
    public static final String uuid_characteristic_read = "02000200-0000-1000-8000-009178563412";
    public static final String uuid_characteristic_write = "03000300-0000-1000-8000-009278563412";

    public static final int SEAT_MUSIC_LIST_VERSION_TEST = 3;
    public static final int SEAT_MUSIC_LIST_VERSION = 2;


    /**
     * Used by the no-argument searchBLEDevice; its finish handler connects to every device whose
     * name passes the seat-name check.
     */
    private BleScanCallback bleScanCallback;
    private BleScanCallback bleScanTargetBleCallback;
    private BleGattCallback bleGattCallback;
    private BleNotifyCallback bleNotifyCallback;
    private BleReadCallback bleReadTokenCallback;
    /**
     * Write callback shared by most commands; of the write callbacks built here, only this one
     * opens the disconnect screen when a write fails.
     */
    private KidSeatBleWriteCallback bleWriteCallback;
    private KidSeatBleWriteCallback bleGetTokenCallback;
    private KidSeatBleWriteCallback getBleInfoCallback;
    private KidSeatBleWriteCallback bleSetWindCallback;
    private KidSeatBleWriteCallback bleSetVolumeCallback;

    private KidSeatConfigManager mKidSeatConfigManager;

    private BleDevice currentBleDevice = null;
    /**
     * Hex text cut from the token reply; every command builder except the token request takes it,
     * so it stays null until that reply has been handled.
     */
    private String bleToken = null;
    private String version = null;
    /**
     * Hex SN built from the two parts of the SN reply; bindSeat converts it to text.
     */
    private String currentSn;
    /**
     * MAC from the last successful connection, compared by the target-scan finish handler.
     */
    private String currentBleMacAddress = null;

    private static SeatBleControlManager instance;
    private Context mContext;
    /**
     * Activity used for the Bluetooth-settings dialog; it is the one passed to the first
     * getInstance call until setActivity replaces it.
     */
    private Activity mActivityContext;
    /**
     * Read by getBleConnectStatus; set by setBleConnectSuccessValue and cleared by connect
     * failure, disconnect, write failure and startDisconnectActivity.
     */
    private boolean isBleConnected = false;
    private NewTokenReceivedListener mNewTokenReceivedListener;
    private ActiveListener mActiveListener;
    private MusicUpdateListener mMusicUpdateListener;

    private ArrayList<KidSeatMusicItem> musicList = new ArrayList<>();
    private int currentMusicIndex;
    private MusicStatusListener mMusicStatusListener;
    private CommandListener mCommandListener;
    /**
     * Set and cleared from the play status in 48 and 49 replies; a standby reply that reports
     * standby clears it.
     */
    private boolean isInSleepMode = false;
    private boolean isInStandbyMode = false;
    private CountDownTimer mCountDownTimer;
    /**
     * Tick period in milliseconds for the CountDownTimer built in setSeatCountDownTimer.
     */
    private int INTERVAL_TIME = 400;
    private TimeUpdateListener mTimeUpdateListener;
    private BindCallback mBindCallback;
    private GetSnCallback mGetSnCallback;
    private Gson mGson;

    /**
     * Nothing is sent to a device here; construction only stores the contexts, fetches the config
     * manager and builds callback objects.
     */
    private SeatBleControlManager(Context context, Activity activity) {
        mContext = context;
        mActivityContext = activity;
        initManager();
        initCallback();
    }

    public void setBindCallback(BindCallback bindCallback) {
        mBindCallback = bindCallback;
    }

    public void setGetSnCallback(GetSnCallback getSnCallback) {
        mGetSnCallback = getSnCallback;
    }

    public void setActivity(Activity activity) {
        mActivityContext = activity;
    }

    private void initCallback() {
        initWriteFailedCallback();
        initBleNotifyCallback();
        initListScanCallback();
        initScanTargetDeviceCallback();
        initConnectCallback();
        initBleWriteCallback();
        initBleSetWindCallback();
        initBleSetVolumeCallback();
        initGetTokenCallback();
        initBleReadTokenCallback();
        initGetBleInfoCallback();
    }

    private void initWriteFailedCallback() {
        // Registers on the shared WriteFailureCallback, so a write failure reported there marks
        // the link down and opens the disconnect screen.
        WriteFailureCallback.getInstance().setWriteFailureReceivedListener(new WriteFailureCallback.WriteFailureListener() {
            @Override
            public void onWriteFailureReceived(BleException exception) {
                setBleConnected(false);
                startDisconnectActivity();
            }
        });
    }

    private void initManager() {
        mKidSeatConfigManager = KidSeatConfigManager.getInstance(mContext);
        mGson = new Gson();
    }

    /**
     * The cast to Activity runs only on the first call, so that call must pass an Activity or a
     * ClassCastException is thrown; later calls ignore the argument and return the same instance.
     * The stored Context is the application context, which outlives any single screen.
     */
    public static SeatBleControlManager getInstance(Context context) {
        synchronized (SeatBleControlManager.class) {
            if (instance == null) {
                instance = new SeatBleControlManager(context.getApplicationContext(), (Activity) context);
            }
        }
        return instance;
    }

    /**
     * Cancels any running scan and installs a rule with no MAC filter before scanning, so a filter
     * left by searchBLETargetDevice does not narrow this scan; results reach bleScanCallback,
     * which connects on finish.
     */
    public void searchBLEDevice() {
        cancelScan();
        initBleScan();
        BleManager.getInstance().scan(bleScanCallback);
    }

    /**
     * Same scan as above, but every event is forwarded to the caller's callback; with a null
     * callback the scan still runs and its events are dropped.
     */
    public void searchBLEDevice(final BleScanCallback cb) {
        cancelScan();
        initBleScan();
        BleManager.getInstance().scan(new BleScanCallback() {
            @Override
            public void onScanStarted(boolean success) {
                if (cb != null) {
                    cb.onScanStarted(success);
                }
            }

            @Override
            public void onLeScan(BleDevice device) {
                if (cb != null) {
                    cb.onLeScan(device);
                }
            }

            @Override
            public void onScanning(BleDevice result) {
                if (cb != null) {
                    cb.onScanning(result);
                }
            }

            @Override
            public void onScanFinished(List<BleDevice> scanResultList) {
                if (cb != null) {
                    cb.onScanFinished(scanResultList);
                }
            }
        });
    }

    /**
     * Caller callback for the latest target scan, and the scan callback object handed to
     * BleManager for it; the second lets a finish event check that it belongs to the latest scan.
     */
    private BleScanCallback mBleScanCallback;
    private BleScanCallback mActiveTargetScan;

    /**
     * Looks for one seat by MAC. If BleManager already reports that MAC connected under a seat
     * name, the device goes straight to onScanning and no scan starts. Otherwise the stored device
     * is disconnected, the scan rule is narrowed to that MAC with autoConnect, and a new scan
     * forwards its events to the caller.
     */
    public void searchBLETargetDevice(String bleMacAddress, BleScanCallback bleScanCallback) {
        mBleScanCallback = bleScanCallback;
        StatAgentHelper.onEvent(mContext, "connect_chair_connect");
        // Cleared before cancelScan so any finish event still delivered by the cancelled scan
        // fails the identity check in onScanFinished and is not passed on.
        mActiveTargetScan = null;
        cancelScan();
        AppLog.warn(TAG, "searchBLETargetDevice bleMacAddress = " + bleMacAddress);
        BleDevice device = getConnectedBleDevice(bleMacAddress);
        AppLog.warn(TAG, "searchBLETargetDevice connectedBleDevice = " + device);
        if (device != null) {
            if (mBleScanCallback != null) {
                mBleScanCallback.onScanning(device);
            }
            return;
        }
        // The stored device is disconnected before the new scan starts, whatever its MAC.
        disconnectBleDevice();
        initBleScan(bleMacAddress);
        mActiveTargetScan = new BleScanCallback() {
            @Override
            public void onScanStarted(boolean success) {
                if (mBleScanCallback != null) {
                    mBleScanCallback.onScanStarted(success);
                }
            }

            @Override
            public void onLeScan(BleDevice device) {
                if (mBleScanCallback != null) {
                    mBleScanCallback.onLeScan(device);
                }
            }

            @Override
            public void onScanning(BleDevice result) {
                if (mBleScanCallback != null) {
                    mBleScanCallback.onScanning(result);
                }
            }

            @Override
            public void onScanFinished(List<BleDevice> scanResultList) {
                if (mActiveTargetScan == this && mBleScanCallback != null) {
                    mBleScanCallback.onScanFinished(scanResultList);
                    // The caller's callback is dropped once the scan finishes, so later events
                    // from this scan reach no one. A finish from a scan that a newer call has
                    // replaced is ignored.
                    mBleScanCallback = null;
                }
            }
        };
        BleManager.getInstance().scan(mActiveTargetScan);
    }

    /**
     * Returns the first connected device whose MAC equals the argument ignoring case and whose
     * name passes is360KidseatName; returns null when BleManager does not report the MAC as
     * connected or no listed device matches.
     */
    private BleDevice getConnectedBleDevice(String bleMacAddress) {
        BleDevice device = null;
        boolean isConnected = BleManager.getInstance().isConnected(bleMacAddress);
        if (isConnected) {
            List<BleDevice> list = BleManager.getInstance().getAllConnectedDevice();
            if (list != null) {
                for (BleDevice bleDevice : list) {
                    if (bleDevice.getMac() != null && bleDevice.getMac().equalsIgnoreCase(bleMacAddress) && bleDevice.getName() != null && is360KidseatName(bleDevice.getName())) {
                        return bleDevice;
                    }
                }
            }
        }
        return device;
    }

    /**
     * initScanRule replaces the previous rule, so this drops any MAC filter set by the target
     * variant below.
     */
    private void initBleScan() {
        BleScanRuleConfig scanRuleConfig = new BleScanRuleConfig.Builder().setScanTimeOut(20000)              // 扫描超时时间
                .build();
        BleManager.getInstance().initScanRule(scanRuleConfig);
    }

    /**
     * Rule for searchBLETargetDevice: only the given MAC is scanned, and the autoConnect flag is
     * set for the connect that follows.
     */
    private void initBleScan(String bleMacAddress) {

        BleScanRuleConfig scanRuleConfig = new BleScanRuleConfig.Builder().setDeviceMac(bleMacAddress)                  // 只扫描指定mac的设备
                .setAutoConnect(true)      // 连接时的autoConnect参数
                .setScanTimeOut(20000)              // 扫描超时时间
                .build();
        BleManager.getInstance().initScanRule(scanRuleConfig);
    }

    private void initBleReadTokenCallback() {
        bleReadTokenCallback = new BleReadCallback() {

            @Override
            public void onReadFailure(BleException exception) {

            }

            @Override
            public void onReadSuccess(byte[] data) {

            }
        };
    }

    private void initGetTokenCallback() {
        // Both overrides only call KidSeatBleWriteCallback, so a failed token write gets the base
        // handling and does not open the disconnect screen.
        bleGetTokenCallback = new KidSeatBleWriteCallback() {

            @Override
            public void onWriteSuccess(int current, int total, byte[] justWrite) {
                super.onWriteSuccess(current, total, justWrite);
            }

            @Override
            public void onWriteFailure(BleException exception) {
                super.onWriteFailure(exception);
            }

        };
    }

    private void initBleWriteCallback() {
        bleWriteCallback = new KidSeatBleWriteCallback() {

            @Override
            public void onWriteSuccess(int current, int total, byte[] justWrite) {
                super.onWriteSuccess(current, total, justWrite);
            }

            @Override
            public void onWriteFailure(BleException exception) {
                super.onWriteFailure(exception);
                // Opening the disconnect screen also clears the connection flag and calls
                // KidSmartUnbindUtils.removeAll.
                startDisconnectActivity();
            }
        };

    }

    private void initBleSetWindCallback() {
        bleSetWindCallback = new KidSeatBleWriteCallback() {

            @Override
            public void onWriteSuccess(int current, int total, byte[] justWrite) {
                super.onWriteSuccess(current, total, justWrite);
            }

            @Override
            public void onWriteFailure(BleException exception) {
                super.onWriteFailure(exception);
            }
        };
    }


    private void initBleSetVolumeCallback() {
        bleSetVolumeCallback = new KidSeatBleWriteCallback() {

            @Override
            public void onWriteSuccess(int current, int total, byte[] justWrite) {
                super.onWriteSuccess(current, total, justWrite);
            }

            @Override
            public void onWriteFailure(BleException exception) {
                super.onWriteFailure(exception);
            }
        };

    }

    private void initConnectCallback() {
        // Shared GATT callback used by connectBleDevice(BleDevice) and the list scan; only its
        // success path starts the notify-and-token sequence.
        bleGattCallback = new BleGattCallback() {
            @Override
            public void onStartConnect() {

            }

            @Override
            public void onConnectFail(BleDevice bleDevice, BleException exception) {
                // Only the flag and a toast change here; currentBleDevice and bleToken keep their
                // values.
                isBleConnected = false;
                Toast.makeText(mContext, R.string.kid_connect_faild, Toast.LENGTH_SHORT)
                        .show();
            }

            @Override
            public void onConnectSuccess(BleDevice bleDevice, BluetoothGatt gatt, int status) {
                setBleConnectSuccessValue(bleDevice, gatt);
            }

            @Override
            public void onDisConnected(boolean isActiveDisConnected, BleDevice device, BluetoothGatt gatt, int status) {
                Toast.makeText(mContext, R.string.kid_connect_faild, Toast.LENGTH_SHORT)
                        .show();
                isBleConnected = false;
            }
        };
    }

    /**
     * Public so a caller that connects with its own BleGattCallback can run the same setup. The
     * device must be stored before openBleNotify, which subscribes on currentBleDevice, and before
     * notify success, which sends the token request to it; bleDevice must be non-null because its
     * MAC is read.
     */
    public void setBleConnectSuccessValue(BleDevice bleDevice, BluetoothGatt gatt) {
        getUUid(gatt);
        setCurrentBleDevice(bleDevice);
        setCurrentBleMacAddress(bleDevice.getMac());
        setBleConnected(true);
        openBleNotify();
    }

    private void setCurrentBleMacAddress(String mac) {
        currentBleMacAddress = mac;
    }

    private void getUUid(BluetoothGatt gatt) {
        List<BluetoothGattService> serviceList = gatt.getServices();
        for (BluetoothGattService service : serviceList) {
            UUID serviceUUID = service.getUuid();
            List<BluetoothGattCharacteristic> characteristicList = service.getCharacteristics();
            for (BluetoothGattCharacteristic character : characteristicList) {
                UUID characterUUID = character.getUuid();
            }

        }
    }

    private void initListScanCallback() {

        bleScanCallback = new BleScanCallback() {

            @Override
            public void onScanning(BleDevice result) {
                if (result.getName() != null) {
                    if (is360KidseatName(result.getName())) {
                        String mac = result.getMac();
                    }
                }
            }

            @Override
            public void onScanStarted(boolean success) {

            }

            @Override
            public void onScanFinished(List<BleDevice> scanResultList) {
                // Connects every result whose name passes the seat-name check, so each seat in
                // range gets its own connect call with the shared bleGattCallback; an empty result
                // list connects nothing.
                for (int i = 0; i < scanResultList.size(); i++) {
                    if (scanResultList.get(i).getName() != null) {
                        if (is360KidseatName(scanResultList.get(i).getName())) {
                            connectBleDevice(scanResultList.get(i), bleGattCallback);
                        }
                    }
                }
            }

            @Override
            public void onLeScan(BleDevice bleDevice) {
                super.onLeScan(bleDevice);
            }

        };
    }

    private void initScanTargetDeviceCallback() {
        bleScanTargetBleCallback = new BleScanCallback() {

            @Override
            public void onScanning(BleDevice result) {
                if (result.getName() != null) {
                    if (is360KidseatName(result.getName())) {
                        String mac = result.getMac();
                    }
                }
            }

            @Override
            public void onScanStarted(boolean success) {

            }

            @Override
            public void onScanFinished(List<BleDevice> scanResultList) {
                for (int i = 0; i < scanResultList.size(); i++) {
                    if (scanResultList.get(i).getName() != null) {
                        if (is360KidseatName(scanResultList.get(i).getName())) {
                            if (scanResultList.get(i).getMac() != null) {
                                // Compared with case-sensitive equals, while getConnectedBleDevice
                                // ignores case.
                                if (scanResultList.get(i).getMac().equals(currentBleMacAddress)) {
                                    connectBleDevice(scanResultList.get(i), bleGattCallback);
                                }
                            }
                        }

                    }
                }
            }

        };
    }

    private void initGetBleInfoCallback() {
        getBleInfoCallback = new KidSeatBleWriteCallback() {
            @Override
            public void onWriteSuccess(int current, int total, byte[] justWrite) {
                super.onWriteSuccess(current, total, justWrite);
            }

            @Override
            public void onWriteFailure(BleException exception) {
                super.onWriteFailure(exception);
            }
        };
    }

    private void initBleNotifyCallback() {
        bleNotifyCallback = new BleNotifyCallback() {

            @Override
            public void onNotifySuccess() {
                AppLog.warn(TAG, "onNotifySuccess");
                // The token arrives as a notification, so notifications must be on before it is
                // requested; this is the only place the token request is sent.
                sendGetTokenCommand(currentBleDevice);
            }

            @Override
            public void onNotifyFailure(BleException exception) {
                AppLog.warn(TAG, "onNotifyFailure");
            }

            @Override
            public void onCharacteristicChanged(byte[] data) {
                AppLog.warn(TAG, "onCharacteristicChanged " + data);
                String dataHexString = KidSeatConvertUtil.bytesToHexString(data);
                // Every handler reads the code at hex characters 4 to 6, so at least seven
                // characters are needed; handlers then read further fixed offsets, and a reply
                // shorter than those offsets throws StringIndexOutOfBoundsException out of this
                // callback.
                if ((dataHexString != null) && (dataHexString.length() > 6)) {
                    responseCommand(dataHexString, data);
                }
            }
        };
    }

    /**
     * Dispatches on the code at hex characters 4 to 6: for a reply whose hex text begins AABB41
     * the code is 41. Comparison is case-sensitive, so codes such as 4A match only upper-case hex;
     * 56 and codes with no branch do nothing.
     */
    private void responseCommand(String dataHexString, byte[] data) {
        String cmd = dataHexString.substring(4, 6);
        try {
            // new String(data) serves only the log line; the try keeps a logging error from
            // stopping the dispatch.
            AppLog.warn(TAG, "responseCommand cmd = " + cmd + " data = " + new String(data) + " command = " + dataHexString);
        } catch (Throwable e) {
            AppLog.warnWithTrace(TAG, "responseCommand", e);
        }

        if (cmd.equals("11")) { //获取通信Token

            // The token is stored before the listener runs, so a listener that sends commands at
            // once already uses the new token.
            saveToken(data);
            setNewTokenReceivedResponseListener();

        } else if (cmd.equals("41")) { //控制状态
            updateSystemInfo(dataHexString, cmd);
            // A 41 reply is followed by a light-colour request, and a 4C reply below by a
            // temperature request, so one status reply leads on to fresh colour and temperature
            // values.
            getLightColor();

        } else if (cmd.equals("42")) { //设置风量
            updateWindLevel(dataHexString);

        } else if (cmd.equals("43")) { //风量获取
            updateWindLevel(dataHexString);

        } else if (cmd.equals("44")) { //设置音量
            updateVolumeLevel(dataHexString);

        } else if (cmd.equals("45")) { //音量获取
            updateVolumeLevel(dataHexString);

        } else if (cmd.equals("46")) {  //设置灯效
            updateLightLevel(dataHexString);

        } else if (cmd.equals("47")) {  //灯效获取
            updateLightLevel(dataHexString);

        } else if (cmd.equals("48")) { // 歌曲状态回传
            updateMusicInfo(dataHexString);

        } else if (cmd.equals("49")) { //歌曲状态获取
            updateCurrentMusic(dataHexString, cmd);

        } else if (cmd.equals("4A")) { //当前温度获取
            updateTemperature(dataHexString);

        } else if (cmd.equals("4B")) { //气压获取
            updatePressure(dataHexString);

        } else if (cmd.equals("4C")) { //灯效颜色设置
            updateLightInfo(dataHexString);
            getTemperature();

        } else if (cmd.equals("4E")) { //灯效颜色获取
            updateLightInfo(dataHexString);

        } else if (cmd.equals("51")) {     //休眠状态获取
            updateStandbyStatus(dataHexString);

        } else if (cmd.equals("52")) {    //进入休眠
            // 52 and 53 set the mode and stored status first, then updateStandbyStatus re-reads
            // hex characters 6 to 8 and overwrites both, so that byte in the reply decides the
            // final state.
            setIsInStandbyMode(true);
            closeCountDownTimer();
            KidSeatConfigManager.getInstance(mContext).setStandbyStatus("00");
            KidSeatConfigManager.getInstance(mContext).commit();
            updateStandbyStatus(dataHexString);

        } else if (cmd.equals("53")) {    //退出休眠
            setIsInStandbyMode(false);
            closeCountDownTimer();
            KidSeatConfigManager.getInstance(mContext).setStandbyStatus("01");
            KidSeatConfigManager.getInstance(mContext).commit();
            updateStandbyStatus(dataHexString);

        } else if (cmd.equals("55")) {// 切歌
            // Six hex characters, 6 to 12, go to the command listener unparsed.
            String nextOrPrev = dataHexString.substring(6, 12);
            setOnCommandResponseListener(cmd, nextOrPrev);

        } else if (cmd.equals("56")) { //暂停歌曲

        } else if (cmd.equals("54")) { //进入OTA模式
            responseOTACommand(dataHexString);

        } else if (cmd.equals("57")) {  //获取sn
            // SN arrives in two replies told apart by hex characters 6 to 8: 00 carries characters
            // 8 to 36 (28 characters) and starts currentSn, 01 carries characters 8 to 16 (8
            // characters) and completes it, giving 36 hex characters converted to text. The 01
            // part appends to whatever currentSn holds, so the 00 part must come first.
            if (dataHexString.substring(6, 8).equals("00")) {
                //获取设备SN的第一次响应，置空当前保存的SN
                currentSn = "";
                currentSn = dataHexString.substring(8, 36);
            } else if (dataHexString.substring(6, 8).equals("01")) {
                //获取设备SN的第二次响应，获取最终的结果
                String tempSn = dataHexString.substring(8, 16);
                currentSn = currentSn + tempSn;
                String sn = KidSeatConvertUtil.hexStringToString(currentSn);
                AppLog.warn(TAG, "onGetSn sn = " + sn);
                if (mGetSnCallback != null) {
                    mGetSnCallback.onGetSn(sn);
                }
            }

        } else if (cmd.equals("58")) { //获取设备激活状态
            // Activation check: 01 reports success; any other value sends setActive, whose 59
            // reply then reports success or failure to the same listener.
            if (dataHexString.substring(6, 8).equals("01")) {
                //已经激活
                if (mActiveListener != null) {
                    mActiveListener.onSuccess();
                }
            } else {
                //欲激活
                setActive();
            }
        } else if (cmd.equals("59")) {  //设置设备激活状态
            if (dataHexString.substring(6, 8).equals("01")) {
                //激活成功
                if (mActiveListener != null) {
                    mActiveListener.onSuccess();
                }
            } else {
                //激活失败
                if (mActiveListener != null) {
                    mActiveListener.onFailed();
                }

            }
        }
    }

    /**
     * In this reply 01 means standby, but the stored status uses the opposite code, 00 for
     * standby, matching the raw value updateSystemInfo stores. The listener receives the reply's
     * own code, not the stored one.
     */
    private void updateStandbyStatus(String dataHexString) {
        String cmd;
        String standbyStatus;
        cmd = dataHexString.substring(4, 6);
        standbyStatus = dataHexString.substring(6, 8);
        if (standbyStatus.equals("01")) {
            mKidSeatConfigManager.setStandbyStatus("00");
            setIsInStandbyMode(true);
            setInSleepMode(false);
            // Entering standby also ends sleep mode and stops the countdown, which reports 0 to
            // the time listener.
            closeCountDownTimer();
        } else {
            setIsInStandbyMode(false);
            mKidSeatConfigManager.setStandbyStatus("01");
        }
        mKidSeatConfigManager.commit();
        setOnCommandResponseListener(cmd, standbyStatus);
        return;
    }


    /**
     * Three colour values at hex characters 6 to 8, 8 to 10 and 10 to 12 are stored as
     * two-character hex strings without conversion.
     */
    private void updateLightInfo(String dataHexString) {
        String firstLevel;
        String secondLevel;
        String thirdLevel;
        firstLevel = dataHexString.substring(6, 8);
        secondLevel = dataHexString.substring(8, 10);
        thirdLevel = dataHexString.substring(10, 12);

        KidSeatConfigManager.getInstance(mContext).setSeatFirstLevelColor(firstLevel);
        KidSeatConfigManager.getInstance(mContext).setSeatSecondLevelColor(secondLevel);
        KidSeatConfigManager.getInstance(mContext).setSeatThreeLevelColor(thirdLevel);
        KidSeatConfigManager.getInstance(mContext).commit();
    }

    private void updatePressure(String dataHexString) {
    }

    /**
     * Four hex characters are parsed and divided by 100 with integer division: 0A28 is 2600,
     * giving 26. The result is bucketed into 01, 02 or 03 against the two KidSeatConst thresholds,
     * then the listener is told under code 4C, not 4A.
     */
    private void updateTemperature(String dataHexString) {
        String level;
        level = dataHexString.substring(6, 10);
        int temParam = Integer.valueOf(level, 16);
        temParam = temParam / 100;
        if (temParam < KidSeatConst.SEAT_TEMPERATURE_LEVEL_2_MIN) {
            KidSeatConfigManager.getInstance(mContext).setSeatTemperatureLevel("01");
        } else if (temParam >= KidSeatConst.SEAT_TEMPERATURE_LEVEL_2_MIN && temParam < KidSeatConst.SEAT_TEMPERATURE_LEVEL_3_MIN) {
            KidSeatConfigManager.getInstance(mContext).setSeatTemperatureLevel("02");
        } else if (temParam >= KidSeatConst.SEAT_TEMPERATURE_LEVEL_3_MIN) {
            KidSeatConfigManager.getInstance(mContext).setSeatTemperatureLevel("03");
        }
        KidSeatConfigManager.getInstance(mContext).commit();
        setOnCommandResponseListener("4C", "");
        return;
    }

    /**
     * Index at hex characters 8 to 10 and status at 10 to 12, the reverse of updateMusicInfo's
     * order. Status 00 clears sleep mode and stops the countdown; any other status sets sleep
     * mode. The index is parsed as hex and lowered by one, so 0C becomes 11.
     */
    private void updateCurrentMusic(String dataHexString, String cmd) {
        String playStatus;
        Integer musicIndex;
        playStatus = dataHexString.substring(10, 12);
        musicIndex = Integer.parseInt(dataHexString.substring(8, 10), 16);
        if (playStatus.equals("00")) {
            setInSleepMode(false);
            closeCountDownTimer();
        } else {
            setInSleepMode(true);
        }
        setonMusicUpdateResponseListener(playStatus, musicIndex - 1);
        setOnCommandResponseListener(cmd, "");
    }

    /**
     * Status at 6 to 8, index at 10 to 12 with characters 8 to 10 skipped, and a control value at
     * 12 to 14 that reaches the listener's third parameter. Only status 01 sets sleep mode, and
     * the countdown is left running either way.
     */
    private void updateMusicInfo(String dataHexString) {
        String playStatus = dataHexString.substring(6, 8);
        Integer musicIndex = Integer.parseInt(dataHexString.substring(10, 12), 16);
        String controlParam = dataHexString.substring(12, 14);

        if (playStatus.equals("01")) {
            setInSleepMode(true);
        } else {
            setInSleepMode(false);
        }

        setOnMusicStatusResponseListener(playStatus, musicIndex - 1, controlParam);
    }

    /**
     * Layout of a 41 reply: standby at 6 to 8, then wind, volume and light at 8 to 10, 10 to 12
     * and 12 to 14. Standby 00 means standby here and is stored raw; the listener gets the
     * inverse, 01 for standby, the same code a 51 reply carries.
     */
    private void updateSystemInfo(String dataHexString, String cmd) {
        String windLevel;
        String voiceLevel;
        String lightLevel;
        String standbyStatus;
        windLevel = dataHexString.substring(8, 10);
        voiceLevel = dataHexString.substring(10, 12);
        lightLevel = dataHexString.substring(12, 14);
        standbyStatus = dataHexString.substring(6, 8);
        AppLog.warn(TAG, "updateSystemInfo wind = " + windLevel + " volume = " + voiceLevel + " light = " + lightLevel + " standbyStatus = " + standbyStatus);
        if (standbyStatus.equals("00")) {
            setIsInStandbyMode(true);
        } else {
            setIsInStandbyMode(false);
        }
        mKidSeatConfigManager.setStandbyStatus(standbyStatus);
        mKidSeatConfigManager.setWindLevel(windLevel);
        mKidSeatConfigManager.setVolumeLevel(voiceLevel);
        mKidSeatConfigManager.setLightLevel(lightLevel);
        mKidSeatConfigManager.commit();
        setOnCommandResponseListener(cmd, standbyStatus.equals("00") ? "01" : "00");
    }

    private void updateWindLevel(String dataHexString) {
        responseSeatCommand(dataHexString);
    }

    private void updateVolumeLevel(String dataHexString) {
        responseSeatCommand(dataHexString);
    }

    private void updateLightLevel(String dataHexString) {
        responseSeatCommand(dataHexString);
    }

    /**
     * The OTA reply forwards only its code, with an empty parameter, to the shared
     * SeatCommandCallback.
     */
    private void responseOTACommand(String dataHexString) {
        String cmd = dataHexString.substring(4, 6);
        SeatCommandCallback.getInstance().setOnCommandResponseListener(cmd, "");
    }

    /**
     * Set and get replies for wind, volume and light share this path: the code and the parameter
     * at hex characters 6 to 8 go to SeatCommandCallback, not to mCommandListener, and nothing is
     * stored in config.
     */
    private void responseSeatCommand(String response) {
        String param = response.substring(6, 8);
        String cmd = response.substring(4, 6);
        SeatCommandCallback.getInstance().setOnCommandResponseListener(cmd, param);
    }

    /**
     * Token is hex characters 6 to 14 of the 11 reply; the same reply carries the version bytes
     * read next.
     */
    private void saveToken(byte[] data) {
        bleToken = KidSeatConvertUtil.bytesToHexString(data)
                .substring(6, 14);
        saveVersion(data);
    }

    private void saveVersion(byte[] data) {
        try {
            AppLog.warn(TAG, "saveVersion data = " + new String(data));
        } catch (Throwable e) {
            AppLog.warnWithTrace(TAG, "saveVersion", e);
        }
        // Version bytes at hex characters 14 to 16 and 16 to 18 are parsed as hex; the minor part
        // is zero-padded to four digits, so major 02 with minor 05 gives 1.2.0005, minor 0C gives
        // 1.2.0012 and minor C8 (200) gives 1.2.0200. Two hex digits cap the minor part at 255.
        String majorVersionStr = KidSeatConvertUtil.bytesToHexString(data)
                .substring(14, 16);
        String minVersionStr = KidSeatConvertUtil.bytesToHexString(data).substring(16,
                18);
        int majorVersionInt = Integer.valueOf(majorVersionStr, 16);
        int minVersionInt = Integer.valueOf(minVersionStr, 16);
        String seatVersion;
        if (minVersionInt < 10) {
            seatVersion = "1." + majorVersionInt + ".000" + minVersionInt;
        } else if (minVersionInt < 100 && minVersionInt >= 10) {
            seatVersion = "1." + majorVersionInt + ".00" + minVersionInt;
        } else {
            seatVersion = "1." + majorVersionInt + ".0" + minVersionInt;
        }
        AppLog.warn(TAG, "saveVersion seatVersion = " + seatVersion);
        mKidSeatConfigManager.setVersion(seatVersion);
        mKidSeatConfigManager.commit();
        AppLog.warn(TAG, "saveVersion mContext = " + mContext + " currentBleDevice = " + currentBleDevice);
        // The camera list entry is keyed by MAC, so it is updated only when a device is stored;
        // the config copy of the version is saved either way.
        if (mContext != null && currentBleDevice != null) {
            AppLog.warn(TAG, "saveVersion currentBleDevice.getMac() = " + currentBleDevice.getMac());
            MyCameraList.getInstance(mContext).updateKidseatFwVer(currentBleDevice.getMac(), seatVersion);
        }
    }

    /**
     * Connects with the caller's GATT callback, so setBleConnectSuccessValue runs only if that
     * callback calls it.
     */
    public void connectBleDevice(BleDevice bleDevice, BleGattCallback bleGattCallback) {
        BleManager.getInstance().connect(bleDevice, bleGattCallback);
    }

    /**
     * Any Throwable from BleManager is logged, so destroy and searchBLETargetDevice carry on after
     * a failed disconnect.
     */
    public void disconnectBleDevice() {
        AppLog.warn(TAG, "disconnectBleDevice currentBleDevice = " + getBleDeviceLog(currentBleDevice));
        try {
            BleManager.getInstance().disconnect(currentBleDevice);
        } catch (Throwable e) {
            AppLog.warnWithTrace(TAG, "disconnectBleDevice", e);
        }
    }

    public void cancelScan() {
        AppLog.warn(TAG, "cancelScan");
        try {
            BleManager.getInstance().cancelScan();
        } catch (Throwable e) {
        }
    }

    /**
     * Uses the shared bleGattCallback, which runs the full notify-and-token sequence on success.
     */
    public void connectBleDevice(BleDevice bleDevice) {
        BleManager.getInstance().connect(bleDevice, bleGattCallback);
    }

    /**
     * The token request is the only command built from the device MAC instead of bleToken; a
     * failed write here gets only the base handling.
     */
    private void sendGetTokenCommand(BleDevice bleDevice) {
        try {
            String mac = bleDevice.getMac();
            byte[] command = KidSeatCommandUtil.getToken(mac);
            BleManager.getInstance().write(bleDevice, uuid_service, uuid_characteristic_write, command,
                    bleGetTokenCallback);
        } catch (Throwable e) {
            AppLog.warnWithTrace(TAG, "sendGetTokenCommand", e);
        }

    }

    /**
     * Writes to the given device, but with the token from the current connection.
     */
    public void sendGetBleDeviceInfo(BleDevice bleDevice) {
        try {
            byte[] command = KidSeatCommandUtil.getBleDeviceInfo(bleToken);
            BleManager.getInstance().write(bleDevice, uuid_service, uuid_characteristic_write, command,
                    getBleInfoCallback);
        } catch (Throwable e) {
            AppLog.warnWithTrace(TAG, "sendGetBleDeviceInfo", e);
        }
    }

    public void sendGetBleDeviceInfo() {
        try {
            byte[] command = KidSeatCommandUtil.getBleDeviceInfo(bleToken);
            BleManager.getInstance().write(currentBleDevice, uuid_service, uuid_characteristic_write, command,
                    getBleInfoCallback);
        } catch (Throwable e) {
            AppLog.warnWithTrace(TAG, "sendGetBleDeviceInfo", e);
        }
    }

    /**
     * The set and get methods from here on share one pattern: skip silently when no device is
     * stored, build a frame with bleToken, write it to the write characteristic and log any
     * Throwable. Replies come back through the notify callback, not the write callback.
     */
    public void setLightLevel(String level) {
        try {
            if (currentBleDevice != null) {
                byte[] command = KidSeatCommandUtil.setCurrentLightLevel(bleToken, level);
                BleManager.getInstance().write(currentBleDevice, uuid_service, uuid_characteristic_write, command,
                        bleWriteCallback);
            }
        } catch (Throwable e) {
            AppLog.warnWithTrace(TAG, "setLightLevel", e);
        }
    }

    /**
     * Uses bleSetWindCallback, so a failed write does not open the disconnect screen;
     * setVolumeLevel below does the same with its own callback.
     */
    public void setWindLevel(String level) {
        try {
            if (currentBleDevice != null) {
                byte[] command = KidSeatCommandUtil.setCurrentWindLevel(bleToken, level);
                BleManager.getInstance().write(currentBleDevice, uuid_service, uuid_characteristic_write, command,
                        bleSetWindCallback);
            }
        } catch (Throwable e) {
            AppLog.warnWithTrace(TAG, "setWindLevel", e);
        }

    }

    public void setVolumeLevel(String level) {
        try {
            if (currentBleDevice != null) {
                byte[] command = KidSeatCommandUtil.setCurrentVolumeLevel(bleToken,
                        level);
                BleManager.getInstance().write(currentBleDevice, uuid_service, uuid_characteristic_write, command,
                        bleSetVolumeCallback);
            }
        } catch (Throwable e) {
            AppLog.warnWithTrace(TAG, "setVolumeLevel", e);
        }
    }

    /**
     * Also sent automatically after every 41 reply.
     */
    public void getLightColor() {
        try {
            if (currentBleDevice != null) {
                byte[] command = KidSeatCommandUtil.getLightColor(bleToken);
                BleManager.getInstance().write(currentBleDevice, uuid_service, uuid_characteristic_write, command,
                        bleWriteCallback);
            }
        } catch (Throwable e) {
            AppLog.warnWithTrace(TAG, "getLightColor", e);
        }
    }

    /**
     * Also sent automatically after every 4C reply; its 4A reply reaches the command listener
     * under 4C.
     */
    public void getTemperature() {
        try {
            if (currentBleDevice != null) {
                byte[] command = KidSeatCommandUtil.getTemperature(bleToken);
                BleManager.getInstance().write(currentBleDevice, uuid_service, uuid_characteristic_write, command,
                        bleWriteCallback);
            }
        } catch (Throwable e) {
            AppLog.warnWithTrace(TAG, "getTemperature", e);
        }
    }

    public void setLightColor(String level) {
        try {
            if (currentBleDevice != null) {
                byte[] command = KidSeatCommandUtil.setLightColorCommand(bleToken,
                        level);
                BleManager.getInstance().write(currentBleDevice, uuid_service, uuid_characteristic_write, command,
                        bleWriteCallback);
            }
        } catch (Throwable e) {
            AppLog.warnWithTrace(TAG, "setLightColor", e);
        }

    }

    public void getCountDownTimerCommand() {
        try {
            if (currentBleDevice != null) {
                byte[] command = KidSeatCommandUtil.getCountDownTimerCommand(bleToken);
                BleManager.getInstance().write(currentBleDevice, uuid_service, uuid_characteristic_write, command,
                        bleWriteCallback);
            }
        } catch (Throwable e) {
            AppLog.warnWithTrace(TAG, "getCountDownTimerCommand", e);
        }
    }

    public void setCountDownTimerCommand(String time) {
        try {
            if (currentBleDevice != null) {
                byte[] command = KidSeatCommandUtil.setCountDownTimerCommand(bleToken,
                        time);
                BleManager.getInstance().write(currentBleDevice, uuid_service, uuid_characteristic_write, command,
                        bleWriteCallback);
            }
        } catch (Throwable e) {
            AppLog.warnWithTrace(TAG, "setCountDownTimerCommand", e);
        }
    }

    public void enterOTAMode() {
        try {
            if (currentBleDevice != null) {
                byte[] command = KidSeatCommandUtil.enterOTAModeCommand(bleToken);
                BleManager.getInstance().write(currentBleDevice, uuid_service, uuid_characteristic_write, command,
                        bleWriteCallback);
            }
        } catch (Throwable e) {
            AppLog.warnWithTrace(TAG, "enterOTAMode", e);
        }

    }

    public void getSn() {
        try {
            if (currentBleDevice != null) {
                byte[] command = KidSeatCommandUtil.getSn(bleToken);
                BleManager.getInstance().write(currentBleDevice, uuid_service, uuid_characteristic_write, command,
                        bleWriteCallback);
            }
        } catch (Throwable e) {
            AppLog.warnWithTrace(TAG, "getSn", e);
        }
    }

    /**
     * Unlike its neighbours there is no try block, so a Throwable from the command builder or the
     * write reaches the caller; a 58 reply other than 01 leads to setActive.
     */
    public void getActive() {
        if (currentBleDevice != null) {
            byte[] command = KidSeatCommandUtil.getActive(bleToken);
            BleManager.getInstance().write(currentBleDevice, uuid_service, uuid_characteristic_write, command,
                    bleWriteCallback);
        }
    }

    /**
     * Also called from the 58 reply handler; the 59 reply reports the outcome to ActiveListener.
     * Like getActive, it lets a Throwable reach the caller.
     */
    public void setActive() {
        if (currentBleDevice != null) {
            byte[] command = KidSeatCommandUtil.setActive(bleToken);
            BleManager.getInstance().write(currentBleDevice, uuid_service, uuid_characteristic_write, command,
                    bleWriteCallback);
        }
    }

    public void enterStandbyMode() {
        try {
            if (currentBleDevice != null) {
                byte[] command = KidSeatCommandUtil.enterStandbyModeCommand(bleToken);
                BleManager.getInstance().write(currentBleDevice, uuid_service, uuid_characteristic_write, command,
                        bleWriteCallback);
            }
        } catch (Throwable e) {
            AppLog.warnWithTrace(TAG, "enterStandbyMode", e);
        }
    }

    public void exitStandbyMode() {
        try {
            if (currentBleDevice != null) {
                byte[] command = KidSeatCommandUtil.exitStandbyModeCommand(bleToken);
                BleManager.getInstance().write(currentBleDevice, uuid_service, uuid_characteristic_write, command,
                        bleWriteCallback);
            }
        } catch (Throwable e) {
            AppLog.warnWithTrace(TAG, "exitStandbyMode", e);
        }
    }

    public void getSleepMusicMode() {
        try {
            if (currentBleDevice != null) {
                byte[] command = KidSeatCommandUtil.getSleepModeCommand(bleToken);
                BleManager.getInstance().write(currentBleDevice, uuid_service, uuid_characteristic_write, command,
                        bleWriteCallback);
            }
        } catch (Throwable e) {
            AppLog.warnWithTrace(TAG, "getSleepMusicMode", e);
        }
    }

    public void playMusic(String command) {
        try {
            if (currentBleDevice != null) {
                byte[] playCommand = KidSeatCommandUtil.setMusic(bleToken, command);
                BleManager.getInstance().write(currentBleDevice, uuid_service, uuid_characteristic_write, playCommand,
                        bleWriteCallback);
            }
        } catch (Throwable e) {
            AppLog.warnWithTrace(TAG, "playMusic", e);
        }

    }

    public void playNextMusic() {
        try {
            if (currentBleDevice != null) {
                byte[] playCommand = KidSeatCommandUtil.setNextMusic(bleToken);
                BleManager.getInstance().write(currentBleDevice, uuid_service, uuid_characteristic_write, playCommand,
                        bleWriteCallback);
            }
        } catch (Throwable e) {
            AppLog.warnWithTrace(TAG, "playNextMusic", e);
        }
    }

    public void playPreviousMusic() {
        try {
            if (currentBleDevice != null) {
                byte[] playCommand = KidSeatCommandUtil.setPreviousMusic(bleToken);
                BleManager.getInstance().write(currentBleDevice, uuid_service, uuid_characteristic_write, playCommand,
                        bleWriteCallback);
            }
        } catch (Throwable e) {
            AppLog.warnWithTrace(TAG, "playPreviousMusic", e);
        }


    }

    public void pauseResumeMusic() {
        try {
            if (currentBleDevice != null) {
                byte[] playCommand = KidSeatCommandUtil.pauseResumeMusic(bleToken);
                BleManager.getInstance().write(currentBleDevice, uuid_service, uuid_characteristic_write, playCommand,
                        bleWriteCallback);
            }
        } catch (Throwable e) {
            AppLog.warnWithTrace(TAG, "pauseResumeMusic", e);
        }

    }

    public void stopMusic() {
        try {
            if (currentBleDevice != null) {
                byte[] playCommand = KidSeatCommandUtil.setMusicStop(bleToken);
                BleManager.getInstance().write(currentBleDevice, uuid_service, uuid_characteristic_write, playCommand,
                        bleWriteCallback);
            }
        } catch (Throwable e) {
            AppLog.warnWithTrace(TAG, "stopMusic", e);
        }
    }

    /**
     * Subscribes on currentBleDevice, so the device must be stored first; success leads to the
     * token request.
     */
    private void openBleNotify() {
        BleManager.getInstance().notify(currentBleDevice, uuid_service, uuid_characteristic_notify, bleNotifyCallback);
    }


    public BleDevice getCurrentBleDevice() {
        return currentBleDevice;
    }

    /**
     * Commands go to whatever device is stored here; bleToken is not changed with it.
     */
    public void setCurrentBleDevice(BleDevice bleDevice) {
        currentBleDevice = bleDevice;
    }

    /**
     * Returns true only when BLE is supported and Bluetooth is on. Unsupported hardware shows a
     * toast; with Bluetooth off the settings dialog opens on the stored Activity and false is
     * returned without waiting for the user.
     */
    public boolean checkBle() {
        if (!BleManager.getInstance().isSupportBle()) {
            Toast.makeText(mContext, R.string.kid_connect_faild, Toast.LENGTH_SHORT)
                    .show();
            return false;
        }
        if (!BleManager.getInstance().isBlueEnable()) {
            openBluetoothSettingsDialog(mActivityContext);
            return false;
        }
        return true;
    }

    public boolean getBleConnectStatus() {
        return isBleConnected;
    }

    public void setBleConnected(boolean flag) {
        isBleConnected = flag;
    }

    public void setNewTokenReceivedListener(NewTokenReceivedListener listener) {
        mNewTokenReceivedListener = listener;
    }

    /**
     * Called right after a token reply is stored.
     */
    public void setNewTokenReceivedResponseListener() {
        if (mNewTokenReceivedListener != null) {
            mNewTokenReceivedListener.onNewTokenReceived();
        }
    }

    public void setActiveListener(ActiveListener listener) {
        mActiveListener = listener;
    }

    public void setMusicUpdateListener(MusicUpdateListener listener) {
        mMusicUpdateListener = listener;
    }

    public void setonMusicUpdateResponseListener(String command, int index) {
        if (mMusicUpdateListener != null) {
            mMusicUpdateListener.onMusicUpdateReceived(command, index);
        }
    }

    public void setMusicStatusListener(MusicStatusListener listener) {
        mMusicStatusListener = listener;
    }

    public void setOnMusicStatusResponseListener(String status, int index, String controlParam) {
        if (mMusicStatusListener != null) {
            mMusicStatusListener.onMusicStatusReceived(status, index, controlParam);
        }
    }

    /**
     * The Context here is the application context, so FLAG_ACTIVITY_NEW_TASK is needed to start an
     * Activity from it; KidSmartUnbindUtils.removeAll runs after the screen is launched.
     */
    public void startDisconnectActivity() {
        setBleConnected(false);
        Intent intent = new Intent(mContext, KidSeatDisconnectActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        mContext.startActivity(intent);
        KidSmartUnbindUtils.getInstance(mContext).removeAll();
    }

    /**
     * Any Throwable while building or showing the dialog is logged and the caller still gets false
     * from checkBle.
     */
    private static void openBluetoothSettingsDialog(Context context) {
        try {
            KidSeatOpenBluetoothSettingDialog bleCloseDialog = new KidSeatOpenBluetoothSettingDialog(context,
                    R.style.fullscreen_dialog);
            bleCloseDialog.show();
        } catch (Throwable e) {
            AppLog.warnWithTrace(TAG, "openBluetoothSettingsDialog", e);
        }
    }

    public int getCurrentMusicIndex() {
        return currentMusicIndex;
    }

    /**
     * The track is chosen at random from 1..size, or 1 when the list is empty, and rendered in
     * upper-case hex padded to four digits, as the play list does: with three tracks the result is
     * "0001" to "0003", and track 26 gives "001A".
     */
    public String getCurrentMusicCommandIndex() {
        Integer index = currentMusicIndex + 1;
        Random random = new Random();
        String randomStr = "00";
        String hexStr = null;
        int size = musicList.size();
        if (size > 0) {
            hexStr = Integer.toHexString(1 + random.nextInt(size)).toUpperCase();
        } else {
            hexStr = Integer.toHexString(1);
        }
        if (hexStr.length() > 1) {
            randomStr = "00";
        } else {
            randomStr = "000";
        }
        return randomStr + hexStr;
    }

    public void setCurrentMusicIndex(int currentMusicIndex) {
        this.currentMusicIndex = currentMusicIndex;
    }

    public ArrayList<KidSeatMusicItem> getMusicList() {
        return musicList;
    }

    /**
     * Copies into the existing list instead of keeping the argument, so the list returned by
     * getMusicList keeps its identity. Passing that same list back clears it before the copy and
     * leaves it empty.
     */
    public void setMusicList(ArrayList<KidSeatMusicItem> musicList) {
        if (this.musicList != null) {
            this.musicList.clear();
        } else {
            musicList = new ArrayList<>();
        }
        this.musicList.addAll(musicList);
    }

    public boolean getIsInSleepMode() {
        return isInSleepMode;
    }

    public void setInSleepMode(boolean inSleepMode) {
        this.isInSleepMode = inSleepMode;
    }

    public boolean getIsInStandbyMode() {
        return isInStandbyMode;
    }

    public void setIsInStandbyMode(boolean inStandbyMode) {
        isInStandbyMode = inStandbyMode;
    }

    /**
     * Replaces any running timer without the 0 report that closeCountDownTimer sends. The new
     * timer reports the remaining milliseconds about every 400 ms, so 1200 gives reports near
     * 1200, 800 and 400, then onFinish reports 0 with the finished flag true.
     */
    public void setSeatCountDownTimer(int leftTime) {
        closeTimer();
        mCountDownTimer = new CountDownTimer(leftTime, INTERVAL_TIME) {
            @Override
            public void onTick(long millisUntilFinished) {
                setOnTimeUpdateResponseListener((int) millisUntilFinished, false);
            }

            @Override
            public void onFinish() {
                setOnTimeUpdateResponseListener(0, true);
            }
        }.start();
    }

    public void setTimeUpdateListener(TimeUpdateListener listener) {
        mTimeUpdateListener = listener;
    }

    public void setOnTimeUpdateResponseListener(int time, boolean isCurrentMusicFinish) {
        if (mTimeUpdateListener != null) {
            mTimeUpdateListener.onTimeUpdateReceived(time, isCurrentMusicFinish);
        }
    }

    /**
     * Cancels and reports 0 with the finished flag false, which lets listeners tell a stop from a
     * natural finish. The field is not cleared, so later calls report 0 again.
     */
    public void closeCountDownTimer() {
        if (mCountDownTimer != null) {
            mCountDownTimer.cancel();
            setOnTimeUpdateResponseListener(0, false);
        }
    }

    /**
     * Cancels without telling listeners; used when a timer is replaced or the manager is
     * destroyed.
     */
    private void closeTimer() {
        if (mCountDownTimer != null) {
            mCountDownTimer.cancel();
        }
    }

    /**
     * Needs a stored device and both SN parts; the hex SN is converted to text and sent with the
     * seat name and MAC.
     */
    public void bindSeat() {
        String sn = KidSeatConvertUtil.hexStringToString(currentSn);
        String kidseatName = KidseatCommonUtils.getKidseatName(mContext, currentBleDevice.getMac());
        String mac = currentBleDevice.getMac();
        bindSeat(sn, kidseatName, mac);
    }

    /**
     * On success the SN is saved to config and KidSeatMainActivity opens with it in the sn extra;
     * on error only BindCallback is told and nothing is saved.
     */
    private void bindSeat(final String sn, String kidseatName, String mac) {
        OkHttpUtilsManager okHttpUtilsManager = new OkHttpUtilsManager(mContext);
        StringResponseCallback callback = new StringResponseCallback() {
            @Override
            public void onSuccess(String body, Call call, Response response) {
                mKidSeatConfigManager.setCurrentSn(sn);
                mKidSeatConfigManager.commit();
                startSeatMainView(sn);
            }

            @Override
            public void onError(Call call, Response response, Exception e) {
                showBindFaildView();
            }
        };
        okHttpUtilsManager.bindSeat(callback, sn, kidseatName, mac);

    }

    private void showBindFaildView() {
        if (mBindCallback != null) {
            mBindCallback.onBindFaild();
        }
    }

    private void startSeatMainView(String sn) {
        Intent intent = new Intent(mContext, KidSeatMainActivity.class);
        intent.putExtra("sn", sn);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        mContext.startActivity(intent);
    }

    public void setCommandListener(CommandListener commandListener) {
        mCommandListener = commandListener;
    }

    public void setOnCommandResponseListener(String cmd, String controlParam) {
        if (mCommandListener != null) {
            mCommandListener.onCommandReceived(cmd, controlParam);
        }
    }

    /**
     * Accepts a name starting with either BLE_DEVICE_NAME_START or BLE_DEVICE_NAME; empty and null
     * names are rejected. Every call is logged, including each scan result checked.
     */
    public static boolean is360KidseatName(String name) {
        AppLog.warn(TAG, "is360KidseatName name = " + name);
        if (TextUtils.isEmpty(name)) {
            return false;
        }
        if (name.startsWith(BLE_DEVICE_NAME_START)) {
            return true;
        } else if (name.startsWith(BLE_DEVICE_NAME)) {
            return true;
        }
        return false;
    }

    /**
     * Log text of name, address and RSSI; a null device or one without a BluetoothDevice gives an
     * empty string.
     */
    public static String getBleDeviceLog(BleDevice bleDevice) {
        if (bleDevice != null && bleDevice.getDevice() != null) {
            BluetoothDevice device = bleDevice.getDevice();
            if (device != null) {
                String log = device.getName() + "  " + device.getAddress() + " " + bleDevice.getRssi();
                return log;
            }
        }
        return "";
    }

    /**
     * Stops the timer, scan and connection, clears the music list and destroys BleManager. The
     * static instance is kept, so a later getInstance returns this object with its token, SN and
     * listeners still set.
     */
    public void destroy() {
        closeTimer();
        cancelScan();
        disconnectBleDevice();
        musicList.clear();
        destroyBleMgr();
    }

    /**
     * Goes through getInstance, so when no instance exists one is created first, which needs
     * context to be an Activity. Unlike the instance method it leaves the timer and music list
     * untouched.
     */
    public static void destroy(Context context) {
        AppLog.warn(TAG, "destroy");
        getInstance(context).cancelScan();
        getInstance(context).disconnectBleDevice();
        getInstance(context).destroyBleMgr();
    }

    private void destroyBleMgr() {
        try {
            BleManager.getInstance().destroy();
        } catch (Throwable e) {
            AppLog.error(TAG, "destroyBleMgr");
        }
    }

    /**
     * Called after each token reply has been stored.
     */
    public interface NewTokenReceivedListener {
        void onNewTokenReceived();
    }

    /**
     * Told by 58 and 59 replies; onFailed comes only from a 59 reply whose value is not 01.
     */
    public interface ActiveListener {
        void onSuccess();

        void onFailed();
    }

    /**
     * Receives the play status and zero-based index from a 49 reply.
     */
    public interface MusicUpdateListener {
        void onMusicUpdateReceived(String status, int musicIndex);
    }

    /**
     * Receives the 48 reply; the third argument is the control value from hex characters 12 to 14.
     */
    public interface MusicStatusListener {
        void onMusicStatusReceived(String status, int musicIndex, String time);
    }

    /**
     * Receives results from this class's own handlers; set and get replies for wind, volume and
     * light go to SeatCommandCallback instead.
     */
    public interface CommandListener {
        void onCommandReceived(String cmd, String controlParam);
    }

    /**
     * Receives remaining milliseconds on each tick, and 0 on finish (flag true) or on
     * closeCountDownTimer (flag false).
     */
    public interface TimeUpdateListener {
        void onTimeUpdateReceived(int time, boolean isCurrentMusicFinish);
    }

    public interface BindCallback {
        void onBindFaild();
    }

    /**
     * Receives the text SN once its second part has arrived.
     */
    public interface GetSnCallback {
        void onGetSn(String sn);
    }
}
