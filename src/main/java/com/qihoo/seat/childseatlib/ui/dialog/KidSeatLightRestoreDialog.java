/*
 * Asks the user to confirm restoring the light settings, with a cancel button and a confirm button
 * coloured red; confirming calls restoreLightSettings on the host
 * KidSeatLightColorSettingActivity.
 */
package com.qihoo.seat.childseatlib.ui.dialog;

import android.content.Context;

import com.device.bind.callback.UnbindCallback;
import com.google.gson.Gson;
import com.qihoo.seat.childseatlib.R;
import com.qihoo.seat.childseatlib.manager.KidSeatConfigManager;
import com.qihoo.seat.childseatlib.manager.SeatBleControlManager;
import com.qihoo.seat.childseatlib.ui.activity.KidSeatLightColorSettingActivity;
import com.qihoo.seat.kidnetlib.httputils.OkHttpUtilsManager;
import com.qihoo.seat.kidwidgetlib.dialog.KidSmartBaseDialog;

public class KidSeatLightRestoreDialog extends KidSmartBaseDialog {
    private Gson mGson;
    private UnbindCallback unbindCallback;
    private OkHttpUtilsManager mOkHttpUtilsManager;
    private SeatBleControlManager mSeatBleControlManager;
    private KidSeatConfigManager mKidSeatConfigManager;

    /**
     * Both constructors run initDialog after super, so mContext and the button fields must already
     * be set by the base constructor.
     */
    public KidSeatLightRestoreDialog(Context context) {
        super(context);
        initDialog();
    }

    public KidSeatLightRestoreDialog(Context context, int theme) {
        super(context, theme);
        initDialog();
    }

    private void initDialog() {
        initManager();
        updateDialogContent();
    }

    private void updateDialogContent() {
        setDialogTitle(mContext.getString(R.string.seat_restore_light_title));
        setDialogContent(mContext.getString(R.string.seat_restore_light_content));
        setDialogLeftButton(mContext.getString(R.string.ID_Cancel));
        setDialogRightButton(mContext.getString(R.string.ID_OK));
        // Colours the confirm button red to set it apart from cancel.
        rightButton.setTextColor(mContext.getResources().getColor(R.color.red_color));
    }

    /**
     * Creates the HTTP helper and a Gson instance, and fetches the BLE and config manager
     * singletons for mContext.
     */
    protected void initManager() {
        mOkHttpUtilsManager = new OkHttpUtilsManager(mContext);
        mSeatBleControlManager = SeatBleControlManager.getInstance(mContext);
        mKidSeatConfigManager = KidSeatConfigManager.getInstance(mContext);
        mGson = new Gson();
    }

    @Override
    protected void responseConfirm() {
        // The base confirm handling runs first, then the context is cast to
        // KidSeatLightColorSettingActivity; this throws ClassCastException if the dialog was built
        // with any other Context.
        super.responseConfirm();
        ((KidSeatLightColorSettingActivity) mContext).restoreLightSettings();
    }
}
