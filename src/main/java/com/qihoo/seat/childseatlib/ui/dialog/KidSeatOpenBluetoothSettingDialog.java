/*
 * Shows an image dialog that prompts the user to turn Bluetooth on. The right button runs the
 * confirm hook, which opens the system Bluetooth settings screen, and the left button runs the
 * cancel hook; each then dismisses the dialog.
 */
package com.qihoo.seat.childseatlib.ui.dialog;

import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.Intent;
import android.provider.Settings;

import com.qihoo.seat.childseatlib.R;
import com.qihoo.seat.childseatlib.manager.SeatBleControlManager;
import com.qihoo.seat.kidwidgetlib.dialog.KidSmartBaseImageDialog;

public class KidSeatOpenBluetoothSettingDialog extends KidSmartBaseImageDialog {
    private SeatBleControlManager seatBleControlManager;

    public KidSeatOpenBluetoothSettingDialog(Context context) {
        super(context);
        initDialog();
    }

    public KidSeatOpenBluetoothSettingDialog(Context context, int theme) {
        super(context, theme);
        initDialog();
    }

    /**
     * Left button: runs the cancel hook and then closes the dialog.
     */
    @Override
    protected void responseLeft() {
        super.responseLeft();
        responseCancel();
        dismiss();
    }

    /**
     * Right button: runs the confirm hook, which starts the settings activity, and then closes the
     * dialog.
     */
    @Override
    protected void responseRight() {
        super.responseRight();
        responseConfirm();
        dismiss();
    }

    private void initDialog() {
         updateDialogContent();
    }

    private void updateDialogContent() {
        updateTitleImage(R.drawable.bluetooth_enable);
        setDialogTitle(mContext.getString(R.string.seat_open_bluetooth_setting_title));
        setDialogContent(mContext.getString(R.string.seat_open_bluetooth_setting_content));
        setDialogLeftButton(mContext.getString(R.string.seat_close_bluetooth_setting));
        setDialogRightButton(mContext.getString(R.string.seat_open_bluetooth_setting));
    }

    /**
     * After the base setup, fetches the BLE control manager singleton for mContext.
     */
    @Override
    protected void initManager() {
        super.initManager();
        seatBleControlManager = SeatBleControlManager.getInstance(mContext);
    }

    @Override
    protected void responseConfirm() {
        super.responseConfirm();
        openBluetoothSettingView();
    }

    @Override
    protected void responseCancel() {
        super.responseCancel();
    }

    /**
     * Starts the system Bluetooth settings screen with Settings.ACTION_BLUETOOTH_SETTINGS from
     * mContext.
     */
    private void openBluetoothSettingView() {
        Intent openBtv = new Intent(
                BluetoothAdapter.ACTION_REQUEST_ENABLE);
        Intent intent = new Intent(Settings.ACTION_BLUETOOTH_SETTINGS);
        mContext.startActivity(intent);
    }


}
