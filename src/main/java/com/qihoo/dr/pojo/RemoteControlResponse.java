package com.qihoo.dr.pojo;

/**
 * Reply to a remote-control command: which action it answers and the URI the camera returned.
 */
public class RemoteControlResponse extends ErrorResponse {
    private Constants.RemoteControlAction action;
    private String uri;

    public Constants.RemoteControlAction getAction() {
        return action;
    }

    public void setAction(Constants.RemoteControlAction action) {
        this.action = action;
    }

    public String getURI() {
        return uri;
    }

    public void setURI(String uri) {
        this.uri = uri;
    }
}
