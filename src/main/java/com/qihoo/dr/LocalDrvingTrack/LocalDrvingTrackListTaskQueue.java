/*
 * Runs reverse-geocoding requests that turn a latitude and longitude into an address text. submit
 * drops a request whose id is already pending, and dispatchResult clears that id once the result
 * is handed on. Each GeoCodingTask binds CellularTransportNetService. Once connected, it calls
 * loadDataFromNet with a signed URL, reads formatted_address from the reply and posts the outcome
 * through CommonUtils.mainHandler. execute stays suspended between binding and unbinding until
 * that outcome resumes it.
 */
package com.qihoo.dr.LocalDrvingTrack;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.os.RemoteException;
import android.text.TextUtils;

import com.qihoo.dr.DualNetwork.CellularTransportNetService;
import com.qihoo.dr.DualNetwork.IBaseNetServiceBinder;
import com.qihoo.dr.DualNetwork.INetCallback;
import com.qihoo.dr.task.AbsTask;
import com.qihoo.dr.task.AbsTaskQueue;
import com.qihoo.dr.utils.AppLog;
import com.qihoo.dr.utils.CommonUtils;
import com.qihoo.dr.utils.MapUtils;

import java.util.HashSet;
import java.util.Set;
import java.util.TreeMap;

import org.json.JSONArray;
import org.json.JSONObject;

