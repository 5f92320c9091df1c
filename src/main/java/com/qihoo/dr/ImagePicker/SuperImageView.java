/*
 * Shows an image through setImageMatrix under a square crop window and lets touches pan it,
 * pinch-zoom it, rotate it with a snap to quarter turns on release, and double-tap between minimum
 * and large zoom. The window is inset leftMargin on each side and extraHeight/2 from top and
 * bottom, which makes it square. Every change goes into drawMatrix; gestures start from
 * savedMatrix taken at touch-down, and the usual follow-up is clampScale, which raises the scale
 * until the image covers the window, then centerInView, which shifts it to close gaps, then
 * setImageMatrix. Both the view size and the drawable size must be known before resetMatrix fits
 * the image.
 */
package com.qihoo.dr.ImagePicker;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ImageView;

public class SuperImageView extends ImageView {
    /**
     * View size in pixels, set in onSizeChanged; while zero, resetMatrix does nothing.
     */
    float viewWidth;
    float viewHeight;
    /**
     * Intrinsic drawable size; never swapped, because drawMatrix already maps these unrotated
     * bounds.
     */
    float bitmapWidth;
    float bitmapHeight;
    /**
     * Vertical space outside the crop window, h - w + 2*leftMargin. With a 1080x1920 view and
     * leftMargin 30 it is 900, leaving a 1020x1020 window from y=450 to y=1470.
     */
    private int extraHeight;
    // 旋转后的图片尺寸
    float scaledWidth;
    float scaledHeight;
    // 当前显示的矩形框选矩阵
    Matrix drawMatrix = new Matrix();
    /**
     * Copy of drawMatrix taken when a gesture starts; drag, zoom and rotate rebuild from it on
     * every move, so the change is measured from the start instead of accumulating.
     */
    Matrix savedMatrix = new Matrix();

    /**
     * One of NONE, DRAG, ZOOM, ROTATE or PRE_ROTATE; PRE_ROTATE means two fingers are down but the
     * gesture type is not chosen yet.
     */
    int touchMode = 0;
    PointF downPoint = new PointF();
    PointF pointerPoint = new PointF();
    PointF midPoint = new PointF();
    PointF lastClickPoint = new PointF();
    long lastClickTime = 0;
    /**
     * Angle in radians between 0 and 2π set during a rotate gesture; it is reset to 0 only when a
     * new rotation begins.
     */
    double imageRotation = 0;
    // 初始的两指距离
    float startSpacing = 1;
    /**
     * Horizontal inset in pixels of the crop window on each side.
     */
    private int leftMargin = 30;

    public SuperImageView(Context context) {
        super(context);
        initView();
    }

