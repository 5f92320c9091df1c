/*
 * Polygon overlay data: fill and stroke colours, stroke width and a flat float array of vertices,
 * stored longitude then latitude for each vertex. The three setPoints overloads differ only in how
 * they reach that layout.
 */
package com.norbelix.mobile.lbs.map;

import com.norbelix.mobile.lbs.model.LatLng;

import java.util.List;

/**
 * 多边形类
 */
public class Polygon extends Overlay{

	/** 填充颜色 */
	private int fillColor = 0xFFFFFFFF;
	/** 描边颜色 */
	private int strokeColor = 0xFF000000;
	/** 描边宽度 */
	private int strokeWidth = 0;
	/** 多边形区域顶点坐标 */
	private float[] points;
	
	public int getFillColor() {
		return fillColor;
	}
	/**
	 * 设置填充颜色
	 * @param fillColor
	 */
	public void setFillColor(int fillColor) {
		this.fillColor = fillColor;
	}
	public int getStrokeColor() {
		return strokeColor;
	}
	/**
	 * 设置描边颜色
	 * @param strokeColor
	 */
	public void setStrokeColor(int strokeColor) {
		this.strokeColor = strokeColor;
	}
	public int getStrokeWidth() {
		return strokeWidth;
	}
	/**
	 * 设置描边宽度
	 * @param strokeWidth
	 */
	public void setStrokeWidth(int strokeWidth) {
		this.strokeWidth = strokeWidth;
	}
	
	public float[] getPoints() {
		return points;
	}
	/**
	 * 设置多边形顶点坐标
	 * @param points
	 */
	public void setPoints(float[] points) {
		// Keeps the caller's array itself, so later changes to it show through.
		this.points = points;
	}
	/**
	 * 设置多边形顶点坐标
	 * @param pts
	 */
	public void setPoints(double[]  pts){
		// Swaps each input pair, so {30.0, 120.0} becomes {120.0f, 30.0f}; with an odd length the
		// last slot stays 0.0f.
		points = new float[pts.length];
		for (int i = 0; i < pts.length / 2; i++) {
			points[i * 2] = (float) pts[i * 2 + 1];
			points[i * 2 + 1] = (float) pts[i * 2];
		}
	}
	/**
	 * 设置多边形顶点坐标
	 * @param ptsList
	 */
	public void setPoints(List<LatLng> ptsList){
		int len = ptsList.size();
		points = new float[len * 2];
		int i = 0, j = 0;
		while (j < len) {
			LatLng pt = ptsList.get(j++);
			points[i++] = (float) pt.longitude;
			points[i++] = (float) pt.latitude;
		}
	}
}
