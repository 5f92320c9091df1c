package com.norbelix.mobile.lbs.map;

import com.norbelix.mobile.lbs.model.LatLng;

/**
 * 标注 类</br>
 * <p/>
 * 该类用来描述地图 marker 标注。
 */

public class Marker extends Overlay {

    //静态常量
    public static final int QACTION_MARKER_NONE = 0;
    public static final int QACTION_MARKER_UP = 1;
    public static final int QACTION_MARKER_DOWN = 2;
    public static final int QACTION_MARKER_FLICK = 3;

    public static final int QACTION_MARKER_BLINK = 18;


    //3D 透视标注 默认为 true
    private boolean isPerspective = true;
    //图标 BitmapDescriptor
    private BitmapDescriptor icon;
    //旋转角度
    private float rotate = 0.0f;

    //是否需要更新图片
    boolean imageChanged = true;
    //图标 横坐标锚点
    private float anchorX = 0.5f;
    //图标 纵坐标锚点
    private float anchorY = 1.0f;

    //Marker的纵横缩放
    private MarkerLevelScale levelScale = new MarkerLevelScale();

    //触摸区域大小
    private int  touchSize = 25;
    //标注权重
    private double weight = 0;
    //标注执行动画的类型
    private int type = 1;

    //Marker的文字颜色
    private int  fontColor  = 0xff000000;
    //Marker的文字大小
    private int  fontSize = 12;
    //文字标注 横坐标锚点
    private float textAnchorX = 0.5f;
    //文字标注 纵坐标锚点
    private float textAnchorY = 0.0f;
    //是否改变文字样式
    boolean textStyleChanged = true;

    //坐标位置 标注 纬度
    private double positionLat;
    //坐标位置 标注 经度
    private double positionLng;

    //标注标题
    private String title;


    public Marker() {
        // The default draw order is zIndex 0x40, which is 64.
        zIndex = 0x40;
    }

    public int getActionType() {
        return type;
    }

    public void setActionType(int type) {
        this.type = type;
    }

    public void animatTo(double positionLat, double positionLng, long duration, boolean showstep) {
        // Animation calls do nothing until the marker has a mapCtrl.
        if (mapCtrl == null) {
            return;
        }
        // Latitude is passed before longitude, matching this method's parameter order.
        MapJNI.setMarkerAnimatTo(mapCtrl.mMapHandle, mOverlayID, positionLat, positionLng, duration, showstep);
    }

    public void stopAnimate() {
        if (mapCtrl == null) {
            return;
        }
        MapJNI.stopMarkerAnimate(mapCtrl.mMapHandle, mOverlayID, 0);
    }

    public void startMarkerAnimate(long delayTime) {
        if (mapCtrl == null) {
            return;
        }
        // The delay is cast to int, so values above Integer.MAX_VALUE wrap. For example,
        // 3000000000 becomes -1294967296.
        MapJNI.startMarkerAnimate(mapCtrl.mMapHandle, mOverlayID, true, getActionType(), (int) delayTime);
    }

    public MarkerLevelScale getLevelScale() {
        return levelScale;
    }

    /**
     * The object is stored as given, not copied, and null is accepted.
     */
    public void setLevelScale(MarkerLevelScale levelScale) {
        this.levelScale = levelScale;
    }

    public float getAnchorX() {
        return anchorX;
    }

    public void setAnchorX(float anchorX) {
        this.anchorX = anchorX;
    }

    public float getAnchorY() {
        return anchorY;
    }

    public void setAnchorY(float anchorY) {
        this.anchorY = anchorY;
    }

    /**
     * 设置图片锚点
     *
     * @param anchorX 横坐标
     * @param anchorY 纵坐标
     */
    public void setAnchor(float anchorX, float anchorY) {
        this.anchorX = anchorX;
        this.anchorY = anchorY;
    }

    /**
     * 是否开启 3D 透视效果，默认为 true
     *
     * @return 3D 透视效果 true/false 开启/关闭
     */
    public boolean isPerspective() {
        return isPerspective;
    }

    /**
     * 是否开启 3D 透视效果，默认为 true
     *
     * @param bperspective 3D 透视效果 true/false 开启/关闭
     */
    public void setPerspective(boolean bperspective) {
        isPerspective = bperspective;
    }

    /**
     * 获取标注图标
     *
     * @return 标注图标
     */
    public BitmapDescriptor getIcon() {
        return icon;
    }

