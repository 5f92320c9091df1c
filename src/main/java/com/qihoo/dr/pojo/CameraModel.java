/*
 * Holds one paired camera or kid-seat device's identity, connection, bind and firmware details,
 * and derives display data from them lazily. Getters for the thumbnail, image ids, product name
 * and device type fill their fields on the first call from the model string, the category code or
 * product_type, then return the stored value on later calls. Bind status lives in the nested
 * BindState code, and the remote checks combine it with the numeric device type. Firmware and edog
 * versions are kept as JSON text and converted to and from version objects with Gson;
 * genBindRecordInfo gathers these fields into a bind record with a JSON extend payload.
 */
package com.qihoo.dr.pojo;

import android.content.Context;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.qihoo.drive.AppConfig2;
import com.qihoo.dr.utils.AppLog;
import com.qihoo.dr.utils.AppResources;
import com.qihoo.dr.utils.BindRecordInfoUtils;
import com.qihoo.dr.utils.ImageCacheUtils;
import com.qihoo.dr.utils.KidseatCommonUtils;
import com.qihoo.dr.utils.StringUtil;
import com.qihoo.dr.utils.pojo.JavaBean.BindedRecordList;

import java.io.Serializable;

/**
 * Instances are built with the no-arg constructor and filled through setters. Several getters
 * write the value they derive back into a field, so calling a getter can change later toString and
 * bind-record output.
 */
public class CameraModel {
    /**
     * Numeric device type codes. checkDevType maps product_type strings onto them, and
     * DEV_TYPE_NORMAL (1) is the fallback for empty or unknown input.
     */
    public static int DEV_TYPE_INTELLIGENCE = 3;
    public static int DEV_TYPE_NORMAL = 1;
    public static int DEV_TYPE_NORMAL_25G = 2;
    public static int DEV_TYPE_NORMAL_4G = 4;
    private static final String TAG = "CameraModel";
    public static final boolean isSupportG300H = true;
    private String productName;
    private String model;
    private int smallImageId;
    private int imageId;
    private String ssid;
    private String password;
    private String sn;
    private String mac;
    private String imei;
    private String fwVer;
    private String edogVer;
    private boolean fwUpgradeSupport;
    private long timestamp;
    /**
     * Starts as NO_BIND (state 0). It can be set to null through setBindState(BindState), which is
     * why the isX wrappers below guard against null and getBindState recreates it.
     */
    private BindState bindState = new BindState();
    private boolean checked;
    private String product_type;
    public String need_bind;// 是否需要绑定
    private String iccid;
    private String devType;
    private int categoryCustom;
    private String icon;
    private String thumbnail;
    private String configVersion;
    public String getNeed_bind() {
        return this.need_bind;
    }

    public void setNeed_bind(String need_bind) {
        this.need_bind = need_bind;
    }

    /**
     * True only when the resolved numeric type is DEV_TYPE_NORMAL_25G (2). Resolving can write
     * devType back from product_type.
     */
    public boolean is25G() {
        return getDevTypeInt() == DEV_TYPE_NORMAL_25G;
    }

    /**
     * Only the case-insensitive value "on" means binding is required; null, empty or any other
     * text yields false.
     */
    public boolean isNeedBind() {
        return !TextUtils.isEmpty(this.need_bind) && this.need_bind.equalsIgnoreCase("on");
    }

    /**
     * Online flag kept as text rather than a boolean.
     */
    private String online;

    /**
     * Only the exact string "1" counts as online; null, empty, "0" or any other text is offline.
     */
    public boolean isOnline() {
        return !TextUtils.isEmpty(this.online) && this.online.equals("1");
    }

    public String getOnline() {
        return this.online;
    }

    public void setOnline(String online) {
        this.online = online;
    }

    /**
     * UI state carried with the model. Within this class only toString reads these two fields.
     */
    public boolean isOptionOpenView;
    public int position;

    public CameraModel() {
    }

