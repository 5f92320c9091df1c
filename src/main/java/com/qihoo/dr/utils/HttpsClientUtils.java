/*
 * Builds TLS setup for HTTP clients that accepts a server chain early when a certificate's subject
 * names a listed host and its public key's MD5 text is in a fixed set. Otherwise it defers to the
 * platform's default trust manager on API 24 and above, or rejects. createSslContext wraps the
 * static check methods in one X509TrustManager. getSslContext and applySslSocketFactory hand that
 * context to OkHttp, and createSchemeRegistry hands it to Apache HttpClient, setting SNI by
 * reflection below API 23. The host set, key-hash set and system trust manager are static fields,
 * filled on first use and shared by all callers.
 */
package com.qihoo.dr.utils;

import android.content.Context;
import android.os.Build;
import android.text.TextUtils;

import com.squareup.okhttp.OkHttpClient;

import java.io.IOException;
import java.lang.reflect.Method;
import java.net.Socket;
import java.net.URL;
import java.net.UnknownHostException;
import java.security.KeyStore;
import java.security.Principal;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.conn.ssl.SSLSocketFactory;

public class HttpsClientUtils {
	
	/**
	 * Host fragments matched by substring against certificate subject DNs; null until getSafeHosts
	 * fills it.
	 */
	private static Set<String> safeHosts;
	/**
	 * MD5 strings of encoded public keys that end server checking with success; filled on the
	 * first getPublicKeyHashes call.
	 */
	private static HashSet<String> publicKeyHashes;
	/**
	 * Platform default trust manager cached by getSystemTrustManager; it stays null while loading
	 * fails, so each later call tries loading again.
	 */
	private static X509TrustManager systemTrustManager;

	/**
	 * Returns a new set on every call; getPublicKeyHashes keeps one copy, and only that copy
	 * drives checkServerTrusted2. Entries are compared for exact string equality with
	 * Md5Utils.bytesMd5 output.
	 */
	public static HashSet<String> createPublicKeyHashes() {
		HashSet<String> keyHashes = new HashSet<String>();
		keyHashes.add("25d8b6fa020bc60310417c7497b092dc");
		keyHashes.add("f0bde905bec317726d7ad4d4506126e5");
		keyHashes.add("64bda08dba2699fd7dfb9ed4c4ede8b6");
		keyHashes.add("759d0acaf4a18eff112dc74cd613113a");
		keyHashes.add("e2c4f20eb14bfa05ca3b4c1fbc967362");
		keyHashes.add("21ceaa6bbaf8d2c6a0342696c8d97182");
		keyHashes.add("0de32ba93928fd1bd52ba9396c2a0bb3");
		keyHashes.add("e38da842a513b49465e55584d736cd2a");
		keyHashes.add("687c2ed9461fd8c80f87adfb3c99fcaa");
		keyHashes.add("c31fba9029edd2d6c81a6a537c52b780");
		keyHashes.add("673d3d6a411a1f05ef0f11c76d3ab3c5");
		keyHashes.add("062e77b64d904c650f1f241e6c02cf71");
		keyHashes.add("089bd2ab4500224252636a7409fde4b5");
		keyHashes.add("3894197709fd9f220e16b939fad8df4d");
		keyHashes.add("f29c33909847af9341dd28d769f36896");
		keyHashes.add("f54bde776a4f7d7d3a956303c029b9ca");
		return keyHashes;
	}

	private static HashSet<String> getPublicKeyHashes() {
		if (publicKeyHashes == null) {
			publicKeyHashes = createPublicKeyHashes();
		}
		return publicKeyHashes;
	}
	
	/**
	 * @return safeHostSet.
	 */
	public static Set<String> createSafeHosts() {
		// Entries are substrings, not whole names to compare for equality; isSafeHost tests
		// whether a DN contains any of them.
		Set<String> safeHostSet = new HashSet<String>();
		safeHostSet.add("site-one.example");
		safeHostSet.add("images-cdn.example");
		safeHostSet.add("messages-cdn.example");
		safeHostSet.add("network.example");
		safeHostSet.add("partner.example");
		return safeHostSet;
	}
	
	private static Set<String> getSafeHosts() {
		if (safeHosts == null) {
			safeHosts = createSafeHosts();
		}
		return safeHosts;
	}

