/*
 * Encrypts strings with AES in CBC mode with PKCS5 padding and returns Base64, and decrypts Base64
 * input back to text. The encrypt side builds its key and IV straight from the bytes of the given
 * key string, while the decrypt side derives a 256-bit key from a SHA1PRNG seeded with the key
 * string and uses an all-zero IV. The three public encrypt methods share one private routine and
 * differ only in their Base64 flags.
 */
package com.qihoo.seat.kidutilslib.utils;

import android.os.Build;
import android.text.TextUtils;
import android.util.Base64;

import java.security.SecureRandom;

import javax.crypto.Cipher;
import javax.crypto.KeyGenerator;
import javax.crypto.SecretKey;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/*
 * @brief AES加密工具类
 */
@SuppressWarnings("all")
public class AESUtil {
    private static final String SHA1PRNG = "SHA1PRNG";// SHA1PRNG 强随机种子算法
    private static final String CBC_PKCS5_PADDING = "AES/CBC/PKCS5Padding";
    private static final String AES = "AES";
    public static final String TAG = "AESUtils";

    /**
     * The key is the first 16 UTF-8 bytes of sSrc, zero-padded when shorter, so "abc" gives 3 key
     * bytes then 13 zeros; the IV is the whole UTF-8 byte array of sSrc, and AES-CBC accepts only
     * a 16-byte IV, so init throws unless sSrc encodes to exactly 16 bytes. Any failure is printed
     * and rethrown as a new Exception without its cause.
     */
    private static byte[] encrypt(String sSrc, byte[] clear) throws Exception {
        try {
            byte[] tem = sSrc.getBytes("utf-8");
            byte[] raw = new byte[16];
            for (int i = 0; i < tem.length && i < raw.length; i++) {
                raw[i] = tem[i];
            }


            SecretKeySpec skeySpec = new SecretKeySpec(raw, AES);
            IvParameterSpec iv = new IvParameterSpec(tem);//使用CBC模式，需要一个向量iv，可增加加密算法的强度
            Cipher cipher = Cipher.getInstance(CBC_PKCS5_PADDING);
            cipher.init(Cipher.ENCRYPT_MODE, skeySpec, iv);

            byte[] encrypted = cipher.doFinal(clear);

            return encrypted;
        } catch (Exception e) {
            e.printStackTrace();
            throw new Exception("AES encrypt Exception");
        }

    }

    /**
     * NO_WRAP gives standard-alphabet Base64 on a single line, with padding.
     */
    public static String encryptBase64New(String sSrc, String data) throws Exception {
        try {
            byte[] encrypt = encrypt(sSrc, data.getBytes("utf-8"));

            String res = Base64.encodeToString(encrypt, Base64.NO_WRAP);
            return res;
        } catch (Exception e) {
            e.printStackTrace();
            throw new Exception("AES encryptBase64 Exception_!!!!");
        }

    }

    /**
     * URL_SAFE swaps '+' and '/' for '-' and '_'.
     */
    public static String encryptBase64(String sSrc, String data) throws Exception {
        try {
            byte[] encrypt = encrypt(sSrc, data.getBytes("utf-8"));

            String res = Base64.encodeToString(encrypt, Base64.NO_WRAP | Base64.URL_SAFE);
            return res;
        } catch (Exception e) {
            e.printStackTrace();
            throw new Exception("AES encryptBase64 Exception");
        }

    }

    /**
     * DEFAULT breaks lines every 76 characters and ends the output with a newline.
     */
    public static String encryptBase64Safe(String sSrc, String data) throws Exception {
        try {
            byte[] encrypt = encrypt(sSrc, data.getBytes("utf-8"));

            String res = Base64.encodeToString(encrypt, Base64.DEFAULT);
            return res;
        } catch (Exception e) {
            e.printStackTrace();
            throw new Exception("AES encryptBase64 Exception_@@@");
        }

    }


    /**
     * Returns the input itself for null or empty text and null on any decode or decrypt failure;
     * the decrypted bytes become text in the platform default charset.
     */
    public static String decrypt(String sKey, String sSrc) {
        if (TextUtils.isEmpty(sSrc)) return sSrc;

        try {
            byte[] data = new DecodeBase64().decode(sSrc);
            byte[] dec = decrypt(sKey, data);
            return new String(dec);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }

    }

    private static byte[] decrypt(String sKey, byte[] src) throws Exception {
        byte[] raw = getRawKey(sKey.getBytes());
        SecretKeySpec skeySpec = new SecretKeySpec(raw, AES);

        Cipher cipher = Cipher.getInstance(CBC_PKCS5_PADDING);
        cipher.init(Cipher.DECRYPT_MODE, skeySpec, new IvParameterSpec(new byte[cipher.getBlockSize()]));
        return cipher.doFinal(src);
    }

    /**
     * The SHA1PRNG is seeded before first use, so the same key string yields the same key only
     * where the provider's output depends solely on that seed.
     */
    private static byte[] getRawKey(byte[] seed) throws Exception {
        KeyGenerator kgen = KeyGenerator.getInstance(AES);
        SecureRandom sr;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            sr = SecureRandom.getInstance(SHA1PRNG);
        } else {
            sr = SecureRandom.getInstance(SHA1PRNG);
        }

        sr.setSeed(seed);
        kgen.init(256, sr);

        SecretKey skey = kgen.generateKey();
        byte[] raw = skey.getEncoded();

        return raw;
    }


}
