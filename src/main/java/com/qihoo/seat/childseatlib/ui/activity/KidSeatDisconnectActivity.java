/*
 * Screen shown when the seat's Bluetooth link is lost; it lets the user retry by opening the
 * connect dialog for the last known BLE device. onCreate registers the activity with
 * KidSmartBindUtils, sets the layout and calls init. initManager must run first because the
 * connection check, the stored serial and the later reconnect all depend on what it loads. If
 * there is nothing to reconnect to, the screen shows a toast and closes at once.
 */
package com.qihoo.seat.childseatlib.ui.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.clj.fastble.BleManager;
import com.clj.fastble.data.BleDevice;
import com.qihoo.dr.utils.ToastUtil;
import com.qihoo.dr.utils.analytics.StatAgentHelper;
import com.qihoo.seat.childseatlib.R;
import com.qihoo.seat.childseatlib.manager.KidSeatConfigManager;
import com.qihoo.seat.childseatlib.manager.SeatBleControlManager;
import com.qihoo.seat.childseatlib.ui.dialog.KidSeatConnectSeatDialog;
import com.qihoo.seat.kidwidgetlib.base.BaseActivity;
import com.qihoo.seat.kidwidgetlib.base.KidSmartBindUtils;

public class KidSeatDisconnectActivity extends BaseActivity implements View.OnClickListener {

    private ImageView back;

    private RelativeLayout rlRescanSeat;

    private KidSeatConfigManager mKidSeatConfigManager;
    private SeatBleControlManager mSeatBleControlManager;
    private String sn;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        KidSmartBindUtils.getInstance(this).add(this);
        setContentView(R.layout.activity_seat_is_disconnect);
        init();
    }

    private void init() {
        initManager();

        // Either no remembered device or Bluetooth being off ends the screen. In that branch
        // initView and addListeners never run, so no click can reach the unset view fields.
        if (null == mSeatBleControlManager.getCurrentBleDevice() || !BleManager.getInstance().isBlueEnable()) {
            ToastUtil.showToastById(this, R.string.seat_is_disconnected_title);
            finish();
        } else {
            initView();
            addListeners();
        }
    }

    private void initView() {
        back = (ImageView) findViewById(R.id.iv_back_seat_is_disconnect_view);
        rlRescanSeat = (RelativeLayout) findViewById(R.id.rl_rescan_seat);
    }

    private void initManager() {
        mKidSeatConfigManager = KidSeatConfigManager.getInstance(this);
        // The serial is captured once at creation and passed to every connect dialog opened later.
        sn = mKidSeatConfigManager.getCurrentSn();
        mSeatBleControlManager = SeatBleControlManager.getInstance(KidSeatDisconnectActivity.this);
    }

    private void addListeners() {
        back.setOnClickListener(KidSeatDisconnectActivity.this);
        rlRescanSeat.setOnClickListener(KidSeatDisconnectActivity.this);
    }

    @Override
    public void onClick(View v) {
        if (v == back) {
            finish();
        } else if (v == rlRescanSeat) {
            reConnectSeat();
            // The retry analytics event is recorded after the dialog has been shown.
            StatAgentHelper.onEvent(v.getContext(), "connect_chair_retry");
        }
    }

    private void reConnectSeat() {
        // The device is read from the manager again at click time, not cached when the screen was
        // created.
        openConnectionSeatDialog(mSeatBleControlManager.getCurrentBleDevice());
    }

    private void openConnectionSeatDialog(BleDevice device) {
        KidSeatConnectSeatDialog connectDialog = new KidSeatConnectSeatDialog(this, device, sn);
        // The dialog cannot be dismissed by touching outside it, so only its own controls close
        // it.
        connectDialog.setCanceledOnTouchOutside(false);
        connectDialog.show();
    }
}
