/*
 * Hosts a single FragmentCamera that connects to a car recorder. The static start helpers pack an
 * optional recorder type and a CameraAP into the launch intent. onCreate reads them back, falling
 * back to a saved camera matched by a pushed serial number, and hands them to the fragment.
 * Permission results and key presses are forwarded to that fragment, and a finish broadcast
 * registered in onCreate and unregistered in onDestroy closes the activity.
 */
package com.qihoo.drive;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;

import com.qihoo.dr.pojo.CameraAP;
import com.qihoo.dr.pojo.CameraModel;
import com.qihoo.dr.pojo.MyCameraList;
import com.qihoo.dr.utils.AppLog;
import com.qihoo.dr.utils.BroadcastUtils;
import com.qihoo.dr.utils.CommonUtils;

public class ActivityCarDvr extends BaseCarDvrActivity {

    private FragmentCamera fragment;

    //根据推送中的sn查找已保存的摄像头
    private CameraAP getPushCameraAp(){
        // Returns a CameraAP only when the push extra is present and non-empty and the reloaded
        // saved camera list holds a camera with that serial; that CameraAP is marked
        // needLaunchPage = 1, and every other path returns null.
        if(getIntent().hasExtra("ARG_CONNECT_CARDVR_PUSH_SN")){
            String push_sn = getIntent().getStringExtra("ARG_CONNECT_CARDVR_PUSH_SN");
            if(!TextUtils.isEmpty(push_sn)) {
                MyCameraList.getInstance(ActivityCarDvr.this).init();
                if (MyCameraList.getInstance(ActivityCarDvr.this).getCount() > 0) {
                    CameraModel camera = MyCameraList.getInstance(ActivityCarDvr.this).findCameraModelBySn(push_sn);
                    if (camera != null) {
                        CameraAP ap = new CameraAP(camera);
                        ap.needLaunchPage = 1;
                        return ap;
                    }
                }
            }
        }
        return null;
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        AppLog.warn("ActivityCarDvr", "onCreate savedInstanceState = " + savedInstanceState + " this = " + this);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_fragment);
        CommonUtils.setStatusBarBgTransparent(getWindow(), this, true);

        String cardvr_type = null;
        CameraAP connectCameraAp = null;
        int type = 0;
        Intent intent = getIntent();
        if(intent != null){
            if(intent.hasExtra("ARG_CONNECT_CARDVR_TYPE")) {
                cardvr_type = intent.getStringExtra("ARG_CONNECT_CARDVR_TYPE");
            }
            // An explicit CameraAP extra takes precedence; the push serial is used only when that
            // extra is absent.
            connectCameraAp = (CameraAP) intent.getSerializableExtra("ARG_CONNECT_CARDVR_AP");
            if(connectCameraAp == null) {
                connectCameraAp = getPushCameraAp();
            }
            type = intent.getIntExtra("ARG_CONNECT_CARDVR_ACTION", 0);
        }

        // Fragment setup failures are logged instead of crashing onCreate, and the finish receiver
        // is still registered afterwards.
        try{
            fragment = new FragmentCamera();
            fragment.setCarDvrType(cardvr_type);
            fragment.setConnectCameraAp(connectCameraAp);
            fragment.setCameraType(type);
            getSupportFragmentManager().beginTransaction().replace(R.id.container, fragment).commit();
            // commit() only schedules the transaction, so this flag is still set before the
            // fragment is attached.
            fragment.setHostedInActivity(true);
        }catch (Throwable e){
            AppLog.warnWithTrace("ActivityCarDvr", "onCreate",e);
        }

        registerFinishReceiver();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    private BroadcastReceiver finishReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            finish();
        }
    };

    private void registerFinishReceiver(){
        BroadcastUtils.registerFinishReceiver(this, finishReceiver);
    }

    private void unregisterFinishReceiver(){
        BroadcastUtils.unregisterFinishReceiver(this, finishReceiver);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if(fragment != null)
        {
            fragment.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    @Override
    public final FragmentCamera getCameraFragment() {
        return fragment;
    }


    /**
     * Gives the fragment the first chance at each key; the activity's default handling runs only
     * when the fragment declines the key or is absent.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (fragment != null && fragment.handleKeyEvent(keyCode, event)) {
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onDestroy() {
        AppLog.warn("ActivityCarDvr", "onDestroy");
        super.onDestroy();
        // Undoes the registration made in onCreate, so a finish broadcast can no longer reach a
        // destroyed activity.
        unregisterFinishReceiver();
    }

    /**
     * Reloads the saved camera list and pre-selects a camera only when exactly one is saved and
     * FragmentCamera.isJ701CanRemote accepts it; with zero cameras, two or more, or a refused one,
     * the activity opens with no CameraAP.
     */
    public static void start(Context context){
        MyCameraList.getInstance(context).init();
        CameraAP connectCameraAp = null;
        if(MyCameraList.getInstance(context).getCount() == 1){
            CameraModel camera = MyCameraList.getInstance(context).getFirst();
            if(camera != null){
                connectCameraAp = new CameraAP(camera);
                if(!FragmentCamera.isJ701CanRemote(context, connectCameraAp)){
                    connectCameraAp = null;
                }
            }
        }
        ActivityCarDvr.startWithConnect(context, null, connectCameraAp);
    }

    /**
     * Does nothing for a null context; an empty type and a null CameraAP are simply left out of
     * the intent.
     */
    public static void startWithConnect(Context context, final String cardvr_type, final CameraAP connectCameraAp){
        if(context == null) return;
        Intent intent = new Intent(context, ActivityCarDvr.class);
        if(!TextUtils.isEmpty(cardvr_type)){
            intent.putExtra("ARG_CONNECT_CARDVR_TYPE", cardvr_type);
        }
        if(connectCameraAp != null){
            intent.putExtra("ARG_CONNECT_CARDVR_AP", connectCameraAp);
        }
        context.startActivity(intent);

        // When the caller is itself a BaseCarDvrActivity, it unregisters its data receiver after
        // the launch has been requested.
        if(context != null && context instanceof BaseCarDvrActivity){
            AppLog.warn("ActivityCarDvr", "setOnConnectCarDvrClickListener unregisterNeedShowBindLianwangmokuaiDlgBroadcast");
            ((BaseCarDvrActivity)context).unregisterDataReceiver();
        }
    }
}
