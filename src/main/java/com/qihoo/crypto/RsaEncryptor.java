/*
 * Encrypts a UTF-8 string with RSA under a public key embedded in the class and returns the
 * ciphertext as Base64. createPublicKey turns Base64 X.509 key bytes into a PublicKey through
 * KeyFactory, and the two Base64 helpers handle the text conversions at both ends.
 */
package com.qihoo.crypto;

import codec.Base64Decoder;
import codec.Base64Encoder;

import com.qihoo.dr.utils.AppLog;

import java.security.KeyFactory;
import java.security.NoSuchAlgorithmException;
import java.security.PublicKey;
import java.security.spec.X509EncodedKeySpec;

import javax.crypto.Cipher;

public class RsaEncryptor {
  public static String toBase64(byte[] b) throws Exception {
    return new Base64Encoder().encode(b);
  }

  public static byte[] fromBase64(String s) throws Exception {
    return new Base64Decoder().decode(s);
  }

  private static PublicKey createPublicKey(String algorithm, String s) throws NoSuchAlgorithmException, Exception {
    byte[] bytes = fromBase64(s);
    X509EncodedKeySpec x509KeySpec = new X509EncodedKeySpec(bytes);
    KeyFactory keyFactory = KeyFactory.getInstance(algorithm);
    return keyFactory.generatePublic(x509KeySpec);
  }
  
  /*
   * 使用公钥对字符串进行RSA加密，失败时返回null
   */
  public static String encryptByPublic(String data) {
    String ret = null;
    try {
      final String publicKey = "MIGfMA0GCSqGSIb3DQEBAQUAA4GNADCBiQKBgQDQP7te6VNU9pLUTWrl+qWjE568RIumPn/342yGvwKNQEFyag3tSdCvOl0mNBMQPbGPm0TqRKOQdSv2GtVwZ8lNcQP50JDQn83KLTbpPcAyRImz7sxWfCRrfZ1I2ooDn3a3MC4YPLtu/O05tmH1ykBgcMjTlBg4LPMUeflbN6RdmwIDAQAB";
      PublicKey key = createPublicKey("RSA", publicKey);
      // PKCS#1 v1.5 padding is randomized, so the same input gives a different ciphertext on each
      // call; input too long for one RSA block makes doFinal throw.
      Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
      cipher.init(Cipher.ENCRYPT_MODE, key);
      // 将密文base64转换成行
      ret = toBase64(cipher.doFinal(data.getBytes("UTF-8")));
    } catch (Exception e) {
      // Any failure, including a null data argument, is only logged, so the caller gets null.
      AppLog.warnWithTrace("RSA", "encryptByPublic ", e);
    }
    return ret;
  }

}
