/*
 * Device state reported by a camera: addresses and ports, identity, session, versions and
 * capability flags. Most capability flags are kept as the raw strings received. The is... methods
 * turn them into booleans, counting a flag as set only when it is non-empty and equals "on"; some
 * of these checks ignore case and some don't. protocol_ver is parsed as a float to decide
 * isNeedM2. setCameraSysStatus merges into a status object it creates itself, rather than storing
 * the caller's.
 */
package com.qihoo.dr.pojo;

import android.text.TextUtils;

import com.qihoo.dr.utils.AppLog;

public class Camera extends BaseResponse {
    private static final String TAG = "Camera";
    private static final long serialVersionUID = 1L;
    /**
     * name and CameraName, like mac and MAC below, are separate fields with their own setters;
     * nothing here keeps each pair in sync.
     */
    private String name;// 相机名字，类似常见的SSID
    private String mac;// 相机MAC地址
    private String wifiID;// WiFi模块ID
    private String ip;// 相机IP地址
    private String port;// 相机Socket端口
    private String rtspPort;// 相机RTSP端口
    private String mode;
    private String Fwver;// 软件版本号
    private String verCode;// dev_ver_code
    private String Model;// 申请模块经过厂商认证的型号
    private String Pn;// 申请模块经过厂商认证的Pn
    private String CameraID;// 相机ID
    private String CameraName;// 相机名字，类似常见的SSID
    private String MAC;// 相机MAC地址
    private boolean bH264Path;// 录像分辨率与相机的对应关系，是否H264直接输出到主码流
    private String loginStatus;// 设备登录状态
    private String session;// session
    private String cameraPassword;//相机密码
    private CameraSysStatus cameraSysStatus;
    private String sn;
    private String bt_status;
    private String IMEI;
    /**
     * The public fields from here on are read and written directly rather than through accessors;
     * several of them feed the boolean helpers below.
     */
    public String gpsState;
    public String edogState;
    public String edogVer;
    public String edogType;
    public String protocol_ver; // 协议版本
    public String need_bind; //需要绑定.
    public String capture_video; //是否支持云事件录像功能
    public String capture_photo; //是否支持云事件拍照功能
    public String product_type; //产品类型
    public String qidFromApp; //用户账号ID
    /**
     * Plain int defaulting to 0; this class only prints it.
     */
    public int connectCameraWifiError;
    public String rear_video;// 是否支持后视录像
    public String support_fw_upgrade; // 是否支持固件升级功能
    public String ICCID;
    public String SIM_status; //SIM卡状态
    public String timelapse;
    public String gyrogps;
    public String rtdata;
    public String local_gpstrack;
    public String rtsp_switch; //是否支持单独开关rtsp


    /**
     * Exact, case-sensitive match, so "ON" gives false, unlike the equalsIgnoreCase checks such as
     * isNeedBind. Logs the raw value on every call.
     */
    public boolean isSupportLocalGPSTrack() {
        AppLog.warn(TAG, "isSupportLocalGPSTrack local_gpstrack = " + local_gpstrack);
        return !TextUtils.isEmpty(local_gpstrack) && local_gpstrack.equals("on");
    }

    /**
     * Case-insensitive, so "Intelligence" also matches; a null or empty product_type gives false.
     */
    public boolean isIntelligence() {
        return !TextUtils.isEmpty(product_type) && product_type.equalsIgnoreCase("intelligence");
    }

    public boolean is25G() {
        return !TextUtils.isEmpty(product_type) && product_type.equalsIgnoreCase("normal_2.5G");
    }

    /**
     * The mapping from product_type to an int code happens in CameraModel.checkDevType; the raw
     * value, possibly null, is passed straight through.
     */
    public int getDevType() {
        return CameraModel.checkDevType(product_type);
    }

    public boolean isNeedBind() {
        return !TextUtils.isEmpty(need_bind) && need_bind.equalsIgnoreCase("on");
    }

    /**
     * True for any non-empty protocol_ver, even one that is not a number, so reporting any version
     * counts as the new protocol.
     */
    public boolean isNewProtocal() {
        boolean ret = !TextUtils.isEmpty(protocol_ver);
        AppLog.warn(TAG, "isNewProtocal ret = " + ret + " protocol_ver = " + protocol_ver);
        return ret;
    }

