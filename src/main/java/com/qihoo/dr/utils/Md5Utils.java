/*
 * Computes MD5 digests of a file, a UTF-8 string or a byte array and returns each as a
 * 32-character lowercase hexadecimal string. stringMd5 delegates to bytesMd5, while fileMd5
 * streams the file in 1 KB chunks. Failures yield an empty string, except a missing MD5 algorithm
 * in bytesMd5, which throws.
 */
package com.qihoo.dr.utils;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class Md5Utils {

    /**
     * Returns "" for null, a missing file or any read error. The stream is closed in finally on
     * every path.
     */
    public static String fileMd5(File file) {
        if (file == null) {
            return "";
        }

        FileInputStream fis = null;
        try {
            if (!file.exists()) {
                return "";
            }
            MessageDigest md5 = MessageDigest.getInstance("md5");
            fis = new FileInputStream(file);

            byte[] buffer = new byte[1024];
            while (true) {
                int length = fis.read(buffer);
                // read returns -1 only at end of file, so shorter reads simply loop again.
                if (length == -1) {
                    break;
                }
                md5.update(buffer, 0, length);
            }
            byte[] md5FileByte = md5.digest();

            StringBuffer sb = new StringBuffer();
            for (int i = 0; i < md5FileByte.length; i++) {
                // Masking maps the signed byte to 0..255. For example, byte -1 becomes 255, or
                // "ff", and 10 becomes "a", which is then padded to "0a".
                int val = md5FileByte[i] & 0xff;
                String toHexStr = Integer.toHexString(val);
                if (toHexStr.length() == 1) {
                    sb.append("0");
                }
                sb.append(toHexStr);
            }
            return sb.toString();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (fis != null) {
                try {
                    fis.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return "";
    }

    /**
     * A null str throws NullPointerException from getBytes. UTF-8 is always available on the
     * platform, so the catch branch does not occur in practice.
     */
    public static String stringMd5(String str) {
        try {
            return bytesMd5(str.getBytes("UTF-8"));
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        return "";
    }

    public static String bytesMd5(byte[] bytes) {
        try {
            MessageDigest md = MessageDigest.getInstance("MD5");
            byte[] digest = md.digest(bytes);
            // 正常 byte hash 值的范围是 -128 到 127，转换成 16 进制最多只有 2 位 (-80 到 7f)，不足 2位补0
            StringBuilder sb = new StringBuilder(digest.length * 2);
            for (byte b : digest) {
                int b2 = b & 0xFF;
                // Same padding rule as in fileMd5, tested numerically here: any value below 0x10
                // produces one hex digit and gets a leading zero.
                if (b2 < 0x10) {
                    sb.append("0");
                }
                sb.append(Integer.toHexString(b2));
            }
            return sb.toString();

        } catch (NoSuchAlgorithmException e) {
            // 如果没有 md5 实现似乎有点怪
            throw new RuntimeException("Huh, MD5 should be supported?", e);
        }
    }

}
