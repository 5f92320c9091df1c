/*
 * Turns raw touch events on a view into a pan-and-zoom state: a center point in unscaled view
 * coordinates and a scale rate kept between 1 and MAX_ZOOM. process() sends a one-finger down to
 * the double-tap logic, a one-finger move to panning, a two-finger move to pinch zoom, and the
 * final up to committing the scale. A short-lived timer thread shares waitDouble and firstTapId
 * with the UI thread to close the double-tap window. changeByRotate remaps the center whenever the
 * view's size changes. Callers read the result through getScaleRate and getNewCenterPoint.
 */
package com.qihoo.dr.util;

import android.graphics.PointF;
import android.view.MotionEvent;
import android.view.View;

import com.Jalvotro.smartphone.util.Log;

public class TouchEventProcess {
	
	/**
	 * Length in milliseconds of the double-tap window that the timer thread waits before re-arming
	 * first-tap detection.
	 */
	private final int DOUBLE_CLICK_TIME = 300;
	private final int DOUBLE_CLICK_SCALE_RATE = 2;
	/**
	 * Upper bound on a pinch scale; the lower bound of 1 is hard-coded in the pinch clamp.
	 */
	private final int MAX_ZOOM = 2;

	/**
	 * Last single-pointer position, used as the origin of the next incremental pan delta.
	 */
	private float tmpX;
	private float tmpY;
	/**
	 * Offset of the zoom focus from the view center in screen pixels; set on one pinch event and
	 * used on the next one.
	 */
	private float distanceX;
	private float distanceY;
	/**
	 * Finger distance at the start of the current pinch, the denominator of every later scale
	 * ratio.
	 */
	private float oldLineDistance;

	private float rotateScaleX = 1;
	private float rotateScaleY = 1;
	/**
	 * -1 means no size has been captured yet; changeByRotate fills it on its first call, so that
	 * call never remaps.
	 */
	private int viewWidth = -1;
	private int viewHeight = -1;
	/**
	 * Rotate value seen at the last size change; the 0/2 branch uses it to undo the previous swap.
	 */
	private int _rotate = 0;
	/**
	 * Content point shown at the view center; -1 means process has not yet initialised it.
	 */
	private PointF newCenterPoint = new PointF();
	/**
	 * During a pinch this holds the content point under the finger midpoint, in unscaled
	 * coordinates.
	 */
	private PointF zoomPoint = new PointF();
	/**
	 * Scale at the start of the gesture; it is only updated on ACTION_UP, so each pinch multiplies
	 * from the committed value.
	 */
	private float oldScaleRate;
	private float scaleRate;
	private boolean isScaleFirst;
	private boolean tapFlag;
	/**
	 * Volatile because the timer thread reads and writes both fields.
	 */
	private volatile boolean waitDouble;
	private volatile int firstTapId;
	private boolean isZoomIn;

	public TouchEventProcess() {
		newCenterPoint.x = -1;
		newCenterPoint.y = -1;
		oldScaleRate = 1;
		scaleRate = 1;
		isScaleFirst = true;
		tapFlag = false;
		waitDouble = true;
		isZoomIn = true;
	}

