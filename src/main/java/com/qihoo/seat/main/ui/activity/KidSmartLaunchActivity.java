/*
 * Start screen that builds a network helper, the config, encryption and restore managers and a
 * Gson instance, then opens KidSmartAddDeviceActivity. The helpers are created on every onCreate
 * and held in fields. The savedInstanceState check means a recreation such as a rotation rebuilds
 * the helpers but does not push a second add device screen. onResume starts nothing, so coming
 * back to this screen leaves the stack as it is.
 */
package com.qihoo.seat.main.ui.activity;

import android.content.Context;
import android.os.Bundle;

import com.login.account.callback.LoginCallback;
import com.google.gson.Gson;
import com.qihoo.seat.R;
import com.qihoo.seat.kidnetlib.httputils.OkHttpUtilsManager;
import com.qihoo.seat.kidnetlib.httputils.manager.KidSmartRestoreManager;
import com.qihoo.seat.kidutilslib.manager.KidSmartConfigManager;
import com.qihoo.seat.kidutilslib.manager.KidSmartEncryptionManager;
import com.qihoo.seat.kidwidgetlib.base.BaseActivity;

public class KidSmartLaunchActivity extends BaseActivity {

    private KidSmartConfigManager mKidSmartConfigManager;
    private LoginCallback loginCallback;
    private KidSmartRestoreManager mKidSmartRestoreManager;
    private KidSmartEncryptionManager mKidSmartEncryptionManager;

    private Context mContext;
    private OkHttpUtilsManager mOkHttpUtilsManager;
    private Gson mGson;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_layout_launch);
        mContext = this;
        init();
        // savedInstanceState is null only on a first creation; after a restore, the first creation
        // has already started the add device screen, so it is not started twice.
        if (savedInstanceState == null) {
            showAddDevicesView();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // KidSmartAddDeviceActivity is opened once from onCreate, so a return
        // to this screen does not start it again.
    }

    private void init(){
        initManager();
    }

    /**
     * Every helper is created here before any later step can read the fields;
     * KidSmartConfigManager comes from a shared getInstance while the others are new per creation.
     */
    private void initManager(){
        mOkHttpUtilsManager = new OkHttpUtilsManager(this);
        mKidSmartConfigManager = KidSmartConfigManager.getInstance(this);
        mKidSmartEncryptionManager = new KidSmartEncryptionManager(this);
        mKidSmartRestoreManager = new KidSmartRestoreManager(this);
        mGson = new Gson();
    }

    private void showAddDevicesView(){
        // startActivity with a Context and a Class is the overload that BaseActivity supplies, not
        // one from Android's Activity.
        startActivity(this, KidSmartAddDeviceActivity.class);
    }
}
