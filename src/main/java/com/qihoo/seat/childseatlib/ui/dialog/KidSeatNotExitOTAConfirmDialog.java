package com.qihoo.seat.childseatlib.ui.dialog;

import android.content.Context;
import android.view.View;

import com.google.gson.Gson;
import com.qihoo.seat.childseatlib.R;
import com.qihoo.seat.kidwidgetlib.dialog.KidSmartBaseDialog;

public class KidSeatNotExitOTAConfirmDialog extends KidSmartBaseDialog {
    private Gson mGson;

    public KidSeatNotExitOTAConfirmDialog(Context context) {
        super(context);
        initDialog();
    }

    public KidSeatNotExitOTAConfirmDialog(Context context, int theme) {
        super(context, theme);
        initDialog();
    }

    private void initDialog() {
        initManager();
        updateDialogContent();

    }

    private void updateDialogContent() {
        setDialogTitle(mContext.getString(R.string.seat_confirm_ota_title));
        setDialogContent(mContext.getString(R.string.seat_confirm_ota_content_exit));
         // Hiding the left button and the divider next to it lets the right button stand alone
         // without a stray separator.
         leftButton.setVisibility(View.GONE);
         middleLine.setVisibility(View.GONE);
        setDialogRightButton(mContext.getString(R.string.ID_I_Know));
        rightButton.setTextColor(mContext.getResources().getColor(R.color.update_text_color_blue));
    }

    protected void initManager() {
    }


}
