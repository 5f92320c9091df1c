/*
 * Holds one cloud firmware-update record as plain strings: product, firmware version, package URL,
 * the package's MD5, release notes and build time. Nothing is parsed or checked here, so version
 * and update_time stay raw text and any comparison or MD5 check is left to callers.
 */
package com.qihoo.seat.childseatlib.parser.ota;

/**
 * 云端ota信息
 */
public class SeatOTAData {
    //产品名称
    private String product;
    //云端固件版本
    private String version;
    //升级包url
    private String url;
    //md5
    private String file_md5;
    //备注，升级信息
    private String logs;
    //生成升级包时间
    private String update_time;

    public void setProduct(String product) {
        this.product = product;
    }

    public String getProduct() {
        return product;
    }

    public void setVersion(String version) {
        this.version = version;
    }

    public String getVersion() {
        return version;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getUrl() {
        return url;
    }

    public void setFile_md5(String file_md5) {
        this.file_md5 = file_md5;
    }

    public String getFile_md5() {
        return file_md5;
    }

    public void setLogs(String logs) {
        this.logs = logs;
    }

    public String getLogs() {
        return logs;
    }

    public void setUpdate_time(String update_time) {
        this.update_time = update_time;
    }

    public String getUpdate_time() {
        return update_time;
    }
}
