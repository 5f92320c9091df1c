/*
 * Lets the user pick when music stops automatically: cancel, after 10 minutes, or after 30
 * minutes. Each of the three switch rows routes its click to onClick. onClick marks the chosen
 * row, schedules the dialog to close 600 ms later, and drives the shared SeatBleControlManager
 * singleton by starting or closing its countdown and storing a countdown command. The layout is
 * inflated and set as content in the constructor before init runs, so findViewById in initView can
 * locate the rows.
 */
package com.qihoo.seat.childseatlib.ui.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Handler;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.qihoo.seat.childseatlib.R;
import com.qihoo.seat.childseatlib.manager.KidSeatConfigManager;
import com.qihoo.seat.childseatlib.manager.SeatBleControlManager;
import com.qihoo.seat.childseatlib.ui.activity.KidSeatPlayActivity;
import com.qihoo.seat.childseatlib.ui.view.SwitchItemViewWithImage;
import com.qihoo.seat.kidutilslib.manager.KidSmartQDasManager;
import com.qihoo.seat.kidutilslib.utils.NumberUtil;

/**
 * 自动停止音乐时间选择对话框
 */
public class KidSeatAutoStopMusicSelectDialog
        extends Dialog
        implements View.OnClickListener {

    private KidSeatConfigManager mKidSeatConfigManager;
    private SeatBleControlManager mSeatBleControlManager;

    private Context mContext;
    private SwitchItemViewWithImage set10Minutes;
    private SwitchItemViewWithImage set30Minutes;
    private SwitchItemViewWithImage cancelMusic;
    private KidSeatPlayActivity mActivity;

    private View mView;

    public KidSeatAutoStopMusicSelectDialog(KidSeatPlayActivity activity, Context context, int themeResId) {
        super(context, themeResId);
        mContext = context;
        mView = LayoutInflater.from(mContext).inflate(R.layout.dialog_auto_stop_music_selector, null);
        mActivity = activity;
        setContentView(mView);
        init();
    }

    private void init() {
        initManager();
        initView();
        addListeners();
    }

    /**
     * Compares conditionName against the current localized labels, one row at a time. A matching
     * label switches exactly that row on and the other two off. A name matching no label turns all
     * three off.
     */
    private void updateCheckboxStatus(String conditionName) {
        if (conditionName.equals(mContext.getResources().getString(R.string.auto_stop_music_cancel))) {
            cancelMusic.setSwitchStatus(true);
        } else {
            cancelMusic.setSwitchStatus(false);
        }

        if (conditionName.equals(mContext.getResources().getString(R.string.auto_stop_music_10_minutes))) {
            set10Minutes.setSwitchStatus(true);
        } else {
            set10Minutes.setSwitchStatus(false);
        }

        if (conditionName.equals(mContext.getResources().getString(R.string.auto_stop_music_30_minutes))) {
            set30Minutes.setSwitchStatus(true);
        } else {
            set30Minutes.setSwitchStatus(false);
        }
    }

    private void initManager() {
        mKidSeatConfigManager = KidSeatConfigManager.getInstance(mContext);
        mSeatBleControlManager = SeatBleControlManager.getInstance(mContext);
    }

    private void initView() {
        cancelMusic = (SwitchItemViewWithImage) findViewById(R.id.auto_stop_music_cancel);
        set10Minutes = (SwitchItemViewWithImage) findViewById(R.id.auto_stop_music_10_minutes);
        set30Minutes = (SwitchItemViewWithImage) findViewById(R.id.auto_stop_music_30_minutes);

        Window dialogWindow = getWindow();
        // The context is cast to Activity to reach its WindowManager, so a non-Activity context
        // throws ClassCastException here.
        WindowManager windowManager = ((Activity) mContext).getWindowManager();
        WindowManager.LayoutParams lp = dialogWindow.getAttributes();
        dialogWindow.setGravity(Gravity.CENTER);
        //宽度为屏幕的60%
        lp.width = (int) (windowManager.getDefaultDisplay().getWidth() * 0.6);
        dialogWindow.setAttributes(lp);
    }

    private void addListeners() {
        cancelMusic.setOnClickListener(this);
        set10Minutes.setOnClickListener(this);
        set30Minutes.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.auto_stop_music_cancel) {
            sendLightCommandToSeat(mContext.getResources().getString(R.string.auto_stop_music_cancel));
            mSeatBleControlManager.closeCountDownTimer();
            // Cancelling closes the running countdown and stores "00" as the countdown command,
            // rather than starting a timer.
            mSeatBleControlManager.setCountDownTimerCommand("00");
        } else if (id == R.id.auto_stop_music_10_minutes) {
            sendLightCommandToSeat(mContext.getResources().getString(R.string.auto_stop_music_10_minutes));
            // The timer takes milliseconds, so 10 * 60 * 1000 = 600000. The command is built from
            // the minute count 10, not from the millisecond value.
            mSeatBleControlManager.setSeatCountDownTimer(10 * 60 * 1000);
            mSeatBleControlManager.setCountDownTimerCommand(NumberUtil.convertToHexWithDoubleDigit(10));
        } else if (id == R.id.auto_stop_music_30_minutes) {
            sendLightCommandToSeat(mContext.getResources().getString(R.string.auto_stop_music_30_minutes));
            // Same pattern as the 10-minute case: 30 * 60 * 1000 = 1800000 ms for the timer, and
            // 30 minutes converted for the command.
            mSeatBleControlManager.setSeatCountDownTimer(30 * 60 * 1000);
            mSeatBleControlManager.setCountDownTimerCommand(NumberUtil.convertToHexWithDoubleDigit(30));
        }
    }

    private void sendLightCommandToSeat(String conditionName) {
        updateCheckboxStatus(conditionName);
        // The Handler binds to the looper of the calling thread, which is the UI thread for
        // onClick. Because dismissal is delayed, the manager calls in onClick finish first, and
        // the newly checked row stays visible for 600 ms.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                closeDialog();
            }
        }, 600);
    }

    private void closeDialog() {
        dismiss();
    }

    private void statisticShutDownTime(int time) {
        KidSmartQDasManager.statisticShutDownEvent(mContext, time);
    }
}
