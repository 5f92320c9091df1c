/*
 * A camera's Wi-Fi access point as the app sees it: SSID, addresses, security, signal, connection
 * state, device identity, versions and binding, plus flags used while connecting. It can start
 * empty and be filled through setters, or be built from a CameraModel. That constructor copies
 * identity, versions and bind state, and marks the entry as a U2_AP in the AVAILABLE state.
 * canRemote and isIntelligent derive their answers from devType and bindState. isSameSsid compares
 * two SSIDs after passing both through StringUtil.stripQuotes.
 */
package com.qihoo.dr.pojo;

import android.text.TextUtils;

import com.qihoo.drive.DisplayStrings;
import com.qihoo.dr.utils.AppLog;
import com.qihoo.dr.utils.StringUtil;
import com.qihoo.dr.utils.pojo.JavaBean.BindedRecordList;

import java.io.Serializable;

/**
 * 相机AP
 */
public class CameraAP extends BaseResponse implements Serializable {
    /**
     * Fixes the serialized form's version for Serializable.
     */
    private static final long serialVersionUID = 1L;
    private static final String TAG = "CameraAP";

    private String ssid;//热点名称(或手机手机),全名称
    private String mac;
    private String ip;
    private String auth; // WEP,ENTERPRISE,PERSONAL,rSNA,WPA
    private String cipher; // TKIP,CCMP,NONE,AES EncryptType
    private int rssi;
    private DisplayStrings.ApType type;
    private DisplayStrings.ConnectionState state;
    /**
     * Encryption defaults to off with an empty password; the CameraModel constructor sets both
     * only when the model has a non-empty password.
     */
    private boolean bEncrypted = false;
    private String password = "";
    private String model; // 设备类型
    private String sn; // sn
    private String imei;
    private BindedRecordList.Version fwVer; // 固件版本
    private BindedRecordList.Version edogVer; // 电子狗版本号
    private boolean fwUpgradeSupport; // 是否支持固件升级
    /**
     * Holds "UNKNOWN" rather than null until a login error code is set.
     */
    private String loginErrorcode = "UNKNOWN";
    public boolean isNeedCloseMobileData = false;
    /**
     * Logged on every read and write through its accessors.
     */
    private boolean isCancelConformDlg; //当"没有找到该驾驶舱MIUI热点"时，是否取消/不弹出连接指定热点的对话框提示
    private CameraModel.BindState bindState;
    private int devType;
    private boolean is25G;
    private String iccid;
    /**
     * Holds one of the CONNECT_CAMERA_WIFI_ERROR_* codes declared below, starting at NONE (0).
     */
    public int connectCameraWifiError = CONNECT_CAMERA_WIFI_ERROR_NONE;

    public static final int CONNECT_CAMERA_WIFI_ERROR_NONE = 0;
    public static final int CONNECT_CAMERA_WIFI_ERROR_REMOVE_WIFI_CONFIG_FAIL = 1;
    public static final int CONNECT_CAMERA_WIFI_ERROR_SECURITY_EXCEPTION = 2;

    public boolean isFromQRScan;//是否来至扫描二维码结果

    /**
     * Both start at -1 until assigned; this class only prints them.
     */
    public int simStatus = -1;//sim卡状态
    public int needLaunchPage = -1;//是否需要跳转插卡页面

    public int getDevType() {
        return devType;
    }

    public void setDevType(int devType) {
        this.devType = devType;
    }

    /**
     * The answer depends on both devType and bindState; if bindState was never set,
     * CameraModel.canRemote receives null.
     */
    public boolean canRemote() {
        return CameraModel.canRemote(devType, bindState);
    }

    /**
     * True only for the exact DEV_TYPE_INTELLIGENCE code; devType is 0 until set.
     */
    public boolean isIntelligent() {
        return devType == CameraModel.DEV_TYPE_INTELLIGENCE;
    }

    /**
     * Builds a fresh BindState from the argument's state instead of keeping the caller's object. A
     * null argument throws NullPointerException on getState().
     */
    public void setBindState(CameraModel.BindState bindState) {
        this.bindState = new CameraModel.BindState(bindState.getState());
    }

    public CameraAP() {
    }

    /**
     * A null model leaves every field at its default. Otherwise the entry is fixed as a U2_AP in
     * the AVAILABLE state whatever the model reports.
     */
    public CameraAP(CameraModel cameraModel) {
        if (cameraModel == null) {
            return;
        }

        setModel(cameraModel.getModel());
        setType(DisplayStrings.ApType.U2_AP);
        setSSID(cameraModel.getSsid());
        // Encryption is inferred from a non-empty password; an empty one leaves bEncrypted false
        // and password "".
        if (!TextUtils.isEmpty(cameraModel.getPassword())) {
            setPassword(cameraModel.getPassword());
            setEncrypted(true);
        }
        setSn(cameraModel.getSn());
        setState(DisplayStrings.ConnectionState.AVAILABLE);
        setImei(cameraModel.getImei());
        setBindState(cameraModel.getBindState());
        setIs25G(cameraModel.is25G());
        setFwVer(cameraModel.getFwVerInfo());
        setEdogVer(cameraModel.getEdogVerInfo());
        setFwUpgradeSupport(cameraModel.getFwUpgradeSupport());
        setDevType(cameraModel.getDevTypeInt());
        setIccid(cameraModel.getIccid());

        setMac(cameraModel.getMac());
    }

