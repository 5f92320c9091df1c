package com.norbelix.mobile.lbs.map;

/**
 * 路牌覆盖物: a road-name sign with its text at a position (x longitude, y latitude).
 */
public class RoadSign extends Overlay {

	private double x;
	private double y;
	private String text;

	public RoadSign() {
		zIndex = PointZIndex;
	}

	public double getX() {
		return x;
	}
	public double getY() {
		return y;
	}
	public void setPosition(double lng, double lat) {
		this.x = lng;
		this.y = lat;
	}
	public String getText() {
		return text;
	}
	public void setText(String text) {
		this.text = text;
	}

	/** 路牌分段信息, filled by the engine through MapCtrl.getRoadSignSegment. */
	public static class RoadSignSegment {
	}
}
