/*
 * Drives a home page card for one camera: the constructor binds the card's views, loads the first
 * intelligent camera from the user's camera list, and listens for camera list and reset
 * broadcasts. loadCamera and clearCamera set cameraAp and cameraModel, and refreshUi then shows
 * one of two states. With a camera it shows the camera's SSID and live connection status and
 * registers a connectivity receiver; without one it shows a default title and connect button and
 * unregisters that receiver. Each feature button falls back to a web page or the default DVR
 * screen when no camera is held, shows a toast when canRemote() is false, and otherwise starts the
 * feature activity with the camera's details. onDestroy unregisters all three receivers.
 */
package com.qihoo.dr.community.v2.homepage;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.view.View;
import android.widget.TextView;

import com.qihoo.drive.ActivityCarDvr;
import com.qihoo.drive.ActivityDrvingTrackList;
import com.qihoo.drive.ActivityERail;
import com.qihoo.drive.ActivityFindMyCar;
import com.qihoo.drive.ActivityParkingMonitorList;
import com.qihoo.drive.DrAccount.WebViewActivity;
import com.qihoo.drive.R;
import com.qihoo.dr.pojo.CameraAP;
import com.qihoo.dr.pojo.CameraModel;
import com.qihoo.dr.pojo.MyCameraList;
import com.qihoo.dr.utils.AppLog;
import com.qihoo.dr.utils.BroadcastUtils;
import com.qihoo.dr.utils.ToastUtil;
import com.qihoo.dr.utils.pojo.JavaBean.CarCurrentPosition;
import com.qihoo.dr.view2.MyCameraItemView;

/**
 * Home page card for the first intelligent camera in the user's camera list.
 */

public class HomeDeviceViewHolder {

    /**
     * Card root; every view lookup and the Context used for intents and receivers come from it.
     */
    private View rootView;

    /**
     * Built from cameraModel in loadCamera; null means no camera, which hasCamera tests and the
     * open* methods branch on.
     */
    private CameraAP cameraAp;

    /**
     * The list entry cameraAp was built from; updateConnectivityStatus passes it along to fill the
     * status text.
     */
    private CameraModel cameraModel;

    private View layoutView;

    private TextView connectButton;

    private View iconView;

    private TextView titleView;

    // 连接状态
    private TextView statusView;

    private TextView findCarButton;

    private TextView parkingMonitorButton;

    private TextView drivingTrackButton;

    private TextView eRailButton;
    
    private TextView albumButton;

    private View arrowView;

    /**
     * Created on first registration and reused after that, so registering and unregistering both
     * work on the same instance.
     */
    private BroadcastReceiver connectivityReceiver;

    /**
     * Order matters: the views must be bound before loadCamera, because loadCamera ends in
     * refreshUi, which writes to them.
     */
    public HomeDeviceViewHolder(View rootView) {
        this.rootView = rootView;
        initViews();
        loadCamera();

        // From here on, a camera list broadcast reloads the camera and a reset broadcast clears
        // it; both stay registered until onDestroy.
        BroadcastUtils.registerCameraListReceiver(getContext(), cameraListReceiver);
        registerResetReceiver();
    }

