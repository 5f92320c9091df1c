/*
 * Issues the seat app's server calls. Login, unbind, the bound-device list, banners and feedback
 * go through OkGo, while bind, the music list and update info are handed to an IoT client or the
 * firmware updater, with results passed back through the same StringCallback type. Signed calls
 * share three TreeMaps held by the instance: each call clears them, fills header and body entries,
 * then hashes them with NetDataCreater, so signed requests built at the same time on one instance
 * would mix entries. Login signs with a fixed-order overload instead.
 */
package com.qihoo.seat.kidnetlib.httputils;

import android.content.Context;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.callback.StringCallback;
import com.lzy.okgo.model.HttpHeaders;
import com.lzy.okgo.request.DeleteRequest;
import com.lzy.okgo.request.GetRequest;
import com.lzy.okgo.request.PostRequest;
import com.qihoo.drive.AppConfig2;
import com.qihoo.dr.kidtransplant.KidseatIotClient;
import com.qihoo.dr.pojo.CameraModel;
import com.qihoo.dr.pojo.MyCameraList;
import com.qihoo.dr.pojo.SeatSnInfoResult;
import com.qihoo.dr.update.FirmwareUpdateListener;
import com.qihoo.dr.utils.AppLog;
import com.qihoo.dr.utils.BindRecordInfoUtils;
import com.qihoo.dr.utils.BroadcastUtils;
import com.qihoo.dr.utils.CommonUtils;
import com.qihoo.dr.utils.IotHttpClient;
import com.qihoo.dr.utils.KidseatCommonUtils;
import com.qihoo.dr.utils.pojo.JavaBean.BindedRecordList;
import com.qihoo.seat.kidutilslib.manager.KidSmartConfigManager;
import com.qihoo.seat.kidutilslib.manager.KidSmartEncryptionManager;
import com.qihoo.seat.kidutilslib.utils.DeviceUtil;
import com.qihoo.seat.kidutilslib.utils.VersionUtils;

import java.util.Map;
import java.util.TreeMap;

public class OkHttpUtilsManager {

    private static final String TAG = "OkHttpUtilsManager";

    protected Context mContext;

    /**
     * Being sorted by key, this map fixes the order of pairs in the signature.
     */
    protected TreeMap<String,String> headerTreeMap; // 鉴权Header需要用到的Treemap

    protected TreeMap<String,String> queryTreeMap; // 鉴权query 需要用到的Treemap

    protected TreeMap<String,String> bodyTreeMap; // 鉴权body 需要用到的Treemap

    protected HttpHeaders headers; // 网络请求头

    private KidSmartEncryptionManager mKidSmartEncryptionManager;

    /**
     * 参数必须填写context信息
     * @param context
     */
    public OkHttpUtilsManager(Context context) {
        // The maps must exist before any fill call, and initHeaders runs last because it needs
        // mContext for the version string.
        mContext  = context;
        headerTreeMap =  new TreeMap<>();
        bodyTreeMap = new TreeMap<>();
        queryTreeMap = new TreeMap<>();
        mKidSmartEncryptionManager = new KidSmartEncryptionManager(context);
        initHeaders();
    }

    private void initHeaders(){
        headers = new HttpHeaders();
        headers.put(NetConts.KEY_HEADER_ACCESS_PRODUCT,NetConts.VALUE_HEADER_ACCESS_PRODUCT);
        headers.put(NetConts.KEY_HEADER_USER_AGENT,NetConts.VALUE_HEADER_USER_AGENT + VersionUtils.getProductVersionforServer(mContext) + NetConts.VALUE_HEADER_USER_AGENT_PRODUCT);

        // addCommonHeaders registers these on the OkGo singleton, so they go out with every OkGo
        // request, not only this instance's; each new instance registers them again.
        OkGo.getInstance().addCommonHeaders(headers);
    }

