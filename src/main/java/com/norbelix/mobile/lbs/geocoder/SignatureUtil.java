/*
 * Signs request URLs with an app key, a Unix-seconds timestamp and an MD5 digest; HttpGeocoder
 * uses it for new-style requests. The static init(Context) reads the key from the application's
 * manifest meta-data and, after it succeeds, marks itself initialized so later calls do nothing.
 * The instance init methods set the key and a secret. The secret is either passed in or built from
 * the signing certificate's SHA-1 fingerprint plus the package name. signature() relies on init
 * having run: before that, key and secret are null, and string concatenation writes "null" in
 * their place.
 */
package com.norbelix.mobile.lbs.geocoder;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.util.Log;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.cert.CertificateEncodingException;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.util.Locale;

public class SignatureUtil {

    /**
     * The single shared instance; the private constructor prevents any others.
     */
    public static SignatureUtil instance = new SignatureUtil();

    private SignatureUtil() {}

    /**
     * A missing or empty meta-data key returns without setting initialized, so a later call tries
     * again. Package-manager exceptions are printed and treated as a missing key.
     */
    public static void init(Context context) {
        if (initialized) return;
        String appKey = null;
        try {
            PackageManager pm = context.getPackageManager();
            ApplicationInfo ai = pm.getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            if (ai.metaData != null) {
                appKey = ai.metaData.getString("com.qihoo.lbs.KEY");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            if (appKey == null || appKey.length() <= 0) return;
            instance.init(context, appKey);
            initialized = true;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void init(Context context, String appKey) {
        init(context, appKey, null);
    }

    /**
     * With a null appSecret, the secret becomes "<fingerprint>;<package name>", for example
     * "AB:CD:…;com.example.app".
     */
    public void init(Context context, String appKey, String appSecret) {
        mAppKey = appKey;

        if (appSecret != null) {
            mSignatureSecret = appSecret;
            if (HttpGeocoder.debugEnabled) {
                Log.d("geocode", "signature: appSecret:***,key:"+appKey);
            }
        } else {
            String SHA1 = getCertificateSHA1Fingerprint(context);
            mSignatureSecret = SHA1 + ";" + context.getPackageName();
            if (HttpGeocoder.debugEnabled) {
                Log.d("geocode", "signature: packageName:" + context.getPackageName() + ",SHA1:" + SHA1+",key:"+appKey);
            }
        }
    }

    private String mAppKey;

    private String mSignatureSecret;

    /**
     * Set only by the static init(Context). Calling an instance init directly leaves it false.
     */
    private static boolean initialized = false;

    public String signature(String url) {
        return SignatureUtil.getSignUrl(url, mAppKey, mSignatureSecret);
    }

    private static String getSignUrl(String requestUrl, String key, String secret) {
        long time = System.currentTimeMillis() / 1000L;

        // domain collects scheme and host, path keeps the rest of the url
        String domain = "";
        String path = "";

        int index = requestUrl.indexOf("//");
        if (index != -1) {
            domain = requestUrl.substring(0, index + 2);
            path = requestUrl.substring(index + 2);
        } else {
            path = requestUrl;
        }
        index = path.indexOf('/');
        if (index != -1) {
            domain += path.substring(0, index);
            path = path.substring(index);
        } else {
            domain += path;
            path = "/";
        }

        String query = "";
        index = path.indexOf('?');
        if (index != -1) {
            // A trailing "?" with nothing after it leaves the query empty and is removed from the
            // path.
            if (index != path.length() - 1) {
                query = path.substring(index + 1);
            }
            path = path.substring(0, index);
        }

        // The digested text always contains "?", even when the query is empty, for example
        // "/rgeo?".
        String srcStr = path + "?" + query;
        String valStr = key + "#" + time + "#" + secret;
        String sn = getMd5(srcStr + "#" + valStr);

        // The signing parameters come first, and the original query follows unchanged and in its
        // original order.
        String url = domain + path + "?apikey=" + key + "&active_time=" + time + "&sn=" + sn;
        if (query.length() > 0) {
            url = url + "&" + query;
        }
        return url;
    }

    /**
     * Takes the first signature's certificate, parses it as X.509 and hashes its encoded form with
     * SHA-1, giving colon-separated uppercase hex.
     */
    private static String getCertificateSHA1Fingerprint(Context pContext) {
        PackageManager pm = pContext.getPackageManager();
        String packageName = pContext.getPackageName();
        int flags = PackageManager.GET_SIGNATURES;
        PackageInfo packageInfo = null;
        try {
            packageInfo = pm.getPackageInfo(packageName, flags);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        Signature[] signatures = packageInfo.signatures;
        byte[] cert = signatures[0].toByteArray();
        InputStream input = new ByteArrayInputStream(cert);
        CertificateFactory cf = null;
        try {
            cf = CertificateFactory.getInstance("X509");
        } catch (CertificateException e) {
            e.printStackTrace();
        }
        X509Certificate certificate = null;
        try {
            certificate = (X509Certificate) cf.generateCertificate(input);
        } catch (CertificateException e) {
            e.printStackTrace();
        }
        String hexString = null;
        try {
            MessageDigest md = MessageDigest.getInstance("SHA1");
            byte[] publicKey = md.digest(certificate.getEncoded());
            hexString = byte2HexFormatted(publicKey);
        } catch (NoSuchAlgorithmException e1) {
            e1.printStackTrace();
        } catch (CertificateEncodingException e) {
            e.printStackTrace();
        }
        return hexString;
    }

    /**
     * Integer.toHexString sign-extends negative bytes, so (byte)0xAB gives "ffffffab" and only the
     * last two characters are kept. A single digit gets a leading zero. For example, {0x0A, 0xAB}
     * gives "0A:AB".
     */
    private static String byte2HexFormatted(byte[] arr) {
        StringBuilder str = new StringBuilder(arr.length * 2);
        for (int i = 0; i < arr.length; i++) {
            String h = Integer.toHexString(arr[i]);
            int l = h.length();
            if (l == 1) h = "0" + h;
            if (l > 2) h = h.substring(l - 2, l);
            str.append(h.toUpperCase(Locale.US));
            if (i < (arr.length - 1)) str.append(':');
        }
        return str.toString();
    }
    /**
     * MD5加密
     */
    private static MessageDigest md5Digest = null;

    /**
     * Synchronized because every call shares one MessageDigest, which is not thread-safe. Each
     * byte is masked to 0–255 and values below 16 get a leading zero, so 0x05 gives "05" and 0xAB
     * gives "ab", producing 32 lowercase hex characters. text.getBytes() uses the platform default
     * charset.
     */
    public static synchronized String getMd5(String text) {
        StringBuilder out = new StringBuilder(40);
        byte[] digest;
        try {
            digest = md5Digest.digest(text.getBytes());
            for (byte b : digest) {
                int c = (b & 0x000000ff);
                if (c >> 4 == 0) {
                    out.append("0");
                    out.append(Integer.toHexString(c));
                } else {
                    out.append(Integer.toHexString(c));
                }
            }
        } catch (ArrayIndexOutOfBoundsException arrayIndexError) {
            System.out.println("md5 degest error:" + text);
        }
        return out.toString();
    }

    static {
        try {
            // Created once at class load and reused by every getMd5 call.
            md5Digest = MessageDigest.getInstance("MD5");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
