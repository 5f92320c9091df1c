/*
 * Fetches emergency-video information for one driving track through a pipeline of three task
 * types. submitPendingTasks does not start tasks itself: it binds MainProcessNetService, and the
 * connection callback stores the binder and then runs the parent submission. Task types 0 and 2
 * get that binder, types 1 and 2 get the track item, and type 2 also gets the listener. release
 * stops the pipeline and unbinds the service.
 */
package com.qihoo.dr.LocalDrvingTrack;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;

import com.qihoo.dr.DualNetwork.IBaseNetServiceBinder;
import com.qihoo.dr.DualNetwork.MainProcessNetService;
import com.qihoo.dr.LocalDrvingTrack.cache.CheckEmergencyVideoInTrackTask;
import com.qihoo.dr.LocalDrvingTrack.cache.DealEmergencyVideoInfoTask;
import com.qihoo.dr.LocalDrvingTrack.cache.GetEmergencyVideoListTask;
import com.qihoo.dr.pipeline.AbsPipeline;
import com.qihoo.dr.pipeline.Task;
import com.qihoo.dr.pojo.LDTEmergencyVideoInfo;
import com.qihoo.dr.pojo.LDTItem;
import com.qihoo.dr.utils.AppLog;

public class EmergencyVideoPipeline extends AbsPipeline {
    public interface VideoInfoListener {
        void onVideoInfo(LDTEmergencyVideoInfo info);
    }

    private IBaseNetServiceBinder service;
    private Context context;
    private LDTItem item;
    private VideoInfoListener listener;

    /**
     * The int array is passed unchanged to AbsPipeline.
     */
    public EmergencyVideoPipeline(Context context, LDTItem item) {
        super(new int[] {
                1, 5, 5
        });
        this.context = context;
        this.item = item;
    }

    private void unbindMainProcessNetService() {
        try {
            // Failures are logged; for example unbindService throws when the connection was never
            // bound.
            context.unbindService(serviceConnection);
        } catch (Throwable t) {
            AppLog.warnWithTrace("EmergencyVideoPipeline", "unbindMainProcessNetService", t);
        }
    }
    
    private void bindMainProcessNetService() {
        try {
            Intent intent = new Intent(context, MainProcessNetService.class);
            context.bindService(intent, serviceConnection, Context.BIND_AUTO_CREATE);
        } catch (Throwable t) {
            AppLog.warnWithTrace("EmergencyVideoPipeline", "bindMainProcessNetService", t);
        }
    }
    
    /**
     * Type 2 tasks capture the listener when created, so it must be set before the service
     * connects.
     */
    public void setListener(VideoInfoListener listener) {
        this.listener = listener;
    }

    // tasks are submitted only once the service connection is established
    @Override
    public void submitPendingTasks() {
        bindMainProcessNetService();
    }

    @Override
    public synchronized void release() {
        super.release();
        unbindMainProcessNetService();
    }

    /**
     * Types other than 0, 1 and 2 return null. service is null if a task is built before the
     * connection is made.
     */
    @Override
    public Task createTask(int type) {
        Task task = null;
        switch (type) {
            case 0:
                task = new GetEmergencyVideoListTask(service);
                break;
            case 1:
                task = new CheckEmergencyVideoInTrackTask(item);
                break;
            case 2:
                task = new DealEmergencyVideoInfoTask(item, service, listener);
                break;
        }
        return task;
    }

    private ServiceConnection serviceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder localService) {
            AppLog.error("EmergencyVideoPipeline", "onServiceConnected");
            // The binder has to be stored before the parent submission, because tasks built then
            // capture it.
            service = IBaseNetServiceBinder.Stub.asInterface(localService);
            EmergencyVideoPipeline.super.submitPendingTasks();
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {

        }
    };

}
