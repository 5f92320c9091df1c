package com.qihoo.seat.kidutilslib.manager;

import android.content.Context;
import android.text.TextUtils;

import com.qihoo.seat.kidutilslib.preference.KidSmartConfigConst;
import com.qihoo.seat.kidutilslib.preference.KidSmartSharedPreference;
import com.qihoo.seat.kidutilslib.utils.AESUtil;
import com.qihoo.seat.kidutilslib.utils.MD5Util;

public class KidSmartConfigManager implements KidSmartConfigConst {

    private Context mContext;
    private KidSmartEncryptionManager mKidSmartEncryptionManager;
    private KidSmartSharedPreference mKidSmartSharedPreference;

    private static KidSmartConfigManager mKidSmartConfigManager;

    private KidSmartConfigManager(Context context) {
        mContext = context;
        mKidSmartEncryptionManager = new KidSmartEncryptionManager(mContext);
        mKidSmartSharedPreference = new KidSmartSharedPreference(context, "KidSmartConfig", "com.qihoo.kidsmart.SETTING_CHANGE");
    }

    public static KidSmartConfigManager getInstance(Context context) {
        if(mKidSmartConfigManager == null) {
            mKidSmartConfigManager = new KidSmartConfigManager(context);
            mKidSmartConfigManager.initKidSmartConfigState();
            mKidSmartConfigManager.commit();
        }
        return mKidSmartConfigManager;
    }

    /**
     * commit all changes
     */
    public boolean commit() {
        return mKidSmartSharedPreference.commit();
    }

    /**
     * init app settings
     */
    private void initKidSmartConfigState() {

    }

    public String getCookieQ() {
        if(TextUtils.isEmpty(mKidSmartSharedPreference.getString("cr",""))) {
            return "";
        }
        String cookieQ = mKidSmartSharedPreference.getString("cr", "");
        String s = mKidSmartEncryptionManager.getQTDecryptedContent(cookieQ);
        return s;
    }

    public void setCookieQ(String cookieQ) {
        String s = mKidSmartEncryptionManager.getQTEncryptedContent(cookieQ);
        mKidSmartSharedPreference.putString("cr", s);
    }

    public String getCookieT() {
        if(TextUtils.isEmpty(mKidSmartSharedPreference.getString("cu",""))) {
            return "";
        }
        String cookieT = mKidSmartSharedPreference.getString("cu", "");
        String s = mKidSmartEncryptionManager.getQTDecryptedContent(cookieT);
        return s;
    }

    public void setCookieT(String cookieT) {
        String s = mKidSmartEncryptionManager.getQTEncryptedContent(cookieT);
        mKidSmartSharedPreference.putString("cu", s);
    }

    public String getEncryptionKey() {
        return mKidSmartSharedPreference.getString("encryption_key", "kidsmart");
    }



    public String getDeviceQid() {
        return mKidSmartSharedPreference.getString("qid", "");
    }

    public void setDeviceQid(String qid) {
        mKidSmartSharedPreference.putString("qid", qid);
    }

    public String getMobile() {
        return mKidSmartSharedPreference.getString("mobile", "");
    }

    public void setMobile(String mobile) {
        mKidSmartSharedPreference.putString("mobile", mobile);
    }

    public String getAccessSign() {
        return mKidSmartSharedPreference.getString("token", "");
    }

    public void setAccessSign(String accessSign) {
        mKidSmartSharedPreference.putString("token", accessSign);
    }

    public void setPushKey(String key) {
        mKidSmartSharedPreference.putString("push_key",key);
    }

    public String getPushKey() {
        return mKidSmartSharedPreference.getString("push_key","");

    }

    public String getWifiPwd(String qid) {
        String encryptPwd = mKidSmartSharedPreference.getString(qid, "");
        DecodeManager decodeManager = new DecodeManager();
        decodeManager.setIVParam(MD5Util.getMD5code("wifi").substring(0, 16));
        decodeManager.setSecretKey(MD5Util.getMD5code("wifi").substring(0, 16));
        String wifiPwd = decodeManager.decode(encryptPwd);
        return wifiPwd;

    }