    /**
     * 儿童座椅登录接口
     * @param qCookie
     * @param tCookie
     * @param pn
     * @param deviceKey
     * @param loginCallback 需要用于判断set_cookie 
     */
    public void login(final String qCookie,final String tCookie, final String pn,final String deviceKey,  final StringCallback loginCallback){
        // The time is Unix seconds as text; the signature and the Access-Time header both use this
        // one value, so they agree.
        String timeStamp = getCurrentTime();
        PostRequest postRequest =  OkGo.post(NetConfig.getKidSmartServerAddress() + NetConts.LOGIN)
                .addCookie(NetConts.KEY_COOKIE_Q,qCookie).addCookie(NetConts.KEY_COOKIE_T,tCookie)
                .headers(NetConts.KEY_HEADER_ACCESS_SIGN, NetDataCreater.getAccessSignMd5Code(mContext,timeStamp)).
                        headers(NetConts.KEY_HEADER_ACCESS_UUID, deviceKey).
                        headers(NetConts.KEY_HEADER_ACCESS_TIME, timeStamp).params(NetConts.KEY_BODY_PN,pn,true);
        // device_key comes from DeviceUtil, not from the deviceKey parameter; the true flag
        // replaces any earlier value under the same key.
        postRequest.params(NetConts.KEY_BODY_DEVICE_KEY, DeviceUtil.getDeviceId(mContext),true).execute(loginCallback);
    }


    /**
     * 儿童座椅解绑接口
     * @param pn
     * @param sn
     * @param isReset
     * @param unBindInterface
     */
    public void unbind(String pn,final String sn,final int isReset,StringCallback unBindInterface){
        String timeStamp = getCurrentTime();
        // Clearing first keeps entries left by an earlier signed call on this instance out of this
        // signature.
        initAccessSignTreeMap();
        fillHeaderTreeMap(NetConts.KEY_HEADER_ACCESS_UUID,KidSmartConfigManager.getInstance(mContext).getDeviceQid());
        fillHeaderTreeMap(NetConts.KEY_HEADER_ACCESS_TIME,timeStamp);
        fillBodyTreeMap(NetConts.KEY_BODY_PRODUCT,pn);
        fillBodyTreeMap(NetConts.KEY_BODY_SN,sn);
        // isReset becomes text, for example 1 becomes "1", and the same text is sent as the erase
        // param below, so the signature and the body agree.
        fillBodyTreeMap(NetConts.KEY_BODY_ERASE,isReset + "");
        String accessSign = NetDataCreater.getAccessSignMd5Code(mContext,headerTreeMap,queryTreeMap,bodyTreeMap);

        DeleteRequest deleteRequest = OkGo.delete(NetConfig.getKidSmartServerAddress() + NetConts.BIND).
                headers(NetConts.KEY_HEADER_ACCESS_SIGN,accessSign).
                headers(NetConts.KEY_HEADER_ACCESS_UUID, KidSmartConfigManager.getInstance(mContext).getDeviceQid()).
                headers(NetConts.KEY_HEADER_ACCESS_TIME, timeStamp).
                params(NetConts.KEY_BODY_PRODUCT,pn,true).
                params(NetConts.KEY_BODY_SN,sn,true);
        deleteRequest.params(NetConts.KEY_BODY_ERASE, isReset + "").execute(unBindInterface);
    }

    /**
     * 获取所有的banner
     * @param bannerCallback
     */
    public void getBanner(StringCallback bannerCallback) {
        // An unsigned GET on the address from getNetAddressHttp, with type=4 as its query
        // parameter.
        GetRequest getRequest = OkGo.get(NetConfig.getNetAddressHttp() + NetConts.BANNER).params(NetConts.KEY_BODY_TYPE, NetConts.VALUE_BODY_TYPE_KIDSMART);
        getRequest.execute(bannerCallback);
    }

