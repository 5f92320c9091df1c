/*
 * Runs the main control screen for a Bluetooth child seat. onCreate stores the serial from the
 * launching intent, finds the views, scales them to the window width and asks the server for newer
 * firmware. A red dot on the settings icon, and an optional install dialog, show the update
 * result. onResume installs a command listener into SeatBleControlManager that turns each reported
 * code into UI changes, then requests device info. Taps only send BLE requests, such as standby or
 * start. The tabs change later, when the seat reports back. Light, volume and wind setters keep
 * KidSeatConfigManager and the tip images in step.
 */
package com.qihoo.seat.childseatlib.ui.activity;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.app.Dialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.qihoo.dr.update.FirmwareUpdateListener;
import com.qihoo.dr.utils.BroadcastUtils;
import com.qihoo.dr.utils.AppLog;
import com.qihoo.dr.utils.analytics.StatAgentHelper;
import com.qihoo.dr.utils.CommonUtils;
import com.qihoo.dr.utils.DialogBuilder;
import com.qihoo.dr.utils.pojo.JavaBean.OtaCheckFwNewResult;
import com.qihoo.seat.childseatlib.R;
import com.qihoo.seat.childseatlib.manager.KidSeatConfigManager;
import com.qihoo.seat.childseatlib.manager.SeatBleControlManager;
import com.qihoo.seat.childseatlib.ui.popup.KidSeatSettingPopupWindow;
import com.qihoo.seat.childseatlib.utils.KidSeatColorLevelUtil;
import com.qihoo.seat.childseatlib.utils.KidSeatConst;
import com.qihoo.seat.kidnetlib.httputils.OkHttpUtilsManager;
import com.qihoo.seat.kidutilslib.utils.AnimatorUtil;
import com.qihoo.seat.kidutilslib.utils.ViewUtils;
import com.qihoo.seat.kidutilslib.utils.WindowManagerUtil;
import com.qihoo.seat.kidwidgetlib.base.KidSeatBaseActivity;
import com.qihoo.seat.kidwidgetlib.base.KidSmartBindUtils;

/**
 * The activity registers itself as click listener in addListeners, so every tab and header icon
 * tap is routed to the single onClick below.
 */
public class KidSeatMainActivity extends KidSeatBaseActivity implements View.OnClickListener{

    private static final String TAG = "KidSeatMainActivity";

    /**
     * Bottom tabs. llStart and llShutDown are shown alternately, and llSettings and llSleepMusic
     * are greyed and disabled whenever the screen takes its disabled look.
     */
    private LinearLayout llSettings, llSleepMusic,llStart,llShutDown;

    /**
     * Timings in milliseconds for viewMoveAnimator. Growing ll_view back in startDownAnimator
     * takes 320 ms. Shrinking it in startUpAnimator takes 170 ms and starts 150 ms after the popup
     * is shown.
     */
    private static final int ANIMATOR_DOWN_DURATION_TIME = 320;

    private static final int ANIMATOR_UP_DURATION_TIME = 170;

    private static final int ANIMATOR_DELAY_TIME = 150;

    private View root;

    /**
     * mSettings opens KidSeatSettingActivity and mback finishes the activity; both are handled in
     * onClick.
     */
    private ImageView mSettings, mback;

    /**
     * Sized in initView from the screen height, and shown from the settings tab at the bottom
     * centre of root.
     */
    private KidSeatSettingPopupWindow mKidSeatSettingPopupWindow;

    private BluetoothAdapter mBluetoothAdapter;

    private SeatBleControlManager seatBleControlManager;

    private KidSeatConfigManager mKidSeatConfigManager;

    private RelativeLayout llSeatIcon;

    /**
     * The volume, wind and tip containers are resized and offset by resizeAndResetViews, relative
     * to the seat icon.
     */
    private RelativeLayout rlVolumeAnimation;

    private RelativeLayout rlWindAnimation;

    private RelativeLayout rlVolumeTip,rlWindTip,rlLightTip;

    private ImageView ivSeatIcon;

    private ImageView ivWindAnimation;

    private ImageView ivVolumeAnimation;

    private ImageView ivWindTip;

    private ImageView ivVolumeTip;

    private ImageView ivLightTip;

    /**
     * Holds the looping volume frame list, so the next showVolumeAnimation call can stop it before
     * starting another.
     */
    private AnimationDrawable animationDrawable;

    private ImageView ivSeatSettings;

    private TextView tvSeatSettings;

    private ImageView ivSleepMusic;

    private TextView tvSleepMusic;


    /**
     * Request code sent with the enable-Bluetooth intent in startBluetooth.
     */
    private static final int REQUEST_ENABLE_BT = 3;

    /**
     * Recreated on every onResume and handed to the SeatBleControlManager by
     * addViewUpdateListeners.
     */
    private SeatBleControlManager.CommandListener mCommandListener;