    @Override
    public String toString() {
        return "CameraModel{productName=\'" + this.productName + '\'' + ", model=\'" + this.model + '\'' + ", smallImageId=" + this.smallImageId + ", imageId=" + this.imageId + ", ssid=\'" + this.ssid + '\'' + ", password=\'" + this.password + '\'' + ", sn=\'" + this.sn + '\'' + ", mac=\'" + this.mac + '\'' + ", imei=\'" + this.imei + '\'' + ", fwVer=\'" + this.fwVer + '\'' + ", edogVer=\'" + this.edogVer + '\'' + ", fwUpgradeSupport=" + this.fwUpgradeSupport + ", timestamp=" + this.timestamp + ", bindState=" + this.bindState + ", checked=" + this.checked + ", product_type=\'" + this.product_type + '\'' + ", need_bind=\'" + this.need_bind + '\'' + ", iccid=\'" + this.iccid + '\'' + ", devType=\'" + this.devType + '\'' + ", icon=\'" + this.icon + '\'' + ", thumbnail=\'" + this.thumbnail + '\'' + ", configVersion=\'" + this.configVersion + '\'' + ", categoryCustom=" + this.categoryCustom + ", isOptionOpenView=" + this.isOptionOpenView + ", position=" + this.position + ", online=\'" + this.online + '\'' + '}';
    }

    public String getConfigVersion() {
        return this.configVersion;
    }

    public void setConfigVersion(String configVersion) {
        this.configVersion = configVersion;
    }

    public int getCategoryCustom() {
        return this.categoryCustom;
    }

    public void setCategoryCustom(int categoryCustom) {
        this.categoryCustom = categoryCustom;
    }

    public String getIcon() {
        return this.icon;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }


    // Looks up a cached thumbnail for car recorders and kid seats only
    private String getThumbnailFromCache() {
        // The same variable first holds the cache category and is then overwritten with the lookup
        // result. For any device that is neither a car recorder nor a kid seat it stays null, and
        // null is returned.
        String category = null;
        if (this.isCarDvr()) {
            category = "record";
        } else if (this.isKidseat()) {
            category = "seat";
        }

        if (!TextUtils.isEmpty(category)) {
            category = ImageCacheUtils.getThumbByModel(model, category, "cardRotation");
        }

        return category;
    }

    public String getThumbnail() {
        // Stores the first non-empty result. While the cache has nothing, the field stays empty or
        // null and the lookup runs again on every call.
        if (TextUtils.isEmpty(this.thumbnail)) {
            this.thumbnail = this.getThumbnailFromCache();
        }

        return this.thumbnail;
    }

    public void setThumbnail(String thumbnail) {
        this.thumbnail = thumbnail;
    }

    public String getModel() {
        // Replaces a null model with an empty string, so the static lookups, which call
        // equalsIgnoreCase and switch on it, never receive null from here.
        if (this.model == null) {
            this.model = "";
        }

        return this.model;
    }

    public void setModel(String model) {
        this.model = model;
    }

    public int getSmallImageId() {
        // Zero or a negative value means the id is not resolved yet. The model-based resource id
        // is then computed once and stored for later calls.
        if (this.smallImageId > 0) {
            return this.smallImageId;
        } else {
            this.smallImageId = this.getImageIdByModel(true);
            return this.smallImageId;
        }
    }

    public int getImageId() {
        // Same lazy resolution as getSmallImageId, using the full-size resource.
        if (this.imageId > 0) {
            return this.imageId;
        } else {
            this.imageId = this.getImageIdByModel(false);
            return this.imageId;
        }
    }

    public String getProductName(Context context) {
        // Kid seats take their name from KidseatCommonUtils by MAC, and other devices map the
        // model string. An empty result is stored, so the lookup repeats on the next call.
        if (TextUtils.isEmpty(this.productName)) {
            if (this.isKidseat()) {
                this.productName = KidseatCommonUtils.getKidseatName(context, this.getMac());
            } else {
                this.productName = this.getProductNameByModel(context);
            }
        }

        return this.productName;
    }

    public void setProductName(String productName) {
        this.productName = productName;
    }

    private int getImageIdByModel(boolean small) {
        // Passes getModel rather than the raw field. A null model therefore becomes "", matches no
        // branch, and resolves to the generic camera image.
        return getImageIdByModel(this.getModel(), small);
    }