public class LocalDrvingTrackListTaskQueue
                                                extends AbsTaskQueue<LocalDrvingTrackListTaskQueue.TaskParams>{

    private Context context;

    public LocalDrvingTrackListTaskQueue(Context context) {
        this.context = context;
    }
    
    @Override
    public AbsTask newTask() {
        return new GeoCodingTask(context,this);
    }
    
    @Override
    public void shutdown() {
        super.shutdown();
    }

    /**
     * Ids of requests that were accepted and not yet dispatched; an id is added only when
     * super.submit accepts it, and removed in dispatchResult.
     */
    private Set<String> taskIds = new HashSet<String>();
    @Override
    public boolean submit(TaskParams taskParams) {
        AppLog.warn("LocalDrbingTrackListTaskQueue", "executeTask currentThread = " + Thread.currentThread());
        // A duplicate returns true as if it were accepted, so callers cannot tell it apart from a
        // new submission.
        if (taskIds.contains(taskParams.getId())) {
            AppLog.warn("LocalDrbingTrackListTaskQueue", "executeTask has contains ! id = " + taskParams.getId());
            return true;
        }
        
        if (super.submit(taskParams)) {
            taskIds.add(taskParams.getId());
            return true;
        }
        return false;
    }

    @Override
    public void dispatchResult(boolean success, int errCode,
            String errMsg, TaskParams taskParams, Object result) {
        // The id is removed only after super has handled the result, so anything submitted with
        // the same id during that call is still treated as a duplicate.
        super.dispatchResult(success, errCode, errMsg, taskParams, result);
        if (taskParams != null) {
            AppLog.warn("LocalDrbingTrackListTaskQueue", "onFinish mTaskIdSet.remove id = " + taskParams.getId());
            taskIds.remove(taskParams.getId());
        }
    }

    /**
     * 任务请求参数
     */
    public static class TaskParams {
        public int pos;
        public String type;
        public String lat;
        public String lng;
        public String id;
        public TaskParams(int pos, String type, String lat, String lng) {
            super();
            this.pos = pos;
            this.type = type;
            this.lat = lat;
            this.lng = lng;
            // The id joins pos, type and coordinates: pos 3, type "end", lat "1.5" and lng "2.5"
            // give "3_end_1.5,2.5". The same coordinates at another position or with another type
            // count as a separate request.
            this.id = pos + "_" + type + "_" + lat +","+lng;
        }
        public String getId() {
            return id;
        }

        /**
         * False for null params or an empty id; otherwise the ids are compared as strings.
         */
        public boolean isSameTask(TaskParams params) {
            if (params != null && !TextUtils.isEmpty(params.getId())) {
                return this.id.equals(params.getId());
            }
            return false;
        }

        /**
         * Joined with a comma in lat,lng order, exactly as stored, e.g. "1.5,2.5".
         */
        public String getLatLng() {
            return lat +"," + lng;
        }
        @Override
        public String toString() {
            return "TaskParams{" +
                    "pos=" + pos +
                    ", type='" + type + '\'' +
                    ", lat='" + lat + '\'' +
                    ", lng='" + lng + '\'' +
                    ", id='" + id + '\'' +
                    '}';
        }
    }

    public static class GeoCodingTask
                                               extends  AbsTask<TaskParams> {

        /**
         * The trailing ? marks where the query string starts; buildUrl passes this base to
         * MapUtils.signUrl.
         */
        public final static String GEOCODING_URL = MapUtils.buildApiUrl("/guge/getGeoCoding") + "?";
        /**
         * Set by onServiceConnected; requestGeoCoding does nothing while it is null.
         */
        private IBaseNetServiceBinder netService;
        private Context context;
        /**
         * The request this task is serving, set in execute before binding because the connection
         * callback reads it.
         */
        private TaskParams params;
        private ServiceConnection serviceConnection = new ServiceConnection() {
            @Override
            public void onServiceConnected(ComponentName name, IBinder iBinder) {
                netService = IBaseNetServiceBinder.Stub.asInterface(iBinder);
                // The request starts only once the binding is connected, in onServiceConnected,
                // which Android calls on the main thread.
                requestGeoCoding();
            }

            @Override
            public void onServiceDisconnected(ComponentName name) {
            }
        };

        private void unbindNetService() {
            try {
                // Wrapped so an exception from unbinding is logged instead of escaping execute.
                context.unbindService(serviceConnection);
            } catch (Throwable tr) {
                AppLog.warnWithTrace("LocalDrbingTrackListTaskQueue", "unbindCellularTransportNetService", tr);
            }
        }
        private void bindNetService() {
            try {
                Intent intent = new Intent(context, CellularTransportNetService.class);
                // BIND_AUTO_CREATE starts the service if it is not already running.
                context.bindService(intent, serviceConnection, Context.BIND_AUTO_CREATE);
            } catch (Throwable tr) {
                AppLog.warnWithTrace("LocalDrbingTrackListTaskQueue", "bindCellularTransportNetService", tr);
            }
        }
        public GeoCodingTask(Context context,AbsTaskQueue<LocalDrvingTrackListTaskQueue.TaskParams> taskQueue) {
            super(taskQueue);
            this.context = context;
        }

        // Hands the result over to the main thread, then lets the waiting execute() go on
        protected void dispatchResult(final boolean success, final int errCode,
                                      final String errMsg, final TaskParams taskParams, final Object result) {
            CommonUtils.mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    // super selects the inherited method. Without it this call resolves to the
                    // enclosing method and keeps reposting itself.
                    GeoCodingTask.super.dispatchResult(success, errCode, errMsg, taskParams, result);
                }
            });
            // resume() runs right after posting and does not wait for the posted Runnable, so
            // execute may unbind before the result reaches the queue.
            resume();
        }

        @Override
        public void execute(TaskParams taskParams) {
            if (taskParams == null) {
                return;
            }
            this.params = taskParams;
            // Bind, wait, unbind: suspend() is paired with the resume() in dispatchResult, so the
            // unbind follows a reported success, failure or thrown error.
            bindNetService();
            suspend();
            unbindNetService();
        }

        private void requestGeoCoding() {
            if (netService != null) {
                try {
                    netService.loadDataFromNet(buildUrl(), null, new INetCallback.Stub() {
                        @Override
                        public void onSuccess(String result) throws RemoteException {
                            AppLog.warn("LocalDrbingTrackListTaskQueue", "onSuccess currentThread = " + Thread.currentThread());
                            GeoCodingTask.this.dispatchResult(true, 0, null, params, parseAddress(result));
                        }

                        @Override
                        public void onFail(int errCode, String errMsg) throws RemoteException {
                            GeoCodingTask.this.dispatchResult(false, errCode, errMsg, params,null);
                        }
                    });
                    AppLog.warn("LocalDrbingTrackListTaskQueue", "startRequest " + params.getId());
                } catch (Throwable tr) {
                    AppLog.warnWithTrace("LocalDrbingTrackListTaskQueue", "startRequest", tr);
                    // A thrown error is reported as a failure with code -1 and its message, so
                    // execute is still resumed.
                    GeoCodingTask.this.dispatchResult(false, -1, tr.getMessage(), params, null);
                }
            }
        }

        private String buildUrl() {
            if (params == null || TextUtils.isEmpty(params.getLatLng())) {
                return null;
            }
            // TreeMap keeps its keys sorted, so language comes before latlng in the map handed to
            // signUrl.
            TreeMap<String, String> args = new TreeMap<String, String>();
            args.put("language", MapUtils.getLanguage());
            args.put("latlng", params.getLatLng());
            return MapUtils.signUrl(GEOCODING_URL, args);
        }

        /**
         * Expects {"result":{"results":[{"formatted_address":...}]}} and takes the first entry. A
         * missing level throws and returns null, while a missing formatted_address gives "" from
         * optString.
         */
        private String parseAddress(String result) {
            try {
                JSONObject jsonObject = new JSONObject(result);
                JSONObject jsonResult = jsonObject.optJSONObject("result");
                JSONArray results = jsonResult.optJSONArray("results");
                JSONObject addr = results.optJSONObject(0);
                return addr.optString("formatted_address");
            } catch (Throwable tr) {
                AppLog.warnWithTrace("LocalDrbingTrackListTaskQueue", "parseResult", tr);
                return null;
            }
        }
    }

}
