/*
 * Shows one recorded driving track: its start and end addresses, distance, duration and average
 * speed, and its path drawn on a map with start and end markers. The track passed in the intent is
 * shown at once; the detailed track is then fetched by serial number and track id and drawn. One
 * IotClient serves three requests, load, delete and share, and its retry count is reused as the
 * tag that tells the shared callback which request answered. Delete asks for confirmation and
 * closes the screen on success; share opens a popup with a link built from the track id and the
 * user's nickname.
 */
package com.qihoo.drive;

import android.app.Dialog;
import android.content.DialogInterface;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.qihoo.drive.DrAccount.AccountManager;
import com.qihoo.dr.community.Constants2;
import com.qihoo.dr.community.ShareOptionPopup;
import com.qihoo.dr.config.AppConfig;
import com.qihoo.dr.utils.AppLog;
import com.qihoo.dr.utils.BroadcastUtils;
import com.qihoo.dr.utils.CommonUtils;
import com.qihoo.dr.utils.DialogUtils;
import com.qihoo.dr.utils.IotClient;
import com.qihoo.dr.utils.IotHttpClient;
import com.qihoo.dr.utils.ToastUtil;
import com.qihoo.dr.utils.analytics.StatAgentHelper;
import com.qihoo.dr.utils.pojo.JavaBean.DrvingTrackList;
import com.qihoo.dr.utils.ui.KeepScreenActivity;
import com.qihoo.dr.utils.ui.TextLoadingDialog;
import com.norbelix.mobile.lbs.appfactory.QHAppFactory;
import com.norbelix.mobile.lbs.map.BitmapDescriptorFactory;
import com.norbelix.mobile.lbs.map.MapCtrl;
import com.norbelix.mobile.lbs.map.MapView;
import com.norbelix.mobile.lbs.map.Marker;
import com.norbelix.mobile.lbs.map.Polyline;
import com.norbelix.mobile.lbs.model.LatLng;

import java.util.ArrayList;
import java.util.List;

/*
行车轨迹详情
 */
public class ActivityDrvingTrackDetail extends KeepScreenActivity {
    //地图
    private MapView mapView;
    //当前轨迹
    private DrvingTrackList.Data trackData;
    /**
     * Device serial number sent with the track id in every request; when it is empty, no request
     * is sent.
     */
    private String sn;
    //车型
    private String model = "";
    private Dialog confirmDialog = null;
    private Handler handler = new Handler(Looper.getMainLooper());

    //按钮
    private View deleteButton, shareButton;
    //位置
    private TextView startAddress, endAddress;
    //距离
    private TextView distanceText;
    //时长
    private TextView durationText;
    //平均速度
    private TextView speedText;

    /**
     * Map controller taken from mapView in initMap; drawing needs it, so initMap must run before
     * any track is drawn.
     */
    private MapCtrl map;

    /**
     * Each request method creates it again through initRequest when it is null.
     */
    private IotClient trackRequest;
    private TextLoadingDialog loadingDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (!QHAppFactory.init(this)) {
            AppLog.error("ActivityDrvingTrackDetail", "onCreate QHAppFactory.init failed!");
        }
        QHAppFactory.setDebugMode(false);
        setContentView(R.layout.activity_drving_track_detail);
        CommonUtils.setStatusBarBgTransparent(getWindow(), this, true);

        findViewById(R.id.btnBack).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        ((TextView) findViewById(R.id.textTitle)).setText(R.string.activity_drving_track_detail_title);

