/*
 * Describes one entry of a file listing: name, uid, size, timestamp string, time, frame rate and
 * resolution, plus thumbnail and prefix strings. Besides the plain accessors, it derives a
 * minutes-and-seconds length string from time, and a resolution label by passing reso to
 * ResolutionVersionUtils.
 */
package com.qihoo.dr.connector.j511.pojo;

import com.qihoo.drive.ResolutionVersionUtils;

/**
 * 文件列表对象(param部分）
 */
public class FileInfo {
    private String name;
    private int uid;
    private int size;
    private String ts;
    private int time;
    private int fps;
    private String reso;

    public void setName(String name) {
        this.name = name;
    }

    public void setUid(int uid) {
        this.uid = uid;
    }

    public void setSize(int size) {
        this.size = size;
    }

    public void setTs(String ts) {
        this.ts = ts;
    }

    public void setTime(int time) {
        this.time = time;
    }

    public void setFps(int fps) {
        this.fps = fps;
    }

    public void setReso(String reso) {
        this.reso = reso;
    }

    public String getName() {
        return name;
    }

    public int getUid() {
        return uid;
    }

    public int getSize() {
        return size;
    }

    public String getTs() {
        return ts;
    }

    public int getTime() {
        return time;
    }

    /**
     * Splits time into whole minutes and remaining seconds, each padded to at least two digits.
     * For example, 125 gives 02:05. Minutes are not capped, so 3725 gives 62:05 rather than
     * rolling into hours.
     */
    public String getVideoLength() {
        return String.format("%02d:%02d", time / 60, time % 60);
    }

    public int getFps() {
        return fps;
    }

    public String getResolutionType() {
        return ResolutionVersionUtils.getResolutionLabel(reso);
    }

    public String getReso() {
        return reso;
    }

    private String thumbnail;

    public String getThumbnail() {
        return thumbnail;
    }

    public void setThumbnail(String thumbnail) {
        this.thumbnail = thumbnail;
    }

    private String prefix;

    public String getPrefix() {
        return prefix;
    }

    public void setPrefix(String prefix) {
        this.prefix = prefix;
    }
}
