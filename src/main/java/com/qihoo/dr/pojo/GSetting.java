/*
 * Holds a camera's system settings as plain strings: sound, TV output standard, SD card partition
 * share, current language and supported languages. The camel-case getters and setters map onto the
 * underscore-named fields, which toString prints as stored.
 */
package com.qihoo.dr.pojo;

/**
 * <p>
 * 摄像机系统设置信息
 * </p>
 */

public class GSetting {
    /**
     * Every field starts as an empty string, so the getters return non-null values until a setter
     * is passed null.
     */
    private String sound = ""; // 声音
    private String tv_system = ""; // 电视信号输出制式
    private String sd_percent_for_car = ""; // sd卡分区占比
    private String language = ""; // 当前语言
    private String support_language = ""; // 机器支持的语言

    public String getSound() {
        return sound;
    }

    public void setSound(String sound) {
        this.sound = sound;
    }

    public String getTVSystem() {
        return tv_system;
    }

    public void setTVSystem(String tvSystem) {
        this.tv_system = tvSystem;
    }

    public String getSDPercentForCar() {
        return sd_percent_for_car;
    }

    public void setSDPercentForCar(String SDPercentForCar) {
        this.sd_percent_for_car = SDPercentForCar;
    }

    public String getLanguage() {
        return language;
    }

    public void setLanguage(String language) {
        this.language = language;
    }

    public String getSupportLanguage() {
        return support_language;
    }

    public void setSupportLanguage(String supportLanguage) {
        this.support_language = supportLanguage;
    }

    @Override
    public String toString() {
        return "GSetting [sound=" + sound + ", tv_system=" + tv_system + ", sd_percent_for_car=" + sd_percent_for_car + ", language=" + language + ", support_language=" + support_language + "]";
    }

}