    /**
     * Drawable id of the last colour-level seat icon. In this class it is set only through
     * updateSeatIcon. startSeat and updateButtonStatus restore the icon from it after showing the
     * disabled image. It stays 0 until updateSeatIcon first runs.
     */
    private int LastResource;

    /**
     * Reference frame for the seat artwork. resizeAndResetViews divides the on-screen icon width
     * by these values to get the scale for every size and offset, including those taken from
     * KidSeatConst.
     */
    private int SEAT_LOGO_WIDTH = 840;

    private int SEAT_LOGO_HEIGHT = 840;

    private int SEAT_ANIMATION_HEIGHT = 200;

    private int SEAT_VOLUME_ANIMATION_MARGIN_LEFT = 642;
    private int SEAT_VOLUME_ANIMATION_MARGIN_TOP = 198;

    private int SEAT_WIND_ANIMATION_MARGIN_LEFT = 177;
    private int SEAT_WIND_ANIMATION_MARGIN_TOP = 231;

    /**
     * Share of the window width given to the square seat icon. With a 1080-pixel width the icon
     * gets (int) 842.4 = 842 pixels on each side.
     */
    private double SEAT_LOGO_RESIZE = 0.78;

    /**
     * Height of topView, captured in onWindowFocusChanged. Both slide animations use it as their
     * range, so they move by 0 pixels if it is still 0.
     */
    private int topViewHeight = 0;

    private View mSettingsRedPotView;

    private View topView;

    private View bottomView ;

    private LinearLayout ll_view ;

    private View rlRootView;

    /**
     * Serial read from the intent's "sn" extra in updateCurrentSn.
     */
    private String sn ;

