/*
 * Base activity that keeps CellularTransportNetService bound for as long as the activity exists.
 * It binds in onCreate and unbinds in onDestroy, so opening such a screen creates the service, and
 * its cellular network request, if the service is not already running.
 */
package com.qihoo.dr.DualNetwork;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;

import com.qihoo.dr.utils.AppLog;
import com.qihoo.dr.utils.ui.KeepScreenActivity;

public class BaseNeedCellularTransportNetActivity extends KeepScreenActivity {

    /**
     * Serves only as the binding handle; both callbacks ignore the binder.
     */
    private ServiceConnection serviceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {

        }

        @Override
        public void onServiceDisconnected(ComponentName name) {

        }
    };

    private void unbindCellularTransportNetService() {
        try {
            // Throws IllegalArgumentException when the connection was never bound, e.g. if binding
            // failed; the catch keeps onDestroy from crashing.
            unbindService(serviceConnection);
        } catch (Throwable e) {
            AppLog.warnWithTrace("BaseNeedCellularTransportNetActivity", "unbindCellularTransportNetService", e);
        }
    }

    private void bindCellularTransportNetService() {
        try {
            Intent intent = new Intent(this, CellularTransportNetService.class);
            // BIND_AUTO_CREATE starts the service if needed, which runs its network setup.
            bindService(intent, serviceConnection, Context.BIND_AUTO_CREATE);
        } catch (Throwable e) {
            AppLog.warnWithTrace("BaseNeedCellularTransportNetActivity", "bindCellularTransportNetService", e);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        bindCellularTransportNetService();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        unbindCellularTransportNetService();
    }
}
