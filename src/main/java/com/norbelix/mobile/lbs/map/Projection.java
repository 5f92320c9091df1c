/*
 * Converts between screen pixels and geographic points by passing the parent MapCtrl's map handle
 * to MapJNI; each method returns null for null input.
 */
package com.norbelix.mobile.lbs.map;

import android.graphics.Point;

import com.norbelix.mobile.lbs.model.LatLng;

/**
 * 平面坐标转换
 */
public class Projection {

	/** parent */
	private MapCtrl mapCtrl;
	
	Projection(MapCtrl mapCtrl){
		this.mapCtrl = mapCtrl;
	}
	/**
	 * 将屏幕坐标转换为地理点坐标
	 * @param point
	 * @return
	 */
	public LatLng fromScreenLocation(Point point){
		if(point != null)
			return MapJNI.screenToWorld(mapCtrl.mMapHandle, point.x, point.y);
		else
			return null;
	}
	
	/**
	 * 将地理点坐标转换为屏幕坐标
	 * @param latLng
	 * @return
	 */
	public Point toScreenLocation(LatLng latLng){
		if(latLng != null){
			Point pt = new Point();
			// Longitude goes before latitude, and the native call fills the freshly made Point.
			MapJNI.worldToScreen(mapCtrl.mMapHandle, latLng.longitude, latLng.latitude, pt);
			return pt;
		}else
			return null;		
	}
}
