/*
 * Rebuilds a login result from a response whose payload arrives encrypted. The outer JSON is
 * parsed into KidSmartLoginItems, and its content string is decrypted with the device-specific
 * key. The plaintext is then parsed into LoginData and combined with the outer fields.
 */
package com.qihoo.seat.kidnetlib.httputils.manager;

import android.content.Context;

import com.google.gson.Gson;
import com.qihoo.seat.kidnetlib.httputils.parser.KidSmartLoginItem;
import com.qihoo.seat.kidnetlib.httputils.parser.LoginData;
import com.qihoo.seat.kidnetlib.httputils.parser.login.KidSmartLoginItems;
import com.qihoo.seat.kidutilslib.manager.KidSmartEncryptionManager;

public class KidSmartRestoreManager {

    private Context mContext;
    private KidSmartEncryptionManager mKidSmartEncryptionManager;
    private Gson mGson;

    public KidSmartRestoreManager(Context context) {
        mContext = context;
        mKidSmartEncryptionManager = new KidSmartEncryptionManager(mContext);
        mGson = new Gson();
    }

    /**
     * errcode and message are copied unchanged from the outer envelope. Only data comes from the
     * decrypted content.
     */
    public KidSmartLoginItem getKidSmartLoginItem(String json) {
        KidSmartLoginItems kidSmartLoginItems = mGson.fromJson(json,KidSmartLoginItems.class);
        String content = kidSmartLoginItems.getContent();
        // The key mixes the stored encryption key with the device qid stored at call time. Content
        // encrypted under another qid will not decrypt here.
        LoginData loginData = mGson.fromJson(mKidSmartEncryptionManager.getDecryptedContent(content),LoginData.class);
        KidSmartLoginItem kidSmartLoginItem = new KidSmartLoginItem();
        kidSmartLoginItem.setErrcode(kidSmartLoginItems.getErrcode());
        kidSmartLoginItem.setData(loginData);
        kidSmartLoginItem.setMessage(kidSmartLoginItems.getMessage());
        return kidSmartLoginItem;

    }
}
