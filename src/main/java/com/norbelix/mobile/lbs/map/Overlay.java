/*
 * Base state for every map overlay: display level range, draw order, visibility, collision flag
 * and caller-attached data, plus a link to the owning MapCtrl. While mapCtrl is null the overlay
 * is detached, and getBound, remove and update do nothing beyond returning null or returning. Once
 * attached, those three delegate to the parent, or to MapJNI with the parent's map handle and
 * mOverlayID.
 */
package com.norbelix.mobile.lbs.map;

import android.os.Bundle;

import com.norbelix.mobile.lbs.model.LatLngBounds;

/**
 * 覆盖物基类
 */
public abstract class Overlay {
    public static final int AreaZIndex = 0;
    public static final int PointZIndex = AreaZIndex + 64;
    public static final int LineZIndex = AreaZIndex + 32;
    public static final int WidgetZIndex = 250;
    public static final int MaxZIndex = 255;

    /** overlay最小显示级别 */
    protected int minShowLevel = 0;
    /** overlay最大显示级别 */
    protected int maxShowLevel = Integer.MAX_VALUE;
    /** 返回覆盖物绘制顺序，对相同类型的覆盖物有效 */
    protected int zIndex = 0;
    /** 是否可见 */
    protected boolean visible = true;
    /** 是否避让 */
    protected boolean collisionEnable = false;
    /** 存储返回覆盖物的关联的Object * */
    protected Object attachObj;
    /** 附加信息 */
    protected Bundle extraInfo;

    /** MapCtrl parent */
    MapCtrl mapCtrl;

    /**
     * Raised by setzIndex so the change can be noticed later; nothing in this class clears it.
     */
    boolean zIndexChanged = false;
    /**
     * Identifier passed to MapJNI.getOverlayBound; it stays 0 unless code in the package assigns
     * it.
     */
    int mOverlayID = 0;

    /**
     * 获取覆盖物id
     * @return
     */
    public int getOverlayID() {
        return mOverlayID;
    }

    /**
     * 获取覆盖物的包围盒
     */
    public LatLngBounds getBound() {
        // A detached overlay has no map handle to query, so null is returned instead of calling
        // into MapJNI.
        if (mapCtrl != null) {
            return MapJNI.getOverlayBound(mapCtrl.mMapHandle, mOverlayID);
        } else {
            return null;
        }
    }

    /** 从地图上移除自己 */
    public void remove() {
        if (mapCtrl != null) {
            mapCtrl.removeOverlay(this);
        }
    }

    /** 更新地图上的自己 */
    public void update() {
        if (mapCtrl != null) {
            mapCtrl.updateOverlay(this);
        }
    }

    public Bundle getExtraInfo() {
        return extraInfo;
    }

    /** 设置额外的自定义信息 */
    public void setExtraInfo(Bundle extraInfo) {
        this.extraInfo = extraInfo;
    }

    public void setObject(Object obj) {
        this.attachObj = obj;
    }

    /**
     * 获取最小显示级别
     * @return
     */
    public int getMinShowlevel() {
        return minShowLevel;
    }
    
    /**
     * 获取最大显示级别
     * @return
     */
    public int getMaxShowlevel() {
        return maxShowLevel;
    }
    
    /**
     * 设置最小显示级别
     * @param minShowlevel
     */
    public void setMinShowlevel(int minShowlevel) {
        minShowLevel = minShowlevel;
    }    
    


    /**
     * 设置最大显示级别
     * @param maxShowlevel
     */
    public void setMaxShowlevel(int maxShowlevel) {
        this.maxShowLevel= maxShowlevel;
    }
    
    /**
     * 设置可见级别
     * @param min 最小显示级别
     * @param max 最大显示级别
     */
    public void setShowlevel(int min, int max) {
        // Both limits are stored as given; a min above max is not rejected here.
        minShowLevel = min;
        maxShowLevel = max;
    }
  

    public Object getObject() {
        return attachObj;
    }

    /** 获得overlay绘制顺序值 */
    public int getzIndex() {
        return zIndex;
    }

    /** 设置overlay绘制顺序值 */
    public void setzIndex(int zIndex) {
        this.zIndex = zIndex;
        zIndexChanged = true;
    }

    /** 获得是否可见 */
    public boolean isVisible() {
        return visible;
    }

    /** 设置可见 */
    public void setVisible(boolean status) {
        this.visible = status;
    }
    
    /**
     * 获取是否可避让
     * @return
     */
    public boolean isCollisionEnable() {
        return collisionEnable;
    }

    /**
     * 设置是否可避让
     * @param isable
     */
    public void setCollisionEnable(boolean isable) {
        this.collisionEnable = isable;
    }    
    
    /**
     * Does nothing by default; subclasses can override it.
     */
    public void onClick() {
    }

    /** 图层样式基类 */
    public static abstract class OverlayStyle {
    }

}
