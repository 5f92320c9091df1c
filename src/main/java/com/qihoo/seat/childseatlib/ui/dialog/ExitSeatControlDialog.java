/*
 * Confirmation dialog for leaving seat control. Its title, body and Cancel/OK buttons come from
 * string resources, and confirming asks the hosting main screen to disconnect the BLE device.
 */
package com.qihoo.seat.childseatlib.ui.dialog;

import android.content.Context;

import com.qihoo.seat.childseatlib.R;
import com.qihoo.seat.childseatlib.ui.activity.KidSeatMainActivity;
import com.qihoo.seat.kidwidgetlib.dialog.KidSmartBaseDialog;

/**
 * 退出儿童座椅控制
 */
public class ExitSeatControlDialog extends KidSmartBaseDialog {

    public ExitSeatControlDialog(Context context) {
        super(context);
        initDialog();
    }

    public ExitSeatControlDialog(Context context, int themeResId) {
        super(context, themeResId);
        initDialog();
    }

    private void initDialog() {
        initManager();
        updateDialogContent();
    }

    private void updateDialogContent() {
        setDialogTitle(mContext.getString(R.string.seat_exit_seat_control_title));
        setDialogContent(mContext.getString(R.string.seat_exit_seat_control_content));
        setDialogLeftButton(mContext.getString(R.string.ID_Cancel));
        setDialogRightButton(mContext.getString(R.string.ID_OK));
    }

    private void initManager() {
    }

    @Override
    protected void responseConfirm() {
        // After the base confirm handling, mContext is cast to KidSeatMainActivity, so this dialog
        // must be created from that activity; any other context throws ClassCastException on
        // confirm.
        super.responseConfirm();
        ((KidSeatMainActivity) mContext).disconnectBleDevice();
    }
}
