/*
 * Plain holder for a known network's name, password, cipher and cloud flag, each stored and
 * returned as given text; it has no active flag like AP.
 */
package com.qihoo.dr.pojo;

/**
 * A Wi-Fi network the camera knows, with its cipher and cloud flag.
 */
public class AP2 {
    private String ssid;
    private String password;
    /**
     * Cipher name as text, never checked or parsed here.
     */
    private String cipher;
    private String cloudActive;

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

    public String getCipher() {
        return cipher;
    }

    public void setCipher(String cipher) {
        this.cipher = cipher;
    }

    public String getCloudActive() {
        return cloudActive;
    }

    public void setCloudActive(String cloudActive) {
        this.cloudActive = cloudActive;
    }
}