    public SuperImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public SuperImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initView();
    }

    public void setRotateable(boolean rotateable) {
        this.rotateable = rotateable;
    }

    public void setLeftMargin(int leftMargin){
        this.leftMargin = leftMargin;
    }

    private boolean rotateable = true;

    /**
     * 初始化控件
     */
    private void initView() {
        // MATRIX scale type makes ImageView draw through setImageMatrix, which every transform
        // here relies on.
        setScaleType(ScaleType.MATRIX);
    }

    @Override
    public void setImageBitmap(Bitmap bm) {
        super.setImageBitmap(bm);
        updateBaseSize();
    }

    @Override
    public void setImageDrawable(Drawable drawable) {
        super.setImageDrawable(drawable);
        updateBaseSize();
    }

    @Override
    public void setImageResource(int resId) {
        super.setImageResource(resId);
        updateBaseSize();
    }

    /**
     * 更新基础数据
     */
    private void updateBaseSize() {
        Drawable d = getDrawable();
        if (d == null)
            return;
        // 获得被剪裁图片的真实大小
        bitmapWidth = d.getIntrinsicWidth();
        bitmapHeight = d.getIntrinsicHeight();
        // A new image starts unrotated, so the rotated sizes equal the intrinsic ones.
        scaledWidth = bitmapWidth;
        scaledHeight = bitmapHeight;
        resetMatrix();
    }

    public double getImageRotation() {
        return imageRotation;
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        viewWidth = w;
        viewHeight = h;
        extraHeight = h - w + leftMargin * 2;
        // oldw is 0 only on first layout, which gets the initial fit; later size changes keep the
        // user's transform and only re-clamp and re-center it.
        if (oldw == 0) {
            resetMatrix();
        } else {
            // 如果尺寸发生变化
            clampScale();
            centerInView();
            setImageMatrix(drawMatrix);
        }
    }

    /**
     * 重置View
     */
    private void resetMatrix() {
        // onSizeChanged and updateBaseSize both call this, so whichever of them runs second does
        // the real reset.
        if (viewWidth <= 0 || viewHeight <= 0 || bitmapWidth <= 0 || bitmapHeight <= 0)
            return;
        // 重置当前触屏事件的类型
        touchMode = NONE;
        // Zeroing the scale makes clampScale take its zero-scale branch and replace the matrix
        // with a plain minimum-scale fit, dropping any earlier rotation or translation.
        drawMatrix.setScale(0, 0);
        clampScale();
        // 进行居中
        centerInView();
        centerRotatedImage();
        setImageMatrix(drawMatrix);
    }

    /**
     * 得到当前的缩放比例，暂只考虑x轴的缩放
     */
    @SuppressWarnings("unused")
    public float getCurrentScale() {
        // At 0, 90, 180 or 270 degrees one of the two terms is zero, so the sum equals the scale
        // factor.
        float[] matrixValues = new float[9];
        drawMatrix.getValues(matrixValues);
        return Math.abs(matrixValues[MSCALE_X])
                + Math.abs(matrixValues[MSKEW_X]);
    }

    @SuppressWarnings("unused")
    public float getMinScale() {
        // Smallest scale at which the image covers the crop window in both directions. Example:
        // window 1020x1020 and image 2000x1000 give max(0.51, 1.02) = 1.02.
        return Math.max((viewWidth - leftMargin * 2) / scaledWidth, (viewHeight - extraHeight) / scaledHeight);
    }

    private void clampScale() {
        // 如果需要的最小缩放比例大于当前缩放比例，则需要缩放
        float[] matrixValues = new float[9];
        drawMatrix.getValues(matrixValues);
        float currentScale = Math.abs(matrixValues[MSCALE_X])
                + Math.abs(matrixValues[MSKEW_X]);
        float minScale = Math.max((viewWidth - leftMargin * 2) / scaledWidth, (viewHeight - extraHeight) / scaledHeight);
        if (currentScale < minScale) {
            if (currentScale > 0) {
                // 基于最小缩放系数的缩放
                double scale = minScale / currentScale;
                // Multiplying only the four linear entries keeps rotation and translation, so the
                // image grows about the view origin; callers re-center afterwards.
                matrixValues[MSCALE_X] *= scale;
                matrixValues[MSKEW_X] *= scale;
                matrixValues[MSKEW_Y] *= scale;
                matrixValues[MSCALE_Y] *= scale;
                drawMatrix.setValues(matrixValues);
            } else {
                // 如果变换矩阵不合法，直接调用
                drawMatrix.setScale(minScale, minScale);
            }
        }
    }

    private float getMaxScale() {
        // 相对当前缩放比例还能放大的倍数
        float[] matrixValues = new float[9];
        drawMatrix.getValues(matrixValues);
        float currentScale = Math.abs(matrixValues[MSCALE_X])
                + Math.abs(matrixValues[MSKEW_X]);
        // The ceiling is at least 20 times the intrinsic size, or the fit-to-view scale when that
        // is larger; the return value is the factor still allowed relative to the current scale.
        float maxScale = Math.max(Math.min(viewWidth / scaledWidth, viewHeight / scaledHeight),20);

        return maxScale / currentScale;
    }

    /**
     * 居中截图框
     */
    private void centerInView() {
        // 获得大图的轮廓数据
        RectF rect = new RectF(0, 0, bitmapWidth, bitmapHeight);
        // rect now holds the image's on-screen bounds.
        drawMatrix.mapRect(rect);
        float deltaX = 0, deltaY = 0;
        float height = rect.height();
        float width = rect.width();
        // An image narrower than the window is shifted toward the middle; otherwise a gap at the
        // window's left or right edge is closed by moving that image edge onto it.
        if (width < viewWidth - leftMargin * 2) {
            deltaX = (viewWidth - width) / 2 - rect.left + leftMargin;
        } else if (rect.left > leftMargin) {
            deltaX = -rect.left + leftMargin;
        } else if (rect.right < viewWidth - leftMargin) {
            deltaX = viewWidth - rect.right - leftMargin;
        }
        // The window spans extraHeight/2 to viewHeight - extraHeight/2, with extraHeight halved as
        // an integer; a shorter image is centered in the view, a taller one has any gap at top or
        // bottom closed the same way.
        if (height < viewHeight - extraHeight) {
            deltaY = (viewHeight - height) / 2 - rect.top;
        } else {
            if (rect.top > extraHeight / 2) {
                deltaY = -rect.top + extraHeight / 2;
            } else if (rect.bottom < viewHeight - extraHeight / 2) {
                deltaY = viewHeight - rect.bottom - extraHeight / 2 ;
            }
        }
        drawMatrix.postTranslate(deltaX, deltaY);
    }

    /**
     * 使旋转后的图片垂直居中
     */
    private void centerRotatedImage() {
        RectF rect = new RectF(0, 0, bitmapWidth, bitmapHeight);
        drawMatrix.mapRect(rect);
        float deltaY = 0;
        float height = rect.height();
        float width = rect.width();
        // Centers the image horizontally in the whole view.
        float deltaX = (viewWidth - width) / 2 - rect.left;
        // Only portrait images get a vertical shift, and only when their height exceeds viewHeight
        // - 2*extraHeight; the shift is extraHeight minus half that excess.
        if (bitmapHeight > bitmapWidth) {
            float overflow = (height - (viewHeight - extraHeight * 2)) / 2;
            if(overflow > 0)
                deltaY = extraHeight - overflow;
        }
        drawMatrix.postTranslate(deltaX, deltaY);
    }

    @Override
    public boolean onTouchEvent(@SuppressWarnings("NullableProblems") MotionEvent event) {
        // Masking strips the pointer index bits so ACTION_POINTER_DOWN and ACTION_POINTER_UP
        // compare correctly.
        int action = event.getAction() & MotionEvent.ACTION_MASK;
        switch (action) {
            case MotionEvent.ACTION_DOWN: {
                // 主要点获取屏幕MotionEvent时，都使用savedMatrix用作参考，
                // 不进行改进操作，只针对DrawMatrix进行变换
                savedMatrix.set(drawMatrix);
                downPoint.set(event.getX(), event.getY());
                pointerPoint.set(event.getX(), event.getY());
                touchMode = DRAG;
            }
            break;
            case MotionEvent.ACTION_POINTER_DOWN: {
                // Fingers beyond the second are ignored.
                if (event.getActionIndex() > 1)
                    break;
                startSpacing = distance(event.getX(0), event.getY(0),
                        event.getX(1), event.getY(1));
                // 如果F1和F2两点的距离大于一定距离
                if (startSpacing > 10) {
                    // The two-finger gesture restarts from the current matrix, with downPoint and
                    // pointerPoint holding the two fingers and midPoint the pivot.
                    savedMatrix.set(drawMatrix);
                    downPoint.set(event.getX(0), event.getY(0));
                    pointerPoint.set(event.getX(1), event.getY(1));
                    midPoint.set((event.getX(0) + event.getX(1)) / 2,
                            (event.getY(0) + event.getY(1)) / 2);
                    if (rotateable) {
                        touchMode = PRE_ROTATE;
                    } else {
                        touchMode = ZOOM;
                    }
                }
            }
            break;
            case MotionEvent.ACTION_MOVE: {
                if (touchMode == PRE_ROTATE) {
                    // Second finger's position shifted so the first finger sits at downPoint, so
                    // movement of either finger counts as relative motion.
                    PointF endPointerPoint = new PointF(
                            event.getX(1) - event.getX(0) + downPoint.x, event.getY(1) - event.getY(0) + downPoint.y);
                    double moveDistance = distance(pointerPoint.x, pointerPoint.y, endPointerPoint.x, endPointerPoint.y);
                    double moveDistance2 = distance(downPoint.x, downPoint.y, endPointerPoint.x, endPointerPoint.y);
                    double initDistance = distance(downPoint.x, downPoint.y, pointerPoint.x, pointerPoint.y);
                    // Once the relative motion reaches 10 px, the law of cosines gives the angle
                    // at pointerPoint between the line back to downPoint and the motion; 45° to
                    // 135° means moving across the finger line and picks rotation, anything else a
                    // pinch.
                    if (moveDistance >= 10) {
                        double angleForRotate =
                                Math.acos((moveDistance * moveDistance + initDistance * initDistance -
                                        moveDistance2 * moveDistance2) / (2 * moveDistance * initDistance));
                        if (angleForRotate > Math.PI / 4 &&
                                angleForRotate < Math.PI / 4 * 3) {
                            touchMode = ROTATE;
                            imageRotation = 0.0;
                        } else {
                            touchMode = ZOOM;
                        }
                    }
                }
                // A PRE_ROTATE decision made above is acted on in this same event.
                if (touchMode == DRAG) {
                    // 重置为按下时保存的矩阵，再进行平移
                    drawMatrix.set(savedMatrix);
                    // pointerPoint is reused as the latest drag position for the tap test on
                    // release.
                    pointerPoint.set(event.getX(), event.getY());
                    drawMatrix.postTranslate(
                            event.getX() - downPoint.x,
                            event.getY() - downPoint.y);
                    // 居中
                    centerInView();
                    setImageMatrix(drawMatrix);
                } else if (touchMode == ZOOM) {
                    float distance = distance(event.getX(0), event.getY(0),
                            event.getX(1), event.getY(1));
                    // 如果F1和F2两点的距离大于一定距离
                    if (distance > 10) {
                        // backup holds the previous frame's matrix so a zoom below the minimum
                        // leaves the image where it was.
                        Matrix backup = new Matrix();
                        backup.set(drawMatrix);
                        drawMatrix.set(savedMatrix);
                        // 变换指定中心点
                        float scale = distance / startSpacing;
                        scale = Math.min(scale, getMaxScale());
                        if (scale == 0)
                            break;
                        drawMatrix.postScale(scale, scale, midPoint.x,
                                midPoint.y);
                        // 进行最小缩放系数的判定
                        if (getCurrentScale() < getMinScale()) {
                            // 还原变换矩阵
                            drawMatrix.set(backup);
                            break;
                        }
                        // 相对于图片坐标系统的缩放
                        clampScale();
                        // 居中
                        centerInView();
                        setImageMatrix(drawMatrix);
                    }
                } else if (touchMode == ROTATE) {
                    PointF endPointerPoint = new PointF(
                            event.getX(1) - event.getX(0) + downPoint.x, event.getY(1) - event.getY(0) + downPoint.y);
                    double moveDistance = distance(pointerPoint.x, pointerPoint.y, endPointerPoint.x, endPointerPoint.y);
                    double moveDistance2 = distance(downPoint.x, downPoint.y, endPointerPoint.x, endPointerPoint.y);
                    double initDistance = distance(downPoint.x, downPoint.y, pointerPoint.x, pointerPoint.y);
                    // The law of cosines here gives the angle at downPoint between the starting
                    // and current finger lines; acos returns 0 to π.
                    if (moveDistance2 > 10) {
                        double angleForRotate =
                                Math.acos((moveDistance2 * moveDistance2 + initDistance * initDistance -
                                        moveDistance * moveDistance) / (2 * moveDistance2 * initDistance));
                        // Sign of the line through downPoint and pointerPoint evaluated at
                        // endPointerPoint, telling which side the finger went; the positive side
                        // maps to 2π minus the angle so imageRotation spans a full turn.
                        double rotateDirection =
                                (double) (pointerPoint.y - downPoint.y) * endPointerPoint.x +
                                        (double) (downPoint.x - pointerPoint.x) * endPointerPoint.y +
                                        (pointerPoint.x * downPoint.y -
                                        downPoint.x * pointerPoint.y);
                        if (rotateDirection > 0) {
                            imageRotation = Math.PI * 2 - angleForRotate;
                        } else {
                            imageRotation = angleForRotate;
                        }
                        // Rotation restarts from the saved matrix on every move, so the angle is
                        // absolute; no clamping or centering runs until release.
                        drawMatrix.set(savedMatrix);
                        // 进行旋转
                        drawMatrix.postRotate(
                                (float) (imageRotation * 180 / Math.PI),
                                midPoint.x,
                                midPoint.y);
                        setImageMatrix(drawMatrix);
                    }
                }
            }
            break;
            case MotionEvent.ACTION_UP:
            // Lifting any finger ends the gesture, so a remaining finger moves nothing until the
            // next ACTION_DOWN.
            case MotionEvent.ACTION_POINTER_UP: {
                if (touchMode == DRAG) {
                    // 计算拖动的距离
                    float moveDistance = distance(downPoint.x, downPoint.y, pointerPoint.x, pointerPoint.y);
                    if (moveDistance < 50) {
                        // 记录单击
                        long time = System.currentTimeMillis();
                        // Two taps within 500 ms and 50 px of each other form a double tap; time
                        // is zeroed after it so a third tap starts a new pair.
                        if (time - lastClickTime < 500 &&
                                distance(downPoint.x, downPoint.y, lastClickPoint.x, lastClickPoint.y) < 50) {
                            // 触发双击事件
                            zoomAtPoint(downPoint.x, downPoint.y);
                            // 为下次单击事件重置记录
                            time = 0;
                        }
                        lastClickPoint.set(downPoint);
                        lastClickTime = time;
                    }
                } else if (touchMode == ROTATE) {
                    // 旋转四舍五入
                    int rotateCount = (int) Math.floor(((imageRotation + Math.PI / 4) / (Math.PI / 2)));
                    if (rotateCount == 4) {
                        rotateCount = 0;
                    }
                    drawMatrix.set(savedMatrix);
                    drawMatrix.postRotate(rotateCount * 90, midPoint.x, midPoint.y);
                    // Odd quarter turns swap the width and height used by the minimum-scale
                    // checks, then the scale is raised if the swapped sides no longer cover the
                    // window.
                    if (rotateCount == 1 || rotateCount == 3) {
                        float tmp = scaledWidth;
                        scaledWidth = scaledHeight;
                        scaledHeight = tmp;
                        clampScale();
                    }
                    // 居中
                    centerInView();
                    setImageMatrix(drawMatrix);
                }
                // 设置触屏模式为none
                touchMode = NONE;
            }
            break;
        }
        // Returning true claims every event so MOVE and UP events keep arriving.
        return true;
    }

    /**
     * 计算两指之间的平面距离
     *
     * @param fromX1 x1
     * @param fromY1 y1
     * @param fromX2 x2
     * @param fromY2 y2
     * @return 返回两指的平面距离
     */
    private float distance(float fromX1, float fromY1, float fromX2, float fromY2) {
        float x = fromX1 - fromX2;
        float y = fromY1 - fromY2;
        return (float) Math.sqrt(x * x + y * y);
    }

    private void zoomAtPoint(float x, float y) {
        float[] matrixValues = new float[9];
        drawMatrix.getValues(matrixValues);
        float currentScale = Math.abs(matrixValues[MSCALE_X])
                + Math.abs(matrixValues[MSKEW_X]);
        float minScale = Math.max((viewWidth - leftMargin * 2) / scaledWidth, (viewHeight - extraHeight) / scaledHeight);
        // The 0.01 slack treats scales just above the minimum, left by float rounding, as the
        // minimum.
        if (currentScale <= minScale + 0.01) {
            // 已是最小比例时放大
            float scale = Math.max(minScale,20) / currentScale;
            drawMatrix.postScale(
                    scale,
                    scale,
                    x,
                    y);
        } else {
            // Any other scale returns to the minimum and is then re-centered.
            float scale = minScale / currentScale;
            drawMatrix.postScale(
                    scale,
                    scale,
                    x,
                    y);
            centerInView();
        }
        setImageMatrix(drawMatrix);
    }

    /**
     * 获取当前matrix的派生矩形
     *
     * @return 返回当前matrix会产生的矩形结果。
     */
    public RectF getMatrixRect() {
        Matrix bitmapMatrix = drawMatrix;
        RectF rect = new RectF(0, 0, 0, 0);
        // Needs a drawable; returns a new rect in view coordinates mapped through the live
        // drawMatrix.
        rect.set(0, 0, getDrawable().getIntrinsicWidth(), getDrawable()
                .getIntrinsicHeight());
        bitmapMatrix.mapRect(rect);
        return rect;
    }

    private final static int NONE = 0;
    private final static int DRAG = 1;
    private final static int ZOOM = 2;
    private final static int ROTATE = 3;
    private final static int PRE_ROTATE = 4;
    /**
     * Indices into the Matrix.getValues array, matching the android.graphics.Matrix constants of
     * the same names.
     */
    private final static int MSCALE_X = 0;
    private final static int MSKEW_X = 1;
    private final static int MSKEW_Y = 3;
    private final static int MSCALE_Y = 4;
}
