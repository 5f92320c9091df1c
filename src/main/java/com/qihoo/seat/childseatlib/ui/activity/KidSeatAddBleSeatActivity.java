/*
 * Scans for child seats over BLE, lists the matching ones, and shows connect, bind and activate
 * progress for the chosen seat. onResume starts a scan through SeatBleControlManager with
 * bleScanCallback until one scan has finished. onScanFinished filters the results by name, turns
 * them into KidSeatItem rows for KidSeatAdapter, and switches between the device list and the
 * no-device panel. Later progress comes in through refreshUI, which maps each status code to the
 * GIFs, the status text and the bind-failed panel. That panel keeps the failed item as its tag, so
 * Retry can hand it back to the adapter.
 */
package com.qihoo.seat.childseatlib.ui.activity;

import android.animation.ObjectAnimator;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.clj.fastble.callback.BleScanCallback;
import com.clj.fastble.data.BleDevice;
import com.qihoo.dr.utils.AppLog;
import com.qihoo.dr.utils.KidseatCommonUtils;
import com.qihoo.dr.utils.analytics.StatAgentHelper;
import com.qihoo.seat.childseatlib.R;
import com.qihoo.seat.childseatlib.manager.SeatBleControlManager;
import com.qihoo.seat.childseatlib.parser.KidSeatItem;
import com.qihoo.seat.childseatlib.ui.adapter.KidSeatAdapter;
import com.qihoo.seat.kidutilslib.utils.AnimatorUtil;
import com.qihoo.seat.kidwidgetlib.base.KidSmartBindUtils;
import com.qihoo.seat.kidwidgetlib.base.StoryBaseActivity;

import java.util.ArrayList;
import java.util.List;

public class KidSeatAddBleSeatActivity extends StoryBaseActivity implements View.OnClickListener {
    private static final String TAG = "KidSeatAddBleSeatActivity";
    private ImageView mBack;
    protected ObjectAnimator objectAnimator;
    private SeatBleControlManager mSeatBleControlManager;
    private ListView mDevicesList;
    private ImageView mRight;
    private LinearLayout llAddBleDevices;
    private LinearLayout llNoBleDevices;
    private TextView tvNoBleDevices;
    private LinearLayout llDeviceList;
    private ImageView leftGif;
    private ImageView rightGif;
    private RelativeLayout rlRescanSeat;
    private TextView tvScanFailedLink;
    private ImageView scanCover;
    private ImageView seatIcon;
    private ImageView bindSuccess;
    private KidSeatAdapter adapter;
    /**
     * Backing list for the adapter rows; fillScanResult clears and refills this same instance
     * after every finished scan.
     */
    private List<KidSeatItem> mBleSeatList = new ArrayList<KidSeatItem>();
    private BleScanCallback bleScanCallback;
    private TextView tvBleConnectText;
    /**
     * Stays true until the first scan finishes, when stopScanSeat clears it. Until then every
     * onResume starts a new scan; afterwards, returning to the screen keeps the old results.
     */
    private boolean isFirstOpen = true;