    /**
     * Maps a model name, ignoring case, to a drawable id from AppResources.ImageResources, using
     * the small variant when small is true. Several models share an image: J501C/J501Ca/J501Cb and
     * J801 use J501; J811 uses J511; J633 and the M301 variants use J631; J636 to J638 and G300H
     * use J635; G800H uses G800. Anything else gets the generic camera image, except names
     * containing T705, which get the kid-seat image. model must not be null.
     */
    public static int getImageIdByModel(String model, boolean small) {
        int imageId;
        // Example: "j501cb" matches here ignoring case and returns the J501 image directly.
        if (!model.equalsIgnoreCase("J501Ca") && !model.equalsIgnoreCase("J501Cb") && !model.equalsIgnoreCase("J501C")) {
            if (!model.equalsIgnoreCase("J501") && !model.equalsIgnoreCase("J801")) {
                if (!model.equalsIgnoreCase("J511") && !model.equalsIgnoreCase("J811")) {
                    if (model.equalsIgnoreCase("J511C")) {
                        imageId = small ? AppResources.ImageResources.camera_j511c_small : AppResources.ImageResources.camera_j511c;
                    } else if (model.equalsIgnoreCase("J521")) {
                        imageId = small ? AppResources.ImageResources.camera_j521_small : AppResources.ImageResources.camera_j521;
                    } else if (model.equalsIgnoreCase("J521P")) {
                        imageId = small ? AppResources.ImageResources.camera_j521p_small : AppResources.ImageResources.camera_j521p;
                    } else if (!model.equalsIgnoreCase("J631") && !model.equalsIgnoreCase("J633") && !model.equalsIgnoreCase("M301P") && !model.equalsIgnoreCase("M301S") && !model.equalsIgnoreCase("M301H")) {
                        if (model.equalsIgnoreCase("J632")) {
                            imageId = small ? AppResources.ImageResources.camera_j632_small : AppResources.ImageResources.camera_j632;
                        } else if (model.equalsIgnoreCase("J634")) {
                            imageId = small ? AppResources.ImageResources.camera_j634_small : AppResources.ImageResources.camera_j634;
                        } else if (!model.equalsIgnoreCase("J635") && !model.equalsIgnoreCase("J636") && !model.equalsIgnoreCase("J637") && !model.equalsIgnoreCase("J638") && !model.equalsIgnoreCase("G300H")) {
                            if (model.equalsIgnoreCase("J701")) {
                                imageId = small ? AppResources.ImageResources.camera_j701_small : AppResources.ImageResources.camera_j701;
                            } else if (model.equalsIgnoreCase("J711")) {
                                imageId = small ? AppResources.ImageResources.camera_j711_small : AppResources.ImageResources.camera_j711;
                            } else if (model.equalsIgnoreCase("J721")) {
                                imageId = small ? AppResources.ImageResources.camera_j721_small : AppResources.ImageResources.camera_j721;
                            } else if (model.equalsIgnoreCase("J731")) {
                                imageId = small ? AppResources.ImageResources.camera_j731_small : AppResources.ImageResources.camera_j731;
                            } else if (model.equalsIgnoreCase("G600")) {
                                imageId = small ? AppResources.ImageResources.camera_g600_small : AppResources.ImageResources.camera_g600;
                            } else if (!model.equalsIgnoreCase("G800") && !model.equalsIgnoreCase("G800H")) {
                                if (model.equalsIgnoreCase("G380")) {
                                    imageId = small ? AppResources.ImageResources.camera_g380_small : AppResources.ImageResources.camera_g380;
                                } else if (model.equalsIgnoreCase("M320")) {
                                    imageId = small ? AppResources.ImageResources.camera_m320_small : AppResources.ImageResources.camera_m320;
                                } else if (model.equalsIgnoreCase("M800")) {
                                    imageId = small ? AppResources.ImageResources.camera_m800_small : AppResources.ImageResources.camera_m800;
                                } else if (model.equalsIgnoreCase("G350")) {
                                    imageId = small ? AppResources.ImageResources.camera_g350_small : AppResources.ImageResources.camera_g350;
                                } else if (!model.contains("T705".toUpperCase()) && !model.contains("T705".toLowerCase())) {
                                    imageId = small ? AppResources.ImageResources.camera_common_small : AppResources.ImageResources.camera_common;
                                } else {
                                    imageId = small ? AppResources.ImageResources.kid_seat_small : AppResources.ImageResources.kid_seat;
                                }
                            } else {
                                imageId = small ? AppResources.ImageResources.camera_g800_small : AppResources.ImageResources.camera_g800;
                            }
                        } else {
                            imageId = small ? AppResources.ImageResources.camera_j635_small : AppResources.ImageResources.camera_j635;
                        }
                    } else {
                        imageId = small ? AppResources.ImageResources.camera_j631_small : AppResources.ImageResources.camera_j631;
                    }
                } else {
                    imageId = small ? AppResources.ImageResources.camera_j511_small : AppResources.ImageResources.camera_j511;
                }
            } else {
                imageId = small ? AppResources.ImageResources.camera_j501_small : AppResources.ImageResources.camera_j501;
            }

            return imageId;
        } else {
            imageId = small ? AppResources.ImageResources.camera_j501_small : AppResources.ImageResources.camera_j501;
            return imageId;
        }
    }

