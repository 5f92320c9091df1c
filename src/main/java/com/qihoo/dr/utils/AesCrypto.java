/*
 * Holds AES helpers for byte arrays, plus string wrappers that turn any failure into null. The raw
 * methods build a Cipher from the bytes of the key string, add an IV only when one is passed, and
 * encrypt or decrypt in a single doFinal call. The string wrappers pair these methods with text
 * codecs. The context-key pair derives its key from a device id and caches it in a static field
 * shared by all callers.
 */
package com.qihoo.dr.utils;

import android.content.Context;
import android.text.TextUtils;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class AesCrypto {
	public static byte[] decryptAesCbc(byte[] rData, String key, String iv) throws Exception{
		// NoPadding requires rData to be a whole number of 16-byte blocks; trailing filler is then
		// removed by trim, which drops leading and trailing characters at or below space, and the
		// text is re-encoded with the platform charset.
		Cipher cipher = Cipher.getInstance("AES/CBC/NoPadding");
		SecretKeySpec keyspec = new SecretKeySpec(key.getBytes(), "AES");
		if(TextUtils.isEmpty(iv)){
			cipher.init(Cipher.DECRYPT_MODE, keyspec);
		}
		else{
			cipher.init(Cipher.DECRYPT_MODE, keyspec, new IvParameterSpec(iv.getBytes()));
		}

		byte[] result = cipher.doFinal(rData);

		String ret = new String(result).trim();

		return ret.getBytes();
	}

	public static byte[] encryptAes(byte[] sData, String key, String iv) throws Exception{
		// Plain "AES" leaves mode and padding to the provider default; decryptAes uses the same
		// transformation string, so the two match.
		Cipher cipher = Cipher.getInstance("AES");
		SecretKeySpec keyspec = new SecretKeySpec(key.getBytes(), "AES");
		if(TextUtils.isEmpty(iv)){
			cipher.init(Cipher.ENCRYPT_MODE, keyspec);
		}
		else{
			cipher.init(Cipher.ENCRYPT_MODE, keyspec, new IvParameterSpec(iv.getBytes()));
		}
        byte[] encrypted = cipher.doFinal(sData);
		return encrypted;
	}

	public static byte[] encryptAesWithoutIv(byte[] sData, String key) throws Exception{
		return encryptAes(sData, key, null);
	}

	public static byte[] decryptAes(byte[] rData, String key, String iv) throws Exception{
		Cipher cipher = Cipher.getInstance("AES");
		SecretKeySpec keyspec = new SecretKeySpec(key.getBytes(), "AES");
		if(TextUtils.isEmpty(iv)){
			cipher.init(Cipher.DECRYPT_MODE, keyspec);
		}
		else{
			cipher.init(Cipher.DECRYPT_MODE, keyspec, new IvParameterSpec(iv.getBytes()));
		}
		byte[]result = cipher.doFinal(rData);
        return result;
	}

	public static byte[] decryptAesWithoutIv(byte[] rData, String key) throws Exception{
		return decryptAes(rData, key, null);
	}

	public static String bytesToHex(byte[] b) {
		String ret = "";
		for(int i = 0; i < b.length; i++) {
			// Masking with 0xFF stops negative bytes from sign-extending, and a one-digit result
			// is zero-padded, so {0x0A, 0xFF} gives "0AFF".
			String hex = Integer.toHexString(b[i] & 0xFF);
			if(hex.length() == 1) {
				hex = "0" + hex;
			}
			ret += hex;
		}
		return ret.toUpperCase();
	}

	/**
	 * Reads the input as ASCII hex text, two characters per byte; "0aff" gives {10, -1}, since 255
	 * cast to byte is -1. A non-hex pair throws NumberFormatException.
	 */
	public static byte[] hexToBytes(byte[] hex){
		if(hex.length % 2 != 0){
			throw new IllegalArgumentException("hex2byte error length is not even");
		}
		byte[] byteArray = new byte[hex.length / 2];
		for(int i = 0; i < hex.length; i = i + 2){
			String item = new String(hex, i, 2);
			byteArray[i / 2] = (byte) Integer.parseInt(item, 16);
		}

		return byteArray;
	}

	/**
	 * Set only after a successful derivation in getKey, so a failed attempt is retried on the next
	 * call.
	 */
	private static String cachedKey = null;

	public static String decryptHexString(String sData, String key) {
		try {
			return new String(AesCrypto.decryptAesWithoutIv(TextCodec.decodeToBytes(sData), key), "utf-8");
		} catch (Throwable e) {
			AppLog.error("AU",	"decrypt "  + e);
		}

		return null;
	}

	public static final String encryptToHexString(String sData, String key) {
		try {
			return TextCodec.encode(AesCrypto.encryptAesWithoutIv(sData.getBytes(), key));
		} catch (Exception e) {
			AppLog.error("AU",	"encrypt " + e);
		}

		return null;
	}

	/**
	 * Tries the primary key and then the fallback key, because getKey returns the fallback key
	 * when deriving the primary one throws, so stored data may have been encrypted with either.
	 */
	public static final String decryptWithContextKey(String sData, Context context) {
		try {
			return new String(AesCrypto.decryptAesWithoutIv(AesCrypto.hexToBytes(sData.getBytes()), getKey(context)));
		} catch (Exception e) {
			try {
				return new String(AesCrypto.decryptAesWithoutIv(AesCrypto.hexToBytes(sData.getBytes()), getFallbackKey(context)));
			} catch (Exception ex) {
				AppLog.warnWithTrace("AU",	"decrypt " + sData, ex);
			}
		}

		return null;
	}

	public static final String encryptWithContextKey(String sData, Context context) {
		try {
			return AesCrypto.bytesToHex(AesCrypto.encryptAesWithoutIv(sData.getBytes(), getKey(context)));
		} catch (Exception e) {
			AppLog.error("AU",	"encrypt " + e);
		}

		return null;
	}

	public static String getKey(Context context) {
		if (cachedKey != null && !cachedKey.isEmpty())
			return cachedKey;

		try {
			String deviceId = DeviceUtils2.getPrimaryId(context);
			// A missing or empty id is replaced by the fixed seed, so a key is still produced.
			if (deviceId == null || deviceId.isEmpty())
				deviceId = "DEFAULT_KEY_SEED_PLACEHOLDER";
			cachedKey = Md5Utils.stringMd5(deviceId).toUpperCase();
		} catch (Exception e) {
			return getFallbackKey(context);
		}

		return cachedKey;
	}

	public static String getFallbackKey(Context context) {
		// If reading the secondary id or hashing throws, the seed string itself is returned
		// unhashed; nothing is cached here.
		String fallbackKey = "DEFAULT_KEY_SEED_PLACEHOLDER";
		try {
			String deviceId = DeviceUtils2.getSecondaryId(context);
			if (deviceId == null || deviceId.isEmpty())
				deviceId = "DEFAULT_KEY_SEED_PLACEHOLDER";
			fallbackKey = Md5Utils.stringMd5(deviceId).toUpperCase();
		} catch (Exception e) {

		}

		return fallbackKey;
	}
}