    /**
     * Shown only for BIND_FAILD and ACTIVE_FAILD. Its view tag carries the KidSeatItem that
     * failed, which reBindSeat reads back.
     */
    private View mBindFailedLayout;
    private View mBindFailedBtnBack;
    private View mBindFailedBtnRetry;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        KidSmartBindUtils.getInstance(this).add(this);
        setContentView(R.layout.activity_add_bind_seat_main);
        init();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (adapter != null) {
            adapter.destroy();
        }
    }

    private void init() {
        // The order matters. The scan callback must exist before any scan starts. initView creates
        // objectAnimator and finds the views, so initAnimator and addListeners must run after it.
        initManager();
        initBleScanCallback();
        initView();
        AnimatorUtil.initAnimator(objectAnimator, 5000);
        addListeners();
    }

    private void addListeners() {
        mBack.setOnClickListener(this);
        mRight.setOnClickListener(this);
        rlRescanSeat.setOnClickListener(this);
        tvScanFailedLink.setOnClickListener(this);

        mBindFailedBtnBack.setOnClickListener(this);
        mBindFailedBtnRetry.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // The toolbar back arrow and the back button in the bind-failed panel both close the
        // screen.
        if (v == mBack || v == mBindFailedBtnBack) {
            finish();
        } else if (v == mRight) {
            // 右侧按钮无操作
        } else if (v == rlRescanSeat) {
            // Rescan restarts the whole scan cycle and records the connect_chair_retry analytics
            // event.
            startScanSeat();
            StatAgentHelper.onEvent(v.getContext(), "connect_chair_retry");
        } else if (v == tvScanFailedLink) {
            openScanFailedActivity();
        } else if (v == mBindFailedBtnRetry) {
            reBindSeat();
        }
    }

    private void initManager() {
        mSeatBleControlManager = SeatBleControlManager.getInstance(this);
    }

    private void initView() {
        mDevicesList = (ListView) findViewById(R.id.lv_ble_device_list);
        tvNoBleDevices = (TextView) findViewById(R.id.tv_no_ble_devices);
        tvScanFailedLink = (TextView) findViewById(R.id.tv_scan_link);
        llAddBleDevices = (LinearLayout) findViewById(R.id.ll_add_ble_devices);
        llNoBleDevices = (LinearLayout) findViewById(R.id.ll_no_ble_devices);
        tvBleConnectText = (TextView) findViewById(R.id.tv_ble_connect_text);
        llDeviceList = (LinearLayout)findViewById(R.id.ll_add_device_list);
        leftGif = (ImageView) findViewById(R.id.left_gif);
        rightGif = (ImageView) findViewById(R.id.right_gif);
        scanCover = (ImageView) findViewById(R.id.iv_scan_cover);
        seatIcon = (ImageView) findViewById(R.id.seat_icon);
        bindSuccess = (ImageView) findViewById(R.id.iv_seat_bind_success);
        rlRescanSeat = (RelativeLayout) findViewById(R.id.rl_rescan_seat);
        // Rotates the scan cover one full turn from 0 to 360 degrees; AnimatorUtil.rotateCover
        // starts and stops it.
        objectAnimator = ObjectAnimator.ofFloat(scanCover, "rotation", 0F, 360F);
        mBack = (ImageView) findViewById(R.id.iv_back_seat_seat_bind_main_view);

        adapter = new KidSeatAdapter(this);
        mDevicesList.setDividerHeight(1);
        mDevicesList.setAdapter(adapter);

        mRight = (ImageView) findViewById(R.id.iv_right_button);

        mBindFailedLayout = findViewById(R.id.bind_failed_layout);
        mBindFailedBtnBack = findViewById(R.id.iv_back_seat_is_bind_failed);
        mBindFailedBtnRetry = findViewById(R.id.rl_rebind_seat);
    }

    /**
     * 搜索设备
     *
     */
    private void scanSeat() {
        // 开始搜索
        mSeatBleControlManager.searchBLEDevice(bleScanCallback);
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (isFirstOpen) {
            startScanSeat();
        }
    }

    private void startScanSeat() {
        // Calls SeatBleControlManager.destroy before every scan. It then puts the screen into its
        // scanning look: spinning cover, normal seat icon, scanning text, and a device list that
        // is hidden but keeps its layout space.
        SeatBleControlManager.destroy(this);
        AnimatorUtil.rotateCover(objectAnimator, true);
        scanCover.setVisibility(View.VISIBLE);
        seatIcon.setImageResource(R.drawable.seat_icon_normal);
        tvBleConnectText.setText(getResources().getText(R.string.ble_device_is_scaning));
        llDeviceList.setVisibility(View.INVISIBLE);
        scanSeat();
    }

    /**
     * connected is true when at least one seat was found, not when a link exists; it only picks
     * the filled seat icon over the normal one. Clearing isFirstOpen here stops the automatic
     * scans in onResume.
     */
    private void stopScanSeat(boolean connected) {
        AnimatorUtil.rotateCover(objectAnimator, false);
        llDeviceList.setVisibility(View.VISIBLE);
        scanCover.setVisibility(View.GONE);
        tvBleConnectText.setText("");
        if(connected) {
            seatIcon.setImageResource(R.drawable.seat_icon);
        } else {
            seatIcon.setImageResource(R.drawable.seat_icon_normal);
        }
        isFirstOpen = false;
    }

    private void initBleScanCallback() {
        bleScanCallback = new BleScanCallback() {
            @Override
            public void onScanFinished(List<BleDevice> scanResultList) {
                AppLog.warn(TAG, "initBleScanCallback onScanFinished scanResultList = " + scanResultList);
                // Results go through two steps: resizeDeviceList keeps only seat-named devices,
                // and fillScanResult turns them into rows. For example, three results, one with a
                // null name and one failing is360KidseatName, give one row, the list panel and the
                // filled icon; zero rows show the no-device panel instead.
                List<BleDevice> tempDeviceList = resizeDeviceList(scanResultList);
                List<KidSeatItem> kidSeatItemList = fillScanResult(tempDeviceList);
                if (kidSeatItemList.size() == 0) {
                    llNoBleDevices.setVisibility(View.VISIBLE);
                    llAddBleDevices.setVisibility(View.GONE);
                    stopScanSeat(false);
                } else {
                    llNoBleDevices.setVisibility(View.GONE);
                    llAddBleDevices.setVisibility(View.VISIBLE);
                    stopScanSeat(true);
                }
                // The adapter gets the list and is refreshed in both branches, so an empty scan
                // also clears the rows from an earlier scan.
                adapter.setBleSeatList(kidSeatItemList);
                adapter.notifyDataSetChanged();
            }

            @Override
            public void onScanStarted(boolean success) {
            }

            @Override
            public void onScanning(BleDevice bleDevice) {
                AppLog.warn(TAG, "initBleScanCallback onScanning bleDevice = " + SeatBleControlManager.getBleDeviceLog(bleDevice));
            }
        };
    }

    private void initGif () {
        // Glide loads both loading animations with all disk caching. A failure is only logged and
        // leaves the two GIF views as they were.
        try {
            Glide.with(this).load(R.drawable.loading_left).diskCacheStrategy(DiskCacheStrategy.ALL).into(leftGif);
            Glide.with(this).load(R.drawable.loading_right).diskCacheStrategy(DiskCacheStrategy.ALL).into(rightGif);
        } catch (Throwable throwable) {
            AppLog.warnWithTrace(TAG, "initGif", throwable);
        }
    }

    /**
     * Keeps the order of the scan results. Devices with a null name are dropped before
     * is360KidseatName is called, so that check only ever sees non-null names.
     */
    private List<BleDevice> resizeDeviceList(List<BleDevice> scanResultList) {
        List<BleDevice> tempDeviceList = new ArrayList<BleDevice>();
        for (int i = 0; i < scanResultList.size(); i++) {
            AppLog.warn(TAG, "resizeDeviceList " + SeatBleControlManager.getBleDeviceLog(scanResultList.get(i)));
            if (scanResultList.get(i).getName() != null) {
                if (SeatBleControlManager.is360KidseatName(scanResultList.get(i).getName())) {
                    AppLog.warn(TAG, "resizeDeviceList find one = " + SeatBleControlManager.getBleDeviceLog(scanResultList.get(i)));
                    tempDeviceList.add(scanResultList.get(i));
                }
            }
        }
        return tempDeviceList;
    }

    /**
     * Every row starts in CONNECT with the connect button background and text. The display name
     * comes from KidseatCommonUtils using the MAC address, not the advertised BLE name, and every
     * row gets the same fixed sn string. Returns mBleSeatList itself, not a new list.
     */
    private List<KidSeatItem> fillScanResult(List<BleDevice> bleDeviceList) {
        KidSeatItem kidSeatItem;
        mBleSeatList.clear();
        for (int i = 0; i < bleDeviceList.size(); i++) {
            kidSeatItem = new KidSeatItem();
            kidSeatItem.setConnectStatus(KidSeatItem.CONNECT);
            kidSeatItem.setButtonBackground(R.drawable.seat_button_connect);
            kidSeatItem.setButtonText(getResources().getString(R.string.ID_Connect));
            kidSeatItem.setMacAddress(bleDeviceList.get(i).getMac());
            kidSeatItem.setName(KidseatCommonUtils.getKidseatName(this, kidSeatItem.getMacAddress()));
            kidSeatItem.setSn("10000000000000001");
            mBleSeatList.add(kidSeatItem);
        }
        return mBleSeatList;
    }

    /**
     * 进入连接失败页面
     */
    private void openScanFailedActivity() {
        startActivity(this, KidSeatConnectFailedActivity.class);
    }

    /**
     * Returns early once the activity is finishing. The failed panel is hidden first, so it stays
     * visible only for the two failure states. CONNECTING, BINDING and ACTIVEING reload and show
     * the GIFs with their progress text, while CONNECT, CONNECTED and the failure states hide
     * them. Any other status only hides the failed panel.
     */
    public void refreshUI(int status, KidSeatItem kidSeatItem) {
        if (isFinishing()) {
            return;
        }
        hideBindFailedView();
        switch (status) {
            case KidSeatItem.CONNECT:
                leftGif.setVisibility(View.INVISIBLE);
                rightGif.setVisibility(View.INVISIBLE);
                tvBleConnectText.setText("");
            break;
            case KidSeatItem.CONNECTING:
                initGif();
                leftGif.setVisibility(View.VISIBLE);
                rightGif.setVisibility(View.VISIBLE);
                tvBleConnectText.setText(getResources().getText(R.string.ble_device_is_connecting));
            break;
            case KidSeatItem.CONNECTED:
                leftGif.setVisibility(View.INVISIBLE);
                rightGif.setVisibility(View.INVISIBLE);
                tvBleConnectText.setText(getResources().getText(R.string.ble_device_is_connected));
                bindSuccess.setVisibility(View.VISIBLE);
            break;
            case KidSeatItem.BINDING:
                initGif();
                leftGif.setVisibility(View.VISIBLE);
                rightGif.setVisibility(View.VISIBLE);
                tvBleConnectText.setText(getResources().getText(R.string.ble_device_is_binding));
            break;
            case KidSeatItem.BIND_FAILD:
                leftGif.setVisibility(View.INVISIBLE);
                rightGif.setVisibility(View.INVISIBLE);
                tvBleConnectText.setText("");
                showBindFailedView(kidSeatItem);
            break;
            case KidSeatItem.ACTIVEING:
                initGif();
                leftGif.setVisibility(View.VISIBLE);
                rightGif.setVisibility(View.VISIBLE);
                tvBleConnectText.setText(getResources().getText(R.string.ble_device_is_activing));
            break;
            case KidSeatItem.ACTIVE_FAILD:
                leftGif.setVisibility(View.INVISIBLE);
                rightGif.setVisibility(View.INVISIBLE);
                tvBleConnectText.setText("");
                showBindFailedView(kidSeatItem);
            break;
        }
    }

    private void showBindFailedView(KidSeatItem kidSeatItem) {
        // The tag keeps the failed row so Retry can replay it; a later failure overwrites it.
        mBindFailedLayout.setTag(kidSeatItem);
        mBindFailedLayout.setVisibility(View.VISIBLE);
    }

    private void hideBindFailedView() {
        mBindFailedLayout.setVisibility(View.GONE);
    }

    private void reBindSeat() {
        hideBindFailedView();
        // The instanceof test also rejects a null tag, so Retry with no stored item only hides the
        // panel. Otherwise the stored item goes back through adapter.onItemClick.
        if (mBindFailedLayout.getTag() != null && mBindFailedLayout.getTag() instanceof KidSeatItem) {
            KidSeatItem item = (KidSeatItem) mBindFailedLayout.getTag();
            if (item != null && adapter != null) {
                adapter.onItemClick(item);
            }
        }
    }
}