	public void process(View view, MotionEvent event, int rotate) {
		// Remapping comes first so that the clamps below work against the current width and
		// height.
		changeByRotate(view, rotate);
		
		Log.d("dh", "mCamerSurfaceView tapFlag:" + tapFlag);
		if (newCenterPoint.x == -1) {
			newCenterPoint.x = view.getWidth() / 2;
			newCenterPoint.y = view.getHeight() / 2;
		}

		if (event.getAction() == MotionEvent.ACTION_DOWN
				&& event.getPointerCount() == 1) {// 單點按下
			Log.d("dh",
					"mCamerSurfaceView Down!PointerCount:"
							+ event.getPointerCount());
			tmpX = event.getX();
			tmpY = event.getY();
			tapFlag = true;

			// Each first tap bumps firstTapId, so a sleeping timer from an earlier tap only
			// re-arms waitDouble if no newer first tap has started. Example: a tap at 0 ms and a
			// second tap at 200 ms take the else branch; the timer wakes at 300 ms, finds
			// waitDouble already true, and changes nothing.
			if (waitDouble) {// 第一次點，開啟計時
				waitDouble = false;
				final int tapId = ++firstTapId;
				Thread thread = new Thread() {
					@Override
					public void run() {
						try {
							sleep(DOUBLE_CLICK_TIME);
							if (waitDouble == false && tapId == firstTapId) {// 持續0.3秒沒有收到第二次點選
								waitDouble = true;
							}
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
					}
				};
				thread.start();
			} else {// 第二次點選
				// A double tap toggles between 2x centered near the tap and 1x. Example: width
				// 1000, tap x=800 gives distanceX=300; zooming in sets the center to
				// 800-300/2=650.
				waitDouble = true;// 重設雙點狀態
				Log.d("dh", "mCamerSurfaceView DoubleClick");
				zoomPoint.x = event.getX();
				zoomPoint.y = event.getY();
				float px = view.getWidth() / 2;
				float py = view.getHeight() / 2;
				distanceX = zoomPoint.x - px;
				distanceY = zoomPoint.y - py;
				if (isZoomIn) {
					scaleRate = DOUBLE_CLICK_SCALE_RATE;
					Log.d("dh", "mCamerSurfaceView DoubleClick isZoom in");
					isZoomIn = false;
					newCenterPoint.x = zoomPoint.x - distanceX / scaleRate;
					newCenterPoint.y = zoomPoint.y - distanceY / scaleRate;
				} else {
					Log.d("dh", "mCamerSurfaceView DoubleClick Zoom out");
					isZoomIn = true;
					scaleRate = 1;
					newCenterPoint.x = zoomPoint.x - distanceX / scaleRate;
					newCenterPoint.y = zoomPoint.y - distanceY / scaleRate;
				}
				// Center x is kept in [w/2/s, w-w/2/s] so that the visible window of width w/s
				// stays inside the content. Example: w=1000, s=2 gives [250, 750]; at s=1 the
				// range collapses to 500. Note that view.getWidth()/2 is integer division.
				if (newCenterPoint.x < view.getWidth() / 2 / scaleRate) {
					newCenterPoint.x = view.getWidth() / 2 / scaleRate;
				}
				if (newCenterPoint.x > view.getWidth()
						- view.getWidth() / 2 / scaleRate) {// 捲軸位置
					newCenterPoint.x = view.getWidth() - view.getWidth() / 2
							/ scaleRate;
				}
				if (newCenterPoint.y < view.getHeight() / 2 / scaleRate) {
					newCenterPoint.y = view.getHeight() / 2 / scaleRate;
				}
				if (newCenterPoint.y > view.getHeight()
						- view.getHeight() / 2 / scaleRate) {// 捲軸位置
					newCenterPoint.y = view.getHeight() - view.getHeight() / 2
							/ scaleRate;
				}
			}
		} else if (event.getAction() == MotionEvent.ACTION_MOVE
				&& event.getPointerCount() == 1) { // 單點拖曳
			Log.d("dh",
					"mCamerSurfaceView Move!PointerCount:"
							+ event.getPointerCount());
			// tapFlag is cleared by a pinch, so a finger left down after a pinch does not pan
			// until a new ACTION_DOWN.
			if (tapFlag) {
				Log.d("dh", "mCamerSurfaceView ACTION_MOVE!");
				// Screen movement is divided by the scale, so at 2x a 100 px drag moves the center
				// by 50 content pixels, opposite to the drag.
				newCenterPoint.x -= (event.getX() - tmpX) / scaleRate;
				newCenterPoint.y -= (event.getY() - tmpY) / scaleRate;
				if (newCenterPoint.x < view.getWidth() / 2 / scaleRate) {
					newCenterPoint.x = view.getWidth() / 2 / scaleRate;
				}
				if (newCenterPoint.x > view.getWidth()
						- view.getWidth() / 2 / scaleRate) {// 捲軸位置
					newCenterPoint.x = view.getWidth() - view.getWidth() / 2
							/ scaleRate;
				}
				if (newCenterPoint.y < view.getHeight() / 2 / scaleRate) {
					newCenterPoint.y = view.getHeight() / 2 / scaleRate;
				}
				if (newCenterPoint.y > view.getHeight()
						- view.getHeight() / 2 / scaleRate) {// 捲軸位置
					newCenterPoint.y = view.getHeight() - view.getHeight() / 2
							/ scaleRate;
				}
				Log.d("dh", "mCamerSurfaceView ACTION_MOVE 1 point"
						+ " newCenterPoint.x:" + newCenterPoint.x
						+ ",newCenterPoint.y:" + newCenterPoint.y);
				tmpX = event.getX();
				tmpY = event.getY();
			}

		} else if (event.getAction() == MotionEvent.ACTION_MOVE
				&& event.getPointerCount() == 2) {// 雙點放大縮小
			Log.d("dh",
					"mCamerSurfaceView Zoom!PointerCount:"
							+ event.getPointerCount());
			tapFlag = false;
			// The first two-finger move only records the baseline: finger distance, midpoint
			// (larger coordinate minus half the gap), and the content point under that midpoint.
			if (isScaleFirst) {// 初次放大縮小
				oldLineDistance = (float) Math
						.sqrt(Math.pow(event.getX(1) - event.getX(0), 2)
								+ Math.pow(event.getY(1) - event.getY(0), 2));
				float xCenterDistance = Math.abs(event.getX(0) - event.getX(1)) / 2;
				float yCenterDistance = Math.abs(event.getY(0) - event.getY(1)) / 2;
				if (event.getX(0) > event.getX(1))
					zoomPoint.x = event.getX(0) - xCenterDistance;
				else
					zoomPoint.x = event.getX(1) - xCenterDistance;

				if (event.getY(0) > event.getY(1))
					zoomPoint.y = event.getY(0) - yCenterDistance;
				else
					zoomPoint.y = event.getY(1) - yCenterDistance;
				float px = view.getWidth() / 2;
				float py = view.getHeight() / 2;
				distanceX = zoomPoint.x - px;
				distanceY = zoomPoint.y - py;

				isScaleFirst = false;
				zoomPoint.x = newCenterPoint.x + distanceX / scaleRate;
				zoomPoint.y = newCenterPoint.y + distanceY / scaleRate;
				Log.d("dh", "mCamerSurfaceView zoomPoint.x:" + zoomPoint.x
						+ ",zoomPoint.y:" + zoomPoint.y);
			} else { // 進入放大縮小拖曳行為
				float newLineDistance = (float) Math
						.sqrt(Math.pow(event.getX(1) - event.getX(0), 2)
								+ Math.pow(event.getY(1) - event.getY(0), 2));
				// Example: oldScaleRate 1, baseline 200 px, current 300 px gives 1.5. When the
				// value is clamped to 1 or MAX_ZOOM, the center and the zoom point stay unchanged
				// for that event.
				scaleRate = oldScaleRate * newLineDistance / oldLineDistance;
				if (scaleRate < 1) {
					scaleRate = 1;
				} else if (scaleRate > MAX_ZOOM) {
					scaleRate = MAX_ZOOM;
				} else {
					Log.d("dh", "mCamerSurfaceView scale rate:" + scaleRate);
					// Placing the center so that the recorded content point stays under the finger
					// midpoint at the new scale.
					newCenterPoint.x = zoomPoint.x - distanceX / scaleRate;
					newCenterPoint.y = zoomPoint.y - distanceY / scaleRate;
					if (newCenterPoint.x < view.getWidth() / 2 / scaleRate) {
						newCenterPoint.x = (int) (view.getWidth() / 2 / scaleRate);
					}
					if (newCenterPoint.x > view.getWidth()
							- view.getWidth() / 2 / scaleRate) {// 捲軸位置
						newCenterPoint.x = (int) (view.getWidth() - view
								.getWidth() / 2 / scaleRate);
					}
					if (newCenterPoint.y < view.getHeight() / 2 / scaleRate) {
						newCenterPoint.y = (int) (view.getHeight() / 2 / scaleRate);
					}
					if (newCenterPoint.y > view.getHeight()
							- view.getHeight() / 2 / scaleRate) {// 捲軸位置
						newCenterPoint.y = (int) (view.getHeight() - view
								.getHeight() / 2 / scaleRate);
					}

					// The midpoint and zoom point are recomputed at the new scale, so moving both
					// fingers also pans.
					float xCenterDistance = Math.abs(event.getX(0)
							- event.getX(1)) / 2;
					float yCenterDistance = Math.abs(event.getY(0)
							- event.getY(1)) / 2;
					if (event.getX(0) > event.getX(1))
						zoomPoint.x = event.getX(0) - xCenterDistance;
					else
						zoomPoint.x = event.getX(1) - xCenterDistance;

					if (event.getY(0) > event.getY(1))
						zoomPoint.y = event.getY(0) - yCenterDistance;
					else
						zoomPoint.y = event.getY(1) - yCenterDistance;

					float px = view.getWidth() / 2;
					float py = view.getHeight() / 2;
					distanceX = zoomPoint.x - px;
					distanceY = zoomPoint.y - py;
					zoomPoint.x = newCenterPoint.x + distanceX / scaleRate;
					zoomPoint.y = newCenterPoint.y + distanceY / scaleRate;
				}
			}

		} else if (event.getAction() == MotionEvent.ACTION_UP) { // 單點行為結束
			// getAction() only equals ACTION_UP when the last pointer lifts; a secondary pointer's
			// up carries index bits and does not match.
			isScaleFirst = true;
			oldScaleRate = scaleRate;
		}
	}

	/**
	 * On a size change, the center is stored as a fraction of the old size and rebuilt on the new
	 * size with the axes swapped. Example: old 1000x500, center (250,125) gives fractions
	 * 0.25/0.25; with rotate=1 and a new 500x1000 view, y=1000*0.25=250 and x=500*(1-0.25)=375.
	 */
	private void changeByRotate(View view, int rotate) {
		if (viewWidth == -1)
			viewWidth = view.getWidth();
		if (viewHeight == -1)
			viewHeight = view.getHeight();

		if ((view.getWidth() != viewWidth || view.getHeight() != viewHeight)) {// 偵測到旋轉
																				// ，解決方法為旋轉時重新設定新的中心點
			float scaleX = newCenterPoint.x / (float) viewWidth;
			float scaleY = newCenterPoint.y / (float) viewHeight;
			if (rotate == 0 || rotate == 2) { // 恢復至原有寬高
				newCenterPoint.y = view.getWidth() * scaleX;
				newCenterPoint.x = view.getHeight() * scaleY;
				if (_rotate == 1) {
					newCenterPoint.y = view.getHeight() * (1 - scaleX);
					newCenterPoint.x = view.getWidth() * scaleY;
				} else if (_rotate == 3) {
					newCenterPoint.y = view.getHeight() * scaleX;
					newCenterPoint.x = view.getWidth() * (1 - scaleY);
				}
			} else if (rotate == 1) {
				newCenterPoint.y = view.getHeight() * scaleX;
				newCenterPoint.x = view.getWidth() * (1 - scaleY);
			} else if (rotate == 3) {
				newCenterPoint.y = view.getHeight() * (1 - scaleX);
				newCenterPoint.x = view.getWidth() * scaleY;
			}
			viewHeight = view.getHeight();
			viewWidth = view.getWidth();
			_rotate = rotate;
		}
	}

	public float getScaleRate() {
		return scaleRate;
	}
	
	/**
	 * Returns the internal PointF itself, so the caller sees later updates and any change the
	 * caller makes affects this state.
	 */
	public PointF getNewCenterPoint() {
		return newCenterPoint;
	}

	public PointF getNewCenterPoint(View view, int rotate) {
		changeByRotate(view, rotate);
		return newCenterPoint;
	}
}