    /**
     * True when the parsed version is at least 3.0: "3" and "3.1" give true, "2.9" gives false. A
     * missing or unparsable version falls back to 1 and so also gives false. Logs only when the
     * result is false.
     */
    public boolean isNeedM2() {
        boolean ret = false;
        if (getProtocalVerFloat() >= 3.0f) {
            ret = true;
        }

        if (!ret) {
            AppLog.warn(TAG, "isNeedM2 ret = " + ret + " protocol_ver = " + protocol_ver);
        }

        return ret;
    }

    /**
     * Returns 1 both when protocol_ver is empty and when parsing fails, for example on "v3", so
     * callers cannot tell a missing version from a malformed one. Catching Throwable keeps a bad
     * value from throwing out of isNeedM2.
     */
    private float getProtocalVerFloat() {
        try {
            if (!TextUtils.isEmpty(protocol_ver)) {
                float pVer = Float.parseFloat(protocol_ver);
                AppLog.warn(TAG, "getProtocalVerFloat pVer = " + pVer);
                return pVer;
            }
        } catch (Throwable e) {
            AppLog.warnWithTrace(TAG, "getProtocalVerFloat", e);
        }
        return 1f;
    }

    /**
     * Case-sensitive "on" check, like isSupportLocalGPSTrack.
     */
    public boolean isSupportTimelapse() {
        return !TextUtils.isEmpty(timelapse) && timelapse.equals("on");
    }

    /**
     * Reads gyrogps, not a field named after video masks; the match is case-sensitive.
     */
    public boolean isSupportVideoMask() {
        AppLog.warn(TAG, "isSupportVideoMask gyrogps = " + gyrogps);
        return !TextUtils.isEmpty(gyrogps) && gyrogps.equals("on");
    }

    /**
     * Reads rtdata, with the same case-sensitive "on" rule.
     */
    public boolean isSupportRtspVideoMask() {
        AppLog.warn(TAG, "isSupportRtspVideoMask rtdata = " + rtdata);
        return !TextUtils.isEmpty(rtdata) && rtdata.equals("on");
    }

    /**
     * Case-sensitive, unlike isRearVideoOn and the capture checks that follow.
     */
    public boolean isGpsConnected() {
        return !TextUtils.isEmpty(gpsState) && gpsState.equals("on");
    }

    /**
     * This check and the two capture checks below ignore case, so "On" and "ON" count as set.
     */
    public boolean isRearVideoOn() {
        return !TextUtils.isEmpty(rear_video) && rear_video.equalsIgnoreCase("on");
    }

    public boolean isCaptureVideoOn() {
        return !TextUtils.isEmpty(capture_video) && capture_video.equalsIgnoreCase("on");
    }

    public boolean isCapturePhotoOn() {
        return !TextUtils.isEmpty(capture_photo) && capture_photo.equalsIgnoreCase("on");
    }

    public String getImei() {
        return IMEI;
    }

