/*
 * Plain holder for one remembered network: its name, password and active flag, each stored and
 * returned as the given text.
 */
package com.qihoo.dr.pojo;

/**
 * A Wi-Fi network the camera knows (legacy AP-mode list).
 */
public class AP {
    private String ssid;
    private String password;
    /**
     * Kept as a string, and this class gives it no further meaning.
     */
    private String active;

    public String getSSID() {
        return ssid;
    }

    public void setSSID(String ssid) {
        this.ssid = ssid;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public String getActive() {
        return active;
    }

    public void setActive(String active) {
        this.active = active;
    }
}
