/*
 * Chooses between a light and a dark display mode and reports changes to a LightSensorListener.
 * start registers the ambient light sensor and a Timer that every five minutes judges whether it
 * is daytime, from sunrise and sunset at the static lastLat/lastLng or, without a position, from
 * the clock hour. Daytime enables the sensor, whose readings pick a mode with hysteresis and apply
 * it only after five quiet seconds; night disables the sensor and forces dark mode. Timer thread,
 * sensor callbacks and delayed runnables share the mode state under the object's lock, and
 * onLightChanged reaches the listener through the Handler.
 */
package com.norbelix.mobile.lbs.map.location;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.Timer;
import java.util.TimerTask;

public class LightSensorManager implements SensorEventListener{
	private SensorManager mSensorManager;
	/**采样频率，对光感而言，不要太快*/
	private int samplePeriod = 10 * 1000 * 1000;
	
	private Sensor lightSensor;
	
	/**
	 * 日夜间模式：
	 *	0 未知
	 *  1 正常
	 *	2 夜间
	 */
	private int styleMode = 0;	
	final static int StyleMode_light = 1;
	final static int StyleMode_dark = 2;
	
	private Handler handler;
	
	private LightSensorListener listener;
	
	private TimerTask requestTimerTask;
	private Timer timer;
	private boolean active = false;
	
	private boolean lightSensorEnable = true;
	/**
	 * When true, the sensor is never registered and the schedule alone sets the mode.
	 */
	public boolean ignoreLightSensor = false;
	
	public static interface LightSensorListener{
		public void onLightSensorChanged(float light);
		public void onLightChanged(boolean isDark);
	}
	
	public boolean debug = false;
	
	public LightSensorManager(Context context, LightSensorListener listener) {
		mSensorManager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
		// new Handler() binds to the constructing thread's looper, so this constructor must run on
		// a thread that has one.
		handler = new Handler();
		this.listener = listener;
	}
	
	public LightSensorManager(Context context, LightSensorListener listener, Looper looper) {
		mSensorManager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
		handler = new Handler(looper);
		this.listener = listener;
	}
	
	public void setListener(LightSensorListener listener){
		this.listener = listener;
	}
	
	private void startLightSensor(){
		if (ignoreLightSensor) {
			return;
		}
		if (!lightSensorEnable) {
			return;
		}
		
		try {
			lightSensor = mSensorManager.getDefaultSensor(Sensor.TYPE_LIGHT);
			if (lightSensor != null) {
				mSensorManager.registerListener(this, lightSensor, samplePeriod);
			}
		}
		catch (Exception e) {
			e.printStackTrace();
			try {
				if (lightSensor != null) {
					mSensorManager.unregisterListener(this, lightSensor);
					lightSensor = null;
				}  
			}catch (Exception e2) {
				//nothing to do
			}
		}
	}
	
	public void start(){

		startLightSensor();
		
		startTimer();
		active = true;
	}
	
