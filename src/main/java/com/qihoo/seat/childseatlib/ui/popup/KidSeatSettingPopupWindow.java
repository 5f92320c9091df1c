/*
 * Shows a settings popup with three option rows for the seat: wind speed, volume and brightness.
 * Each row shows a list of labels, and its selected index comes from the level stored in
 * KidSeatConfigManager. Tapping a label converts it to a command, animates the row icon and
 * forwards the command to the host KidSeatMainActivity. Device notifications arrive through
 * SeatCommandCallback under codes "43", "45" and "47", and they re-select the row from the stored
 * level. showAtLocation reloads the rows and registers the notification listener, and dismiss
 * unregisters it. setViewFrom must pass a KidSeatMainActivity before any update, because every
 * update casts to that type.
 */
package com.qihoo.seat.childseatlib.ui.popup;

import android.animation.ObjectAnimator;
import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.clj.fastble.exception.BleException;
import com.qihoo.dr.utils.AppLog;
import com.qihoo.dr.utils.analytics.StatAgentHelper;
import com.qihoo.seat.childseatlib.R;
import com.qihoo.seat.childseatlib.callback.SeatCommandCallback;
import com.qihoo.seat.childseatlib.callback.WriteFailureCallback;
import com.qihoo.seat.childseatlib.manager.KidSeatConfigManager;
import com.qihoo.seat.childseatlib.manager.SeatBleControlManager;
import com.qihoo.seat.childseatlib.ui.activity.KidSeatMainActivity;
import com.qihoo.seat.childseatlib.ui.view.SeatSettingControlItem;
import com.qihoo.seat.childseatlib.utils.KidSeatCommandUtil;
import com.qihoo.seat.kidutilslib.utils.AnimatorUtil;
import com.qihoo.seat.kidwidgetlib.base.BasePopupWindow;

import java.util.ArrayList;

