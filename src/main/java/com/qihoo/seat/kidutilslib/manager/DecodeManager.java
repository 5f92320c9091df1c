package com.qihoo.seat.kidutilslib.manager;

import com.qihoo.seat.kidutilslib.utils.DecodeAES;
import com.qihoo.seat.kidutilslib.utils.DecodeBase64;

/**
 * Decrypts Base64 text with AES under the key and IV set on it; null when that fails.
 */
public class DecodeManager {
    private String mSecretKey;
    private String mIVParam;

    public void setSecretKey(String secretKey) {
        mSecretKey = secretKey;
    }

    public void setIVParam(String ivParam) {
        mIVParam = ivParam;
    }

    public String decode(String content) {
        try {
            return new DecodeAES().decode(mSecretKey, new DecodeBase64().decode(content), mIVParam);
        } catch (Exception e) {
            return null;
        }
    }
}