	/**
	 * Substring test over the whole DN text, so "CN=api.network.example, O=X" matches the entry
	 * "network.example"; a null or empty DN is never a match.
	 */
	private static boolean isSafeHost(String dn) {
		AppLog.warn("HttpsClientUtils", "isSafeHost host = " + dn);
		
		if (TextUtils.isEmpty(dn)) {
			return false;
		}
		Set<String> safeHostSet = getSafeHosts();
		if (safeHostSet == null || safeHostSet.size() <= 0) {
			AppLog.error("HttpsClientUtils", "isSafeHost safeHostSet is NULL!");
			return false;
		}
		for (String sh : safeHostSet) {
			if (dn.contains(sh))
				return true;
		}
		return false;
	}
	
	public static SSLContext getSslContext() {
		return createSslContext(null);
	}

	/**
	 * Initialising the default-algorithm factory with a null KeyStore selects the platform's
	 * installed CA certificates. Any failure, including a result other than exactly one X509
	 * manager, is logged and yields null.
	 */
	private static X509TrustManager loadSystemTrustManager() {
		try {
			TrustManagerFactory trustManagerFactory = TrustManagerFactory
					.getInstance(TrustManagerFactory.getDefaultAlgorithm());
			trustManagerFactory.init((KeyStore) null);
			TrustManager[] trustManagers = trustManagerFactory
					.getTrustManagers();
			if (trustManagers.length != 1
					|| !(trustManagers[0] instanceof X509TrustManager)) {
				throw new IllegalStateException(
						"Unexpected default trust managers:"
								+ Arrays.toString(trustManagers));
			}
			return (X509TrustManager) trustManagers[0];
		} catch (Throwable e) {
			AppLog.warnWithTrace("HttpsClientUtils", "systemDefaultTrustManager", e);
		}

		return null;
	}

