/*
 * Offers AES-CBC encryption and decryption with hex or caller-supplied framing, plus hex helpers.
 * encrypt and decrypt(String,String) form a pair: both derive a 128-bit key from a SHA1PRNG seeded
 * with the key string, encrypt prepends the cipher's random IV to the ciphertext and hex-encodes
 * the result, and decrypt splits that IV back off. decode instead uses the key bytes directly,
 * with an IV the caller gives.
 */
package com.qihoo.seat.kidutilslib.utils;

import java.security.SecureRandom;

import javax.crypto.Cipher;
import javax.crypto.KeyGenerator;
import javax.crypto.SecretKey;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class DecodeAES {
    public DecodeAES() {
    }


    /**
     * The key string's bytes are used as the AES key unchanged, so they must be 16, 24 or 32 bytes
     * long and the IV 16 bytes; the plaintext is read as UTF-8.
     */
    public String decode(String KEY, byte[] raw_data, String iv) throws Exception {

        return new String(this.decrypt(KEY.getBytes(), raw_data, iv.getBytes()), "utf-8");
    }


    /**
     * AES加密
     *
     * @param key
     * @param text
     * @return
     * @throws Exception
     */
    public String encrypt(String key, String text) throws Exception {
        // For example, the 2-byte "hi" pads to one 16-byte block, giving 16 IV bytes plus 16
        // ciphertext bytes, which is 64 hex characters.
        byte[] keyRaw = getRawKey(key.getBytes());
        return toHex(encrypt(keyRaw, text.getBytes()));

    }


    /**
     * AES解密
     *
     * @param key
     * @param hex
     * @return
     * @throws Exception
     */
    public String decrypt(String key, String hex) throws Exception {
        byte[] keyRaw = getRawKey(key.getBytes());
        return new String(decrypt(keyRaw, toByte(hex)));
    }

    /**
     * 获取加密key SHA1PRNG 强随机种子算法
     *
     * @param seed
     * @return
     * @throws Exception
     */
    private byte[] getRawKey(byte[] seed) throws Exception {
        KeyGenerator kgen = KeyGenerator.getInstance("AES");
        SecureRandom sr = null;

        sr = SecureRandom.getInstance("SHA1PRNG");
        sr.setSeed(seed);
        kgen.init(128, sr); //256 bits or 128 bits,192bits
        //AES中128位密钥版本有10个加密循环，192比特密钥版本有12个加密循环，256比特密钥版本则有14个加密循环。
        SecretKey skey = kgen.generateKey();
        byte[] raw = skey.getEncoded();
        return raw;
    }


    private byte[] encrypt(byte[] keyRaw, byte[] input) throws Exception {
        SecretKeySpec key = new SecretKeySpec(keyRaw, "AES");

        Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
        cipher.init(Cipher.ENCRYPT_MODE, key);
        byte[] encrypted = cipher.doFinal(input);
        byte[] ivBytes = cipher.getIV();
        byte[] output = new byte[ivBytes.length + encrypted.length];
        System.arraycopy(ivBytes, 0, output, 0, ivBytes.length);
        System.arraycopy(encrypted, 0, output, ivBytes.length, encrypted.length);
        return output;
    }

    private byte[] decrypt(byte[] keyRaw, byte[] input) throws Exception {
        SecretKeySpec key = new SecretKeySpec(keyRaw, "AES");
        Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
        // The first block-size bytes, 16 for AES, are the IV written by encrypt; the rest is
        // ciphertext.
        int ivLen = cipher.getBlockSize();
        cipher.init(Cipher.DECRYPT_MODE, key, new IvParameterSpec(input, 0, ivLen));
        byte[] decrypted = cipher.doFinal(input, ivLen, input.length - ivLen);
        return decrypted;
    }

    private byte[] decrypt(byte[] keyRaw, byte[] input, byte[] ivparam) throws Exception {
        IvParameterSpec iv = new IvParameterSpec(ivparam);
        SecretKeySpec keySpec = new SecretKeySpec(keyRaw, "AES");
        Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
        cipher.init(Cipher.DECRYPT_MODE, keySpec, iv);
        byte[] decrypted = cipher.doFinal(input);
        return decrypted;
    }

    private static final String HEX = "0123456789ABCDEF";

    public String toHex(String txt) {
        return toHex(txt.getBytes());
    }

    public String fromHex(String hex) {
        return new String(toByte(hex));
    }

    /**
     * Each pair of hex digits, upper or lower case, gives one byte; an odd trailing digit is
     * dropped, and "FF" parses to 255, whose byteValue is -1.
     */
    public byte[] toByte(String hexString) {
        int len = hexString.length() / 2;
        byte[] result = new byte[len];
        for (int i = 0; i < len; i++)
            result[i] = Integer.valueOf(hexString.substring(2 * i, 2 * i + 2), 16).byteValue();
        return result;
    }

    public String toHex(byte[] buf) {
        if (buf == null)
            return "";
        StringBuffer result = new StringBuffer(2 * buf.length);
        for (int i = 0; i < buf.length; i++) {
            appendHex(result, buf[i]);
        }
        return result.toString();
    }

    private void appendHex(StringBuffer sb, byte b) {
        // Masking with 0x0f after the shift undoes sign extension: byte -1 shifts to -1, masks to
        // 15 and prints as "FF".
        sb.append(HEX.charAt((b >> 4) & 0x0f)).append(HEX.charAt(b & 0x0f));
    }


}
