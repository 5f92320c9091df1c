/*
 * Shows a paged list of driving tracks for one device, whose serial number comes from the
 * launching intent; the inherited list screen supplies the presenter and asks this class for the
 * title, messages and adapter. For each page the adapter creates a TrackListTask that sends sn,
 * page and count to the track list endpoint, and it parses the JSON reply with Gson into
 * DrvingTrackList.Data rows that TrackItemHolder binds. A broadcast receiver, registered in
 * onCreate and unregistered in onDestroy, drops a deleted track from the adapter. Load errors go
 * to a lazily built IotErrorHandler, which can reload after a new session or close the screen.
 */
package com.qihoo.drive;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.google.gson.Gson;
import com.qihoo.dr.adapter.PagingListAdapter;
import com.qihoo.dr.community.task.IotRequestTask;
import com.qihoo.dr.config.AppConfig;
import com.qihoo.dr.utils.AppLog;
import com.qihoo.dr.utils.BroadcastUtils;
import com.qihoo.dr.utils.CommonUtils;
import com.qihoo.dr.utils.ToastUtil;
import com.qihoo.dr.utils.analytics.StatAgentHelper;
import com.qihoo.dr.utils.http.task.AbsAsyncTask;
import com.qihoo.dr.utils.pojo.JavaBean.DrvingTrackList;

import java.util.Iterator;
import java.util.List;
import java.util.TreeMap;

import org.json.JSONObject;

public class ActivityDrvingTrackList extends BaseListActivity {
    private static final String TAG = "ActivityDrvingTrackList";

    /**
     * Serial read from ARG_SN; it is sent with every page request and passed to the detail screen
     * and the settings dialog, and item clicks do nothing while it is empty.
     */
    private String deviceSn;
    /**
     * Replaced in onCreate by the ARG_MODEL extra, which is null when the extra is absent; it is
     * used only as an analytics parameter.
     */
    private String deviceModel = "";
    private View noTrackLayout;
    /**
     * Kept so the delete receiver can reach the list; it stays null until the base class calls
     * createAdapter, hence the receiver's null check.
     */
    private TrackListAdapter adapter;
    /**
     * Created on the first load error and reused; onDestroy dismisses whatever it is showing.
     */
    private IotErrorHandler errorHelper;
    /**
     * Built on the first tap of the tip and reused on later taps, so its change listener is
     * attached only once.
     */
    private RemoteSettingDialog switchDialog;

    private void registerReceiver() {
        BroadcastUtils.registerTrackDeletedReceiver(this, trackReceiver);
    }

    private void unregisterReceiver() {
        BroadcastUtils.unregisterTrackDeletedReceiver(this, trackReceiver);
    }

