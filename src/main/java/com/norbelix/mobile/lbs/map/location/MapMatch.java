/*
 * Snaps a device Location to a matched point by querying a map-matching web service on a new
 * thread for each call. request builds the query and returns the body only for HTTP 200, and parse
 * turns the JSON match_point, longitude first, into a LatLng. Each outcome reaches
 * MapMatchListener.onCompleted on that worker thread: 1 when the request throws, 2 when no body
 * came back, 3 when parsing throws, otherwise 0. A 0 can still carry a null point when the service
 * status is not 1 or the point is not two comma-separated fields.
 */
package com.norbelix.mobile.lbs.map.location;

import android.content.Context;
import android.location.Location;
import android.util.Log;

import com.norbelix.mobile.lbs.location.accesspoint.DeviceUtils;
import com.norbelix.mobile.lbs.appfactory.QHAppFactory;
import com.norbelix.mobile.lbs.model.LatLng;

import org.json.JSONException;
import org.json.JSONObject;

public class MapMatch {
	
	private static String TAG = "MapMatch";
	public static String host = "https://api.example/map_matching?";
	
	private Context context;
	private MapMatchListener listener;
	
	public interface MapMatchListener{
		public void onCompleted(LatLng location, int returnCode);
	}
	
	public MapMatch(Context context, MapMatchListener listener){
		// Holds only the application context, so a running worker thread does not keep an Activity
		// reachable.
		this.context = context.getApplicationContext();
		this.listener = listener;
	}
	
	/**
	 * 异步请求
	 * @param location
	 */
	public void match(Location location){
		match(location, -1);
	}
	/**
	 * 异步请求
	 * @param location
	 * @param range -1表示以默认值为准
	 */
	public void match(final Location location, final int range){
		new Thread(){
			@Override
			public void run() {
				String rs = null;
				try {
					rs = request(location, range);
				} catch (Throwable e) {
					e.printStackTrace();
					try {
						//请求失败
						listener.onCompleted(null, 1);
					} catch (Throwable e2) {
						e2.printStackTrace();
					}
					return;
				}
				
				if(rs == null){
					try {
						//返回数据错误
						listener.onCompleted(null, 2);
					} catch (Throwable e) {
						e.printStackTrace();
					}
					return;
				}
				
				try {
					LatLng latLng = parse(rs);
					
					listener.onCompleted(latLng, 0);
					
				} catch (Throwable e) {
					e.printStackTrace();
					try {
						//解析失败
						listener.onCompleted(null, 3);
					} catch (Throwable e2) {
						e2.printStackTrace();
					}
				}
				
				
			}
		}.start();
	}
	
	/**
	 * position is sent as longitude then latitude, and time_stamp as whole seconds, so a Location
	 * time of 12,345 ms becomes 12. range is added only when positive, so -1 leaves it to the
	 * server; bearing and speed are added only when the fix has them.
	 */
	private String request(Location location, int range){
		StringBuilder urlBuilder = new StringBuilder(host);
		urlBuilder.append("position=").append(location.getLongitude())
			.append(",").append(location.getLatitude())
			.append("&time_stamp=").append(location.getTime() / 1000)
			.append("&ud=").append(DeviceUtils.getVerifyId(context));
		
		if(range > 0){
			urlBuilder.append("&range=").append(range);
		}
		if(location.hasBearing()){
			urlBuilder.append("&direction=").append(location.getBearing());
		}
		if(location.hasSpeed()){
			urlBuilder.append("&velocity=").append(location.getSpeed());
		}
		
		String url = urlBuilder.toString();
		int[] statusCode = new int[1];
		// statusCode is a one-element array that the call fills with the HTTP status, read back
		// below.
		byte[] data = QHAppFactory.readEntireBinary(statusCode, url, true);
		String result = null;
		if (data == null) {
			Log.d(TAG, "response data is null");
			return null;
		}
		if (statusCode[0] == 200) {
			result = new String(data);
		}
		else{
			Log.d(TAG, "status is " + statusCode[0]);
			return null;
		}
		return result;
	}
	
	/**
	 * JSON errors are rethrown unchecked, and a field that Double.valueOf rejects throws too, so
	 * match reports code 3 in both cases.
	 */
	private LatLng parse(String result){
		try {
			JSONObject ja = new JSONObject(result);
			int status = ja.optInt("status");
			if(status != 1){
				Log.d(TAG, "status is " + status);
				return null;
			}
			String match_point = ja.optString("match_point");
			if(match_point == null){
				Log.d(TAG, "match_point is null");
				return null;
			}
			String[] ns = match_point.split(",");
			if(ns.length != 2){
				Log.d(TAG, "match_point format error");
				return null;
			}
			// The first field is longitude and the second latitude, matching the order sent:
			// "10.5,20.25" gives LatLng(20.25, 10.5).
			double lng = Double.valueOf(ns[0]);
			double lat = Double.valueOf(ns[1]);
			
			return new LatLng(lat, lng);
		} catch (JSONException e) {
			e.printStackTrace();
			throw new RuntimeException(e);
		}
	}
	
}
