/*
 * Holds what is shown for one bound device: int icon values, a title, an online status, two
 * function icons with their titles, a type, sn, admin and mac. Every field is public and also has
 * a getter and a setter, so callers may write it either way. Nothing validates or defaults a field
 * beyond Java's 0 and null, and toString prints all eleven fields for logging.
 */
package com.qihoo.seat.main.parser.bound;

public class BoundDeviceItem {
    /**
     * The icon fields are plain ints that this class never checks, so an icon left unset reads as
     * 0.
     */
    public int boundDeviceIcon;
    public String deviceTitle;
    public String deviceOnlineStatus;
    public int boundDeviceFirstFunctionIcon;
    public int boundDeviceSecondFunctionIcon;
    public String function1Title;
    public String function2Title;
    public String deviceType;
    public String sn;
    /**
     * admin is an int with no range check here, and any meaning of its values is left to callers.
     */
    public int admin;
    public String mac;

    public void setBoundDeviceIcon(int boundDeviceIcon) {
        this.boundDeviceIcon = boundDeviceIcon;
    }

    public int getBoundDeviceIcon() {
        return boundDeviceIcon;
    }

    public void setDeviceTitle(String deviceTitle) {
        this.deviceTitle = deviceTitle;
    }

    public String getDeviceTitle() {
        return deviceTitle;
    }

    public void setDeviceOnlineStatus(String deviceOnlineStatus) {
        this.deviceOnlineStatus = deviceOnlineStatus;
    }

    public String getDeviceOnlineStatus() {
        return deviceOnlineStatus;
    }

    public void setBoundDeviceFirstFunctionIcon(int boundDeviceFirstFunctionIcon) {
        this.boundDeviceFirstFunctionIcon = boundDeviceFirstFunctionIcon;
    }

    public int getBoundDeviceFirstFunctionIcon() {
        return boundDeviceFirstFunctionIcon;
    }

    public void setBoundDeviceSecondFunctionIcon(int boundDeviceSecondFunctionIcon) {
        this.boundDeviceSecondFunctionIcon = boundDeviceSecondFunctionIcon;
    }

    public int getBoundDeviceSecondFunctionIcon() {
        return boundDeviceSecondFunctionIcon;
    }

    public void setFunction1Title(String function1Title) {
        this.function1Title = function1Title;
    }

    public String getFunction1Title() {
        return function1Title;
    }

    public void setFunction2Title(String function2Title) {
        this.function2Title = function2Title;
    }

    public String getFunction2Title() {
        return function2Title;
    }

    public void setDeviceType(String deviceType) {
        this.deviceType = deviceType;
    }

    public String getDeviceType() {
        return deviceType;
    }

    public String getSn() {
        return sn;
    }

    public void setSn(String sn) {
        this.sn = sn;
    }

    public int getAdmin() {
        return admin;
    }

    public void setAdmin(int admin) {
        this.admin = admin;
    }

    public String getMac() {
        return mac;
    }

    public void setMac(String mac) {
        this.mac = mac;
    }

    @Override
    public String toString() {
        // String fields are wrapped in single quotes and ints are not, so an unset string prints
        // as 'null' inside quotes and an unset int as 0.
        return "BoundDeviceItem{" +
                "boundDeviceIcon=" + boundDeviceIcon +
                ", deviceTitle='" + deviceTitle + '\'' +
                ", deviceOnlineStatus='" + deviceOnlineStatus + '\'' +
                ", boundDeviceFirstFunctionIcon=" + boundDeviceFirstFunctionIcon +
                ", boundDeviceSecondFunctionIcon=" + boundDeviceSecondFunctionIcon +
                ", function1Title='" + function1Title + '\'' +
                ", function2Title='" + function2Title + '\'' +
                ", deviceType='" + deviceType + '\'' +
                ", sn='" + sn + '\'' +
                ", admin=" + admin +
                ", mac='" + mac + '\'' +
                '}';
    }
}
