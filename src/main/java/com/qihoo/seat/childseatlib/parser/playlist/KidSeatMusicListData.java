/*
 * Holds one story playlist from the cloud: its key, its version, and the value already turned into
 * KidSeatMusicItem entries. Each field stays null until its setter is called.
 */
package com.qihoo.seat.childseatlib.parser.playlist;

/**
 * 故事列表数据，由KidSeatMusicListItem from json生成
 */
public class KidSeatMusicListData {
    //云端的config_key
    private String config_key;
    //云端的config_value，解析了string，存于此处
    private KidSeatMusicItem[] config_value;
    //云端的版本
    private String version;

    public String getVersion() {
        return version;
    }

    public void setVersion(String version) {
        this.version = version;
    }

    public void setConfig_key(String config_key) {
        this.config_key = config_key;
    }

    public String getConfig_key() {
        return config_key;
    }

    public KidSeatMusicItem[] getConfig_value() {
        return config_value;
    }

    public void setConfig_value(KidSeatMusicItem[] config_value) {
        this.config_value = config_value;
    }
}
