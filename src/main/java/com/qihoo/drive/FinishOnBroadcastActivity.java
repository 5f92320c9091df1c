/*
 * Base screen that finishes itself when the finish broadcast arrives. It routes permission results
 * and pending actions through an ActivityPermissionHelper tied to its lifecycle.
 */
package com.qihoo.drive;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.qihoo.dr.community.ResultForwardFragment;
import com.qihoo.dr.utils.BroadcastUtils;

public class FinishOnBroadcastActivity extends ResultForwardFragment {
    private ActivityPermissionHelper permissionHelper;
	private BroadcastReceiver finishReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			finish();
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
        // Created before super.onCreate so the helper exists for any lifecycle or permission call
        // from that point on.
        permissionHelper = new ActivityPermissionHelper(this);

		super.onCreate(savedInstanceState);

		registerFinishReceiver();
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		
        // Pairs with the registration in onCreate; the permission helper is released after the
        // receiver is removed.
        unregisterFinishReceiver();

        if(permissionHelper!=null) {
        	permissionHelper.releasePermissionHandler();
        }
	}
	
    @Override
    protected void onResume() {
        super.onResume();

        if(permissionHelper!=null) {
        	// The pending action runs on the first resume after it is set, and only if the
        	// activity is still alive.
        	permissionHelper.runPendingAction();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
            String permissions[], int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        if(permissionHelper!=null) {
        	permissionHelper.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }
	
	private void registerFinishReceiver() {
		BroadcastUtils.registerFinishReceiver(this, finishReceiver);
	}
	
	private void unregisterFinishReceiver() {
		BroadcastUtils.unregisterFinishReceiver(this, finishReceiver);
	}
}