	/**
	 * True only on API 24 (N) or later, and only when the system trust manager loaded. Below API
	 * 24 a pinned-key match in checkServerTrusted2 is the only way a server chain passes.
	 */
	private static boolean shouldDelegateToSystemTrust() {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
			if (getSystemTrustManager() != null) {
				return true;
			}
		}
		return false;
	}

	private static X509TrustManager getSystemTrustManager() {
		if (systemTrustManager == null) {
			systemTrustManager = loadSystemTrustManager();
		}
		return systemTrustManager;
	}
	
	/**
	 * Trust decision for server chains, reached through the manager built in createSslContext.
	 */
	public static void checkServerTrusted2(X509Certificate[] chain,
			String authType) throws CertificateException {

		try {
			if (chain == null || chain.length == 0) {
				throw new CertificateException("checkServerTrusted chain == null || chain.length == 0");
			}
			if (authType == null || authType.length() == 0) {
				throw new CertificateException(
						"checkServerTrusted authType == null || authType.length() == 0");
			}

			// Holds the DN of the last certificate examined, so the rejection message names where
			// the walk stopped.
			Principal subjectDN = null;
			for (int i = 0; i < chain.length; i++) {
				X509Certificate cert = chain[i];
				// Each certificate must have signed the one before it. At the first break the walk
				// stops, so certificates after an unlinked one are never matched against the pins.
				if (i > 0 && !isIssuedBy(chain[i - 1], cert)) {
					AppLog.warn("HttpsClientUtils", "checkServerTrusted2 chain is not linked at index " + i);
					break;
				}
				subjectDN = cert.getSubjectDN();
				AppLog.warn("HttpsClientUtils", "getSSLContextCommon checkServerTrusted getSubjectDN() = " + subjectDN);

				if (subjectDN == null)
					continue;
				String dn = subjectDN.getName();
				if (TextUtils.isEmpty(dn))
					continue;
				// A listed host plus a pinned key accepts the whole chain at once, and the system
				// trust manager is not consulted. A mismatch or hashing error only moves on to the
				// next certificate. For example, with chain [leaf, intermediate] where only the
				// intermediate's key is pinned, the leaf misses and the intermediate's match
				// returns.
				if (isSafeHost(dn)) {
					// 校验公钥md5
					try {
						byte[] publicKeyData = cert.getPublicKey().getEncoded();
						if (publicKeyData != null) {
							String publicKeyMd5 = Md5Utils.bytesMd5(publicKeyData);
							AppLog.warn("HttpsClientUtils", "checkServerTrusted2 getPublicKey MD5 = " + publicKeyMd5);
							if (getPublicKeyHashes().contains(publicKeyMd5)) {
								AppLog.warn("HttpsClientUtils",
										"@@@@@checkServerTrusted2 publicKeyMd5 match");
								return;
							} else {
								AppLog.warn("HttpsClientUtils",
										"!!!!!checkServerTrusted2 publicKeyMd5 not match publicKeyMd5 = "
												+ publicKeyMd5);
							}
						} else {
							AppLog.warn("HttpsClientUtils", "!!!checkServerTrusted2 publicKeyData == null!");
						}
					} catch (Throwable e) {
						AppLog.warnWithTrace("HttpsClientUtils", "check publicKey", e);
					}
				}
			}

			// Reached when no certificate matched a pin. On API 24+ the platform manager decides
			// and may throw; otherwise the chain is rejected, naming the last DN seen.
			if (shouldDelegateToSystemTrust()) {
				getSystemTrustManager().checkServerTrusted(chain, authType);
			} else {
				CertificateException e = new CertificateException(
						"checkServerTrusted host error SubjectDN = " + subjectDN);
				AppLog.warnWithTrace("HttpsClientUtils", "checkServerTrusted", e);
				throw e;
			}
		} catch (CertificateException e) {
			throw e;
		}
	}

	/**
	 * Verifies cert's signature with issuer's key; any exception, such as a bad signature or
	 * unsupported algorithm, counts as not issued.
	 */
	private static boolean isIssuedBy(X509Certificate cert, X509Certificate issuer) {
		try {
			cert.verify(issuer.getPublicKey());
			return true;
		} catch (Throwable e) {
			return false;
		}
	}

	/**
	 * Below API 24, or with no system trust manager, returns without checking anything.
	 */
	public static void checkClientTrusted2(X509Certificate[] chain,
			String authType) throws CertificateException {
		AppLog.warn("HttpsClientUtils", "checkClientTrustedWrapper");
		if (shouldDelegateToSystemTrust()) {
			getSystemTrustManager()
					.checkClientTrusted(chain, authType);
		}
	}

	/**
	 * An empty array is returned when the platform manager is not used.
	 */
	public static X509Certificate[] getAcceptedIssuers2() {
		AppLog.warn("HttpsClientUtils", "getAcceptedIssuersWrapper");
		if (shouldDelegateToSystemTrust()) {
			return getSystemTrustManager()
					.getAcceptedIssuers();
		} else {
			return new X509Certificate[0];
		}
	}
	
	/**
	 * Builds a TLS context with no key managers, the default random source and one trust manager
	 * that forwards all three calls to the static methods above. Any failure is logged and null is
	 * returned.
	 */
	public static SSLContext createSslContext(Context ctx) {
		try {
			SSLContext sslContext = SSLContext.getInstance("TLS");
			TrustManager[] trustManagers = new TrustManager[] { new X509TrustManager() {

				@Override
				public void checkClientTrusted(X509Certificate[] chain, String authType)
						throws CertificateException {
					HttpsClientUtils.checkClientTrusted2(chain, authType);
				}

				@Override
				public void checkServerTrusted(X509Certificate[] chain, String authType)
						throws CertificateException {
					HttpsClientUtils.checkServerTrusted2(chain, authType);
				}

				@Override
				public X509Certificate[] getAcceptedIssuers() {
					return HttpsClientUtils.getAcceptedIssuers2();
				}
			} };
			sslContext.init(null, trustManagers, null);
			return sslContext;
		} catch (Throwable e) {
			AppLog.warnWithTrace("HttpsClientUtils", "initCertCommon", e);
			return null;
		}	
	}
	
	/**
	 * When getSslContext returns null, the resulting exception is caught and logged, leaving the
	 * client's socket factory unchanged.
	 */
	public static void applySslSocketFactory(OkHttpClient client) {
		try {
			SSLContext sslContext = getSslContext();
			client.setSslSocketFactory(sslContext.getSocketFactory());
		} catch (Throwable e) {
			AppLog.warnWithTrace("HttpsClientUtils", "initCertCommon", e);
		}
	}

	/**
	 * Acts only below API 23 and only on SSLSocket instances. setHostname is looked up by
	 * reflection on the concrete socket class and, when present, sets the SNI name. Lookup or call
	 * failures are logged, not thrown, and an empty host makes the call a no-op.
	 */
	private static void setSniHostname(Socket sock, String hostname, String url) {
		AppLog.warn("HttpsClientUtils", "getSchemeRegistry setSNI2Socket sock = " + sock + " host = "
				+ hostname + " Build.VERSION.SDK_INT = " + Build.VERSION.SDK_INT + " url = " + url);
		
		if (TextUtils.isEmpty(hostname)) {
			return;
		}

		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
			// Nothing to set on API 23 and above.
		} else {
			if (sock instanceof SSLSocket) {
				AppLog.warn("HttpsClientUtils", "getSchemeRegistry setSNI2Socket sock instanceof SSLSocket~");
				try {
					Class<?> sockClass = sock.getClass();
					Method setHostnameMethod = sockClass.getMethod("setHostname", String.class);
					setHostnameMethod.invoke(sock, hostname);
					AppLog.warn("HttpsClientUtils",
							"getSchemeRegistry setSNI2Socket Method setHostname invoke success!");
				} catch (Throwable e) {
					AppLog.warnWithTrace("HttpsClientUtils", "getSchemeRegistry setSNI2Socket", e);
				}
			} else {
				AppLog.warn("HttpsClientUtils", "getSchemeRegistry setSNI2Socket is not SSLSocket!");
			}
		}
	}
	
	public static SchemeRegistry createDefaultSchemeRegistry() {
		return createSchemeRegistry(null, null);
	}

	/**
	 * 这里设置sni和origincert的信任 .
	 */
	public static SchemeRegistry createSchemeRegistry(Context ctx, String url) {
		// Plain http on port 80 is always registered. https on 443 is registered only when
		// createSslContext succeeds, so without it the registry has no https scheme.
		SchemeRegistry schemeRegistry = new SchemeRegistry();
		schemeRegistry.register(new Scheme("http", PlainSocketFactory.getSocketFactory(),
				80));

		try {
			final SSLContext sslContext = createSslContext(ctx);
			if (sslContext != null) {
				// Apache factory built with a null KeyStore; both createSocket overrides take
				// their sockets from sslContext rather than from the superclass.
				final SSLSocketFactory sslSocketFactory = new SSLSocketFactory(
						(KeyStore) null) {
					@Override
					public Socket createSocket() throws IOException {
						AppLog.warn("HttpsClientUtils", 
								"getSchemeRegistry createSocket() url = " + url);
						Socket sock = sslContext.getSocketFactory().createSocket();
						// The unconnected socket has no target yet, so SNI uses the host of the
						// url given to createSchemeRegistry. A null or malformed url leaves host
						// null, and setSniHostname then does nothing.
						String host = null;
						try {
							URL url_t = new URL(url);
							host = url_t.getHost();
						} catch (Throwable e) {

						}
						try {
							setSniHostname(sock, host, url);
						} catch (Throwable e) {
							AppLog.warnWithTrace("HttpsClientUtils", 
									 "getSchemeRegistry createSocket() setSNI2Socket() url = "
											+ url, e);
						}

						return sock;
					}

					@Override
					public Socket createSocket(Socket socket, String host,
							int port, boolean autoClose) throws IOException,
							UnknownHostException {
						AppLog.warn("HttpsClientUtils", 
								"getSchemeRegistry createSocket(socket, host, port, autoClose) url = "
										+ url);
						Socket sock = sslContext.getSocketFactory().createSocket(
								socket, host, port, autoClose);

						// Layered sockets get the target host from the caller, so that name is
						// used for SNI instead of the url's. Errors here are not caught locally,
						// unlike in the no-argument path.
						setSniHostname(sock, host, url);

						return sock;
					}
				};

				schemeRegistry.register(new Scheme("https", sslSocketFactory, 443));
			}
		} catch (Throwable e) {
			AppLog.warnWithTrace("HttpsClientUtils", "getSchemeRegistry", e);
		}

		return schemeRegistry;
	}
}