    /**
     * Set true by showSeatTips. Set false once the delayed fade in hideSeatTips has been started.
     */
    private boolean isTipShow = true;
    /**
     * Registered for BroadcastUtils.ACTION_FW_UPDATED in onCreate and removed in onDestroy. It
     * clears the settings red dot.
     */
    private BroadcastReceiver mCleanSettingsRedpotReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            hideSettingsRedPot();
        }
    };

    /**
     * Kept so onDestroy can dismiss it. Each call of showHasDownloadOtaDlg with a usable result
     * replaces the reference.
     */
    private Dialog mHasDownloadOtaDlg;

    /**
     * The listener is built and installed before the device-info request is sent, so the manager
     * already holds this activity's listener. seatBleControlManager must already be set by
     * initManager during onCreate.
     */
    @Override
    protected void onResume() {
        super.onResume();
        initCommandListener();
        addViewUpdateListeners();
        getDeviceInfo();
    }

    /**
     * Order matters here. init stores the sn extra in KidSeatConfigManager and finds the red-dot
     * view. Only then does getSeatUpdateInfo read that sn, with callbacks that toggle the dot. The
     * receiver is registered only after the view it hides exists.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        KidSmartBindUtils.getInstance(this).removeAll();
        setContentView(R.layout.activity_seat_main);
        init();
        getSeatUpdateInfo();
        BroadcastUtils.registerReceiver(this, BroadcastUtils.ACTION_FW_UPDATED, mCleanSettingsRedpotReceiver);
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Dismissing here keeps a still-open install dialog from outliving the activity's window.
        if (mHasDownloadOtaDlg != null) {
            mHasDownloadOtaDlg.dismiss();
        }
        BroadcastUtils.unregisterReceiver(this, mCleanSettingsRedpotReceiver);
    }

    private void showSettingsRedPot() {
        mSettingsRedPotView.setVisibility(View.VISIBLE);
    }

    private void hideSettingsRedPot() {
        mSettingsRedPotView.setVisibility(View.GONE);
    }

    /**
     * Asks the server, through OkHttpUtilsManager, about firmware for the stored version and
     * current serial. A new or already downloaded version lights the red dot, and no new version
     * clears it. onDownloadFinish and onAbort leave the screen unchanged.
     */
    protected void getSeatUpdateInfo() {
        String curVersion = KidSeatConfigManager.getInstance(this).getVersion();
        String sn = KidSeatConfigManager.getInstance(this).getCurrentSn();
        new OkHttpUtilsManager(this).getSeatUpdateInfo(curVersion, sn,new FirmwareUpdateListener(){
            @Override
            public void onLocalHashDownload(final OtaCheckFwNewResult result) {
                // The dot is set before the lifecycle check. The dialog is shown only while the
                // activity is alive, because a dialog needs a live activity window.
                showSettingsRedPot();
                if (KidSeatMainActivity.this.isFinishing() || KidSeatMainActivity.this.isDestroyed()) {
                    return;
                }
                showHasDownloadOtaDlg(result);
            }

            @Override
            public void onDownloadFinish() {

            }

            @Override
            public void onNoNewVersion() {
                hideSettingsRedPot();
            }

            @Override
            public void onHasNewVersion(OtaCheckFwNewResult result) {
                showSettingsRedPot();
            }

            @Override
            public void onAbort() {

            }
        });
    }

    /**
     * Returns without a dialog when the result, its inner result or its version is null, since the
     * message is formatted with that version. Tapping install opens KidSeatOTAActivity with the
     * result and true, then closes the dialog.
     */
    private void showHasDownloadOtaDlg(final OtaCheckFwNewResult result) {
        if (result == null || result.result == null || result.result.version == null) {
            return;
        }
        mHasDownloadOtaDlg = new DialogBuilder()
                .setLayoutId(R.layout.common_dialog_confirm)
                .setMessage(getString(R.string.kidseat_has_download_ota_tips, result.result.version))
                .setOkTextId(R.string.ID_install)
                .setOkListener(new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        KidSeatOTAActivity.startKidSeatOTAActivity(KidSeatMainActivity.this, result, true);
                        dialog.dismiss();
                    }
                })
                .create(this);
        mHasDownloadOtaDlg.show();
    }

    /**
     * initManager must run before showVolumeAnimation, which reads the volume level from
     * mKidSeatConfigManager. initView must run before addListeners, which attaches to the views it
     * finds.
     */
    private void init() {
        initManager();
        initView();
        addListeners();
        showVolumeAnimation(mKidSeatConfigManager.getVolumeLevel());
    }

    private void initCommandListener() {
        // Each incoming code is tested by every if in turn. "51" drives the stored standby state.
        // "41" and "49" both refresh the buttons. "52" and "53" switch the screen off and on
        // directly. "4C" refreshes the icon and tips. Other codes are ignored. command must not be
        // null, because equals is called on it.
        mCommandListener = new SeatBleControlManager.CommandListener() {
            @Override
            public void onCommandReceived(String command, String value) {
                if(command.equals("51")){
                    updateSeatStatus(value);
                }
                if(command.equals("41")){
                    updateButtonStatus(value);
                };
                if(command.equals("49")){
                    updateButtonStatus(value);
                }
                if(command.equals("52")){
                    shutDownSeat();
                }

                if(command.equals("53")){
                    startSeat();
                }
                if(command.equals("4C")){
                    updateSeatInfo();
                }
            }
        };
    }

    private void initView() {
        root = findViewById(R.id.ll_seat_main_view);
        mSettings = (ImageView) findViewById(R.id.iv_setting_kidseat_mainview);
        mback = (ImageView) findViewById(R.id.iv_back_kidseat_mainview);
        rlRootView = findViewById(R.id.rl_root);
        llSeatIcon = (RelativeLayout) findViewById(R.id.ll_seat_icon);
        rlVolumeAnimation = (RelativeLayout) findViewById(R.id.rl_volume_animator);
        rlWindAnimation = (RelativeLayout) findViewById(R.id.rl_wind_animator);
        rlVolumeTip = (RelativeLayout) findViewById(R.id.rl_volume_tip);
        rlWindTip = (RelativeLayout) findViewById(R.id.rl_wind_tip);
        rlLightTip = (RelativeLayout) findViewById(R.id.rl_light_tip);
        ivVolumeTip = (ImageView) findViewById(R.id.iv_volume_tip);
        ivWindTip = (ImageView) findViewById(R.id.iv_wind_tip);
        ivLightTip = (ImageView) findViewById(R.id.iv_light_tip);
        // Runs after the seat icon, animation and tip containers are found, because it resizes and
        // repositions each of them.
        resizeAndResetViews();
        Display display = getWindowManager().getDefaultDisplay();
        // 调整KidSeatSettingPopupWindow高度
        int screenHeight = display.getHeight();
        mKidSeatSettingPopupWindow = new KidSeatSettingPopupWindow(this);
        // The integer division happens before the multiply. A 1925-pixel screen gives 1925 / 10 =
        // 192, then 192 * 4.5 = 864 pixels, the same as a 1920-pixel screen.
        mKidSeatSettingPopupWindow.setHeight((int) (screenHeight / 10 * 4.5));
        mKidSeatSettingPopupWindow.setViewFrom(this);
        mKidSeatSettingPopupWindow.setFocusable(true);// 设置允许在外点击消失
        mKidSeatSettingPopupWindow.setOutsideTouchable(true);
        //底部
        llSettings = (LinearLayout) findViewById(R.id.ll_tab_settings);
        llSleepMusic = (LinearLayout) findViewById(R.id.ll_tab_sleep_music);
        llShutDown = (LinearLayout) findViewById(R.id.ll_tab_shutdown);
        llStart = (LinearLayout) findViewById(R.id.ll_tab_start);
        ivSeatIcon = (ImageView) findViewById(R.id.iv_seat_icon);
        ivWindAnimation = (ImageView) findViewById(R.id.iv_wind_animator);
        ivVolumeAnimation = (ImageView) findViewById(R.id.iv_volume_animator);
        ivSleepMusic = (ImageView) findViewById(R.id.iv_tab_sleep_music);
        ivSeatSettings = (ImageView) findViewById(R.id.iv_tab_settings);
        tvSleepMusic = (TextView) findViewById(R.id.tv_tab_sleep_music);
        tvSeatSettings = (TextView) findViewById(R.id.tv_tab_settings);
        topView = findViewById(R.id.top_view);
        bottomView = findViewById(R.id.bottom_view) ;
        ll_view = (LinearLayout) findViewById(R.id.ll_view) ;
        // Must be found during onCreate, before the update callbacks or the firmware broadcast can
        // toggle it.
        mSettingsRedPotView = findViewById(R.id.img_setting_reddot);
    }

    private void addListeners() {
        root.setOnClickListener(this);
        mSettings.setOnClickListener(this);
        mback.setOnClickListener(this);
        llSettings.setOnClickListener(this);
        llSleepMusic.setOnClickListener(this);
        llShutDown.setOnClickListener(this);
        llStart.setOnClickListener(this);
    }

    /**
     * Called from onResume. seatBleControlManager comes from initManager in onCreate, so it is set
     * by then.
     */
    private void addViewUpdateListeners() {
        seatBleControlManager.setCommandListener(mCommandListener);
    }

    private void updateButtonStatus(String connectionStatus) {
        // Value "01" gives the disabled look: volume animation hidden, start tab shown, settings
        // and sleep-music tabs greyed and disabled. Any other value restores the enabled look,
        // using the seat icon saved in LastResource.
        if(connectionStatus.equals("01")){
            rlVolumeAnimation.setVisibility(View.GONE);
            llStart.setVisibility(View.VISIBLE);
            llShutDown.setVisibility(View.GONE);
            //底部
            ivSeatIcon.setImageResource(R.drawable.child_seat_icon_disable);
            ivSeatSettings.setImageResource(R.drawable.seat_set_disable);
            ivSleepMusic.setImageResource(R.drawable.seat_sleep_disable);
            tvSleepMusic.setTextColor(getResources().getColor(R.color.disable_text_color));
            tvSeatSettings.setTextColor(getResources().getColor(R.color.disable_text_color));
            llSettings.setEnabled(false);
            llSleepMusic.setEnabled(false);
        }else{
            rlVolumeAnimation.setVisibility(View.VISIBLE);
            llStart.setVisibility(View.GONE);
            llShutDown.setVisibility(View.VISIBLE);
            //底部
            ivSeatIcon.setImageResource(getLastResource());
            ivSeatSettings.setImageResource(R.drawable.seat_set);
            ivSleepMusic.setImageResource(KidSeatColorLevelUtil.getSeatSleepMusicIcon(this));
            tvSleepMusic.setTextColor(getResources().getColor(R.color.black));
            tvSeatSettings.setTextColor(getResources().getColor(R.color.black));
            llSettings.setEnabled(true);
            llSleepMusic.setEnabled(true);
            // This check runs after the colour-level sleep icon above, so the sleep-mode image is
            // the one left on screen.
            if(seatBleControlManager.getIsInSleepMode()){
                ivSleepMusic.setImageResource(R.drawable.seat_sleep_on);
            }else{
                ivSleepMusic.setImageResource(R.drawable.seat_sleep);
            }
        }

    }

    /**
     * Unlike updateButtonStatus, this also writes the standby status to KidSeatConfigManager and
     * commits it. A reported "01" stores "00" and disables the screen. Any other value stores "01"
     * and enables it.
     */
    private void updateSeatStatus(String connectionStatus) {
        if(connectionStatus.equals("01")){
           mKidSeatConfigManager.setStandbyStatus("00");
           mKidSeatConfigManager.commit();
           // The settings popup is closed first, so it is not left open over the disabled screen.
           if(mKidSeatSettingPopupWindow.isShowing()){
               mKidSeatSettingPopupWindow.dismiss();
           }
           shutDownSeat();
        }else{
           mKidSeatConfigManager.setStandbyStatus("01");
           mKidSeatConfigManager.commit();
           startSeat();
        }
    }

    private void updateSeatInfo() {
        updateSeatIcon();
        updateSeatTips();
    }

    /**
     * updateCurrentSn runs first, so the sn extra is in KidSeatConfigManager before
     * getSeatUpdateInfo reads getCurrentSn in onCreate.
     */
    private void initManager() {
        updateCurrentSn();
        // getAdapter returns null on a device without Bluetooth; startBluetooth treats a null
        // adapter like a disabled one.
        mBluetoothAdapter = ((BluetoothManager) getSystemService(BLUETOOTH_SERVICE)).getAdapter();
        seatBleControlManager = SeatBleControlManager.getInstance(this);
        mKidSeatConfigManager = KidSeatConfigManager.getInstance(this);
    }

    private void updateCurrentSn(){
        KidSeatConfigManager kidSeatConfigManager;
        // getStringExtra yields null when the intent has no "sn" extra, and that value is stored
        // and committed unchanged.
        sn = getIntent().getStringExtra("sn");
        kidSeatConfigManager = KidSeatConfigManager.getInstance(this);
        kidSeatConfigManager.setCurrentSn(sn);
        kidSeatConfigManager.commit();
    }

    private void startBluetooth() {
        // Launches the system enable-Bluetooth request only when there is no adapter or it is
        // switched off. The answer comes back under REQUEST_ENABLE_BT.
        if (mBluetoothAdapter == null || !mBluetoothAdapter.isEnabled()) {
            Intent enableBtIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
            startActivityForResult(enableBtIntent, REQUEST_ENABLE_BT);
        }
    }

    @Override
    public void onClick(View v) {
        // Taps that CommonUtils reports as double clicks are dropped before any branch runs. Every
        // branch except back and root also logs a StatAgentHelper event.
        if (CommonUtils.isDoubleClick()) {
            return;
        }
        if (v == mSettings) {
            openSeatMoreSettingView();
            StatAgentHelper.onEvent(v.getContext(), "connect_chair_more");
        } else if (v == mback) {
            this.finish();
        } else if (v == llSettings) {
            openSeatSettingPopupWindow();
            StatAgentHelper.onEvent(v.getContext(), "connect_chair_setup");
        } else if (v == llSleepMusic) {
            openSleepMusicView();
            StatAgentHelper.onEvent(v.getContext(), "connect_chair_music");
        } else if (v == llShutDown) {
            shutDown();
            StatAgentHelper.onEvent(v.getContext(), "connect_chair_standby");
        } else if (v == llStart) {
            start();
            StatAgentHelper.onEvent(v.getContext(), "connect_chair_open");
        } else if (v == root) {
            // clicking the background does nothing
        }
    }

    /**
     * Start and standby only send the BLE request. The tabs change later, when the seat reports
     * "51", "52" or "53" through mCommandListener.
     */
    private void start() {
        seatBleControlManager.exitStandbyMode();
    }

    private void shutDown() {
        seatBleControlManager.enterStandbyMode();
    }

    /**
     * Restores the enabled look. Unlike updateButtonStatus, it does not first apply the
     * colour-level sleep icon. It ends by recomputing the seat icon from current settings, which
     * also refreshes LastResource.
     */
    private void startSeat() {
        rlVolumeAnimation.setVisibility(View.VISIBLE);
        llStart.setVisibility(View.GONE);
        llShutDown.setVisibility(View.VISIBLE);
        ivSeatIcon.setImageResource(getLastResource());
        ivSeatSettings.setImageResource(R.drawable.seat_set);
        if(seatBleControlManager.getIsInSleepMode()){
            ivSleepMusic.setImageResource(R.drawable.seat_sleep_on);
        }else{
            ivSleepMusic.setImageResource(R.drawable.seat_sleep);
        }
        tvSleepMusic.setTextColor(getResources().getColor(R.color.black));
        tvSeatSettings.setTextColor(getResources().getColor(R.color.black));
        llSettings.setEnabled(true);
        llSleepMusic.setEnabled(true);
        updateSeatIcon();
    }

    private void shutDownSeat() {
        rlVolumeAnimation.setVisibility(View.GONE);
        // Clearing sleep mode in the manager means the next enabled look shows the plain sleep
        // icon, not the active one.
        seatBleControlManager.setInSleepMode(false);
        llStart.setVisibility(View.VISIBLE);
        llShutDown.setVisibility(View.GONE);
        ivSeatIcon.setImageResource(R.drawable.child_seat_icon_disable);
        ivSeatSettings.setImageResource(R.drawable.seat_set_disable);
        ivSleepMusic.setImageResource(R.drawable.seat_sleep_disable);
        tvSleepMusic.setTextColor(getResources().getColor(R.color.disable_text_color));
        tvSeatSettings.setTextColor(getResources().getColor(R.color.disable_text_color));
        llSettings.setEnabled(false);
        llSleepMusic.setEnabled(false);
        updateSeatIcon();
    }


    private void openSleepMusicView() {
        startActivity(this, KidSeatPlayActivity.class);
    }

    /**
     * The popup is anchored at the bottom centre of root. startUpAnimator then collapses ll_view
     * after a short delay.
     */
    private void openSeatSettingPopupWindow() {
        mKidSeatSettingPopupWindow.showAtLocation(root,
                Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
        startUpAnimator();
    }

    /**
     * Grows ll_view from 0 to topViewHeight over 320 ms. When it finishes, viewMoveAnimator hides
     * ll_view and shows topView again, undoing startUpAnimator.
     */
    public void startDownAnimator(){
        viewMoveAnimator(true,topViewHeight,ll_view);
    }

    private void startUpAnimator() {
        // After 150 ms, ll_view is made visible at topViewHeight and topView is hidden, then
        // ll_view shrinks to 0 over 170 ms. The no-argument Handler binds to the calling thread's
        // looper, so the runnable runs on the UI thread.
        new Handler().postDelayed(new Runnable() {
            public void run() {
                ll_view.setVisibility(View.VISIBLE);
                LinearLayout.LayoutParams layoutParams1 = new LinearLayout.LayoutParams(ll_view.getLayoutParams());
                layoutParams1.height = topViewHeight;
                ll_view.setLayoutParams(layoutParams1);
                topView.setVisibility(View.GONE);
                viewMoveAnimator(false,topViewHeight,ll_view);
            }
        }, ANIMATOR_DELAY_TIME);
    }

    private void openSeatMoreSettingView() {
        startActivity(this, KidSeatSettingActivity.class);
    }

    private void openSeatSearchDeviceView() {
        startActivity(this, KidSeatSearchActivity.class);
    }

    /**
     * Scales the layout from the 840-pixel reference to the real icon width. The icon is 0.78 of
     * the window width, and every container size and offset is multiplied by iconWidth / 840.
     */
    private void resizeAndResetViews() {
        int width = ViewUtils.getViewWidthSize(this, getWindow());
        int seatIconWidth = (int) (width * SEAT_LOGO_RESIZE);
        int seatIconHeight = seatIconWidth;

        // All sizes use float division. With seatIconWidth 842, animationHeight = (int) (200 * 842
        // / 840) = (int) 200.48 = 200, and the wind container gets twice that, 400 by 400.
        int animationHeight =  (int) (SEAT_ANIMATION_HEIGHT * (float) seatIconWidth / SEAT_LOGO_HEIGHT);
        int tipHeight = (int) (KidSeatConst.SEAT_LIGHT_TIP_HEIGHT * (float) seatIconWidth / SEAT_LOGO_HEIGHT);
        int windTipWidth = (int) (KidSeatConst.SEAT_WIND_TIP_WIDTH * (float) seatIconWidth / SEAT_LOGO_WIDTH);
        int volumeTipWidth = (int) (KidSeatConst.SEAT_VOLUME_TIP_WIDTH * (float) seatIconWidth / SEAT_LOGO_WIDTH);
        int lightTipWidth = (int) (KidSeatConst.SEAT_LIGHT_TIP_WIDTH * (float) seatIconWidth / SEAT_LOGO_WIDTH);

        ViewUtils.resizeLinearLayoutViewSize(rlRootView, seatIconWidth, seatIconHeight);
        ViewUtils.resizeRelativeLayoutViewSize(llSeatIcon, seatIconWidth, seatIconHeight);
        ViewUtils.resizeRelativeLayoutViewSize(rlVolumeAnimation, animationHeight, animationHeight);
        ViewUtils.resizeRelativeLayoutViewSize(rlWindAnimation, animationHeight * 2, animationHeight * 2);
        ViewUtils.resizeRelativeLayoutViewSize(rlWindTip, windTipWidth, tipHeight);
        ViewUtils.resizeRelativeLayoutViewSize(rlVolumeTip, volumeTipWidth, tipHeight);
        ViewUtils.resizeRelativeLayoutViewSize(rlLightTip, lightTipWidth, tipHeight);

        // The same ratio scales every left and top offset. For 842 it is about 1.0024, so the left
        // offset 642 becomes about 643.5 before conversion to whole pixels.
        float rate = (float) seatIconWidth / (float) SEAT_LOGO_WIDTH;
        AppLog.warn(TAG,"resizeAndResetViews width = " + width + " seatIconWidth = " + seatIconWidth + " rate = " + rate);
        ViewUtils.moveRelateLayout(rate, SEAT_VOLUME_ANIMATION_MARGIN_LEFT, SEAT_VOLUME_ANIMATION_MARGIN_TOP, rlVolumeAnimation);
        ViewUtils.moveRelateLayout(rate, SEAT_WIND_ANIMATION_MARGIN_LEFT, SEAT_WIND_ANIMATION_MARGIN_TOP, rlWindAnimation);
        ViewUtils.moveRelateLayout(rate, KidSeatConst.SEAT_WIND_TIP_MARGIN_LEFT, KidSeatConst.SEAT_WIND_TIP_MARGIN_TOP, rlWindTip);
        ViewUtils.moveRelateLayout(rate, KidSeatConst.SEAT_VOLUME_TIP_MARGIN_LEFT, KidSeatConst.SEAT_VOLUME_TIP_MARGIN_TOP, rlVolumeTip);
        ViewUtils.moveRelateLayout(rate, KidSeatConst.SEAT_LIGHT_TIP_MARGIN_LEFT, KidSeatConst.SEAT_LIGHT_TIP_MARGIN_TOP, rlLightTip);
    }

    /**
     * Sets only the left and top margins, each scaled by rate and truncated; right and bottom
     * become 0. For example, rate 1.0024 turns 177 into (int) 177.42 = 177.
     */
    private void moveRelateLayout(float rate, int marginLeftPx, int marginTopPx, RelativeLayout relativeLayout){
        RelativeLayout.LayoutParams windLayoutParams = new RelativeLayout.LayoutParams(relativeLayout.getLayoutParams());
        windLayoutParams.setMargins((int) (marginLeftPx * rate), (int) (marginTopPx * rate), 0, 0);
        relativeLayout.setLayoutParams(windLayoutParams);
    }

    /**
     * 设置页面亮度
     * @param level
     */
    public void setBackgroundBrightness(float level) {
        WindowManagerUtil.setBackgroundBright(getWindow(), level);

    }

    /**
     * By the time the window gains focus the layout has been measured, so getHeight returns the
     * real size. The first nonzero reading is kept, and later focus changes retry while the value
     * is still 0.
     */
    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        if(topViewHeight == 0){
            topViewHeight = topView.getHeight();
        }
    }


    /**
     * 更新灯光颜色
     * @param updateSeat 是否向座椅发送指令
     */
    public void updateLightLevel(String lightLevel,boolean updateSeat) {
        //向座椅发送指令
        if(updateSeat){
            // A BLE command is sent only when updateSeat is true. The local config and the views
            // are updated either way.
            seatBleControlManager.setLightLevel(lightLevel);
        }
        //更新本地配置
        mKidSeatConfigManager.setLightLevel(lightLevel);
        mKidSeatConfigManager.commit();
        // Light changes refresh the seat icon as well as the tips. The volume and wind setters
        // refresh only the tips.
        updateSeatIcon();
        updateSeatTips();
    }

    /**
     * Stores the current colour-level drawable in LastResource, for startSeat and
     * updateButtonStatus, then displays it.
     */
    private void updateSeatIcon() {
        setLastResource(KidSeatColorLevelUtil.getSeatColorLevel(this));
        ivSeatIcon.setImageResource(KidSeatColorLevelUtil.getSeatColorLevel(this));
    }

    private void updateSeatTips() {
        ivWindTip.setImageResource(KidSeatColorLevelUtil.getSeatWind(this));
        ivVolumeTip.setImageResource(KidSeatColorLevelUtil.getSeatVolume(this));
        ivLightTip.setImageResource(KidSeatColorLevelUtil.getSeatLight(this));
    }

    /**
     * 更新音量
     * @param updateSeat 是否向座椅发送指令
     */
    public void updateVolumeLevel(String volumeLevel,boolean updateSeat) {
        if(updateSeat){
            seatBleControlManager.setVolumeLevel(volumeLevel);
        }
        // Committed right away, so the stored level matches what was just applied. The looping
        // volume animation is not restarted here.
        mKidSeatConfigManager.setVolumeLevel(volumeLevel);
        mKidSeatConfigManager.commit();
        updateSeatTips();
    }

    /**
     * 更新风量
     * @param updateSeat 是否向座椅发送指令
     */
    public void updateWindLevel(String windLevel,boolean updateSeat) {
        if(updateSeat){
            seatBleControlManager.setWindLevel(windLevel);
        }
        mKidSeatConfigManager.setWindLevel(windLevel);
        mKidSeatConfigManager.commit();
        updateSeatTips();
    }

    /**
     * Waits 2000 ms, then fades all three tips over 1000 ms each through AnimatorUtil and clears
     * isTipShow. The Handler binds to the calling thread's looper, so call this from the UI
     * thread.
     */
    private void hideSeatTips() {
        new Handler().postDelayed(new Runnable() {
            public void run() {
                AnimatorUtil.showAndHiddenAnimation(rlLightTip, AnimatorUtil.AnimationState.STATE_HIDDEN, 1000L);
                AnimatorUtil.showAndHiddenAnimation(rlVolumeTip, AnimatorUtil.AnimationState.STATE_HIDDEN, 1000L);
                AnimatorUtil.showAndHiddenAnimation(rlWindTip, AnimatorUtil.AnimationState.STATE_HIDDEN, 1000L);
                isTipShow = false;
            }
        }, 2000);
    }

    private void hideSeatTip() {
        // Hides all three tips at once without animation. INVISIBLE keeps their space, so the seat
        // layout does not shift.
        rlLightTip.setVisibility(View.INVISIBLE);
        rlVolumeTip.setVisibility(View.INVISIBLE);
        rlWindTip.setVisibility(View.INVISIBLE);
    }

    /**
     * Shows all tips immediately and schedules hideSeatTips, so they stay up about two seconds
     * before fading.
     */
    private void showSeatTips() {
        isTipShow = true;
        rlLightTip.setVisibility(View.VISIBLE);
        rlVolumeTip.setVisibility(View.VISIBLE);
        rlWindTip.setVisibility(View.VISIBLE);
        hideSeatTips();
    }

    private void getLightColorFromSeat() {
        seatBleControlManager.getLightColor();
    }

    private void getDeviceInfo(){
        SeatBleControlManager.getInstance(this).sendGetBleDeviceInfo();
    }

    /**
     * Animates the view's layout height between 0 and height by writing into its LayoutParams on
     * each frame and requesting a layout. isDown grows the view over 320 ms and, at the end, hides
     * ll_view and shows topView. The other direction shrinks it over 170 ms and leaves visibility
     * to the caller.
     */
    private void viewMoveAnimator(final boolean isDown, int height, final LinearLayout view) {

        ValueAnimator animator;
        if (isDown) {
            animator = ValueAnimator.ofInt(0, height);
        } else {
            animator = ValueAnimator.ofInt(height, 0);
        }
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {

            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                int val = (Integer) animation.getAnimatedValue();
                view.getLayoutParams().height = val;
                view.requestLayout();
            }
        });

        animator.addListener(new ValueAnimator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {

            }

            @Override
            public void onAnimationEnd(Animator animation) {
                if(isDown){
                    ll_view.setVisibility(View.GONE);
                    topView.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });
        if(isDown){
            animator.setDuration(ANIMATOR_DOWN_DURATION_TIME);
        }else{
            animator.setDuration(ANIMATOR_UP_DURATION_TIME);
        }
        animator.start();
    }

    public int getLastResource() {
        return LastResource;
    }

    public void setLastResource(int lastResource) {
        LastResource = lastResource;
    }

    /**
     * Hides the wind container 2000 ms later with INVISIBLE, keeping its space in the layout.
     */
    private void hideWindAnimation() {
        new Handler().postDelayed(new Runnable() {
            public void run() {
                rlWindAnimation.setVisibility(View.INVISIBLE);
            }
        }, 2000);
    }

    /**
     * 设置动画
     */
    public void showWindAnimation() {
        // Plays the wind frame list once as the ivWindAnimation background, then schedules the
        // container to disappear after 2 seconds. A fresh drawable is taken from resources on each
        // call, and it is not stored in the animationDrawable field.
        rlWindAnimation.setVisibility(View.VISIBLE);
        AnimationDrawable animationDrawable = (AnimationDrawable) getResources().getDrawable(R.drawable.wind_animlist);
        animationDrawable.setOneShot(true);
        ivWindAnimation.setBackground(animationDrawable);
        animationDrawable.start();
        hideWindAnimation();
    }

    private void hideVolumeAnimation() {
        new Handler().postDelayed(new Runnable() {
            public void run() {
                rlVolumeAnimation.setVisibility(View.INVISIBLE);
            }
        }, 2000);
    }

    /**
     * 设置动画
     * @param level
     */
    public void showVolumeAnimation(String level) {
        // The previous looping drawable is stopped first. "00" hides the container and returns.
        // "01" and "02" pick their own frame lists, and any other value falls back to the third
        // list. The animation loops until the next call stops it, and level must not be null.
        if(animationDrawable != null){
            animationDrawable.stop();
        }
        if(level.equals("00")){
            rlVolumeAnimation.setVisibility(View.GONE);
            return;
        }
        rlVolumeAnimation.setVisibility(View.VISIBLE);
        if(level.equals("01")){
            animationDrawable = (AnimationDrawable) getResources().getDrawable(R.drawable.volume_1_animlist);
        }else if(level.equals("02")){
            animationDrawable = (AnimationDrawable) getResources().getDrawable(R.drawable.volume_2_animlist);
        }else{
            animationDrawable = (AnimationDrawable) getResources().getDrawable(R.drawable.volume_3_animlist);
        }
        animationDrawable.setOneShot(false);
        ivVolumeAnimation.setBackground(animationDrawable);
        animationDrawable.start();
    }

    public void disconnectBleDevice() {
        this.finish();
        seatBleControlManager.destroy();
    }

    @Override
    public void finish() {
        // Every finish call, including the back icon and disconnectBleDevice, calls destroy on
        // SeatBleControlManager right after the activity is marked finishing.
        super.finish();
        seatBleControlManager.destroy();
    }

    private void initGif() {
    }

}