        // The track, serial and model come only from the launching intent; a missing model extra
        // replaces the empty default with null.
        if(getIntent() != null){
            trackData = getIntent().getParcelableExtra("ARG_DRVING_TRACK_DATA");
            sn = getIntent().getStringExtra("ARG_SN");
            model = getIntent().getStringExtra("ARG_MODEL");
        }
        // Order matters: the views must exist before the map is set up from mapView, the map must
        // exist before drawing, and updateInfo shows the intent's track before the detailed one
        // arrives.
        initViews();
        initRequest();
        initMap();
        updateInfo();
        requestTrack();
    }

    /**
     * Needs both a serial and a track; otherwise nothing is fetched and no dialog is shown.
     */
    private void requestTrack() {
        //拉取行车轨迹
        if(!TextUtils.isEmpty(sn) && trackData != null) {
            if(trackRequest == null){
                initRequest();
            }
            // Any earlier loading dialog is dismissed so only one stays on screen; the delete and
            // share requests do the same.
            if (loadingDialog != null) {
                loadingDialog.dismiss();
            }
            loadingDialog = TextLoadingDialog.createWithResId(this, R.string.ID_Loading);
            loadingDialog.show();
            // Tag 1 makes the callback treat the answer as the track detail.
            trackRequest.setRetryCount(1);
            trackRequest.getDrvingTrackDetail(sn, trackData.trackId);
        }
    }

    private void drawTrack(){
        // buildPath draws the polyline and returns its points, and the first and last of them get
        // the start and end markers.
        drawEndpoints(buildPath());
    }

    private void initRequest(){
        trackRequest = new IotClient(this, null);
        AccountManager am = AccountManager.getInstance();
        // The credentials and the callback are set only when an account manager exists.
        if(am!=null){
            trackRequest.setUserName(am.getUserName());
            trackRequest.setSessionKey(am.getSessionKey());
            trackRequest.setDeviceId(am.getDeviceId());
            trackRequest.setCallback(new IotHttpClient.RequestCallback() {
                @Override
                public void onFail(int code, String reason) {
                    if(loadingDialog != null){
                        loadingDialog.dismiss();
                    }
                    // The tag is read when the answer arrives, so it names the most recently
                    // started request; a tag outside 1 to 3 only dismisses the dialog.
                    int type = trackRequest.getRetryCount();
                    switch(type){
                        case 1://拉取行车轨迹
                            showPathFailed();
                            break;
                        case 2://删除行车轨迹
                            showDeleteFailed();
                            break;
                        case 3://请求分享行车轨迹
                            showNetworkError();
                            break;
                    }
                }

                @Override
                public void onSuccess(Object... args) {
                    if(loadingDialog != null){
                        loadingDialog.dismiss();
                    }
                    int type = trackRequest.getRetryCount();
                    switch(type){
                        case 1:
                            onTrackLoaded(args);
                            break;
                        case 2:
                            onDeleteSuccess();
                            break;
                        case 3:
                            showShareDialog(shareButton);
                            break;
                    }
                }
            });
        }
    }

    private void onTrackLoaded(Object ...args){
        // Only a DrvingTrackList.Data first argument replaces the current track; any other result
        // leaves the screen as it was, apart from the dismissed dialog.
        if(args != null && args.length > 0 && args[0] instanceof DrvingTrackList.Data){
            trackData = ((DrvingTrackList.Data)args[0]);
            drawTrack();
            updateInfo();
        }
    }

    private void showPathFailed(){
        ToastUtil.showToastById(this, R.string.drving_track_get_path_fail);
    }

    private void onDeleteSuccess(){
        if(trackData != null){
            // Broadcasts the deleted track id, then confirms with a toast and closes this screen.
            BroadcastUtils.sendTrackDeletedBroadcast(this, trackData.trackId);
        }
        ToastUtil.showToastById(this, R.string.drving_track_delete_success);
        finish();
    }

    private void showDeleteFailed(){
        ToastUtil.showToastById(this, R.string.drving_track_delete_fail);
    }

    private void showNetworkError(){
        ToastUtil.showToastById(this, R.string.network_error_dlg_tips);
    }

    /**
     * Looks up the views used by updateInfo and by the map; the share and delete buttons each log
     * an analytics event with the model before they start their action.
     */
    private void initViews() {
        mapView = (MapView) findViewById(R.id.map);
        deleteButton = findViewById(R.id.btn_delete);
        shareButton = findViewById(R.id.btn_share);
        startAddress = (TextView) findViewById(R.id.start_addr);
        endAddress = (TextView) findViewById(R.id.end_addr);
        distanceText = (TextView) findViewById(R.id.drving_distance);
        durationText = (TextView) findViewById(R.id.drving_duration);
        speedText = (TextView)findViewById(R.id.drving_speed);

        shareButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                StatAgentHelper.onEventWithParam(v.getContext(), "connect_remote_trajectory_details_share", "Model", model);
                requestShare();
            }
        });
        deleteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                StatAgentHelper.onEventWithParam(v.getContext(), "connect_remote_trajectory_details_delete", "Model", model);
                showDeleteConfirm();
            }
        });
    }

    private void requestShare(){
        //请求分享行车轨迹
        if(!TextUtils.isEmpty(sn) && trackData != null) {
            if(trackRequest == null){
                initRequest();
            }
            if (loadingDialog != null) {
                loadingDialog.dismiss();
            }
            loadingDialog = TextLoadingDialog.createWithResId(this, R.string.ID_Loading);
            loadingDialog.show();
            // Tag 3: a successful answer opens the share popup anchored on the share button.
            trackRequest.setRetryCount(3);
            trackRequest.shareDrvingTrack(sn, trackData.trackId);
        }
    }

    private void requestDelete(){
        //删除行车轨迹
        if(!TextUtils.isEmpty(sn) && trackData != null) {
            if(trackRequest == null){
                initRequest();
            }
            if (loadingDialog != null) {
                loadingDialog.dismiss();
            }
            loadingDialog = TextLoadingDialog.createWithResId(this, R.string.ID_Deleting);
            loadingDialog.show();
            // Tag 2: success broadcasts the deletion and closes the screen, and failure shows a
            // toast.
            trackRequest.setRetryCount(2);
            trackRequest.deleteDrvingTrack(sn, trackData.trackId);
        }
    }

    //删除确认
    private void showDeleteConfirm(){
        // The positive button dismisses the dialog and sends the delete request; confirmDialog is
        // cleared on any dismissal, so onDestroy only dismisses a dialog that is still showing.
        confirmDialog = DialogUtils.twoButtonDialogWithTitle(this,
                R.layout.dialog_exit_confirm, R.string.drving_track_dlg_Confirm_tips,
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        confirmDialog = null;
                        requestDelete();
                    }
                },
                null);
        confirmDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                confirmDialog = null;
            }
        });
        confirmDialog.show();
    }

    //分享
    private void showShareDialog(View v){
        // The popup appears only for a logged-in user with a loaded track; otherwise a successful
        // share request shows nothing.
        AccountManager am = AccountManager.getInstance();
        if(am!=null){
            if(am.isLoggedIn()) {
                if(trackData == null){
                    return;
                }
                String nick = Constants2.getNickName(am);
                // The nickname is URL-encoded because it goes into the query string; the track id
                // is appended as it is.
                String mShareUrl ="https://" + AppConfig.iotHost +"/h5/track/mytrack.html?track_id="+trackData.trackId+"&nick_name="+ Uri.encode(nick);
                ShareOptionPopup.create(this, "TRANSACTION_NONE")
                        .setShareItem(null)
                        .setShareTitle("驾途相机")
                        .setShareMessage("想知道我去哪了，就点开看看吧")
                        .setShareUrl(mShareUrl)
                        .setShareImageUrl("https://static.share.example/logo.png")
                        .setSharePhotoUrl(nick)
                        .setShowDownload(false)
                        .setShowReport(false)
                        .show(v);
            }
        }
    }

    /**
     * Without a track nothing is updated; empty addresses leave the address views untouched.
     */
    private void updateInfo(){
        //更新基础数据
        if(trackData == null){
            return;
        }
        if(trackData.origin != null && !TextUtils.isEmpty(trackData.origin.address)){
            startAddress.setText(trackData.origin.address);
        }
        if(trackData.dest != null && !TextUtils.isEmpty(trackData.dest.address)) {
            endAddress.setText(trackData.dest.address);
        }
        // The track's display strings get fixed km and km/h suffixes.
        distanceText.setText(trackData.getMileageDisplay() + " km");
        durationText.setText(trackData.getDurationDisplay(durationText.getContext()));
        speedText.setText(trackData.getSpeedDisplay() + " km/h");
    }


    private void drawEndpoints(List<LatLng> pts){
        // A null or empty list draws no markers; a single point gets both markers at the same
        // position.
        if(pts != null && pts.size() > 0) {
            addMarker(pts.get(0), R.drawable.ic_map_start_point);
            addMarker(pts.get(pts.size() - 1), R.drawable.ic_map_end_point);
        }
    }

    private void addMarker(LatLng pt, int res){
        //加Marker
        Marker mark = new Marker();
        mark.setPosition(pt.latitude, pt.longitude);
        mark.setIcon(BitmapDescriptorFactory.fromResource(res));
        map.addOverlay(mark);
    }

    //获取路线
    private List<LatLng> buildPath(){
        // Returns null without drawing when there is no track or no path.
        if(trackData != null && trackData.path != null) {
            List<LatLng> pointList = new ArrayList<LatLng>();
            double minLat = 0.0, maxLon = 0.0, maxLat = 0.0, minLon = 0.0;
            for (int index = 0; index < trackData.path.size(); index++) {
                DrvingTrackList.Point p = trackData.path.get(index);
                try {
                    LatLng pt = null;
                    // mlat and mlon are parsed as decimal strings; a point that fails to parse is
                    // logged and skipped, so it neither joins the line nor affects the bounds.
                    pt = new LatLng(Double.parseDouble(p.mlat), Double.parseDouble(p.mlon));
                    pointList.add(pt);
                    // The first parsed point seeds all four bounds; later points only widen them.
                    if(pointList.size() == 1){
                        minLat = pt.latitude;
                        minLon = pt.longitude;
                        maxLat = pt.latitude;
                        maxLon = pt.longitude;
                    }else{
                        if(pt.latitude < minLat) {
                            minLat = pt.latitude;
                        }
                        if(pt.longitude < minLon){
                            minLon = pt.longitude;
                        }
                        if(pt.latitude > maxLat){
                            maxLat = pt.latitude;
                        }
                        if(pt.longitude > maxLon){
                            maxLon = pt.longitude;
                        }
                    }
                } catch (Throwable e) {
                    AppLog.warnWithTrace("ActivityDrvingTrackDetail", "showPath", e);
                }
            }
            // The polyline is added even when no point parsed, in which case it has no points.
            Polyline stops = new Polyline();
            stops.setPoints(pointList);
            stops.setColor(0xFFFF7806);
            map.addOverlay(stops);

            if(pointList.size() > 0){
                // Each bound is widened by 0.006 degrees, with longitude passed before latitude:
                // points at latitudes 39.90 and 39.95 give a latitude range from 39.894 to 39.956,
                // which leaves a margin around the path.
                map.moveToBound(minLon - 0.006, minLat - 0.006, maxLon + 0.006, maxLat + 0.006, 300);
            }
            return pointList;
        }
        return null;
    }

    private void initMap() {
        // The start-up center and zoom stay in place until a path is drawn and moveToBound moves
        // the view.
        mapView.setTextureView(false);
        mapView.init(this, 116.39795684568526, 39.89438780040109, 15.55f);
        map = mapView.getMap();
    }

    @Override
    public void onPause() {
        AppLog.warn("ActivityDrvingTrackDetail", "onPause");

        super.onPause();
        // Map lifecycle errors are caught and logged so they do not stop the activity lifecycle.
        try {
            mapView.onPause();
        } catch (Throwable e) {
            AppLog.error("ActivityDrvingTrackDetail", "onDestroy");
        }
    }

    @Override
    public void onResume() {
        AppLog.warn("ActivityDrvingTrackDetail", "onResume");

        super.onResume();
        try {
            mapView.onResume();
        } catch (Throwable e) {
            AppLog.error("ActivityDrvingTrackDetail", "onDestroy");
        }
    }

    @Override
    public void onDestroy() {
        AppLog.warn("ActivityDrvingTrackDetail", "onDestroy");
        try {
            // Cleanup runs before super.onDestroy: the map, the network client and any dialog
            // still showing are released or dismissed.
            mapView.onDestroy();
        } catch (Throwable e) {
            AppLog.error("ActivityDrvingTrackDetail", "onDestroy");
        }
        if(trackRequest != null){
            trackRequest.release();
        }
        if (confirmDialog != null) {
            confirmDialog.dismiss();
        }
        if (loadingDialog != null) {
            loadingDialog.dismiss();
        }

        super.onDestroy();
    }
}
