/*
 * Image dialog that asks whether to restore the light settings, with OK on the left and Cancel on
 * the right. The left button runs the confirm hook and dismisses the dialog; confirming calls
 * restoreLightSettings on the host KidSeatLightColorSettingActivity. The right button only runs
 * the cancel hook.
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
import com.qihoo.seat.kidwidgetlib.dialog.KidSmartBaseImageDialog;

public class KidSeatRestoreLightDialog extends KidSmartBaseImageDialog {
    private Gson mGson;
    private UnbindCallback unbindCallback;
    private OkHttpUtilsManager mOkHttpUtilsManager;
    private SeatBleControlManager mSeatBleControlManager;
    private KidSeatConfigManager mKidSeatConfigManager;
    private String sn;

    public KidSeatRestoreLightDialog(Context context) {
        super(context);
        initDialog();
    }

    public KidSeatRestoreLightDialog(Context context, int theme) {
        super(context, theme);
        initDialog();
    }

    /**
     * OK sits on the left here, so the left button runs the confirm path and then dismisses.
     */
    @Override
    protected void responseLeft() {
        super.responseLeft();
        responseConfirm();
        dismiss();
    }

    public void setSn(String sn) {
        this.sn = sn;
    }

    /**
     * The right button is Cancel. It runs the cancel hook but does not call dismiss itself.
     */
    @Override
    protected void responseRight() {
        super.responseRight();
        responseCancel();
    }

    private void initDialog() {
         updateDialogContent();
    }

    private void updateDialogContent() {
        updateTitleImage(R.drawable.info_icon);
        setDialogTitle(mContext.getString(R.string.seat_restore_light_title));
        setDialogContent(mContext.getString(R.string.seat_restore_light_content));
        // Button order is OK left and Cancel right, which matches how responseLeft and
        // responseRight are wired above.
        setDialogLeftButton(mContext.getString(R.string.ID_OK));
        setDialogRightButton(mContext.getString(R.string.ID_Cancel));
    }

    @Override
    protected void responseConfirm() {
        // The base confirm handling runs first. The cast then needs mContext to be a
        // KidSeatLightColorSettingActivity, or it throws ClassCastException.
        super.responseConfirm();
        ((KidSeatLightColorSettingActivity) mContext).restoreLightSettings();
    }

    @Override
    protected void responseCancel() {
        super.responseCancel();
    }

    @Override
    protected void initManager() {
        // After the base setup, creates the HTTP helper and a Gson instance, and fetches the BLE
        // and config manager singletons.
        super.initManager();
        mOkHttpUtilsManager = new OkHttpUtilsManager(mContext);
        mSeatBleControlManager = SeatBleControlManager.getInstance(mContext);
        mKidSeatConfigManager = KidSeatConfigManager.getInstance(mContext);
        mGson = new Gson();
    }

}