	/**
	 * Reuses the Timer but cancels any previous task, so repeated start calls do not stack
	 * schedules; delay 0 runs the first check at once, and 60*5*1000 repeats it every 300,000 ms.
	 */
	private void startTimer(){
		if(timer == null){
			timer = new Timer();
		}
		if (requestTimerTask != null) {
			requestTimerTask.cancel();
		}
		requestTimerTask = new TimerTask(){
			@Override
			public void run() {
				getTimeByLocation();
			}
		};
		try {
			timer.scheduleAtFixedRate(requestTimerTask, 0, 60*5*1000);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	private void stopLightSensor(){
		try {
			if (lightSensor != null) {
				mSensorManager.unregisterListener(this, lightSensor);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * The Timer is nulled after cancel because a cancelled Timer accepts no new tasks; the next
	 * start creates a fresh one.
	 */
	public void stop(){
		active = false;
		//关闭定时器
		try {
			if(requestTimerTask != null){
				requestTimerTask.cancel();
				requestTimerTask = null;
			}
			if(timer != null){
				timer.cancel();
				timer = null;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		//停止光传感器
		stopLightSensor();
	}
	
	private WillChangeMode willChangeMode;
	
	//切换光感传感器开启还是关闭
	private synchronized  void swichLightSensor(boolean lightSensorEnable){
		
		if (willChangeMode != null && !lightSensorEnable) {
			willChangeMode.cancel();
			willChangeMode = null;
		}
		
		if (!ignoreLightSensor) {
			boolean lastSensorEnable = this.lightSensorEnable;
			this.lightSensorEnable = lightSensorEnable;
			if (this.lightSensorEnable != lastSensorEnable) {
				if(!this.lightSensorEnable){//从启用状态变为禁用状态
					stopLightSensor();
				}else if (active) {//从禁用状态变成启用状态
					startLightSensor();
				}
			}
		}
		
		if (lightSensorEnable && !ignoreLightSensor) {
			return;
		}
		setStyleMode(lightSensorEnable ? StyleMode_light : StyleMode_dark);
		
	}

	public static double lastLat;
	public static double lastLng;
	
	//获取当前所在地的日出日落时间
	private void getTimeByLocation(){

			int count = 0;
			while (lastLat == 0 && lastLng == 0) {
				try {
					Thread.sleep(1000);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				if (count > 20) {
					break;
				}
				count++;
			}
			//等待约20秒后，还获取不到定位信息，则按照现在的时间来判断日出日落
			if (lastLat == 0 && lastLng == 0) {
				Calendar cal = Calendar.getInstance();
				int hour = cal.get(Calendar.HOUR_OF_DAY);
				// Day is 06:00 up to but not including 18:00, so 17:59 is day and 18:00 is night.
				boolean lightSensorEnable = hour >= 6 && hour < 18;
				
				swichLightSensor(lightSensorEnable);;
			}
			else{
				double lat = lastLat;
				double lng = lastLng;
				Date dt = new Date();
				SunriseSunset ss = new SunriseSunset(lat, lng, dt, 0);
				ss.adjust();
				Log.d("SunriseSunset", "adjust Sunrise:"+ss.getSunrise()+",Sunset:"+ss.getSunset());
				
				swichLightSensor(ss.isDaytime());
			}
	
	}
	
	/**
	 * cancel only sets a flag, so the runnable still runs but skips the mode change. It clears
	 * willChangeMode only if it is still the pending one, leaving any newer pending change in
	 * place.
	 */
	class WillChangeMode implements Runnable{
		private int willDarkType;
		private boolean canceled = false;
		
		public WillChangeMode(int willDarkType){
			this.willDarkType = willDarkType;
		}
		
		public int getMode(){
			return this.willDarkType;
		}
		
		@Override
		public void run() {
			try {
			synchronized (LightSensorManager.this) {
				//请求期间如果禁用了光感则不切换日夜间模式
				if(!canceled && lightSensorEnable){
					setStyleMode(this.willDarkType);
				}
			}}catch (Exception e) {
				e.printStackTrace();
			}
			synchronized (LightSensorManager.this) {
				if (willChangeMode == this) {
					willChangeMode = null;
				}
			}
		}
		
		public void cancel(){
			canceled = true;
		}
		
	}
	
	/**
	 * Every caller holds the object's lock. A repeated mode is dropped so the listener hears only
	 * real changes; the field updates at once, but the callback runs later on the handler's thread
	 * and reads the listener current at that moment.
	 */
	private void setStyleMode(final int styleMode){
		if(this.styleMode == styleMode){
			return;
		}
		this.styleMode = styleMode;
		
		final boolean isDark = this.styleMode == StyleMode_dark;
		
		if(listener != null){			
			handler.post(new Runnable() {
				@Override
				public void run() {
					try{
						listener.onLightChanged(isDark);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			});
	
		}
	}
	
	private float lastLight = -1;
	
	/**
	 * @param light 光敏值
	 * @return	1日
	 * 			2夜
	 */
	private int getDarkType(float light){
		
		boolean isDark = this.styleMode == StyleMode_dark;
		if(light > 25){
			isDark = false;
		}else if(light < 20){
			isDark = true;
		}else{
			if(this.styleMode == 0){
				if(light > 22.5){
					isDark = false;
				}else{
					isDark = true;
				}
			}
		}
		
		return isDark ? StyleMode_dark : StyleMode_light;		
	}
	
	/**
	 * The raw value goes to onLightSensorChanged directly on the sensor thread, before any
	 * filtering. A reading that differs from the current mode schedules a change five seconds
	 * ahead, and a reading that disagrees with the pending change cancels it, so the mode switches
	 * only if no contrary reading arrives in the meantime.
	 */
	private synchronized void onLightChanged(float[] values){
		if(values == null || values.length < 1){
			return;
		}
		
		float light = values[0];
		try {
			listener.onLightSensorChanged(light);
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		//无效的光照值直接返回
		if(light == -1){
			return;
		}
		
		if(debug){
			Log.d("mapView", "light:"+Arrays.toString(values)+",filter:"+light);
		}
				
		int darkType = getDarkType(light);
		
		lastLight = light;
		
		if(willChangeMode == null){
			if(this.styleMode != darkType){		
				willChangeMode = new WillChangeMode(darkType);
				handler.postDelayed(willChangeMode, 5 * 1000);				
			}
		}else{
			if(willChangeMode.getMode() != darkType){
				willChangeMode.cancel();
				willChangeMode = null;
			}
		}
	}
	
	@Override
	public void onSensorChanged(SensorEvent event) {
		if (event.sensor.getType() == Sensor.TYPE_LIGHT) {
			try {
				onLightChanged(event.values);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	@Override
	public void onAccuracyChanged(Sensor event, int aaccuracy) {}
}
