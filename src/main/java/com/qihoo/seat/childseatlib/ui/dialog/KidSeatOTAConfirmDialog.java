/*
 * Asks the user to confirm a firmware OTA update, with a cancel button and a blue update button.
 * Confirming calls startOTA, but only when the dialog's context is a KidSeatOTAActivity.
 */
package com.qihoo.seat.childseatlib.ui.dialog;

import android.content.Context;

import com.google.gson.Gson;
import com.qihoo.seat.childseatlib.R;
import com.qihoo.seat.childseatlib.ui.activity.KidSeatOTAActivity;
import com.qihoo.seat.kidwidgetlib.dialog.KidSmartBaseDialog;

public class KidSeatOTAConfirmDialog extends KidSmartBaseDialog {
    private Gson mGson;

    public KidSeatOTAConfirmDialog(Context context) {
        super(context);
        initDialog();
    }

    public KidSeatOTAConfirmDialog(Context context, int theme) {
        super(context, theme);
        initDialog();
    }

    private void initDialog() {
        initManager();
        updateDialogContent();

    }

    private void updateDialogContent() {
        setDialogTitle(mContext.getString(R.string.seat_confirm_ota_title));
        setDialogContent(mContext.getString(R.string.seat_confirm_ota_content));
        setDialogLeftButton(mContext.getString(R.string.ID_Cancel));
        setDialogRightButton(mContext.getString(R.string.seat_confirm_ota_update));
        rightButton.setTextColor(mContext.getResources().getColor(R.color.update_text_color_blue));
    }

    protected void initManager() {
    }

    /**
     * The base confirm handling always runs. The instanceof check means that any other context
     * gets no OTA start instead of a ClassCastException.
     */
    @Override
    protected void responseConfirm() {
        super.responseConfirm();
        if(mContext instanceof KidSeatOTAActivity){
            ((KidSeatOTAActivity)mContext).startOTA();
        }

    }


}
