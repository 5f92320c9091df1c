package com.qihoo.dr.community.api;

import android.content.Context;
import android.util.Base64;

import com.google.gson.Gson;
import com.qihoo.dr.community.Constants2;
import com.qihoo.dr.community.pojo.JavaBean.GiveGiftParam;
import com.squareup.okhttp.Call;
import com.squareup.okhttp.Callback;
import com.squareup.okhttp.FormEncodingBuilder;
import com.squareup.okhttp.Request;

import java.io.ByteArrayOutputStream;
import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.spec.X509EncodedKeySpec;
import java.util.HashMap;
import java.util.Map;

import javax.crypto.Cipher;

/**
 * Business parameters that go to the community server as one RSA-encrypted "bizparams" field,
 * and the gift calls that send them.
 */
public class RsaUtils {
    /** The server's public key (X.509, Base64). */
    public static String publicKey = "MIGfMA0GCSqGSIb3DQEBAQUAA4GNADCBiQKBgQDlPpz9CUY78SGt4Vaglt4Ud8x/TTq4KqnevCccbvPy4Ij2Z50XaXrbLzvL1KUxt46uHEcu1IOhcxY6RhdAcfB6tCk9g0Y52eTUm3M+HWynGUzgpMxHa5TFOswQ15oLqJp8ZKZNwyIMnrM9Xr3DMpVk8W7FGXQxhM9/amBWRSa1xwIDAQAB";

    static final String GIFT_LIST_PATH = "/share/gift_list";
    static final String GIVE_GIFT_PATH = "/share/give_gift";

    // PKCS#1 padding takes 11 bytes of each block.
    private static final int MAX_ENCRYPT_BLOCK = 117;

    /**
     * Encrypts the UTF-8 text block by block with the server's public key and returns it in
     * Base64 without line breaks.
     */
    public static String encrypt(String plain) throws Exception {
        PublicKey key = KeyFactory.getInstance("RSA").generatePublic(
                new X509EncodedKeySpec(Base64.decode(publicKey, Base64.NO_WRAP)));
        Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
        cipher.init(Cipher.ENCRYPT_MODE, key);
        byte[] data = plain.getBytes("UTF-8");
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        for (int offset = 0; offset < data.length; offset += MAX_ENCRYPT_BLOCK) {
            out.write(cipher.doFinal(data, offset, Math.min(MAX_ENCRYPT_BLOCK, data.length - offset)));
        }
        return Base64.encodeToString(out.toByteArray(), Base64.NO_WRAP);
    }

    /**
     * Asks for the gifts that can be given and the balance of the user with this usid.
     */
    public Call postRequest(Context context, String usid, Callback callback) {
        Map<String, String> bizparams = new HashMap<>();
        bizparams.put("usid", usid);
        return post(GIFT_LIST_PATH, bizparams, null, callback);
    }

    /**
     * Gives a gift to a share as the signed-in user (its cookie).
     */
    public Call sendGiveGift(Context context, GiveGiftParam param, String cookie, Callback callback) {
        return post(GIVE_GIFT_PATH, param, cookie, callback);
    }

    private Call post(String path, Object bizparams, String cookie, Callback callback) {
        String encrypted;
        try {
            encrypted = encrypt(new Gson().toJson(bizparams));
        } catch (Exception e) {
            throw new IllegalStateException("bizparams", e);
        }
        Request.Builder builder = new Request.Builder()
                .url(String.format("https://%s%s", Constants2.serverUrl, path))
                .post(new FormEncodingBuilder().add("bizparams", encrypted).build());
        if (cookie != null) {
            builder.addHeader("Cookie", cookie);
        }
        Call call = Constants2.httpClient.newCall(builder.build());
        call.enqueue(callback);
        return call;
    }
}