    private void registerConnectivityReceiver() {
        if (connectivityReceiver == null) {
            connectivityReceiver = new BroadcastReceiver() {

                @Override
                public void onReceive(Context context, Intent intent) {
                    if (intent.getAction().equals(ConnectivityManager.CONNECTIVITY_ACTION)) {
                        // Re-reads the camera's status into statusView on each network
                        // connectivity change.
                        updateConnectivityStatus();
                    }
                }
            };
        }

        IntentFilter intentFilter = new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION);
        getContext().registerReceiver(connectivityReceiver, intentFilter);
    }

    private void unregisterConnectivityReceiver() {
        // Any Throwable is swallowed, so calling this when nothing is registered, as refreshUi's
        // no-camera branch and onDestroy may do, has no effect.
        try {
            getContext().unregisterReceiver(connectivityReceiver);
        } catch (Throwable e) {
            // ignored: the receiver may not be registered
        }
    }

    private BroadcastReceiver cameraListReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            loadCamera();
        }
    };
    
    private BroadcastReceiver resetReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            clearCamera();
        }
    };

    public void registerResetReceiver() {
        BroadcastUtils.registerResetReceiver(getContext(), resetReceiver);
    }

    public void unregisterResetReceiver() {
        BroadcastUtils.unregisterReceiver(getContext(), resetReceiver);
    }

    private void openWebPage(String url) {
        Intent intent = new Intent(getContext(), WebViewActivity.class);
        intent.putExtra("url", url);
        intent.putExtra("KEY_SUPPORT_ALL", true);
        getContext().startActivity(intent);
    }

    /**
     * Same gate as the other feature buttons: with no camera a web page opens, when canRemote() is
     * false a toast is shown, and otherwise the feature activity starts.
     */
    private void openFindMyCar() {
        if (!hasCamera()) {
            openWebPage("https://dashcam.example/mobile/s800.html#easy-find-car");
            return;
        }

        if (!cameraAp.canRemote()) {
            ToastUtil.showToastById(getContext().getApplicationContext(), R.string.superapp_can_not_rmote_tips);
            return;
        }

        Intent intent = new Intent(getContext(), ActivityFindMyCar.class);
        // Carries the camera's serial, model and IMEI; needReloadCustom is set to true on every
        // launch from this card.
        CarCurrentPosition.CarPosition mCurrentPosition = new CarCurrentPosition.CarPosition();
        mCurrentPosition.sn = cameraAp.getSn();
        mCurrentPosition.modelCutom = cameraAp.getModel();
        mCurrentPosition.imeiCustom = cameraAp.getImei();
        mCurrentPosition.needReloadCustom = true;

        intent.putExtra("ARG_CAR_CURRENT_POSITION", mCurrentPosition);
        intent.putExtra("ARG_CAR_IS_25G", cameraAp.is25G());
        getContext().startActivity(intent);
    }

    private void openParkingMonitor() {
        if (!hasCamera()) {
            openWebPage("https://dashcam.example/mobile/s800.html#view-abnormal");
            return;
        }

        if (!cameraAp.canRemote()) {
            ToastUtil.showToastById(getContext().getApplicationContext(), R.string.superapp_can_not_rmote_tips);
            return;
        }

        Intent intent = new Intent(getContext(), ActivityParkingMonitorList.class);
        intent.putExtra("ARG_SN", cameraAp.getSn());
        intent.putExtra("ARG_IS_25G", cameraAp.is25G());
        intent.putExtra("ARG_MODEL", cameraAp.getModel());
        getContext().startActivity(intent);
    }

    private void openDrivingTrack() {
        if (!hasCamera()) {
            openWebPage("https://dashcam.example/mobile/s800.html#view-trick");
            return;
        }

        if (!cameraAp.canRemote()) {
            ToastUtil.showToastById(getContext().getApplicationContext(), R.string.superapp_can_not_rmote_tips);
            return;
        }

        Intent intent = new Intent(getContext(), ActivityDrvingTrackList.class);
        intent.putExtra("ARG_SN", cameraAp.getSn());
        intent.putExtra("ARG_MODEL", cameraAp.getModel());
        getContext().startActivity(intent);
    }

    /**
     * Unlike the find-car, parking and track buttons, having no camera here opens the default DVR
     * screen (action 0) rather than a web page.
     */
    private void openERail() {
        if (!hasCamera()) {
            openDefaultDvr();
            return;
        }

        if (!cameraAp.canRemote()) {
            ToastUtil.showToastById(getContext().getApplicationContext(), R.string.superapp_can_not_rmote_tips);
            return;
        }

        Intent intent = new Intent(getContext(), ActivityERail.class);
        intent.putExtra("ARG_SN", cameraAp.getSn());
        intent.putExtra("ARG_MODEL", cameraAp.getModel());
        getContext().startActivity(intent);
    }

    /**
     * No camera or remote check here; it opens the DVR screen with action 2 even when cameraAp is
     * null.
     */
    private void openAlbum() {
        openCarDvr(2);
    }

    /**
     * Shared by the five feature buttons and routed by view id; clicks from any other id fall
     * through and do nothing.
     */
    private View.OnClickListener buttonClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            int id = v.getId();

            switch (id) {
                case R.id.home_j701_btn_find_my_car:
                    openFindMyCar();
                    break;

                case R.id.home_j701_btn_parking_monitor:
                    openParkingMonitor();
                    break;

                case R.id.home_j701_btn_drving_track:
                    openDrivingTrack();
                    break;

                case R.id.home_j701_btn_e_rail:
                    openERail();
                    break;

                case R.id.home_j701_btn_album:
                    openAlbum();
                    break;
            }
        }
    };

    private View findViewById(int resId) {
        return rootView.findViewById(resId);
    }
    
    private Context getContext() {
        return rootView.getContext();
    }

    /**
     * The action value picks what ActivityCarDvr is asked to do: 0 comes from openDefaultDvr and 2
     * from openAlbum. cameraAp is passed as is, which is null when no camera is loaded.
     */
    private void openCarDvr(int action) {
        Intent intent = new Intent(getContext(), ActivityCarDvr.class);
        intent.putExtra("ARG_CONNECT_CARDVR_AP", cameraAp);
        intent.putExtra("ARG_CONNECT_CARDVR_ACTION", action);
        getContext().startActivity(intent);
    }

    private void openDefaultDvr() {
        openCarDvr(0);
    }

    private void initViews() {
        layoutView = findViewById(R.id.home_j701_layout);
        // Tapping the card body opens the default DVR screen whether or not a camera is loaded.
        layoutView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                openDefaultDvr();
            }
        });

        connectButton = (TextView) findViewById(R.id.home_j701_btn_connect);
        iconView = findViewById(R.id.home_j701_icon);
        titleView = (TextView) findViewById(R.id.home_j701_title);
        statusView = (TextView) findViewById(R.id.home_j701_status);

        findCarButton = (TextView) findViewById(R.id.home_j701_btn_find_my_car);
        findCarButton.setOnClickListener(buttonClickListener);

        parkingMonitorButton = (TextView) findViewById(R.id.home_j701_btn_parking_monitor);
        parkingMonitorButton.setOnClickListener(buttonClickListener);

        drivingTrackButton = (TextView) findViewById(R.id.home_j701_btn_drving_track);
        drivingTrackButton.setOnClickListener(buttonClickListener);

        eRailButton = (TextView) findViewById(R.id.home_j701_btn_e_rail);
        eRailButton.setOnClickListener(buttonClickListener);

        albumButton = (TextView) findViewById(R.id.home_j701_btn_album);
        albumButton.setOnClickListener(buttonClickListener);

        arrowView = findViewById(R.id.arrow);
    }

    private void loadCamera() {
        // Only the first intelligent camera is used. A found camera replaces cameraAp; when none is
        // found, cameraAp is set back to null.
        cameraModel = MyCameraList.getInstance(getContext()).findFirstIntelligence();
        AppLog.warn("HomeJ701ViewHolder", "initData mCameraModel = " + cameraModel);
        if (cameraModel != null) {
            cameraAp = new CameraAP(cameraModel);
        } else {
            cameraAp = null;
        }

        // Runs after every load, so the UI and the connectivity receiver follow the newest result,
        // including the case where the camera disappeared.
        refreshUi();
    }

    /**
     * Two states keyed on cameraAp. With a camera, the connect button is hidden, the icon, SSID
     * and arrow are shown, and status is filled in now and kept current by the receiver. Without
     * one, the defaults are shown, the status text is disabled and the receiver is dropped.
     */
    private void refreshUi() {
        if (cameraAp != null) {
            setConnectButtonVisible(false);
            iconView.setVisibility(View.VISIBLE);
            titleView.setText(cameraAp.getSSID());

            arrowView.setVisibility(View.VISIBLE);

            updateConnectivityStatus();
            registerConnectivityReceiver();
        } else {
            setConnectButtonVisible(true);
            iconView.setVisibility(View.GONE);
            titleView.setText(R.string.home_j701_title_default);

            arrowView.setVisibility(View.GONE);

            statusView.setText(R.string.home_j701_tips_default);
            statusView.setEnabled(false);

            unregisterConnectivityReceiver();
        }
    }

    private void updateConnectivityStatus() {
        MyCameraItemView.refreshDeviceStatus(getContext(), cameraModel, statusView);
    }

    private void setConnectButtonVisible(boolean visible) {
        if (visible) {
            connectButton.setVisibility(View.VISIBLE);
        } else {
            connectButton.setVisibility(View.GONE);
        }
    }

    private boolean hasCamera() {
        return cameraAp != null;
    }

    /**
     * Reset path: drops both references and redraws in the no-camera state, which also unregisters
     * the connectivity receiver. The camera list receiver stays registered, so a later list
     * broadcast can load a camera again.
     */
    private void clearCamera() {
        cameraAp = null;
        cameraModel = null;
        refreshUi();
    }

    /** external */
    public void onDestroy() {
        // Once these run, no receiver is active again unless loadCamera or registerResetReceiver
        // is called.
        BroadcastUtils.unregisterReceiver(getContext(), cameraListReceiver);
        unregisterConnectivityReceiver();
        unregisterResetReceiver();
    }
}
