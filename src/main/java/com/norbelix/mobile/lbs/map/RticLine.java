/*
 * Real-time traffic line data: each RticLinePoint gives a coordinate and a type.
 * setRticLineSegment flattens a list of them into parallel points and colors arrays and raises
 * shapesChanged. The flag stays raised until setShapesChanged(false) is called.
 */
package com.norbelix.mobile.lbs.map;

import java.util.ArrayList;

/**
 * 实时路况折线组件
 */
public final class RticLine extends Overlay {

	public static class RticLinePoint{
		public RticLinePoint() {
		}

		public RticLinePoint(double lon, double lat, int type) {
			super();
			this.llx = lon;
			this.lly = lat;
			this.type = type;
		}

		/** Lon */
		public double llx;
		/** Lat */
		public double lly;
		/** RTIC类型 */
		public int type;
	}
	
	/** 修改标志 */
	private boolean shapesChanged = false;
	/** true金标准宽度；false地图比例尺宽度 */
	private boolean autoWidth = true;
	/** 路径体宽度，仅在非autoWidth模式下有效， */
	private float width = 10;
	/** 折线坐标 */
	private float[] points;
	/** 段颜色 */
	private int[] colors;
	
	/**
	 * 创建新路径
	 */
	public RticLine() {
		// One step below the point band (64 - 1 = 63), with a minimum show level of 11 instead of
		// 0.
		zIndex = PointZIndex - 1;
		minShowLevel = 11;
		
	}
	
	public boolean isShapesChanged() {
		return shapesChanged;
	}


	public void setShapesChanged(boolean shapesChanged) {
		this.shapesChanged = shapesChanged;
	}

	public boolean isAutoWidth() {
		return autoWidth;
	}
	public void setAutoWidth(boolean autoWidth) {
		this.autoWidth = autoWidth;
	}
	public float getWidth() {
		return width;
	}
	public void setWidth(float width) {
		this.width = width;
	}
	public float[] getPoints() {
		return points;
	}
	public int[] getColors() {
		return colors;
	}

	/**
	 * 设置路况折线的顶点及颜色，并置修改标志
	 * @param pointList
	 */
	public void setRticLineSegment(ArrayList<RticLinePoint> pointList){
		
		int len = pointList.size();
		// Point k fills points[2k] and points[2k+1], longitude first, and colors[k] takes its
		// type, so three points give six floats and three colours. An empty list still yields
		// empty arrays and raises the flag.
		this.points = new float[len * 2];
		this.colors = new int[len];
		RticLinePoint pt;
		int i = 0, j = 0;
		while (i < len) {
			pt = pointList.get(j++);
			points[i * 2  ] = (float) pt.llx;
			points[i * 2 + 1] = (float) pt.lly;
			colors[i] = pt.type;
			i++;
		}
		
		this.shapesChanged = true;
	
	}
	
}
