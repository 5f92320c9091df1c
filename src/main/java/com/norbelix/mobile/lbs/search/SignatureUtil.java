/*
 * Appends a time-stamped MD5 signature to request URLs for a location search service. The static
 * init reads an API key from the app's manifest meta-data and sets up the shared instance, whose
 * secret is either a supplied string or the signing certificate's SHA-1 fingerprint joined with
 * the package name. signature splits a URL into scheme, host, path and query, hashes the path,
 * query, key, current time and secret, and rebuilds the URL with apikey, active_time and sn
 * parameters ahead of the original query.
 */
package com.norbelix.mobile.lbs.search;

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
	
	public static SignatureUtil instance = new SignatureUtil();
	public static boolean isDebug = false;
	
	/**
	 * One MD5 digest shared by all callers; getMd5 synchronizes on it because a MessageDigest
	 * keeps internal state while digesting.
	 */
	private static MessageDigest md5Digest = null;
	static {
		try {
			md5Digest = MessageDigest.getInstance("MD5");
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	/**
	 * Set only after a non-empty key was found and applied, so the static init retries on later
	 * calls until then.
	 */
	private static boolean initialized = false;
	
	public static void init(Context context) {
		if (initialized)
			return;

		String key = null;
        try {
            ApplicationInfo applicationInfo = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            if (applicationInfo.metaData != null) {
                key= applicationInfo.metaData.getString("com.qihoo.lbs.KEY");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
		
        try {
			if (key != null && key.length() > 0) {
				SignatureUtil.instance.init(context, key);
				initialized = true;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	private String secret;
	private String appKey;
	
	private SignatureUtil() {
	}
	
	public void init(Context context, String key) {
		init(context, key, null);
	}
	
	public void init(Context context, String key, String appSecret) {
		appKey = key;
		if (appSecret != null) {
			this.secret = appSecret;
			if (isDebug)  Log.d("geocode", "signature: appSecret:***,key:" + appKey);
		} else {
			String cerSHA1 = getCertificateSHA1Fingerprint(context);
			// Without an explicit secret, the secret is the certificate fingerprint, a semicolon,
			// then the package name.
			this.secret = cerSHA1 + ';' + context.getPackageName();
			if (isDebug) Log.d("geocode", "signature: packageName:" + context.getPackageName() + ",SHA1:" + cerSHA1 + ",key:" + appKey);
		}
	}
	
	public String signature(String url) {
		return getSignUrl(url, appKey, secret);
	}
	
	private static String getSignUrl(String url, String key, String sec) {
		// Seconds since the epoch, used both in the hashed string and as active_time.
		long activeTime = System.currentTimeMillis() / 1000;
		String param = "";
		String server = "";
		String domain = "";
		String path = "/";
		
		int serIndex = url.indexOf("//");
		if (serIndex != -1) {
			server = url.substring(0, serIndex + 2);
			domain = url.substring(serIndex + 2);
		} else {
			domain = url;
		}
		
		int domainIndex = domain.indexOf('/');
		if (domainIndex != -1) {
			path = domain.substring(domainIndex);
			domain = domain.substring(0, domainIndex);
		}
		
		int index = path.indexOf('?');
		if (index != -1) {
			if (index != path.length() - 1) {
				param = path.substring(index + 1);
			}
			path = path.substring(0, index);
		}

		// The hashed string is path?query#key#time#secret, e.g. /a/b?x=1#K#T#S; with no query it
		// is /a/b?#K#T#S, so the ? is always present.
		StringBuilder sub = new StringBuilder(path).append('?').append(param);
		StringBuilder signVal = new StringBuilder().append(sub).append('#').append(key).append('#').append(activeTime).append('#').append(sec);
		
		signVal = new StringBuilder().append(server).append(domain).append(path).append('?').append("apikey=").append(key).append('&').append("active_time=").append(activeTime).append("&sn=").append(getMd5(signVal.toString()));
		
		if (param.length() > 0) {
			signVal.append('&').append(param);
		}
		
		return signVal.toString();
	}
	
	private static String getCertificateSHA1Fingerprint(Context context) {
	    PackageManager pm = context.getPackageManager();
	    String packageName = context.getPackageName();
	    int flags = PackageManager.GET_SIGNATURES;
	    PackageInfo packageInfo = null;
	    try {
	        packageInfo = pm.getPackageInfo(packageName, flags);
	    } catch (PackageManager.NameNotFoundException e) {
	        e.printStackTrace();
	    }
	    // Only the first signature is fingerprinted.
	    Signature[] signatures = packageInfo.signatures;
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
	        MessageDigest md = MessageDigest.getInstance("SHA1");
	        // SHA-1 over the full encoded certificate, formatted by byte2HexFormatted.
	        byte[] publicKey = md.digest(c.getEncoded());
	        hexString = byte2HexFormatted(publicKey);
	    } catch (NoSuchAlgorithmException e1) {
	        e1.printStackTrace();
	    } catch (CertificateEncodingException e) {
	        e.printStackTrace();
	    }
	    return hexString;
	}


	private static String byte2HexFormatted(byte[] arr) {
	    StringBuilder str = new StringBuilder(arr.length * 2);
	    
	    for (int i = 0; i < arr.length; i++) {
	        // toHexString sign-extends negative bytes, e.g. -1 gives ffffffff, so only the last
	        // two characters are kept; single digits are zero-padded, so 10 becomes 0A. Output is
	        // uppercase pairs joined by colons, such as 0A:FF.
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
	 * Returns the MD5 of the string's platform-default-charset bytes as 32 lowercase hex
	 * characters.
	 */
	public static String getMd5(String passwd) {
		StringBuilder sb = new StringBuilder(40);
	    int b;

	    byte[] bytePlainText = null;

	    try {
	        synchronized (md5Digest) {
	            bytePlainText = md5Digest.digest(passwd.getBytes());
	        }
	        for (byte b1 : bytePlainText) {
	            b = 0xFF & b1;
	            // A high nibble of zero means the value is below 16, so a 0 is prepended, e.g.
	            // 0x0a becomes 0a.
	            if (b >> 4 == 0) {
	                sb.append("0").append(Integer.toHexString(b));
	            }else {
	                sb.append(Integer.toHexString(b));
	            }
	        }
	    } catch (ArrayIndexOutOfBoundsException ex) {
	        System.out.println("md5 degest error:" + passwd);
	    }
	    return sb.toString();
	}
}