    public void setWifiPwd(String qid, String wifiPwd) {
        String encryptPwd = "";

        try {
            encryptPwd = AESUtil.encryptBase64New(MD5Util.getMD5code("wifi").substring(0, 16), wifiPwd);
            mKidSmartSharedPreference.putString(qid, encryptPwd);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    public void setToken(String token) {
        mKidSmartSharedPreference.putString("token", token);

    }

    public String getToken() {
        return mKidSmartSharedPreference.getString("token", "");
    }

    public void setSoundKey(String soundKey) {
        mKidSmartSharedPreference.putString("sound_key",soundKey);
    }

    public String getSoundKey() {
        return mKidSmartSharedPreference.getString("sound_key","");
    }

    public String getDeviceVersion() {
        return mKidSmartSharedPreference.getString("version_key", "");
    }

    public void setDeviceVersion(String version) {
        mKidSmartSharedPreference.putString("version_key", version);
    }
    public boolean getDeviceBoundStatus() {
        return mKidSmartSharedPreference.getBoolean("device_bound_status", false);
    }

    public void setDeviceBoundStatus(boolean isBound) {
        mKidSmartSharedPreference.putBoolean("device_bound_status", isBound);
    }

    public boolean getTestNetMode() {
        return mKidSmartSharedPreference.getBoolean("device_test_net_mode", false);
    }

    public void setTestNetMode(boolean isTestNetMode) {
        mKidSmartSharedPreference.putBoolean("device_test_net_mode", isTestNetMode);
    }

    public long getCheckUpdateTimeStamp() {
        return mKidSmartSharedPreference.getLong("check_update_time_stamp", 0);
    }

    public void setCheckUpdateTimeStamp(long timeStamp) {
        mKidSmartSharedPreference.putLong("check_update_time_stamp", timeStamp);
    }

    public String getCurrentDeviceSn() {
        return mKidSmartSharedPreference.getString("current_device_sn", "");
    }

    public void setCurrentDeviceSn(String sn) {
        mKidSmartSharedPreference.putString("current_device_sn", sn);
    }

    public int getCurrentDevicePlayStatus() {
        return mKidSmartSharedPreference.getInt("current_device_play_status", -1);
    }

    public void setCurrentDevicePlayStatus(int playStatus) {
        mKidSmartSharedPreference.putInt("current_device_play_status", playStatus);
    }


    public boolean getLoginStatus() {
        return mKidSmartSharedPreference.getBoolean("current_login_status", false);
    }

    public void setLoginStatus(boolean isLogin) {
        mKidSmartSharedPreference.putBoolean("current_login_status", isLogin);
    }

    public void setUserName(String userName) {
        mKidSmartSharedPreference.putString("user_name", userName);
    }

    public String getUserName() {
        return mKidSmartSharedPreference.getString("user_name", "");
    }

    public void setUserAvatorUrl(String userAvatorUrl) {
        mKidSmartSharedPreference.putString("user_image", userAvatorUrl);
    }

    public String getUserAvatorUrl() {
        return mKidSmartSharedPreference.getString("user_image", "");
    }

    public boolean getJoinUserExperienceStatus() {
        return mKidSmartSharedPreference.getBoolean("join_user_experience_status", true);
    }

    public void setJoinUserExperienceStatus(boolean isChecked) {
        mKidSmartSharedPreference.putBoolean("join_user_experience_status", isChecked);
    }

    public boolean getUserDeclarationStatus() {
        return mKidSmartSharedPreference.getBoolean("user_declaration_status", false);
    }

    public void setUserDeclarationStatus(boolean isChecked) {
        mKidSmartSharedPreference.putBoolean("user_declaration_status", isChecked);
    }

}