    /**
     * Logs every change of the flag.
     */
    public void setCancelConformDlg(boolean isCancelConformDlg) {
        AppLog.warn(TAG, "setCancelConformDlg isCancelConformDlg = " + isCancelConformDlg);

        this.isCancelConformDlg = isCancelConformDlg;
    }

    public boolean getCancelConformDlg() {
        AppLog.warn(TAG, "getCancelConformDlg isCancelConformDlg = " + isCancelConformDlg);

        return isCancelConformDlg;
    }

    public String getSSID() {
        return ssid;
    }

    public void setSSID(String ssid) {
        this.ssid = ssid;
    }

    public String getIp() {
        return ip;
    }

    /**
     * Named setIP while the getter is getIp.
     */
    public void setIP(String ip) {
        this.ip = ip;
    }

    public String getMac() {
        return mac;
    }

    public void setMac(String mac) {
        this.mac = mac;
    }

    public String getAuth() {
        return auth;
    }

    public void setAuth(String auth) {
        this.auth = auth;
    }

    public String getCipher() {
        return cipher;
    }

    public void setCipher(String cipher) {
        this.cipher = cipher;
    }

    public int getRssi() {
        return rssi;
    }

    public void setRssi(int rssi) {
        this.rssi = rssi;
    }

    public DisplayStrings.ApType getType() {
        return type;
    }

    public void setType(DisplayStrings.ApType type) {
        this.type = type;
    }

    public DisplayStrings.ConnectionState getState() {
        return state;
    }

    public void setState(DisplayStrings.ConnectionState state) {
        this.state = state;
    }

    public boolean getEncrypted() {
        return bEncrypted;
    }

    public void setEncrypted(boolean bEncrypted) {
        this.bEncrypted = bEncrypted;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public String getLoginErrorCode() {
        return loginErrorcode;
    }

    public void setLoginErrorcode(String loginErrorcode) {
        this.loginErrorcode = loginErrorcode;
    }

    /**
     * Both SSIDs must be non-empty, otherwise the result is false. The stripped values are
     * compared with equals, which is case-sensitive.
     */
    public static boolean isSameSsid(final String ssid1, final String ssid2) {
        AppLog.warn(TAG, "isSameSsid ssid1 = " + ssid1 + " ssid2 = " + ssid2);
        return !TextUtils.isEmpty(ssid1) && !TextUtils.isEmpty(ssid2)
                && StringUtil.stripQuotes(ssid1).equals(StringUtil.stripQuotes(ssid2));
    }

    /**
     * Lists every field, including the public flags, but not BaseResponse's state.
     */
    @Override
    public String toString() {
        return "CameraAP{" +
                "ssid='" + ssid + '\'' +
                ", ip='" + ip + '\'' +
                ", mac='" + mac + '\'' +
                ", auth='" + auth + '\'' +
                ", cipher='" + cipher + '\'' +
                ", rssi=" + rssi +
                ", type=" + type +
                ", state=" + state +
                ", bEncrypted=" + bEncrypted +
                ", password='" + password + '\'' +
                ", model='" + model + '\'' +
                ", sn='" + sn + '\'' +
                ", imei='" + imei + '\'' +
                ", fwVer=" + fwVer +
                ", edogVer=" + edogVer +
                ", fwUpgradeSupport=" + fwUpgradeSupport +
                ", loginErrorcode='" + loginErrorcode + '\'' +
                ", isNeedCloseMobileData=" + isNeedCloseMobileData +
                ", isCancelConformDlg=" + isCancelConformDlg +
                ", bindState=" + bindState +
                ", devType=" + devType +
                ", is25G=" + is25G +
                ", iccid='" + iccid + '\'' +
                ", connectCameraWifiError=" + connectCameraWifiError +
                ", isFromQRScan=" + isFromQRScan +
                ", simStatus=" + simStatus +
                ", needLaunchPage=" + needLaunchPage +
                '}';
    }

    public String getModel() {
        return model;
    }

    public void setModel(String model) {
        this.model = model;
    }

    public String getSn() {
        return sn;
    }

    public void setSn(String sn) {
        this.sn = sn;
    }

    public String getImei() {
        return imei;
    }

    public void setImei(String imei) {
        this.imei = imei;
    }

    public boolean is25G() {
        return is25G;
    }

    public void setIs25G(boolean is25G) {
        this.is25G = is25G;
    }

    public BindedRecordList.Version getFwVer() {
        return fwVer;
    }

    public void setFwVer(BindedRecordList.Version fwVer) {
        this.fwVer = fwVer;
    }

    public boolean getFwUpgradeSupport() {
        return fwUpgradeSupport;
    }

    public void setFwUpgradeSupport(boolean fwUpgradeSupport) {
        this.fwUpgradeSupport = fwUpgradeSupport;
    }

    public String getIccid() {
        return iccid;
    }

    public void setIccid(String iccid) {
        this.iccid = iccid;
    }

    public BindedRecordList.Version getEdogVer() {
        return edogVer;
    }

    public void setEdogVer(BindedRecordList.Version edogVer) {
        this.edogVer = edogVer;
    }
}