    /// 轨迹删除后的广播，删除对应的项
    private BroadcastReceiver trackReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent != null) {
                // A null or empty id reaches removeTrack, which returns without changing the list.
                String trackId = intent.getStringExtra("ARG_DATA");
                if (adapter != null) {
                    adapter.removeTrack(trackId);
                }
            }
        }
    };

    @Override
    protected void onCreate(Bundle data) {
        super.onCreate(data);
        // noTrackLayout has to be looked up before refreshTrackSwitch, at the end of onCreate,
        // changes its visibility.
        initViews();
        deviceSn = getIntent().getStringExtra("ARG_SN");
        deviceModel = getIntent().getStringExtra("ARG_MODEL");

        // finish() does not end onCreate, so the receiver is still registered here and is
        // unregistered again in onDestroy.
        if (TextUtils.isEmpty(deviceSn)) {
            ToastUtil.showToastById(this, R.string.parking_monitor_list_sn_null);
            finish();
        }
        registerReceiver();
        refreshTrackSwitch();
    }

    /**
     * Shows the "not enabled" tip only while reconnect is off, and wires that tip to the settings
     * dialog; the dialog's change listener calls this method again so the tip follows the new
     * setting.
     */
    private void refreshTrackSwitch() {
        if (DrApplication.getInstance().isReconnectEnabled()) {
            noTrackLayout.setVisibility(View.GONE);
        } else {
            noTrackLayout.setVisibility(View.VISIBLE);
            final View berthTipsView = findViewById(R.id.drving_track_switcher_no_open_tips);
            berthTipsView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (switchDialog == null) {
                        switchDialog = new RemoteSettingDialog(ActivityDrvingTrackList.this, deviceSn);
                        switchDialog.setChangeListener(new RemoteSettingDialog.SettingChangeListener() {
                            @Override
                            public void onChanged(boolean on) {
                                // The new state is stored before the re-check so that
                                // refreshTrackSwitch reads the updated value.
                                DrApplication.getInstance().setReconnectEnabled(on);
                                refreshTrackSwitch();
                            }
                        });
                    }
                    switchDialog.show();
                }
            });
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (errorHelper != null) {
            errorHelper.dismissAll();
        }
        unregisterReceiver();
    }

    /**
     * Kept as an inner class so tasks and item clicks can read the activity's deviceSn and
     * deviceModel.
     */
    public class TrackListAdapter extends PagingListAdapter<DrvingTrackList.Data> {

        public TrackListAdapter(Activity activity) {
            super(activity);
        }

        @Override
        public PagingListAdapter<DrvingTrackList.Data>.ViewHolder createViewHolder() {
            return new TrackItemHolder();
        }

        @Override
        public AbsAsyncTask createTask() {
            // Each page load gets a fresh task bound to the current serial.
            return new TrackListTask(context, deviceSn);
        }

        @Override
        public List parseResponse(JSONObject response) {
            try {
                DrvingTrackList list = new Gson().fromJson(response.toString(), DrvingTrackList.class);
                if (list != null
                        && list.result != null) {
                    return list.result.data;
                }
            } catch (Throwable t) {
                AppLog.warnWithTrace("DrvingTrackListAdapter", "convertTs", t);
            }
            return null;
        }

        /**
         * Scans the items for the first one whose non-empty trackId equals the given id, removes
         * it and refreshes the list; returning right after the removal stops the for-each iterator
         * from advancing over the changed list, which would otherwise throw
         * ConcurrentModificationException.
         */
        public void removeTrack(String trackId) {
            if (items == null || items.size() <= 0) {
                return;
            }
            if (TextUtils.isEmpty(trackId)) {
                return;
            }
            for (DrvingTrackList.Data date : items) {
                if (date != null && !TextUtils.isEmpty(date.trackId) && date.trackId.equals(trackId)) {
                    items.remove(date);
                    notifyDataSetChanged();
                    return;
                }
            }
        }

        /**
         * One row view from item_drving_track with its text views cached once; bind copies one
         * Data into them.
         */
        class TrackItemHolder extends PagingListAdapter<DrvingTrackList.Data>.ViewHolder {
            private TextView startAddrView;
            private TextView endAddrView;
            private TextView dateView;
            private TextView speedView;
            private TextView durationView;
            private TextView distanceView;
            private TextView distanceUnitView;

            public TrackItemHolder() {
                super(R.layout.item_drving_track);
                startAddrView = (TextView) itemView.findViewById(R.id.start_addr);
                endAddrView = (TextView) itemView.findViewById(R.id.end_addr);
                dateView = (TextView) itemView.findViewById(R.id.date);
                speedView = (TextView) itemView.findViewById(R.id.speed);
                durationView = (TextView) itemView.findViewById(R.id.duration);
                distanceView = (TextView) itemView.findViewById(R.id.distance);
                distanceUnitView = (TextView) itemView.findViewById(R.id.distance_unit);
                // The listener reads the holder's current item at click time, so a reused holder
                // opens the track it is bound to now.
                itemView.setOnClickListener(itemClickListener);
            }

            private View.OnClickListener itemClickListener = new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (item == null || TextUtils.isEmpty(deviceSn)) {
                        return;
                    }
                    StatAgentHelper.onEventWithParam(view.getContext(), "connect_remote_trajectory_details", "Model", deviceModel);
                    Intent intent = new Intent(ActivityDrvingTrackList.this, ActivityDrvingTrackDetail.class);
                    // The extra is put as a Parcelable, so Data must implement Parcelable for this
                    // cast to succeed.
                    intent.putExtra("ARG_DRVING_TRACK_DATA", (Parcelable) item);
                    intent.putExtra("ARG_SN", deviceSn);
                    ActivityDrvingTrackList.TrackListAdapter.this.context.startActivity(intent);
                }
            };

            @Override
            public void bind(DrvingTrackList.Data data) {
                super.bind(data);
                // item is set by super.bind; for a null row no view is touched, and the address
                // views are only set when origin or dest exists.
                if (item == null) {
                    return;
                }
                if (data.origin != null) {
                    startAddrView.setText(data.origin.address);
                }
                if (data.dest != null) {
                    endAddrView.setText(data.dest.address);
                }
                dateView.setText(data.getStartTimeDisplay());
                // The unit is appended here, e.g. a speed display of "42" shows as "42 km/h"; the
                // distance unit has its own view.
                speedView.setText(data.getSpeedDisplay() + " km/h");
                durationView.setText(data.getDurationDisplay(durationView.getContext()));
                distanceView.setText(data.getMileageDisplay());
                distanceUnitView.setText("km");
            }
        }
    }

    @Override
    public int getTitleResId() {
        return R.string.activity_drving_track_title;
    }

    @Override
    public int getEmptyMessageId() {
        return R.string.drving_track_list_no_data;
    }

    @Override
    public int getCompleteMessageId() {
        return R.string.drving_track_list_load_completed;
    }

    /**
     * Logs the code, builds the handler and its callback on first use, and stops the presenter's
     * loading state when handleErrorCode returns true; the callback reloads once a new session
     * arrives and closes the screen when the error is dismissed.
     */
    @Override
    public void onError(int erroCode) {
        AppLog.warn(TAG, "onLoadError errorCode = " + erroCode);
        if (errorHelper == null) {
            errorHelper = new IotErrorHandler(this);
            errorHelper.setCallback(new IotErrorHandler.ErrorHandlerCallback() {
                @Override
                public void onSessionReceived(String session) {
                    if (presenter != null) {
                        presenter.refresh();
                    }
                }

                @Override
                public void onErrorDismissed() {
                    finish();
                }
            });
        }
        if (errorHelper.handleErrorCode(erroCode)) {
            if (presenter != null) {
                presenter.stopLoading();
            }
        }
    }

    @Override
    public String getMessage(int erroCode) {
        AppLog.warn(TAG, "getNetRequestFailText erroCode = " + erroCode);
        // The text depends on both the error code and the current camera session state.
        return IotErrorHandler.getErrorMessage(this, erroCode, DrApplication.getInstance().getCameraSession().getState());
    }

    @Override
    public PagingListAdapter createAdapter() {
        // Stored in the field as well as returned, so the delete receiver can reach the same
        // adapter.
        adapter = new TrackListAdapter(this);
        return adapter;
    }

    private void initViews() {
        noTrackLayout = findViewById(R.id.no_drving_track_tips_layout);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_drving_track_list;
    }

    @Override
    public void onLayoutReady() {
    }

    /**
     * Static, so a task holds only its context and the serial, not the activity.
     */
    public static class TrackListTask extends IotRequestTask {

        private String sn;

        public TrackListTask(Context context, String sn) {
            super(context);
            this.sn = sn;
        }

        @Override
        protected String getUrl() {
            return CommonUtils.getHttpsUrl(AppConfig.IOT_HOST, "/track/getList");
        }

        /**
         * params[0] is the page and an optional params[1] is the count, defaulting to "10"; a
         * TreeMap keeps keys in sorted order, e.g. buildParams("2") gives {count=10, page=2,
         * sn=<serial>}.
         */
        @Override
        protected TreeMap<String, String> buildParams(String... params) {
            TreeMap<String, String> list = new TreeMap<>();
            list.put("sn", sn);
            list.put("page", params[0]);
            if (params != null
                    && params.length > 1) {
                list.put("count", params[1]);
            } else {
                list.put("count", "10");
            }
            return list;
        }
    }
}
