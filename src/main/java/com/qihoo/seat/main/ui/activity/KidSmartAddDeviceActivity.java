/*
 * Screen for adding a device. It shows a back button and a child seat entry, tags that entry with
 * the child seat device type, and adds itself to KidSmartBindUtils when created. onClick reacts
 * only to the back button id and finishes the screen, so clicks on the entry reach onClick but
 * match no branch there.
 */
package com.qihoo.seat.main.ui.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.qihoo.seat.R;
import com.qihoo.seat.kidutilslib.utils.SafeChildWatchUtil;
import com.qihoo.seat.kidwidgetlib.base.BaseActivity;
import com.qihoo.seat.kidwidgetlib.base.KidSmartBindUtils;
import com.qihoo.seat.main.manager.DeviceManager;
import com.qihoo.seat.main.ui.view.AddNewDeviceView;

public class KidSmartAddDeviceActivity extends BaseActivity implements View.OnClickListener{

    private ImageView mIvBack;
    private AddNewDeviceView mChildSeat;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_kid_add_device);
        // Adds this screen to the KidSmartBindUtils instance obtained for this context before the
        // views are wired.
        KidSmartBindUtils.getInstance(this).add(this);
        init();
    }

    /**
     * initViews must run first because addListeners sets listeners on the views it looks up; in
     * the reverse order mIvBack would still be null.
     */
    private void init(){
        initViews();
        addListeners();
    }

    private void addListeners(){
        mIvBack.setOnClickListener(this);
        mChildSeat.setOnClickListener(this);
        // Passes DeviceManager's child seat type constant to the entry view.
        mChildSeat.setAddDeviceType(DeviceManager.DEVICE_TYPE_CHILD_SEAT);
    }

    private void initViews(){
        mIvBack = (ImageView) findViewById(R.id.iv_back_kidsmart_add_device_view);
        mChildSeat = (AddNewDeviceView) findViewById(R.id.add_child_seat);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.iv_back_kidsmart_add_device_view) {
            finish();
        }
    }

    /**
     * Starts the SafeChildWatch app when SafeChildWatchUtil reports it installed, and otherwise
     * asks the util to open a browser download for it.
     */
    private void responseSafeChildWatch() {
        if (SafeChildWatchUtil.isInstallSafeChildWatchApp(KidSmartAddDeviceActivity.this)) {
            SafeChildWatchUtil.startSafeChildWatchApp(KidSmartAddDeviceActivity.this);
        } else {
            SafeChildWatchUtil.openBrowserDowloadSafeChildWatchApp(KidSmartAddDeviceActivity.this);
        }
    }
}
