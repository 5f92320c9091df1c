/*
 * Same bind-for-lifetime behavior as the plain base activity, but built on
 * FinishOnBroadcastActivity: CellularTransportNetService is bound in onCreate and unbound in
 * onDestroy, so the cellular network request lives at least as long as the activity.
 */
package com.qihoo.dr.DualNetwork;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;

import com.qihoo.drive.FinishOnBroadcastActivity;
import com.qihoo.dr.utils.AppLog;

public class BaseNeedCellularTransportNetFragmentActivity extends FinishOnBroadcastActivity {

    private ServiceConnection serviceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            // Only logs the connected component; the binder is not kept, so this class never calls
            // into the service.
            AppLog.warn("BaseNeedCellularTransportNetFragmentActivity", "onServiceConnected name = " + name);
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {

        }
    };

    private void unbindCellularTransportNetService() {
        try {
            // Caught so that a connection which never bound, whose unbind throws
            // IllegalArgumentException, cannot crash onDestroy.
            unbindService(serviceConnection);
        } catch (Throwable e) {
            AppLog.warnWithTrace("BaseNeedCellularTransportNetFragmentActivity", "unbindCellularTransportNetService", e);
        }
    }

    private void bindCellularTransportNetService() {
        try {
            Intent intent = new Intent(this, CellularTransportNetService.class);
            bindService(intent, serviceConnection, Context.BIND_AUTO_CREATE);
        } catch (Throwable e) {
            AppLog.warnWithTrace("BaseNeedCellularTransportNetFragmentActivity", "bindCellularTransportNetService", e);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Binding right after super.onCreate means the service's network request starts as soon as
        // the activity is created.
        bindCellularTransportNetService();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        unbindCellularTransportNetService();
    }
}
