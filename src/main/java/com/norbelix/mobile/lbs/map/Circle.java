/*
 * Stores the fill and stroke styling, center and radius of a circle overlay; the values change
 * only through the setters.
 */
package com.norbelix.mobile.lbs.map;

/**
 * 圆形覆盖物: a circle of a radius in meters around a center.
 */
public class Circle extends Overlay {

	/**
	 * Defaults: opaque white fill, opaque black stroke and a zero stroke width. Radius and center
	 * stay 0 until set.
	 */
	private int fillColor = 0xFFFFFFFF;
	private int strokeColor = 0xFF000000;
	private int strokeWidth = 0;
	private double centerLat;
	private double centerLng;
	private float radius;

	public int getFillColor() {
		return fillColor;
	}
	public void setFillColor(int fillColor) {
		this.fillColor = fillColor;
	}
	public int getStrokeColor() {
		return strokeColor;
	}
	public void setStrokeColor(int strokeColor) {
		this.strokeColor = strokeColor;
	}
	public int getStrokeWidth() {
		return strokeWidth;
	}
	public void setStrokeWidth(int strokeWidth) {
		this.strokeWidth = strokeWidth;
	}
	public double getCenterLat() {
		return centerLat;
	}
	public double getCenterLng() {
		return centerLng;
	}
	/**
	 * Latitude comes first, unlike RoadSign.setPosition.
	 */
	public void setCenter(double lat, double lng) {
		this.centerLat = lat;
		this.centerLng = lng;
	}
	public float getRadius() {
		return radius;
	}
	public void setRadius(float radius) {
		this.radius = radius;
	}
}
