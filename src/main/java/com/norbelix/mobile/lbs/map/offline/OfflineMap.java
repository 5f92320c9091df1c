/*
 * Offline map download control whose methods all return fixed values: boolean operations report
 * false, every list or status query returns null rather than an empty list, and both imports
 * return 0. Callers must therefore null-check list results and treat false as "not done".
 */
package com.norbelix.mobile.lbs.map.offline;

import java.util.ArrayList;

/**
 * 离线地图下载管理（空实现：所有方法均不执行操作，只返回默认值）
 */
public class OfflineMap {

    /**
     * 离线地图更新，包括重下和验证
     */
    public static final int TYPE_DOWNLOAD_UPDATE = 0;
    
    /**
     * 离线地图tile版本更新
     */
    public static final int TYPE_VER_UPDATE = 4;

    /**
     * 新班次离线地图更新下载
     */
    public static final int TYPE_NEW_OFFLINE = 6;

    /**
     * The listener is not stored, so no download progress or status callbacks are ever delivered.
     */
    public boolean init(OfflineMapListener listener) {
        return false;
    }

    public boolean start(int adcode) {
        return false;
    }

    public boolean pause(int adcode) {
        return false;
    }

    public boolean remove(int adcode) {
        return false;
    }

    /**
     * Returns null for any adcode, including ones that appear in the city lists elsewhere.
     */
    public Status getUpdateInfo(int adcode) {
        return null;
    }

    public ArrayList<Status> getAllUpdateInfo() {
        return null;
    }

    public ArrayList<City> getHotCityList() {
        return null;
    }

    public ArrayList<City> getOfflineCityList() {
        return null;
    }

    public ArrayList<City> searchCity(String keyword) {
        return null;
    }

    public int importOfflineData() {
        return 0;
    }

    public int importOfflineData(boolean withDelete) {
        return 0;
    }

    /**
     * No state or resources are held, so there is nothing to release.
     */
    public void destroy() {
    }
}
