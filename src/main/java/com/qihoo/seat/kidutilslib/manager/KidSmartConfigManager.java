/*
 * Keeps the app's settings and session values in one KidSmartSharedPreference store. Each getter
 * falls back to a default constant from KidSmartConfigConst. The two cookie values are encrypted
 * with KidSmartEncryptionManager's QT key before saving and decrypted on read. Wi-Fi passwords use
 * their own AES key derived from BASE_ENCYP_WIFI and are stored under the device qid as the
 * preference key. All other values are stored as given. Setters only put values. Persisting goes
 * through commit, which getInstance also calls once right after creating the instance.
 */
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

    /**
     * Single shared instance, created by the first getInstance call with that call's Context.
     * Contexts passed in later calls are ignored.
     */
    private static KidSmartConfigManager mKidSmartConfigManager;

    /**
     * The encryption helper's constructor only stores the Context. It calls back into getInstance
     * only inside its methods, so building the two objects does not recurse.
     */
    private KidSmartConfigManager(Context context) {
        mContext = context;
        mKidSmartEncryptionManager = new KidSmartEncryptionManager(mContext);
        // Every key in this class, including the per-qid Wi-Fi entries, lives in this one store.
        mKidSmartSharedPreference = new KidSmartSharedPreference(context, "KidSmartConfig", "com.qihoo.kidsmart.SETTING_CHANGE");
    }

    public static KidSmartConfigManager getInstance(Context context) {
        // Only the first call constructs the instance, runs the init hook (whose body is empty)
        // and commits. Later calls return the existing instance without committing.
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
        // Returns whatever the wrapper's commit reports. No setter in this class calls it.
        return mKidSmartSharedPreference.commit();
    }

    /**
     * init app settings
     */
    private void initKidSmartConfigState() {

    }

    public String getCookieQ() {
        // An empty stored value returns an empty string before any decryption runs. Otherwise the
        // value is read a second time and passed to the decrypter.
        if(TextUtils.isEmpty(mKidSmartSharedPreference.getString(KEY_COOKIE_Q, VALUE_COOKIE_Q_DEFAULT))) {
            return "";
        }
        String cookieQ = mKidSmartSharedPreference.getString(KEY_COOKIE_Q, VALUE_COOKIE_Q_DEFAULT);
        // The QT key depends only on the stored encryption key, not on the device qid. Cookies
        // therefore stay readable after the qid changes.
        return mKidSmartEncryptionManager.getQTDecryptedContent(cookieQ);
    }

    public void setCookieQ(String cookieQ) {
        // Stores the QT-encrypted form. If encryption throws, getQTEncryptedContent returns null,
        // and that null is what gets put.
        mKidSmartSharedPreference.putString(KEY_COOKIE_Q, mKidSmartEncryptionManager.getQTEncryptedContent(cookieQ));
    }

    public String getCookieT() {
        // Same empty check and QT decryption as getCookieQ, applied to the T cookie.
        if(TextUtils.isEmpty(mKidSmartSharedPreference.getString(KEY_COOKIE_T, VALUE_COOKIE_T_DEFAULT))) {
            return "";
        }
        String cookieT = mKidSmartSharedPreference.getString(KEY_COOKIE_T, VALUE_COOKIE_T_DEFAULT);
        return mKidSmartEncryptionManager.getQTDecryptedContent(cookieT);
    }

    public void setCookieT(String cookieT) {
        mKidSmartSharedPreference.putString(KEY_COOKIE_T, mKidSmartEncryptionManager.getQTEncryptedContent(cookieT));
    }

    public String getEncryptionKey() {
        // Base secret from which KidSmartEncryptionManager hashes both of its keys. A different
        // value here changes both keys, so earlier ciphertext no longer decrypts.
        return mKidSmartSharedPreference.getString(KEY_ENCRYOTION, VALUE_ENCRYOTION);
    }



    public String getDeviceQid() {
        // The qid also feeds the device-specific content key, so storing a new qid changes which
        // content getDecryptedContent can read.
        return mKidSmartSharedPreference.getString(KEY_QID, VALUE_QID_DEFAULT);
    }

    public void setDeviceQid(String qid) {
        mKidSmartSharedPreference.putString(KEY_QID, qid);
    }

    public String getMobile() {
        return mKidSmartSharedPreference.getString(KEY_MOBILE, VALUE_MOBILE_DEFAULT);
    }

    public void setMobile(String mobile) {
        mKidSmartSharedPreference.putString(KEY_MOBILE, mobile);
    }

    public String getAccessSign() {
        return mKidSmartSharedPreference.getString(KEY_ACCESS_SIGN, VALUE_ACCESS_SIGN);
    }

    public void setAccessSign(String accessSign) {
        mKidSmartSharedPreference.putString(KEY_ACCESS_SIGN, accessSign);
    }

    public void setPushKey(String key) {
        mKidSmartSharedPreference.putString(KEY_PUSH_KEY,key);
    }

    public String getPushKey() {
        return mKidSmartSharedPreference.getString(KEY_PUSH_KEY,VALUE_PUSH_KEY);

    }

    /**
     * Reads the ciphertext stored under the qid itself as key, using an empty string when nothing
     * is stored. It then decrypts with DecodeManager.
     */
    public String getWifiPwd(String qid) {
        String encryptPwd = mKidSmartSharedPreference.getString(qid, "");
        DecodeManager decodeManager = new DecodeManager();
        // Key and IV are the same first 16 characters of the MD5Util.getMD5code result for
        // BASE_ENCYP_WIFI. setWifiPwd derives that identical prefix for encryption.
        decodeManager.setIVParam(MD5Util.getMD5code(BASE_ENCYP_WIFI).substring(0, 16));
        decodeManager.setSecretKey(MD5Util.getMD5code(BASE_ENCYP_WIFI).substring(0, 16));
        String wifiPwd = decodeManager.decode(encryptPwd);
        return wifiPwd;

    }

    /**
     * If encryption throws, the trace is printed and the put is skipped, so any earlier password
     * for this qid stays in place.
     */
    public void setWifiPwd(String qid, String wifiPwd) {
        String encryptPwd = "";

        try {
            // The key is the same 16-character prefix that getWifiPwd uses for decryption.
            encryptPwd = AESUtil.encryptBase64New(MD5Util.getMD5code(BASE_ENCYP_WIFI).substring(0, 16), wifiPwd);
            mKidSmartSharedPreference.putString(qid, encryptPwd);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    public void setToken(String token) {
        mKidSmartSharedPreference.putString(KEY_TOKEN, token);

    }

    public String getToken() {
        return mKidSmartSharedPreference.getString(KEY_TOKEN, VALUE_TOKEN);
    }

    public void setSoundKey(String soundKey) {
        mKidSmartSharedPreference.putString(KEY_SOUND,soundKey);
    }

    public String getSoundKey() {
        return mKidSmartSharedPreference.getString(KEY_SOUND,VALUE_SOUND);
    }

    public String getDeviceVersion() {
        return mKidSmartSharedPreference.getString(KEY_VERSION, VALUE_VERSION);
    }

    public void setDeviceVersion(String version) {
        mKidSmartSharedPreference.putString(KEY_VERSION, version);
    }
    /**
     * Boolean, int and long settings go through the wrapper's typed put and get calls, each with
     * its own default constant.
     */
    public boolean getDeviceBoundStatus() {
        return mKidSmartSharedPreference.getBoolean(KEY_DEVICE_BOUND, VALUE_DEVICE_BOUND_STATUS_DEFAULT);
    }

    public void setDeviceBoundStatus(boolean isBound) {
        mKidSmartSharedPreference.putBoolean(KEY_DEVICE_BOUND, isBound);
    }

    public boolean getTestNetMode() {
        return mKidSmartSharedPreference.getBoolean(KEY_TEST_NET_MODE, VALUE_TEST_NET_MODE_DEFAULT);
    }

    public void setTestNetMode(boolean isTestNetMode) {
        mKidSmartSharedPreference.putBoolean(KEY_TEST_NET_MODE, isTestNetMode);
    }

    public long getCheckUpdateTimeStamp() {
        return mKidSmartSharedPreference.getLong(KEY_CHECK_UPDATE_TIME_STAMP, VALUE_CHECK_UPDATE_TIME_STAMP_DEFAULT);
    }

    public void setCheckUpdateTimeStamp(long timeStamp) {
        mKidSmartSharedPreference.putLong(KEY_CHECK_UPDATE_TIME_STAMP, timeStamp);
    }

    public String getCurrentDeviceSn() {
        return mKidSmartSharedPreference.getString(KEY_CURRENT_DEVICE_SN, VALUE_CURRENT_DEVICE_SN_DEFAULT);
    }

    public void setCurrentDeviceSn(String sn) {
        mKidSmartSharedPreference.putString(KEY_CURRENT_DEVICE_SN, sn);
    }

    public int getCurrentDevicePlayStatus() {
        return mKidSmartSharedPreference.getInt(KEY_CURRENT_DEVICE_PLAY_STATUS, VALUE_CURRENT_DEVICE_PLAY_STATUS);
    }

    public void setCurrentDevicePlayStatus(int playStatus) {
        mKidSmartSharedPreference.putInt(KEY_CURRENT_DEVICE_PLAY_STATUS, playStatus);
    }


    /**
     * Login state is a plain stored boolean, separate from the token and cookies. Changing one
     * does not touch the others.
     */
    public boolean getLoginStatus() {
        return mKidSmartSharedPreference.getBoolean(KEY_CURRENT_LOGIN_STATUS, VALUE_CURRENT_LOGIN_STATUS);
    }

    public void setLoginStatus(boolean isLogin) {
        mKidSmartSharedPreference.putBoolean(KEY_CURRENT_LOGIN_STATUS, isLogin);
    }

    public void setUserName(String userName) {
        mKidSmartSharedPreference.putString(KEY_USER_NAME, userName);
    }

    public String getUserName() {
        return mKidSmartSharedPreference.getString(KEY_USER_NAME, VALUE_USER_NAME);
    }

    public void setUserAvatorUrl(String userAvatorUrl) {
        mKidSmartSharedPreference.putString(KEY_USER_IMAGE, userAvatorUrl);
    }

    public String getUserAvatorUrl() {
        return mKidSmartSharedPreference.getString(KEY_USER_IMAGE, VALUE_USER_IMAGE);
    }

    public boolean getJoinUserExperienceStatus() {
        return mKidSmartSharedPreference.getBoolean(KEY_JOIN_USER_EXPERIENCE_STATUS, VALUE_DEFAULT_JOIN_USER_EXPERIENCE_STATUS);
    }

    public void setJoinUserExperienceStatus(boolean isChecked) {
        mKidSmartSharedPreference.putBoolean(KEY_JOIN_USER_EXPERIENCE_STATUS, isChecked);
    }

    public boolean getUserDeclarationStatus() {
        return mKidSmartSharedPreference.getBoolean(KEY_USER_DECLARATION_STATUS, VALUE_AGREE_USER_DECLARATION_STATUS);
    }

    public void setUserDeclarationStatus(boolean isChecked) {
        mKidSmartSharedPreference.putBoolean(KEY_USER_DECLARATION_STATUS, isChecked);
    }

}
