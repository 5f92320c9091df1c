/*
 * Serializable set of request settings read by the location code. It holds the mode, update
 * interval and minimum distance used for GPS registration, a timeout, and flags for GPS, offline
 * lookup, satellite counting, address lookup and WGS84 output. An interval equal to noInterval
 * (-1) marks a one-shot request, which QHLocationManager sends to requestOnceLocation instead of
 * keeping a repeating task.
 */
package com.norbelix.mobile.lbs.location;

import java.io.Serializable;

public final class QHLocationClientOption implements Serializable {

    public enum LocationMode {
        Hight_Accuracy,
        Battery_Saving,
        @Deprecated
        Device_Sensors,
        @Deprecated
        Fused
    }

    /**
     * Fixed explicitly so that serialized options stay readable while the fields remain
     * compatible.
     */
    private static final long serialVersionUID = 483483613012903836L;

    private LocationMode mode = LocationMode.Battery_Saving;

    /**
     * Milliseconds between updates, 6000 by default; GpsMonitor passes it as the GPS minimum time.
     */
    private long interval = 1000 * 6L;

    /**
     * Metres; GpsMonitor passes it as the GPS minimum distance.
     */
    private float minDistance = 10;

    private boolean openGps = true;
    private boolean offlineLocationEnable = true;

    /**
     * Off by default, so GpsMonitor does not register for satellite status and fixes report 0
     * satellites.
     */
    private boolean gpsSatellitesEnable = false;

    private int timeout = 1000 * 6;

    private boolean needAddress = false;
    private boolean allowWgs84 = false;

    /**
     * Sentinel value of interval that marks one-shot mode.
     */
    private static int noInterval = -1;

    public QHLocationClientOption() {

    }

    public final boolean isOpenGps() {
        return openGps;
    }

    public final void setOpenGps(boolean openGps) {
        this.openGps = openGps;
    }

    final boolean isIntervalMode() {
        return interval != noInterval;
    }

    /**
     * Non-positive spans switch to one-shot mode, and short spans are raised to one second: 0
     * gives -1, 500 gives 1000, and 3000 stays 3000.
     */
    public final void setInterval(long span) {
        if (span <= 0) {
            interval = noInterval;
        } else {
            this.interval = span;
            if (this.interval < 1000) {
                this.interval = 1000;
            }
        }
    }

    @Deprecated
    public final void setScanSpan(int span) {
        setInterval(span);
    }

    /**
     * Narrows the long interval to int; it returns -1 in one-shot mode.
     */
    @Deprecated
    public final int getScanSpan() {
        return (int) getInterval();
    }

    public final long getInterval() {
        return interval;
    }

    public final void setLocationMode(LocationMode stratage) {
        this.mode = stratage;
    }

    public final LocationMode getLocationMode() {
        return mode;
    }

    public final float getMinDistance() {
        return minDistance;
    }

    public final void setMinDistance(float minDistance) {
        this.minDistance = minDistance;
    }

    public final void setOfflineLocationEnable(boolean enable) {
        this.offlineLocationEnable = enable;
    }

    public final boolean isOfflineLocationEnable() {
        return this.offlineLocationEnable;
    }

    public final void setTimeout(int timeout) {
        this.timeout = timeout;
    }

    public final int getTimeout() {
        return this.timeout;
    }

    public final boolean isGpsSatellitesEnable() {
        return gpsSatellitesEnable;
    }

    public final void setNeedAddress(boolean isNeedAddress) {
        this.needAddress = isNeedAddress;
    }

    public final boolean getNeedAddress() {
        return this.needAddress;
    }

    public final void setGpsSatellitesEnable(boolean enable) {
        this.gpsSatellitesEnable = enable;
    }

    public final String toString() {
        StringBuilder builder = new StringBuilder();
        builder.append("QHLocationClientOption [");
        builder.append("mMode=").append(mode);
        builder.append(", mInterval=").append(interval);
        builder.append(", mMinDistance=").append(minDistance);
        builder.append(", mUseGps=").append(openGps);
        builder.append(", offlineLocationEnable=").append(offlineLocationEnable);
        builder.append(", gpsSatellitesEnable=").append(gpsSatellitesEnable);
        builder.append(", timeout=").append(timeout);
        builder.append(",isNeedAddress=").append(needAddress);
        builder.append("]");
        return builder.toString();

    }

    public final boolean isAllowWgs84() {
        return allowWgs84;
    }

    public final void setAllowWgs84(boolean allowWgs84) {
        this.allowWgs84 = allowWgs84;
    }

    public final String setCoorType(String s) {
        return "";
    }

}
