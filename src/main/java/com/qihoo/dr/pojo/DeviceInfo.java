/*
 * Holds device identity, firmware and capability fields as public strings on top of the inherited
 * error-response state. support_fw_upgrade starts as "off", so it reads "off" when nothing sets
 * it, and rval is a primitive long that defaults to 0.
 */
package com.qihoo.dr.pojo;

public class DeviceInfo extends ErrorResponse {

    public String brand;
    public String SN;
    public String MAC;
    public String chip;
    public String version_code;
    public String fw_ver;
    public String app_type;
    public String product_ver;
    public String product_type;
    public String protocol_ver;
    public String gps_status;
    public String bt_status;
    public String SIM_status;
    public String need_bind;
    public String ICCID;
    public String IMEI;
    public String edog_status;
    public String edog_version;
    public String edog_type;
    public String capture_video;
    public String capture_photo;
    public String timelapse;
    public String rear_video;
    public String rear_tips;
    public String rtdata;
    public String gyrogps;

    public String local_gpstrack;

    public String support_fw_upgrade = "off";
    public String rtsp_switch;
    public long rval;

}
