/*
 * Holds one recorded segment as a start and a duration. toString prints the start and the computed
 * end; for example, start 1000 with duration 500 prints (1000-1500).
 */
package com.qihoo.videocloud.godsees;

public class QHVCNetGodSeesRecordTimeline {

    private long startMS;
    private long durationMS;

    public QHVCNetGodSeesRecordTimeline(long start, long duration) {
        startMS = start;
        durationMS = duration;
    }

    public long getStartMS() {
        return startMS;
    }

    public void setStartMS(long startMS) {
        this.startMS = startMS;
    }

    public long getDurationMS() {
        return durationMS;
    }

    public void setDurationMS(long durationMS) {
        this.durationMS = durationMS;
    }

    @Override
    public String toString() {
        // The end is computed rather than stored, so the setters only need to change a start or a
        // duration.
        return "(" + startMS + "-" + (startMS + durationMS) + ")";
    }
}
