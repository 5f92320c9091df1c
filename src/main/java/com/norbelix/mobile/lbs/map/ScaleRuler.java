/*
 * Package-private overlay holding a scale image, a screen position, a horizontal anchor offset and
 * a logo flag.
 */
package com.norbelix.mobile.lbs.map;

/**
 * 比例尺
 */

class ScaleRuler extends Overlay {

	/** 资源图片 */
	private BitmapDescriptor image;
	/** 屏幕x坐标 */
	private int x;
	/** 屏幕y坐标 */
	private int y;

	/** 是否显示logo字样 */
	private boolean showLogo = true;

	public ScaleRuler() {

		// MaxZIndex, 255, is the highest band Overlay defines, above widgets at 250.
		zIndex = MaxZIndex;
	}

	public int getX() {
		return x;
	}

	public void setX(int x) {
		this.x = x;
	}

	public int getY() {
		return y;
	}

	public void setY(int y) {
		this.y = y;
	}

	public BitmapDescriptor getImage() {
		return image;
	}

	public void setImage(BitmapDescriptor image) {
		this.image = image;
	}

	/** 是否显示logo字样 */
	public boolean isShowLogo() {
		return showLogo;
	}

	/** 设置是否显示logo字样 */
	public void setShowLogo(boolean showLogo) {
		this.showLogo = showLogo;
	}

	/** 点水平值，以锚点图片水平中心位置为中心进行偏移 */
	private float anchorX;

	/** 获取附加点x坐标值 */
	public float getAnchorX() {
		return this.anchorX;
	}

	/** 设置附加点水平坐标 */
	public void setAnchorX(float x) {
		// Stored unchecked, as an offset from the image's horizontal centre according to the
		// field's note.
		this.anchorX = x;
	}
}