    /**
     * 获取所有已经绑定的设备列表
     * @param callback
     */
    public void getBoundDeviceList(StringCallback callback) {
        String timeStamp = getCurrentTime();
        // Only product, UUID and time are signed; the query and body sections stay empty, giving
        // "...:::token=...".
        initAccessSignTreeMap();
        fillHeaderTreeMap(NetConts.KEY_HEADER_ACCESS_UUID,KidSmartConfigManager.getInstance(mContext).getDeviceQid());
        fillHeaderTreeMap(NetConts.KEY_HEADER_ACCESS_TIME,timeStamp);
        String accessSign = NetDataCreater.getAccessSignMd5Code(mContext,headerTreeMap,queryTreeMap,bodyTreeMap);
        GetRequest getRequest = OkGo.get(NetConfig.getKidSmartServerAddress() + NetConts.BIND).headers(NetConts.KEY_HEADER_ACCESS_SIGN,accessSign).
                headers(NetConts.KEY_HEADER_ACCESS_UUID,KidSmartConfigManager.getInstance(mContext).getDeviceQid()).
                headers(NetConts.KEY_HEADER_ACCESS_TIME,timeStamp);
        getRequest.execute(callback);
    }

    /**
     * 获取当前时间
     *
     * @return
     */
    protected String getCurrentTime() {
        // Integer division truncates to whole seconds; for example, 1234567 ms gives "1234".
        return System.currentTimeMillis()/1000 + "";
    }

    /**
     * 后台反馈功能
     * @param params 反馈的数据信息
     * @param feedBackInterface
     */
    public void commitFeedBack(Map<String, String> params, StringCallback feedBackInterface) {
        // Posts the caller's map unchanged, with no signature and no Access-* headers beyond the
        // common ones.
        PostRequest postRequest = OkGo.post(NetConts.FEED_BACK_URL)
                .params(params);
        postRequest.execute(feedBackInterface);
    }

    /**
     * 初始化所有鉴权需要的TreenMap
     */
    public void initHeaderTreeMap(){
        // Re-adding Access-Product after the clear keeps it in every header signature, since no
        // call fills it separately.
        headerTreeMap.clear();
        headerTreeMap.put(NetConts.KEY_HEADER_ACCESS_PRODUCT,NetConts.VALUE_HEADER_ACCESS_PRODUCT);
    }

    public void initBodyTreeMap(){
        bodyTreeMap.clear();
    }

    public void initQueryTreeMap(){
        queryTreeMap.clear();
    }

    /**
     * Call this before each signed request; the fill methods only add or overwrite and never
     * remove entries.
     */
    public void initAccessSignTreeMap(){
        initHeaderTreeMap();
        initQueryTreeMap();
        initBodyTreeMap();
    }

    /**
     * A repeated key overwrites the earlier value, because a TreeMap keeps one entry per key.
     */
    public void fillHeaderTreeMap(String key,String value){
        headerTreeMap.put(key,value);
    }

    public void fillQueryTreeMap(String key,String value){
        queryTreeMap.put(key,value);
    }

    public void fillBodyTreeMap(String key,String value){
        bodyTreeMap.put(key,value);
    }

    /**
     * Binding runs in two steps: fetch the seat's hardware model by serial, then call doBindSeat
     * with it. A failed lookup or a parse error reports onError(null, null, null), so callbacks
     * must not read those arguments. The client is destroyed on every path of this first step.
     */
    public void bindSeat(StringCallback bindCallback, String sn, String name, String mac) {
        final KidseatIotClient kidseatIotClient = new KidseatIotClient();
        kidseatIotClient.getSeatModel(mContext, sn, new IotHttpClient.RequestCallback() {
            @Override
            public void onSuccess(Object... params) {
                // If the JSON is null or malformed, fromJson or the .hardware read throws, and the
                // catch turns that into onError.
                String json = IotHttpClient.getResultData(params);
                try {
                    Gson gson = new Gson();
                    SeatSnInfoResult seatSnInfoResult = gson.fromJson(json, SeatSnInfoResult.class);
                    // An empty hardware value is rejected by doBindSeat itself with onError.
                    doBindSeat(bindCallback, sn, name, mac, seatSnInfoResult.hardware);
                    kidseatIotClient.destroy();
                } catch (Throwable e) {
                    AppLog.warnWithTrace(TAG, "bindSeat getSeatModel", e);
                    if(bindCallback!=null)bindCallback.onError(null, null, null);
                    kidseatIotClient.destroy();
                }
            }

            @Override
            public void onFail(int code,String message) {
                if(bindCallback!=null)bindCallback.onError(null, null, null);
                kidseatIotClient.destroy();
            }
        });

    }

