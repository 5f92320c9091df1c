/*
 * Turns device sensors into a compass heading in degrees for an InnSensorListener. start uses the
 * orientation sensor's azimuth when one exists; otherwise it registers accelerometer and
 * magnetometer and, on each reading of either, rebuilds the azimuth from the latest pair through a
 * rotation matrix. Every heading goes through fireAngleChangedEvent, which low-pass filters it
 * against lastAzimuth, drops changes under two degrees and adds the screen rotation for an
 * Activity context. stop clears the listener, which also silences any event still arriving.
 */
package com.norbelix.mobile.lbs.map.location;

import android.app.Activity;
import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;

import java.util.List;

/**
 * 方向传感器
 */

public class OrientationSensorManager implements SensorEventListener {
	
    private static final String TAG = "QHSensorManager";
    
    public static interface InnSensorListener{
    	public void onCompassDirectionChanged(float v);
    }
    
    private SensorManager mSensorManager;//传感器管理对象
    
	private Sensor mDirectionSensor;
	
    private Sensor mAccSensor,mMagSensor;  
    
    private Context context;
    
    private InnSensorListener mSensorListener = null;

    private float[] gravity = new float[3];
    
    private float[] geomag = new float[3];

    /**
     * Sixteen entries hold a 4x4 rotation matrix; getRotationMatrix accepts that size as well as
     * 3x3, and getOrientation reads either.
     */
    private float[] inR = new float[16];
    
    /**
     * Null tells getRotationMatrix not to compute the inclination matrix.
     */
    private float[] inclinationMatrix = null;

    private float[] orientVals = new float[3]; 
    
    /**
     * Fraction of the angular gap covered per reading; at 0.8, a 10 degree jump moves the filtered
     * heading 8 degrees.
     */
    private float smoothFactorCompass = 0.8f;
    
    private float minimumAngleChange = 2f;
    
    /**
     * 记录上次手机旋转到的角度
     */
    protected float lastAzimuth = 0f;
    
    /**
     * Microseconds, so 300000 asks for a reading about every 0.3 s.
     */
    public int samplePeriod = 300000;
    
    private boolean isStart = false;
    
    public boolean adjustDisplayRotation = true;
    
    public OrientationSensorManager(Context context){
    
        mSensorManager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
        
        this.context = context;
    }
    