    public void setImei(String imei) {
        IMEI = imei;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getMac() {
        return mac;
    }

    public void setMac(String mac) {
        this.mac = mac;
    }

    public String getWifiID() {
        return wifiID;
    }

    public void setWifiID(String wifiID) {
        this.wifiID = wifiID;
    }

    public String getIp() {
        return ip;
    }

    public void setIp(String ip) {
        this.ip = ip;
    }

    public String getPort() {
        return port;
    }

    public void setPort(String port) {
        this.port = port;
    }

    /**
     * @return the rtspPort
     */
    public String getRtspPort() {
        return rtspPort;
    }

    /**
     * @param rtspPort the rtspPort to set
     */
    public void setRtspPort(String rtspPort) {
        this.rtspPort = rtspPort;
    }

    public String getMode() {
        return mode;
    }

    public void setMode(String mode) {
        this.mode = mode;
    }

    /**
     * This accessor pair reads and writes the Fwver field.
     */
    public String getFwVersion() {
        return Fwver;
    }

    public void setFwVersion(String fwVersion) {
        Fwver = fwVersion;
    }

    public String getModel() {
        return Model;
    }

    public void setModel(String model) {
        Model = model;
    }

    public String getPn() {
        return Pn;
    }

    public void setPn(String pn) {
        Pn = pn;
    }

    public String getCameraID() {
        return CameraID;
    }

    public void setCameraID(String cameraID) {
        CameraID = cameraID;
    }

    public String getCameraName() {
        return CameraName;
    }

    public void setCameraName(String cameraName) {
        CameraName = cameraName;
    }

    public String getMAC() {
        return MAC;
    }

    public void setMAC(String mAC) {
        MAC = mAC;
    }

    /**
     * Boolean exposed as getH264Path rather than in the is... form.
     */
    public boolean getH264Path() {
        return bH264Path;
    }

    public void setH264Path(boolean bH264Path) {
        this.bH264Path = bH264Path;
    }

    public String getLoginStatus() {
        return loginStatus;
    }

    public void setLoginStatus(String loginStatus) {
        this.loginStatus = loginStatus;
    }

    public String getSession() {
        return session;
    }

    public void setSession(String session) {
        this.session = session;
    }

    public void setCameraPassword(String password) {
        this.cameraPassword = password;
    }

    public String getCameraPassword() {
        return cameraPassword;
    }

    public String getSn() {
        return sn;
    }

    public void setSn(String sn) {
        this.sn = sn;
    }

    public String getBluetoothStatus() {
        return bt_status;
    }

    public void setBluetoothStatus(String bt_status) {
        this.bt_status = bt_status;
    }

    /**
     * Appends BaseResponse's toString after all of this class's fields.
     */
    @Override
    public String toString() {
        return "Camera{" +
                "name='" + name + '\'' +
                ", mac='" + mac + '\'' +
                ", wifiID='" + wifiID + '\'' +
                ", ip='" + ip + '\'' +
                ", port='" + port + '\'' +
                ", rtspPort='" + rtspPort + '\'' +
                ", mode='" + mode + '\'' +
                ", Fwver='" + Fwver + '\'' +
                ", verCode='" + verCode + '\'' +
                ", Model='" + Model + '\'' +
                ", Pn='" + Pn + '\'' +
                ", CameraID='" + CameraID + '\'' +
                ", CameraName='" + CameraName + '\'' +
                ", MAC='" + MAC + '\'' +
                ", bH264Path=" + bH264Path +
                ", loginStatus='" + loginStatus + '\'' +
                ", session='" + session + '\'' +
                ", cameraPassword='" + cameraPassword + '\'' +
                ", sn='" + sn + '\'' +
                ", bt_status='" + bt_status + '\'' +
                ", IMEI='" + IMEI + '\'' +
                ", gpsState='" + gpsState + '\'' +
                ", edogState='" + edogState + '\'' +
                ", edogVer='" + edogVer + '\'' +
                ", edogType='" + edogType + '\'' +
                ", protocol_ver='" + protocol_ver + '\'' +
                ", need_bind='" + need_bind + '\'' +
                ", capture_video='" + capture_video + '\'' +
                ", capture_photo='" + capture_photo + '\'' +
                ", product_type='" + product_type + '\'' +
                ", rear_video='" + rear_video + '\'' +
                ", support_fw_upgrade='" + support_fw_upgrade + '\'' +
                ", ICCID='" + ICCID + '\'' +
                ", SIM_status='" + SIM_status + '\'' +
                ", qidFromApp='" + qidFromApp + '\'' +
                ", connectCameraWifiError=" + connectCameraWifiError +
                ", timelapse='" + timelapse + '\'' +
                ", gyrogps='" + gyrogps + '\'' +
                ", rtdata='" + rtdata + '\'' +
                ", local_gpstrack='" + local_gpstrack + "'" +
                "} " + super.toString();
    }

    /**
     * Case-insensitive "on" check.
     */
    public boolean isSupportFwUpgrade() {
        return !TextUtils.isEmpty(support_fw_upgrade) && support_fw_upgrade.equalsIgnoreCase("on");
    }

    public String getVerCode() {
        return verCode;
    }

    public void setVerCode(String verCode) {
        this.verCode = verCode;
    }

    /**
     * Merges rather than replaces. A null status is ignored, and only non-empty battery and
     * gps_positioning values overwrite the stored ones. For example, battery "80" with an empty
     * gps_positioning updates the battery and keeps the earlier GPS value. The caller's object is
     * never stored.
     */
    public void setCameraSysStatus(CameraSysStatus status) {
        if (status == null) {
            return;
        }

        // Created on the first non-null merge, so getCameraSysStatus returns null until then.
        if (this.cameraSysStatus == null) {
            this.cameraSysStatus = new CameraSysStatus();
        }

        if (!TextUtils.isEmpty(status.battery)) {
            this.cameraSysStatus.battery = status.battery;
        }

        if (!TextUtils.isEmpty(status.gps_positioning)) {
            this.cameraSysStatus.gps_positioning = status.gps_positioning;
        }

    }

    public CameraSysStatus getCameraSysStatus() {
        return cameraSysStatus;
    }
}