    /**
     * 获取marker旋转角度
     *
     * @return 旋转角度
     */
    public float getRotate() {
        return rotate;
    }

    /**
     * 设置标注图标
     *
     * @param bd 标注图标
     */
    public void setIcon(BitmapDescriptor bd) {
        this.icon = bd;
        // Only setIcon marks the image as changed. setRotate and the position setters set no flag.
        imageChanged = true;
    }


    /**
     * 设置标注旋转角度
     *
     * @param rotate 旋转角度
     */
    public void setRotate(float rotate) {
        this.rotate = rotate;
    }

    /**
     * 获取该标注的地理位置纬度信息
     *
     * @return 纬度信息
     */
    public double getPosLat() {
        return positionLat;
    }

    /**
     * 获取该标注的地理位置经度信息
     *
     * @return 经度信息
     */
    public double getPosLng() {
        return positionLng;
    }

    /**
     * 获取该标注的地理位置信息
     *
     * @return 标注位置信息 {@link LatLng}
     */
    @Deprecated
    public LatLng getPosition() {
        // Each call returns a new LatLng built from the stored coordinates.
        return LatLng.make(positionLat, positionLng);
    }

    /**
     * 设置该标注的地理位置
     *
     * @param latLng 标注地理位置 {@link LatLng}
     */
    @Deprecated
    public void setPosition(LatLng latLng) {
        // A null latLng throws NullPointerException.
        positionLat = latLng.latitude;
        positionLng = latLng.longitude;
    }

    /**
     * 设置该标注的地理位置
     *
     * @param pt_lat 标注地理位置 纬度信息
     * @param pt_lng 标注地理位置 经度信息
     */
    public void setPosition(double pt_lat, double pt_lng) {
        positionLat = pt_lat;
        positionLng = pt_lng;
    }

    /**
     * 获取该标注的标题
     *
     * @return 标注的标题
     */
    public String getTitle() {
        return title;
    }

    /**
     * 设置标注的标题
     *
     * @param title 标注的标题
     */
    public void setTitle(String title) {
        this.title = title;
    }

    /**
     * 获取 touchSize
     *
     * @return touchSize
     */
    public int getTouchSize() {
        return touchSize;
    }

    /**
     * 设置 touchSize
     *
     * @param touchSize
     */
    public void setTouchSize(int touchSize) {
        this.touchSize = touchSize;
    }

    /**
     * 获取 weight
     *
     * @return weight
     */
    public double getWeight() {
        return weight;
    }

    /**
     * 设置 weight
     *
     * @param weight
     */
    public void setWeight(final double weight) {
        this.weight = weight;
    }

    /**
     * 获取文字标注字体颜色
     *
     * @return color int类型颜色值
     */
    public int getTextColor() {
        return fontColor;
    }

    /**
     * 设置文字标注字体颜色
     *
     * @param color int类型颜色值
     */
    public void setTextColor(final int color) {
        // Text style setters mark textStyleChanged. setTitle does not.
        textStyleChanged = true;
        this.fontColor = color;
    }

    /**
     * 获取字标注体大小 默认为 12
     *
     * @return int 字体大小
     */
    public int getFontSize() {
        return fontSize;
    }

    //** 设置字体大小
    public void setFontSize(int value) {
        textStyleChanged = true;
        this.fontSize = value;
    }

    /**
     * 获取 字标注锚点 横坐标系数
     *
     * @return float 0.0f ~ 1.0f 偏移系数
     */
    public float getTextAnchorX(){
        return textAnchorX;
    }

    /**
     * 设置 字标注锚点 横坐标系数
     *
     * @param textAnchorX 0.0f ~ 1.0f 偏移系数
     */
    public void setTextAnchorX(float textAnchorX){
        // The documented 0.0 to 1.0 range is not enforced here.
        this.textAnchorX = textAnchorX;
        textStyleChanged = true;
    }

    /**
     * 获取 字标注锚点 纵坐标系数
     *
     * @return float 0.0f ~ 1.0f 偏移系数
     */
    public float getTextAnchorY(){
        return textAnchorY;
    }

    /**
     * 设置 字标注锚点 纵坐标系数
     *
     * @param textAnchorY 0.0f ~ 1.0f 偏移系数
     */
    public void setTextAnchorY(float textAnchorY){
        this.textAnchorY = textAnchorY;
        textStyleChanged = true;
    }
}