    /**
     * The listener is replaced even when already started, so a second start just redirects events.
     * isStart is set only after registration succeeds, so after a throw a later start tries again.
     */
    public void start(InnSensorListener listener) {
    	mSensorListener = listener;
    	
    	if (isStart) {
			return;
		}
    	
        try {
        	
	        List<Sensor> sensor = mSensorManager.getSensorList(Sensor.TYPE_ORIENTATION);
	        if (sensor != null && sensor.size() > 0) {
	        	
	        	mDirectionSensor = mSensorManager.getDefaultSensor(Sensor.TYPE_ORIENTATION);
	            mSensorManager.registerListener(this, mDirectionSensor, samplePeriod);
	        }
	        else{
	        	//当没有方向传感器时，则用加速度传感器与磁场传感器解算方向
	        	mAccSensor = mSensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER); 
	            mMagSensor = mSensorManager.getDefaultSensor(Sensor.TYPE_MAGNETIC_FIELD);
	            
	            mSensorManager.registerListener(this, mAccSensor, samplePeriod);
	            mSensorManager.registerListener(this, mMagSensor, samplePeriod);
	        }
        
	        isStart = true;
	        
        } catch (Exception e) {
			e.printStackTrace();
		}
        
    }
    
    /**
     * Unregisters each sensor that was obtained, covering whichever branch start took.
     */
    public void stop() {
    	
    	if (mSensorListener == null) {
			return;
		}
    	
        try {
        	mSensorListener = null;
        	if (mAccSensor != null) {
				mSensorManager.unregisterListener(this, mAccSensor);
			}
        	if (mMagSensor != null) {
        		mSensorManager.unregisterListener(this, mMagSensor);
			}
            if (mDirectionSensor != null) {
            	mSensorManager.unregisterListener(this, mDirectionSensor);
			}
            isStart = false;
        } catch (Exception e) {
			e.printStackTrace();
		}
        
    }
    
	/**
	 * 触发角度改变事件
	 * @param newAzimuth 新的角度 度数
	 */
	private void fireAngleChangedEvent(float newAzimuth) {
		
		if (mSensorListener == null) {
			return;
		}
		
		float newFadeAzimuth = lowPassFilter(lastAzimuth, newAzimuth);
		
        final float dir = this.lastAzimuth;

        float diff = newFadeAzimuth - dir;
        
        //修正过度“指北”抖动
        if (diff > 180) {
            diff = diff - 360;
        } else if (diff < -180){
        	diff = diff + 360;
        }
        
        //角度变化不明显时不触发监听
        if (Math.abs(diff) < minimumAngleChange) {
			return;
		}
        
        this.lastAzimuth = newFadeAzimuth;

        if (adjustDisplayRotation && context instanceof Activity) {
			Activity act = (Activity) context;
			int rotation = act.getWindowManager().getDefaultDisplay().getRotation();
			newAzimuth += rotation * 90;
		}

    	try {
    		mSensorListener.onCompassDirectionChanged(newAzimuth);
		} catch (Exception e) {
			e.printStackTrace();
		}
        
	}

	@Override
	public void onSensorChanged(SensorEvent event) {
        int type = event.sensor.getType();
		switch(type){
		case Sensor.TYPE_ORIENTATION:
			float azimuth = event.values[0];
			fireAngleChangedEvent(azimuth);
		break;
        case Sensor.TYPE_ACCELEROMETER:
        	// Each branch stores its own vector and then retries the matrix; getRotationMatrix
        	// returns false while either vector is still the initial zeros, so no heading fires
        	// until both sensors have reported.
        	gravity[0] = event.values[0];
            gravity[1] = event.values[1];
            gravity[2] = event.values[2];
            if( gravity != null && geomag != null &&
                    SensorManager.getRotationMatrix(inR, inclinationMatrix, gravity, geomag)){
                SensorManager.getOrientation(inR, orientVals);

                // getOrientation gives azimuth in radians from -pi to pi; normalizeAngle moves it
                // into 0 to 2pi first, so -pi/2 becomes 3pi/2, which is 270 degrees.
                float azimuth2 = (float)Math.toDegrees(normalizeAngle(orientVals[0]));
                fireAngleChangedEvent(azimuth2);
             }
        	break;
        case Sensor.TYPE_MAGNETIC_FIELD:
        	geomag[0] = event.values[0];
            geomag[1] = event.values[1];
            geomag[2] = event.values[2];
            if( gravity != null && geomag != null &&
                    SensorManager.getRotationMatrix(inR, inclinationMatrix, gravity, geomag)){
                SensorManager.getOrientation(inR, orientVals);

                float azimuth2 = (float)Math.toDegrees(normalizeAngle(orientVals[0]));
                fireAngleChangedEvent(azimuth2);
             }
        	break;
		}
		
	}

	@Override
	public void onAccuracyChanged(Sensor sensor, int accuracy) {}
	
    /**
     * @param base 初始角度
     * @param angle 转动角度
     * @return 通过算法得到新的平滑角度
     */
    protected float lowPassFilter(float base, float angle) {

        float diff = angle - base;

        //修正过度“指北”抖动
        if (diff > 180) {
            diff = diff - 360;
        } else if (diff < -180){
        	diff = diff + 360;
        }
        float result = (base + smoothFactorCompass * diff) % 360;
        return result < 0 ? result + 360 : result;
    }
    
    /**
     * Folds radians the same way: -0.5 becomes 2pi-0.5, about 5.78.
     */
    public static float normalizeAngle(float r) {
        float normalized = (float) (r % (2 * Math.PI));
        if (normalized < 0) normalized += 2 * Math.PI;
        return normalized;
    }
    
}
