/*
 * Data part of a command response, with plain accessors. online is false and uuid is null when
 * nothing has set them.
 */
package com.qihoo.seat.kidnetlib.httputils.parser.cmd;

public class KidSmartCmdDataItem {

    private boolean online;
    private String uuid;

    public boolean getOnline() {
        return online;
    }

    public String getUuid() {
        return uuid;
    }

    public void setOnline(boolean online) {
        this.online = online;
    }

    public void setUuid(String uuid) {
        this.uuid = uuid;
    }
}