    public void doBindSeat(final StringCallback bindCallback, String sn, String ssid, String mac, String model) {
        // Without a model no bind is attempted, and the callback gets onError at once.
        if (TextUtils.isEmpty(model)) {
            if (bindCallback != null)
                bindCallback.onError(null, null, null);
            return;
        }
        final KidseatIotClient kidseatIotClient = new KidseatIotClient();
        BindRecordInfoUtils.BindRecordInfo bindRecordInfo = new BindRecordInfoUtils.BindRecordInfo();
        bindRecordInfo.sn = sn;
        bindRecordInfo.mac = mac;
        bindRecordInfo.ssid = ssid;
        // Model and device type are set only when isInternational is true; otherwise those record
        // fields keep their defaults.
        if (CommonUtils.isInternational(mContext)) {
            bindRecordInfo.model = model;
            bindRecordInfo.devType = CameraModel.DEV_TYPE_NORMAL;
        }
        // Building the extend JSON is best-effort: any failure is logged and the bind still runs,
        // with extend left unset.
        try {
            CameraModel cameraModel = MyCameraList.getInstance(mContext).findCameraModelBySn(sn);
            // Reuses the stored firmware version when the camera is known, otherwise starts from
            // an empty Version, then fills it with the model and the cached seat version name.
            BindedRecordList.Version version = cameraModel != null && cameraModel.getFwVerInfo() != null ? cameraModel.getFwVerInfo() : new BindedRecordList.Version();
            String versionName= AppConfig2.kidseatInfo.getVersionName();
            version = KidseatCommonUtils.fillKidseatVersionInfo(version, model, versionName);
            BindedRecordList.Extend carExtend = new BindedRecordList.Extend();
            carExtend.setSupportFwUpgrade(true);
            carExtend.firmwareVersion = version;
            bindRecordInfo.extend = new Gson().toJson(carExtend);
        } catch (Throwable e) {
            AppLog.warnWithTrace(TAG, "doBindSeat", e);
        }
        kidseatIotClient.bindSeat(mContext, bindRecordInfo, new IotHttpClient.RequestCallback() {
            @Override
            public void onSuccess(Object... params) {
                // The broadcast goes out before the callback, so listeners are notified even when
                // bindCallback is null.
                BroadcastUtils.sendBindSuccessBroadcast(mContext);
                if (bindCallback != null)
                    bindCallback.onSuccess(null, null, null);
                kidseatIotClient.destroy();
            }

            @Override
            public void onFail(int code,String message) {
                if (bindCallback != null)
                    bindCallback.onError(null, null, null);
                kidseatIotClient.destroy();
            }
        });
    }

    public void getSeatMusicList(final StringCallback stringCallback, String model, String sn, String version) {
        KidseatIotClient.getKidseatMusicList(mContext, model, sn, version, new IotHttpClient.RequestCallback() {
            @Override
            public void onSuccess(Object... params) {
                AppLog.error(TAG, "getSeatMusicList onSuccess");
                if (stringCallback != null) {
                    String json = null;
                    try {
                        // The first result element is taken as the JSON. A non-String element or
                        // an empty array throws, which is logged and leaves json null, so onError
                        // fires.
                        json = (String) (params == null ? null : params[0]);
                    } catch (Throwable e) {
                        AppLog.warnWithTrace(TAG, "getKidseatMusicList onSuccess", e);
                    }
                    AppLog.error(TAG, "getSeatMusicList onSuccess list = " + json);
                    if (json != null) {
                        stringCallback.onSuccess(json,null,null);
                    } else {
                        stringCallback.onError(null,null,null);
                    }
                }
            }

            @Override
            public void onFail(int code,String message) {
                AppLog.error(TAG, "getSeatMusicList onFail");
                if (stringCallback != null)
                    stringCallback.onError(null, null, null);
            }
        });
    }


    public void getSeatUpdateInfo(String model, String sn, FirmwareUpdateListener listener) {
        // Without a listener there is nowhere to report the result, so no request is made; the
        // check runs through the shared updater, keyed by sn.
        if (listener == null) return;
        AppConfig2.seatFirmwareUpdater.requestUpdateInfo(sn, listener);
    }

}
