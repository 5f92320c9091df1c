/*
 * Signs request URLs with an API key and an app secret. The static init reads the API key from the
 * app's manifest meta-data and, once a non-empty key is found, does not run again. The secret
 * defaults to the SHA1 fingerprint of the app's first signing certificate joined to the package
 * name, unless an explicit secret is passed in. signature rewrites a URL so it carries apikey,
 * active_time in seconds and sn, the MD5 hex digest computed by getSignUrl. The key and secret
 * live on the single shared instance, and the MD5 digest object is static.
 */
package com.norbelix.mobile.lbs.location;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.PackageManager.NameNotFoundException;
import android.content.pm.Signature;

import com.norbelix.mobile.lbs.location.accesspoint.Util;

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
     * Set only after a non-empty key was found, so init(Context) reads the metadata again on each
     * call until then.
     */
    private static boolean initialized = false;
    /**
     * One MessageDigest created in the static block and used by every getMd5 call; it stays null
     * if MD5 cannot be created.
     */
    private static MessageDigest md5Digest = null;
    private String apiKey;
    private String appSecret;

    public static SignatureUtil instance = new SignatureUtil();

    private SignatureUtil() {

    }

    static {
        try {
            md5Digest = MessageDigest.getInstance("MD5");
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    public static void init(Context context) {
        if (initialized) {
            return;
        }
        String apiKey = null;
        try {
            ApplicationInfo info = context.getPackageManager()
                    .getApplicationInfo(context.getPackageName(),
                            PackageManager.GET_META_DATA);

            if (info.metaData != null) {
                apiKey = info.metaData.getString("com.qihoo.lbs.KEY");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            if (apiKey != null && apiKey.length() > 0) {
                instance.init(context, apiKey);

                initialized = true;
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void init(Context context, String apiKey) {
        init(context, apiKey, null);
    }

    public void init(Context context, String apiKey, String localSecret) {
        this.apiKey = apiKey;
        // An explicit secret is used as given. Otherwise the secret is built from the certificate
        // fingerprint and package name, for example "AB:CD:...:EF;com.example.app".
        if (localSecret != null) {
            this.appSecret = localSecret;
            if (Util.isDebug) {
                Util.d("signature: appSecret set,key:" + apiKey);
            }
        } else {
            String sha1 = getCertificateSHA1Fingerprint(context);
            this.appSecret = sha1 + ";" + context.getPackageName();
            if (Util.isDebug) {
                Util.d("signature: packageName:" + context.getPackageName() + ",SHA1:" + sha1 + ",key:" + apiKey);
            }
        }
    }

    public String signature(String url) {
        return getSignUrl(url, apiKey, appSecret);
    }

    // Adds apikey, active_time and an MD5 signature over path, query, key, time and secret.
    private static String getSignUrl(String url, String apiKey, String secretKey) {
        // Seconds since the epoch, signed and also sent as active_time.
        long activeTime = (System.currentTimeMillis()) / 1000L;
        String host = "",
                path = "",
                query = "";

        int index;
        if ((index = url.indexOf("//")) != -1) {
            host = url.substring(0, index + 2);
            url = url.substring(index + 2);
        }
        if ((index = url.indexOf('/')) != -1) {
            path = url.substring(index);
            host += url.substring(0, index);
        } else {
            host += url;
            path += "/";
        }
        if ((index = path.indexOf('?')) != -1) {
            // A trailing "?" is removed from the path and leaves the query empty.
            if (index != (path.length() - 1)) {
                query = path.substring(index + 1);
            }
            path = path.substring(0, index);
        }
        String sha1key = path + "?" + query + "#" + apiKey + "#" + activeTime + "#" + secretKey;

        String sign = getMd5(sha1key);

        String fullUrl = path + "?" + "apikey=" + apiKey + "&active_time=" + activeTime + "&sn=" + sign;
        // The original query follows the added parameters unchanged, in the same order that was
        // hashed.
        if (query.length() > 0) {
            fullUrl += "&" + query;
        }
        return host + fullUrl;
    }

    private static String getCertificateSHA1Fingerprint(Context context) {
        PackageManager pm = context.getPackageManager();
        String packageName = context.getPackageName();
        int flags = PackageManager.GET_SIGNATURES;
        PackageInfo packageInfo = null;
        try {
            packageInfo = pm.getPackageInfo(packageName, flags);
        } catch (NameNotFoundException e) {
            e.printStackTrace();
        }
        Signature[] signatures = packageInfo.signatures;
        // Only the first signing certificate is fingerprinted.
        byte[] cert = signatures[0].toByteArray();
        InputStream input = new ByteArrayInputStream(cert);
        CertificateFactory cf = null;
        try {
            cf = CertificateFactory.getInstance("X509");
        } catch (CertificateException e) {
            e.printStackTrace();
        }
        X509Certificate c = null;
        try {
            c = (X509Certificate) cf.generateCertificate(input);
        } catch (CertificateException e) {
            e.printStackTrace();
        }
        String hexString = null;
        try {
            byte[] publicKey = MessageDigest.getInstance("SHA1").digest(c.getEncoded());
            hexString = byte2HexFormatted(publicKey);
        } catch (NoSuchAlgorithmException e1) {
            e1.printStackTrace();
        } catch (CertificateEncodingException e) {
            e.printStackTrace();
        }
        return hexString;
    }

    /**
     * Integer.toHexString sign-extends negative bytes, so only the last two digits are kept, and a
     * single digit is zero-padded. Byte -1 becomes "ffffffff", then "FF"; byte 10 becomes "a",
     * then "0A"; together they give "0A:FF".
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
     * Lowercase hex, two digits per byte with a leading zero when the high nibble is 0, so 16
     * digest bytes give 32 characters. The text is encoded with the platform default charset.
     */
    public static String getMd5(String plainText) {
        StringBuilder buf = new StringBuilder(40);
        try {
            byte[] digest = md5Digest.digest(plainText.getBytes());
            for (int offset = 0, bits; offset < digest.length; offset++) {
                bits = digest[offset] & 0xff;
                if (bits >> 4 == 0) buf.append("0");
                buf.append(Integer.toHexString(bits));
            }
        } catch (ArrayIndexOutOfBoundsException err) {
            System.out.println("md5 degest error:" + plainText);
        }
        return buf.toString();
    }

}
