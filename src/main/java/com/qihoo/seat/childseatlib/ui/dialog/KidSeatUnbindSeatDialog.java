/*
 * Shows a confirmation dialog that unbinds a child seat from the account. Pressing the left (OK)
 * button sends an unbind request for a seat serial number and closes the dialog straight away. A
 * reply with errcode 0 then tears down the Bluetooth control and the locally stored bound-device
 * records, and notifies unbind listeners. The serial comes from setSn if it was set, otherwise
 * from the config manager's current serial. The managers and Gson used by the request and its
 * callback are created in initManager, so they must exist before the OK button is pressed.
 */
package com.qihoo.seat.childseatlib.ui.dialog;

import android.content.Context;

import com.network.http.callback.StringCallback;
import com.google.gson.Gson;
import com.qihoo.seat.childseatlib.R;
import com.qihoo.seat.childseatlib.manager.KidSeatConfigManager;
import com.qihoo.seat.childseatlib.manager.SeatBleControlManager;
import com.qihoo.seat.kidnetlib.httputils.NetConts;
import com.qihoo.seat.kidnetlib.httputils.OkHttpUtilsManager;
import com.qihoo.seat.kidnetlib.httputils.parser.base.KidSmartResBaseItem;
import com.qihoo.seat.kidutilslib.callback.UnbindDeviceCallback;
import com.qihoo.seat.kidwidgetlib.base.KidSmartUnbindUtils;
import com.qihoo.seat.kidwidgetlib.dialog.KidSmartBaseImageDialog;

import okhttp3.Call;
import okhttp3.Response;

public class KidSeatUnbindSeatDialog extends KidSmartBaseImageDialog {
    private OkHttpUtilsManager mOkHttpUtilsManager;
    private StringCallback unbindCallback;
    private SeatBleControlManager mSeatBleControlManager;
    private String sn = null;
    private KidSeatConfigManager mKidSeatConfigManager;
    private Gson mGson;
    public KidSeatUnbindSeatDialog(Context context) {
        super(context);
        initDialog();
    }

    public KidSeatUnbindSeatDialog(Context context, int theme) {
        super(context, theme);
        initDialog();
    }

    /**
     * The left button carries the OK label. It sends the request and dismisses at once, so the
     * server reply arrives after the dialog is already closed.
     */
    @Override
    protected void responseLeft() {
        super.responseLeft();
        responseConfirm();
        dismiss();
    }

    /**
     * Optional. If this is still null when the request goes out, unbindSeat fills the field from
     * the config manager, and that serial then stays stored here.
     */
    public void setSn(String sn) {
        this.sn = sn;
    }
    @Override
    protected void responseRight() {
        super.responseRight();
        responseCancel();
    }

    private void initDialog() {
        initCallback();
        updateDialogContent();
    }

    private void initCallback() {
        unbindCallback = new StringCallback() {
            @Override
            public void onSuccess(String s, Call call, Response response) {
                // Only errcode 0 counts as success. Any other code, and any transport failure
                // passed to onError, leaves the Bluetooth and stored-device state untouched.
                KidSmartResBaseItem itemBase = mGson.fromJson(s, KidSmartResBaseItem.class);
                if (itemBase.getErrcode() == 0) {
                    dismiss();
                    // Cleanup runs in this order: stop Bluetooth control, clear the bound-device
                    // records, then notify listeners with an empty string.
                    mSeatBleControlManager.destroy();
                    KidSmartUnbindUtils.getInstance(mContext).removeAll();
                    UnbindDeviceCallback.getInstance().setUnbindDeviceSuccessListener("");
                }
            }

            @Override
            public void onError(Call call, Response response, Exception e) {
                super.onError(call, response, e);
            }
        };
    }

    private void updateDialogContent() {
        setDialogTitle(mContext.getString(R.string.seat_unbind_title));
        setDialogContent(mContext.getString(R.string.seat_unbind_content));
        setDialogLeftButton(mContext.getString(R.string.ID_OK));
        setDialogRightButton(mContext.getString(R.string.ID_Cancel));
    }


    @Override
    protected void responseConfirm() {
        super.responseConfirm();
        unbindSeat();
    }

    @Override
    protected void responseCancel() {
        super.responseCancel();
    }

    private void unbindSeat() {
        if (sn == null) {
            sn = mKidSeatConfigManager.getCurrentSn();
        }
        mOkHttpUtilsManager.unbind(NetConts.VALUE_BODY_ACCESS_PRODUCT_SEAT, sn, 0, unbindCallback);
    }

    @Override
    protected void initManager() {
        super.initManager();
        mOkHttpUtilsManager = new OkHttpUtilsManager(mContext);
        mSeatBleControlManager = SeatBleControlManager.getInstance(mContext);
        mKidSeatConfigManager = KidSeatConfigManager.getInstance(mContext);

        mGson = new Gson();
    }

}
