/*
 * Stores the color, line width and end position of a line overlay; the constructor places it in
 * Overlay's line layer.
 */
package com.norbelix.mobile.lbs.map;

/**
 * 飞线覆盖物: a line of a color and width drawn to a position.
 */
public class AirLine extends Overlay {

	/**
	 * Defaults: opaque black (ARGB 0xFF000000) and width 10.
	 */
	private int color = 0xFF000000;
	private int width = 10;
	private double posLat;
	private double posLng;

	public AirLine() {
		zIndex = LineZIndex;
	}

	public int getColor() {
		return color;
	}
	public void setColor(int color) {
		this.color = color;
	}
	public int getWidth() {
		return width;
	}
	public void setWidth(int width) {
		this.width = width;
	}
	public double getPosLat() {
		return posLat;
	}
	public double getPosLng() {
		return posLng;
	}
	/**
	 * Latitude comes first here.
	 */
	public void setPosition(double lat, double lng) {
		this.posLat = lat;
		this.posLng = lng;
	}
}