public class KidSeatSettingPopupWindow extends BasePopupWindow
        implements View.OnClickListener {
    /**
     * Both animators are replaced on every update. They rotate the row's title icon.
     */
    protected ObjectAnimator lightObjectAnimator;
    protected ObjectAnimator windObjectAnimator;
    private static final String TAG = "KidSeatSettingPopupWindow";
    private Context mContext;
    private View mView;
    private SeatSettingControlItem controlItemWind, controlItemVolume, controlItemLight;
    /**
     * Option labels for the brightness row. Index 0 is the localized "close" label, followed by
     * the level display constants. The index into this list is the row's selected position.
     */
    ArrayList<String> lightList;
    private View topView, middleView, bottomView;
    private ImageView mClose;
    private Activity viewFrom;
    private SeatBleControlManager seatBleControlManager;
    /**
     * Set at the end of initView. Until then, setHeight only sizes the window and leaves the row
     * views alone.
     */
    private boolean isInitFinished = false;
    private SeatBleControlManager.CommandListener mCommandListener;
    private KidSeatConfigManager mKidSeatConfigManager;
    ArrayList<String> volumeList;
    ArrayList<String> windList;

    public KidSeatSettingPopupWindow(Context context) {
        super(context);
        mContext = context;
        init();
    }

    /**
     * initList runs first because it only needs mContext. initListener must run before
     * addListener, since addListener registers mCommandListener with the Bluetooth manager and
     * would otherwise register null.
     */
    private void init() {
        initList();
        mView = LayoutInflater.from(mContext).inflate(R.layout.popup_seat_setting, null);
        setContentView(mView);
        initManager();
        initView();
        initDisconnectCallback();
        initListener();
        addListener();
    }

    private void initListener() {
        // Code "43" goes to the wind row, "45" to volume and "47" to brightness. Passing false
        // makes each update re-read the stored level. Exceptions are logged and not rethrown to
        // the sender.
        SeatCommandCallback.getInstance().setCommandListener(new SeatCommandCallback.CommandListener() {
            @Override
            public void onCommandReceived(String command, String commandValue) {
                try {
                    if (command.equals("43")) {
                        updateWindLevel(commandValue, false);
                    } else if (command.equals("45")) {
                        updateVolumeItem(controlItemVolume.getIvTitleIcon(), commandValue, false);
                    } else if (command.equals("47")) {
                        updateLightItem(commandValue, false);
                    }
                } catch (Throwable e) {
                    AppLog.warnWithTrace(TAG, "initListener", e);
                }
            }
        });
        // This listener is given to the Bluetooth manager in addSeatUpdateListeners. Only code
        // "43" leads to an update here.
        mCommandListener = new SeatBleControlManager.CommandListener() {
            @Override
            public void onCommandReceived(String command, String commandValue) {
                try {
                    if (command.equals("43")) {
                        updateWindLevel(commandValue, false);
                    } else if (command.equals("45")) {

                    } else if (command.equals("47")) {

                    }
                } catch (Throwable e) {
                    AppLog.warnWithTrace(TAG, "initListener", e);
                }
            }
        };
    }

    private void initManager() {
        mKidSeatConfigManager = KidSeatConfigManager.getInstance(mContext);
        seatBleControlManager = SeatBleControlManager.getInstance(mContext);
    }

    private void initDisconnectCallback() {
        // A failed Bluetooth write sends the user to the disconnect screen. Errors raised while
        // doing so are only logged.
        WriteFailureCallback.getInstance().setWriteFailureReceivedListener(new WriteFailureCallback.WriteFailureListener() {
            @Override
            public void onWriteFailureReceived(BleException bleException) {
                try {
                    seatBleControlManager.startDisconnectActivity();
                } catch (Throwable e) {
                    AppLog.warnWithTrace(TAG, "initDisconnectCallback", e);
                }
            }
        });
    }

    private void initView() {
        controlItemWind = mView.findViewById(R.id.control_wind);
        controlItemVolume = mView.findViewById(R.id.control_volume);
        controlItemLight = mView.findViewById(R.id.control_light);
        topView = mView.findViewById(R.id.top_view);
        middleView = mView.findViewById(R.id.middle_view);
        bottomView = mView.findViewById(R.id.bottom_view);
        mClose = mView.findViewById(R.id.iv_close);
        isInitFinished = true;
    }

    @Override
    public void showAtLocation(View parent, int gravity, int x, int y) {
        // The rows re-read the stored levels on every showing. The notification listener is
        // registered again because dismiss clears it.
        initData();
        initListener();
        super.showAtLocation(parent, gravity, x, y);
    }

    /**
     * Returns "" if the resource lookup throws, so building the lists always completes.
     */
    private String getString(int resId) {
        try {
            return mContext.getString(resId);
        } catch (Throwable e) {
            AppLog.warnWithTrace(TAG, "getString", e);
        }
        return "";
    }

    /**
     * The wind list has 5 entries (close, auto, levels 1–3). Volume and brightness have 4 entries
     * (close, levels 1–3). So level 1 is index 2 for wind but index 1 for the others.
     */
    private void initList() {
        windList = new ArrayList<String>();
        windList.add(getString(R.string.seat_setting_option_close));
        windList.add(KidSeatCommandUtil.CMD_LEVEL_AUTO_DISPLAY);
        windList.add(KidSeatCommandUtil.CMD_LEVEL_1_DISPLAY);
        windList.add(KidSeatCommandUtil.CMD_LEVEL_2_DISPLAY);
        windList.add(KidSeatCommandUtil.CMD_LEVEL_3_DISPLAY);

        volumeList = new ArrayList<String>();
        volumeList.add(getString(R.string.seat_setting_option_close));
        volumeList.add(KidSeatCommandUtil.CMD_LEVEL_1_DISPLAY);
        volumeList.add(KidSeatCommandUtil.CMD_LEVEL_2_DISPLAY);
        volumeList.add(KidSeatCommandUtil.CMD_LEVEL_3_DISPLAY);
        lightList = new ArrayList<String>();
        lightList.add(getString(R.string.seat_setting_option_close));
        lightList.add(KidSeatCommandUtil.CMD_LEVEL_1_DISPLAY);
        lightList.add(KidSeatCommandUtil.CMD_LEVEL_2_DISPLAY);
        lightList.add(KidSeatCommandUtil.CMD_LEVEL_3_DISPLAY);
    }

    private void initData() {
        AppLog.warn(TAG, "initData");
        setWindControlItem();
        setVolumeControlItem();
        setLightControlItem();
    }

    private void setWindControlItem() {
        int currentPosition = getCurrentPosition(windList, KidSeatCommandUtil.TYPE_WIND);
        controlItemWind.setList(windList);
        controlItemWind.setCurrentPosition(currentPosition);
        controlItemWind.setTitleIcon(R.drawable.seat_wind_speed);
        controlItemWind.setTitle(R.string.tab_wind_speed);
    }

    private void setVolumeControlItem() {
        int currentPosition = getCurrentPosition(volumeList, KidSeatCommandUtil.TYPE_VOLUME);
        controlItemVolume.setList(volumeList);
        controlItemVolume.setCurrentPosition(currentPosition);
        String volume = mKidSeatConfigManager.getVolumeLevel();
        // The volume row uses an icon matched to the stored raw level instead of a fixed drawable.
        updateVolumeIcon(controlItemVolume.getIvTitleIcon(), volume);
        controlItemVolume.setTitle(R.string.tab_volume);
    }

    private void setLightControlItem() {
        int currentPosition = getCurrentPosition(lightList, KidSeatCommandUtil.TYPE_Light);
        controlItemLight.setList(lightList);
        controlItemLight.setCurrentPosition(currentPosition);
        controlItemLight.setTitleIcon(R.drawable.seat_light);
        controlItemLight.setTitle(R.string.tab_brightness);
    }

    // flag: 1 = wind, 2 = volume, 3 = brightness
    private int getCurrentPosition(ArrayList<String> list, int flag) {
        // Converts the stored level to its display string and finds it in the list. The last match
        // wins, and 0 (the close entry) is the result when nothing matches. For example, if the
        // stored volume converts to the same string as CMD_LEVEL_2_DISPLAY, the volume list
        // returns 2.
        int currentPosition = 0;
        if (flag == KidSeatCommandUtil.TYPE_WIND) {
            for (int i = 0; i < list.size(); i++) {
                // Wind uses its own conversion because its list includes the auto entry.
                String windCommand = KidSeatCommandUtil.covertToWindDisplayCommand(mKidSeatConfigManager.getWindLevel());
                if (list.get(i).equals(windCommand)) {
                    currentPosition = i;
                }
            }
        } else if (flag == KidSeatCommandUtil.TYPE_VOLUME) {
            for (int i = 0; i < list.size(); i++) {
                String volumeCommand = KidSeatCommandUtil.covertToDisplayCommand(mKidSeatConfigManager.getVolumeLevel());
                if (list.get(i).equals(volumeCommand)) {
                    currentPosition = i;
                }
            }
        } else if (flag == KidSeatCommandUtil.TYPE_Light) {
            for (int i = 0; i < list.size(); i++) {
                String lightCommand = KidSeatCommandUtil.covertToDisplayCommand(mKidSeatConfigManager.getLightLevel());
                if (list.get(i).equals(lightCommand)) {
                    currentPosition = i;
                }
            }
        }
        AppLog.warn(TAG, "getCurrentPosition type = " + flag + " ret = " + currentPosition);
        return currentPosition;
    }

    private void addListener() {
        mClose.setOnClickListener(this);
        addSeatSettingControlItemListener();
        addSeatUpdateListeners();
    }

    private void addSeatUpdateListeners() {
        seatBleControlManager.setCommandListener(mCommandListener);
    }

    /**
     * In each listener, name is the tapped label. A label that converts to null is ignored and no
     * statistics event is sent. Passing true skips re-reading the position, since the row already
     * shows the tapped option.
     */
    private void addSeatSettingControlItemListener() {
        controlItemLight.setOnClickedListener(new SeatSettingControlItem.ButtonClickListener() {
            @Override
            public void onButtonClicked(String tag, String name, int position, ImageView iv) {
                try {
                    String cmd = KidSeatCommandUtil.covertCommand(name);
                    if (cmd != null) {
                        updateLightItem(cmd, true);
                        StatAgentHelper.onEvent(mContext, "connect_chair_setup_brightness");
                    }
                } catch (Throwable e) {
                    AppLog.warnWithTrace(TAG, "addSeatSettingControlItemListener", e);
                }
            }
        });

        controlItemVolume.setOnClickedListener(new SeatSettingControlItem.ButtonClickListener() {
            @Override
            public void onButtonClicked(String tag, String name, int position, ImageView iv) {
                try {
                    String cmd = KidSeatCommandUtil.covertCommand(name);
                    if (cmd != null) {
                        updateVolumeItem(iv, cmd, true);
                        StatAgentHelper.onEvent(mContext, "connect_chair_setup_volume");
                    }
                } catch (Throwable e) {
                    AppLog.warnWithTrace(TAG, "addSeatSettingControlItemListener", e);
                }
            }
        });

        controlItemWind.setOnClickedListener(new SeatSettingControlItem.ButtonClickListener() {
            @Override
            public void onButtonClicked(String tag, String name, int position, ImageView iv) {
                try {
                    // Wind labels use covertWindCommand, because the other converter is not used
                    // for the auto option.
                    String cmd = KidSeatCommandUtil.covertWindCommand(name);
                    if (cmd != null) {
                        updateWindLevel(cmd, true);
                        StatAgentHelper.onEvent(mContext, "connect_chair_setup_windspeed");
                    }
                } catch (Throwable e) {
                    AppLog.warnWithTrace(TAG, "addSeatSettingControlItemListener", e);
                }
            }
        });
    }

    private void updateLightItem(String ret, boolean animator) {
        // The brightness icon turns 180 degrees over 500 ms. The activity receives the command and
        // the animate flag.
        lightObjectAnimator = ObjectAnimator.ofFloat(controlItemLight.getIvTitleIcon(), "rotation", 0.0F, 180.0F);
        AnimatorUtil.initAnimator(lightObjectAnimator, 500, 1);
        AnimatorUtil.rotateCover(lightObjectAnimator, true);
        ((KidSeatMainActivity) viewFrom).updateLightLevel(ret, animator);
        // For a device notification, the row is re-selected from the level stored in the config
        // manager.
        if (!animator) {
            int currentPosition = getCurrentPosition(lightList, KidSeatCommandUtil.TYPE_Light);
            controlItemLight.setCurrentPosition(currentPosition);
        }
    }

    private void updateWindLevel(String ret, boolean animator) {
        // The wind icon turns a full 360 degrees over 500 ms, and the activity also plays its wind
        // animation.
        windObjectAnimator = ObjectAnimator.ofFloat(controlItemWind.getIvTitleIcon(), "rotation", 0.0F, 360.0F);
        AnimatorUtil.initAnimator(windObjectAnimator, 500, 1);
        AnimatorUtil.rotateCover(windObjectAnimator, true);
        ((KidSeatMainActivity) viewFrom).updateWindLevel(ret, animator);
        ((KidSeatMainActivity) viewFrom).showWindAnimation();
        if (!animator) {
            int currentPosition = getCurrentPosition(windList, KidSeatCommandUtil.TYPE_WIND);
            controlItemWind.setCurrentPosition(currentPosition);
        }
    }

    private void updateVolumeIcon(ImageView iv, String ret) {
        // "00" to "03" choose the four volume icons. Any other value leaves the icon unchanged.
        if (ret.equals("00")) {
            iv.setImageResource(R.drawable.volume_0);
        } else if (ret.equals("01")) {
            iv.setImageResource(R.drawable.volume_1);
        } else if (ret.equals("02")) {
            iv.setImageResource(R.drawable.volume_2);
        } else if (ret.equals("03")) {
            iv.setImageResource(R.drawable.volume_3);
        }
    }

    private void updateVolumeItem(ImageView iv, String ret, boolean animator) {
        // Volume shows feedback by swapping the icon instead of rotating it. The activity plays a
        // volume animation for the same value.
        updateVolumeIcon(iv, ret);
        ((KidSeatMainActivity) viewFrom).updateVolumeLevel(ret, animator);
        ((KidSeatMainActivity) viewFrom).showVolumeAnimation(ret);
        if (!animator) {
            int currentPosition = getCurrentPosition(volumeList, KidSeatCommandUtil.TYPE_VOLUME);
            controlItemVolume.setCurrentPosition(currentPosition);
        }
    }

    public void setViewFrom(Activity viewFrom) {
        this.viewFrom = viewFrom;
    }

    private void fillData() {
    }

    @Override
    public void setHeight(int height) {
        super.setHeight(height);
        // Base-class construction may call setHeight before the views exist, so resizing waits
        // until initView has finished.
        if (!isInitFinished) {
            return;
        }
        if (controlItemWind == null) {
            return;
        }
        // Each row gets 80% of the height. For a height of 1000, rows are 800, popuHeight is 0.2 ×
        // 1000 × 0.75 = 150, and the spacers are 90, 30 and 15.
        int itemHeight = (int) (height * 0.8);
        controlItemWind.resetViewSize(itemHeight);
        controlItemVolume.resetViewSize(itemHeight);
        controlItemLight.resetViewSize(itemHeight);

        double popuHeight = 0.2 * height * 0.75;
        resetView(topView, (int) (0.6 * popuHeight));
        resetView(middleView, (int) (0.2 * popuHeight));
        resetView(bottomView, (int) (0.1 * popuHeight));
    }

    @Override
    public void onClick(View v) {
        if (v == mClose) {
            dismiss();
        }
    }

    @Override
    public void dismiss() {
        // The host's down animation starts first. Clearing the listener stops device notifications
        // from updating the closed popup, and showAtLocation registers it again.
        restoreWindowBackground();
        SeatCommandCallback.getInstance().setCommandListener(null);
        super.dismiss();
    }

    private void restoreWindowBackground() {
        // Only a KidSeatMainActivity host runs startDownAnimator. Any other host, or none, is
        // skipped.
        if (viewFrom instanceof KidSeatMainActivity) {
            ((KidSeatMainActivity) viewFrom).startDownAnimator();
        }
    }

    public void resetView(View view, int height) {
        // The argument's static type is ViewGroup.LayoutParams, so only width and height are
        // copied into the new LinearLayout params. The height is then replaced.
        ViewGroup.LayoutParams layoutParams = new LinearLayout.LayoutParams(view.getLayoutParams());
        layoutParams.height = height;
        view.setLayoutParams(layoutParams);
    }
}
