/*
 * Derives two AES keys from the stored encryption key. It encrypts to Base64 with AESUtil and
 * decrypts with DecodeManager. The device-specific key hashes the stored key followed by the
 * device qid, while the QT key hashes the stored key alone. Both keys are the 16 characters at
 * positions 16 to 31 of MD5Util.encode's result. Both are re-read from KidSmartConfigManager on
 * every call, so stored changes take effect immediately.
 */
package com.qihoo.seat.kidutilslib.manager;

import android.content.Context;

import com.qihoo.seat.kidutilslib.utils.AESUtil;
import com.qihoo.seat.kidutilslib.utils.MD5Util;

public class KidSmartEncryptionManager {

    private Context mContext;

    private DecodeManager mDecodeManager;

    public KidSmartEncryptionManager(Context context) {
        mContext = context;
    }

    public String getEncryptionKey() {
        String qid = KidSmartConfigManager.getInstance(mContext).getDeviceQid();

        // Example: with stored key K and qid Q, the hashed string is K+Q, so a change to either
        // one yields a different key.
        return "" + MD5Util.encode(KidSmartConfigManager.getInstance(mContext).getEncryptionKey()+qid).subSequence(16, 32);

    }
    /**
     * 获取加密内容
     *
     * @param jsonText
     *
     * @return jsonText对于的加密串
     */
    public String getEncryptedContent(String jsonText) {
        String secretKey = getEncryptionKey();
        String enContent = null;
        try {
            // On any exception, the stack trace is printed and null is returned.
            enContent = AESUtil.encryptBase64New(secretKey, jsonText);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return enContent;
    }

    public String getDecryptedContent(String jsonText) {
        String secretKey = getEncryptionKey();

        DecodeManager decodeManager = new DecodeManager();
        // The same 16-character string serves as both the key and the IV.
        decodeManager.setSecretKey(secretKey);
        decodeManager.setIVParam(secretKey);

        String deContent = decodeManager.decode(jsonText);

        return deContent;
    }


    public String getQTEncryptionKey() {

        // Leaves out the qid, so this key stays stable across device changes as long as the stored
        // key is unchanged.
        return "" + MD5Util.encode(KidSmartConfigManager.getInstance(mContext).getEncryptionKey()).subSequence(16, 32);

    }
    /**
     * 获取加密内容
     *
     * @param jsonText
     *
     * @return jsonText对于的加密串
     */
    public String getQTEncryptedContent(String jsonText) {
        String secretKey = getQTEncryptionKey();
        String enContent = null;
        try {
            // Same failure behaviour as getEncryptedContent: on an exception, null comes back.
            enContent = AESUtil.encryptBase64New(secretKey, jsonText);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return enContent;
    }

    public String getQTDecryptedContent(String jsonText) {
        String secretKey = getQTEncryptionKey();

        DecodeManager decodeManager = new DecodeManager();
        decodeManager.setSecretKey(secretKey);
        // Key and IV are the same QT-derived string, matching the key used by
        // getQTEncryptedContent.
        decodeManager.setIVParam(secretKey);

        String deContent = decodeManager.decode(jsonText);

        return deContent;
    }

}
