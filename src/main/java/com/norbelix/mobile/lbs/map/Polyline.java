/*
 * Polyline overlay data: colour, width, vertices, width mode, arrow flag and dash pattern.
 * Vertices are a flat float array, longitude then latitude for each point, reached through three
 * setPoints overloads just as in Polygon. The constructor moves the line into the line draw-order
 * band.
 */
package com.norbelix.mobile.lbs.map;

import com.norbelix.mobile.lbs.model.LatLng;

import java.util.List;

/**
 * 折线类
 */
public class Polyline extends Overlay{
	/** 颜色 */
	private int color = 0xFF000000;
	/** 宽度 */
	private int width = 10;
	/** polyline顶点坐标 */
	private float[] points;
	/** true金标准宽度；false地图比例尺宽度 */
	private boolean autoWidth = true;
	/** 是否显示箭头 */
	private boolean showArrow = true;	
	/** 是否显示虚线 */
	private boolean dashLine = false;
	/** 虚线段长度 */
	private float dashLen = 4;
	/** 虚线空隙长度 */
	private float gapLen = 4;
	


	public Polyline() {
		// Puts lines at 32, above areas at 0 and below points at 64.
		zIndex = LineZIndex;
	}

	/**
	 * 折线style
	 */
	public static class LineStyle extends OverlayStyle {
		/**
		 * Package-visible, so HighLightLineStyle in RouteLine can assign width and colour directly
		 * from its constructor.
		 */
		int color = 0xFF000000;
		int width = 10;
	}

	public int getColor() {
		return color;
	}
	/**
	 * 设置折线颜色
	 * @param color
	 */
	public void setColor(int color) {
		this.color = color;
	}

	public int getWidth() {
		return width;
	}
	/**
	 * 设置折线宽度
	 * @param width
	 */
	public void setWidth(int width) {
		this.width = width;
	}

	public float[] getPoints() {
		return points;
	}
	/**
	 * 设置折线顶点坐标
	 * @param points
	 */
	public void setPoints(float[] points) {
		// Keeps the caller's array itself without copying.
		this.points = points;
	}
	
	/**
	 * 设置折线顶点坐标
	 * @param pts
	 */
	public void setPoints(double[] pts) {
		// The loop runs pts.length / 2 times and swaps each pair: {39.9, 116.4} becomes {116.4f,
		// 39.9f}; an odd trailing element is not copied and its slot stays 0.0f.
		points = new float[pts.length];
		for (int i = 0; i < pts.length / 2; i++) {
			points[i * 2] = (float)pts[i * 2 + 1];
			points[i * 2 + 1] = (float)pts[i *2];
		}		
	}
	
	/**
	 * 设置折线顶点坐标
	 * @param ptsList
	 */
	public void setPoints(List<LatLng> ptsList){
		int len = ptsList.size();
		// Two floats per LatLng; an empty list yields an empty array.
		points = new float[len * 2];
		int i = 0, j = 0;
		while(j < len){
			LatLng pt = ptsList.get(j++);
			points[i++] = (float)pt.longitude;
			points[i++] = (float)pt.latitude;
		}
	}

	public boolean isAutoWidth() {
		return autoWidth;
	}
	/**
	 * 设置如何确定折线宽度
	 * @param isAuto true金标准宽度；false地图比例尺宽度
	 */
	public void setAutoWidth(boolean isAuto) {
		this.autoWidth = isAuto;
	}
	
	
	public boolean isShowArrow() {
		return showArrow;
	}

	/**
	 * 设置是否显示箭头
	 * @param showArrow 
	 */
	public void setShowArrow(boolean showArrow) {
		this.showArrow = showArrow;
	}	
	
	
	public boolean isDashLine() {
		return dashLine;
	}
	
	/**
	 * 设置是否为虚线
	 * @param dashLine true 虚线；false 实线
	 */
	public void setDashLine(boolean dashLine) {
		this.dashLine = dashLine;
	}
	
	public float getDashLen() {
		return dashLen;
	}

	/**
	 * 设置虚线段长度
	 * @param dashLen
	 */
	public void setDashLen(float dashLen) {
		this.dashLen = dashLen;
	}

	public float getGapLen() {
		return gapLen;
	}

	/**
	 * 设置虚线空隙长度
	 * @param gapLen
	 */
	public void setGapLen(float gapLen) {
		this.gapLen = gapLen;
	}
}