    private String getProductNameByModel(Context context) {
        // Uses getModel, so a null model becomes "" and yields an empty name instead of a
        // NullPointerException in the switch.
        return getProductNameByModel(context, this.getModel());
    }

    /**
     * Unlike getImageIdByModel, the switch is case-sensitive and covers fewer models. For example,
     * "j501" or "J801" fall to the default and return "", which getProductName stores as empty.
     * J632 shares the J631 name even though it has its own image.
     */
    public static String getProductNameByModel(Context context, String model) {
        String name;
        switch(model) {
            case "J501":
                name = context.getString(AppResources.StringRes.camera_model_name_j501);
                break;
            case "J501C":
                name = context.getString(AppResources.StringRes.camera_model_name_j501c);
                break;
            case "J511":
                name = context.getString(AppResources.StringRes.camera_model_name_j511);
                break;
            case "J511C":
                name = context.getString(AppResources.StringRes.camera_model_name_j511c);
                break;
            case "J521":
                name = context.getString(AppResources.StringRes.camera_model_name_j521);
                break;
            case "J521P":
                name = context.getString(AppResources.StringRes.camera_model_name_j521P);
                break;
            case "J631":
            case "J632":
            case "J633":
                name = context.getString(AppResources.StringRes.camera_model_name_j631);
                break;
            case "J635":
            case "J636":
                name = context.getString(AppResources.StringRes.camera_model_name_j635);
                break;
            case "J701":
                name = context.getString(AppResources.StringRes.camera_model_name_j701);
                break;
            case "360CarOS-20171027":
                name = context.getString(AppResources.StringRes.camera_model_name_j360caros);
                break;
            default:
                name = "";
        }

        return name;
    }

    public String getSsid() {
        return this.ssid;
    }

    public void setSsid(String ssid) {
        this.ssid = ssid;
    }

