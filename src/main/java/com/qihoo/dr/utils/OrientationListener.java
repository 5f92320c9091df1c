/*
 * Turns raw sensor angles into a delayed landscape event for subclasses. The first landscape
 * reading, if system auto-rotate is on, sets autoRotatePending and posts rotateRunnable 500 ms
 * later; a portrait reading cancels it, so onRotationChanged fires only if landscape holds through
 * the delay. setRotationPending syncs the flag with the owner's orientation, and disable drops any
 * queued post.
 */
package com.qihoo.dr.utils;

import android.content.Context;
import android.content.res.Configuration;
import android.hardware.SensorManager;
import android.os.Handler;
import android.provider.Settings;
import android.view.OrientationEventListener;

public abstract class OrientationListener extends android.view.OrientationEventListener {
	private Context context;
    private boolean autoRotatePending;
    private Handler handler;

	public OrientationListener(Context context) {
		super(context, SensorManager.SENSOR_DELAY_NORMAL);
		this.context = context;
		// The no-arg Handler binds to the constructing thread's looper, so this object must be
		// created on a looper thread.
		this.handler = new Handler();
	}
	
	private Runnable rotateRunnable = new Runnable() {
		public void run() {
			handler.removeCallbacks(this);
			// The flag stays true after firing, so later landscape readings post nothing until a
			// portrait reading clears it.
			if (autoRotatePending) {
				Configuration configuration = new Configuration();
		    	configuration.orientation = Configuration.ORIENTATION_LANDSCAPE;
		    	onRotationChanged(configuration);
			}
	        return;
		}
	};
	
    public void setRotationPending(int orientation) {
        if (Configuration.ORIENTATION_LANDSCAPE == orientation) {
            this.autoRotatePending = true;
        } else if (Configuration.ORIENTATION_PORTRAIT == orientation) {
            this.autoRotatePending = false;
        }
        return;
    }
    
    public void disable() {
    	super.disable();
    	this.handler.removeCallbacks(this.rotateRunnable);
    }

	public abstract void onRotationChanged(Configuration newConfig);

	public void onOrientationChanged(int degrees) {
		int orientation;
		// 约90度或270度视为横屏，其余视为竖屏
		if (((45 <= degrees) && (degrees < 135)) || ((225 <= degrees) && (degrees < 315))) {
			orientation = Configuration.ORIENTATION_LANDSCAPE;
		} else {
			orientation = Configuration.ORIENTATION_PORTRAIT;
		}

		// Example: 90 or 270 degrees is landscape; 0, 180, or the -1 reported when the device lies
		// flat fall to portrait and cancel any pending post.
		if (Configuration.ORIENTATION_LANDSCAPE == orientation && !this.autoRotatePending) {
			boolean accelerator = Settings.System.getInt(context.getContentResolver(), Settings.System.ACCELEROMETER_ROTATION, 0) != 0;
			if (!accelerator) {
				return;
			}
			this.autoRotatePending = true;
			this.handler.postDelayed(this.rotateRunnable, 500);
		} else if (orientation != Configuration.ORIENTATION_LANDSCAPE) {
			this.handler.removeCallbacks(this.rotateRunnable);
			this.autoRotatePending = false;
		}
	}
}