    public String getPassword() {
        return this.password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public boolean isChecked() {
        return this.checked;
    }

    public void setChecked(boolean checked) {
        this.checked = checked;
    }

    public long getTimestamp() {
        return this.timestamp;
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }

    public String getSn() {
        return this.sn;
    }

    public void setSn(String sn) {
        this.sn = sn;
    }

    public String getMac() {
        return this.mac;
    }

    public void setMac(String mac) {
        this.mac = mac;
    }

    public String getImei() {
        return this.imei;
    }

    public void setImei(String imei) {
        this.imei = imei;
    }

    public boolean isBinded() {
        // A null bindState counts as not bound. Of these four wrappers, only isNoBind returns true
        // for null.
        return this.bindState == null ? false : this.bindState.isBinded();
    }

    public boolean isNeedReBind() {
        return this.bindState == null ? false : this.bindState.isNeedReBind();
    }

    public boolean isNoBind() {
        return this.bindState == null ? true : this.bindState.isNoBind();
    }

    public boolean isUnbindAndNoNeedRebind() {
        return this.bindState == null ? false : this.bindState.isUnbindAndNoNeedRebind();
    }

    /**
     * Remote access needs both a device type of INTELLIGENCE (3) or NORMAL_25G (2) and a state of
     * BINDED or NEED_REBIND. For example, type 4 with BINDED returns false. state must not be
     * null.
     */
    public static boolean canRemote(int devType, BindState state) {
        return (devType == DEV_TYPE_INTELLIGENCE || devType == DEV_TYPE_NORMAL_25G) && (state.isBinded() || state.isNeedReBind());
    }

    public boolean canRemote() {
        // Goes through getBindState, which recreates a cleared state as NO_BIND, so this returns
        // false rather than failing.
        return canRemote(this.getDevTypeInt(), this.getBindState());
    }

    /**
     * Same bind-state test as canRemote, but limited to DEV_TYPE_INTELLIGENCE, so the 2.5G type
     * returns false here.
     */
    public boolean isIntelligenceAndBinde() {
        int devTypeInt = this.getDevTypeInt();
        BindState state = this.getBindState();
        return devTypeInt == DEV_TYPE_INTELLIGENCE && (state.isBinded() || state.isNeedReBind());
    }

    public boolean isIntelligence() {
        return this.getDevTypeInt() == DEV_TYPE_INTELLIGENCE;
    }

    /**
     * Never returns null: a cleared state is replaced by a new NO_BIND state, which is kept in the
     * field.
     */
    public BindState getBindState() {
        if (this.bindState == null) {
            this.bindState = new BindState();
        }

        return this.bindState;
    }

    public void setBindState(BindState bindState) {
        this.bindState = bindState;
    }

    /**
     * Updates the existing BindState in place, creating one first if needed. Any caller already
     * holding that object from getBindState sees the change.
     */
    public void setBindState(int state) {
        if (this.bindState == null) {
            this.bindState = new BindState();
        }

        this.bindState.setState(state);
    }

    public String getProduct_type() {
        return this.product_type;
    }

    public void setProduct_type(String product_type) {
        this.product_type = product_type;
    }

    public String getFwVer() {
        return this.fwVer;
    }

    /**
     * Parses the JSON kept in fwVer. Returns null for empty text, and also when Gson throws, after
     * logging the error.
     */
    public BindedRecordList.Version getFwVerInfo() {
        if (TextUtils.isEmpty(this.fwVer)) {
            return null;
        } else {
            BindedRecordList.Version version = null;

            try {
                version = (new Gson()).fromJson(this.fwVer, BindedRecordList.Version.class);
            } catch (Throwable e) {
                AppLog.warnWithTrace("CameraModel", "getFwVerInfo", e);
            }

            return version;
        }
    }

    public void setFwVer(String fwVer) {
        this.fwVer = fwVer;
    }

    /**
     * A null version leaves fwVer unchanged. Otherwise the version is stored as JSON text, so
     * getFwVerInfo can read it back.
     */
    public void setFwVer(BindedRecordList.Version version) {
        if (version == null) {
            return;
        }

        try {
            this.setFwVer((new Gson()).toJson(version));
        } catch (Throwable e) {
            AppLog.warnWithTrace("CameraModel", "setFwVer", e);
        }

    }

    public String getEdogVer() {
        return this.edogVer;
    }

    /**
     * Same parsing and failure handling as getFwVerInfo, applied to edogVer.
     */
    public BindedRecordList.Version getEdogVerInfo() {
        if (TextUtils.isEmpty(this.edogVer)) {
            return null;
        } else {
            BindedRecordList.Version version = null;

            try {
                version = (new Gson()).fromJson(this.edogVer, BindedRecordList.Version.class);
            } catch (Throwable e) {
                AppLog.warnWithTrace("CameraModel", "getEdogVer", e);
            }

            return version;
        }
    }

    public void setEdogVer(String edogVer) {
        this.edogVer = edogVer;
    }

    /**
     * Stores the version as Gson JSON text for getEdogVerInfo; a serialization error is logged and
     * leaves edogVer as it was.
     */
    public void setEdogVer(BindedRecordList.Version version) {
        try {
            this.setEdogVer((new Gson()).toJson(version));
        } catch (Throwable e) {
            AppLog.warnWithTrace("CameraModel", "setEdogVer", e);
        }

    }

    public boolean getFwUpgradeSupport() {
        return this.fwUpgradeSupport;
    }

    public void setFwUpgradeSupport(boolean fwUpgradeSupport) {
        this.fwUpgradeSupport = fwUpgradeSupport;
    }

    /**
     * Case-insensitive mapping: "intelligence" gives 3, "normal_2.5G" gives 2, "normal_4G" gives
     * 4, and null, empty or any other string gives 1.
     */
    public static int checkDevType(String productType) {
        int devType = DEV_TYPE_NORMAL;
        if (!TextUtils.isEmpty(productType)) {
            if (productType.equalsIgnoreCase("intelligence")) {
                devType = DEV_TYPE_INTELLIGENCE;
            } else if (productType.equalsIgnoreCase("normal_2.5G")) {
                devType = DEV_TYPE_NORMAL_25G;
            } else if (productType.equalsIgnoreCase("normal_4G")) {
                devType = DEV_TYPE_NORMAL_4G;
            } else {
                devType = DEV_TYPE_NORMAL;
            }
        }

        return devType;
    }

    /**
     * Stores the code as decimal text, so 3 becomes "3", which getDevTypeInt parses back.
     */
    public void setDevTypeInt(int devType) {
        this.devType = String.valueOf(devType);
    }

    // Falls back to product_type when devType is missing or not a number
    public int getDevTypeInt() {
        // When devType is empty or fails to parse, the code is derived from product_type and
        // written back to devType, so later calls parse it directly. Example: devType "abc" with
        // product_type "normal_4G" gives 4, and devType becomes "4". A parsable value is returned
        // as-is, without checking it against the constants.
        int devTypeInt = DEV_TYPE_NORMAL;
        if (!TextUtils.isEmpty(this.devType)) {
            try {
                devTypeInt = Integer.parseInt(this.devType);
            } catch (Throwable e) {
                AppLog.warnWithTrace("CameraModel", "checkDevType", e);
                devTypeInt = checkDevType(this.product_type);
                this.devType = String.valueOf(devTypeInt);
            }
        } else {
            devTypeInt = checkDevType(this.product_type);
            this.devType = String.valueOf(devTypeInt);
        }

        return devTypeInt;
    }

    public String getDevType() {
        return this.devType;
    }

    public void setDevType(String devType) {
        this.devType = devType;
    }

    /**
     * Copies the identity fields into a BindRecordInfo, with quotes stripped from the SSID by
     * StringUtil. The firmware and edog versions are parsed from their JSON text and packed, with
     * the upgrade flag, into an Extend object that is serialized as the extend field. The firmware
     * version is included only when fwUpgradeSupport is true.
     */
    public static BindRecordInfoUtils.BindRecordInfo genBindRecordInfo(CameraModel model) {
        BindRecordInfoUtils.BindRecordInfo info = new BindRecordInfoUtils.BindRecordInfo();
        info.sn = model.getSn();
        info.mac = model.getMac();
        info.imei = model.getImei();
        info.model = model.getModel();
        info.ssid = StringUtil.stripQuotes(model.getSsid());
        info.devType = model.getDevTypeInt();
        BindedRecordList.Extend extend = new BindedRecordList.Extend();
        extend.setSupportFwUpgrade(model.getFwUpgradeSupport());
        if (model.getFwUpgradeSupport()) {
            extend.firmwareVersion = model.getFwVerInfo();
        } else {
            extend.firmwareVersion = null;
        }

        extend.edogVersion = model.getEdogVerInfo();
        info.extend = (new Gson()).toJson(extend);
        AppLog.warn("CameraModel", "genBindRecordInfo ret = " + info);
        return info;
    }

    public boolean getFwUpgradeSupportDefault() {
        // Upgrade support defaults to true unless product_type is "intelligence", ignoring case. A
        // null or empty product_type also gives true.
        return TextUtils.isEmpty(this.product_type) ? true : !this.product_type.equalsIgnoreCase("intelligence");
    }

    public String getIccid() {
        return this.iccid;
    }

    public void setIccid(String iccid) {
        this.iccid = iccid;
    }

    public boolean isKidseat() {
        return AppConfig2.isKidseat(this.categoryCustom);
    }

    /**
     * Kid seats show the product name, falling back to the KidseatCommonUtils name by MAC. Other
     * devices show the raw SSID, which may be null.
     */
    public String getNameDisplay(Context context) {
        String name;
        if (this.isKidseat()) {
            name = this.getProductName(context);
            if (TextUtils.isEmpty(name)) {
                name = KidseatCommonUtils.getKidseatName(context, this.getMac());
            }
        } else {
            name = this.getSsid();
        }

        return name;
    }

    public boolean isCarDvr() {
        return AppConfig2.isCarDvr(this.categoryCustom);
    }

    /**
     * Always false in this class.
     */
    public boolean supportETC() {
        return false;
    }

    /**
     * Binding state stored as an int code. The isX checks compare against the constants below.
     */
    public static class BindState implements Serializable {
        /**
         * Codes kept in mState. Each isX check compares against one of these, so any other value
         * passed to the constructor or setState makes all four checks false.
         */
        public static final int NO_BIND = 0;
        public static final int BINDED = 1;
        public static final int NEED_REBIND = 2;
        public static final int UNBIND_AND_NO_NEED_REBIND = 3;
        private int mState = 0;

        public BindState() {
        }

        public BindState(int state) {
            this.mState = state;
        }

        /**
         * Equivalent to new BindState(state), with no range check on the code.
         */
        public static BindState instance(int state) {
            return new BindState(state);
        }

        public int getState() {
            return this.mState;
        }

        public void setState(int state) {
            this.mState = state;
        }

        public boolean isNoBind() {
            return this.mState == NO_BIND;
        }

        public boolean isBinded() {
            return this.mState == BINDED;
        }

        public boolean isNeedReBind() {
            return this.mState == NEED_REBIND;
        }

        public boolean isUnbindAndNoNeedRebind() {
            return this.mState == UNBIND_AND_NO_NEED_REBIND;
        }

        @Override
        public String toString() {
            return "BindState{mState=" + this.mState + '}';
        }
    }
}
