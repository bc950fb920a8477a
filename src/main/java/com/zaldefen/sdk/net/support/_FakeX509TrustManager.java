/*
 * Sets a process-wide default hostname verifier and TLS socket factory for HttpsURLConnection.
 * allowAllSSL installs a single lazily created instance as the default hostname verifier. That
 * instance delegates to whichever verifier was the default when the class loaded. Once per
 * process, if setup succeeds, allowAllSSL also builds a TLS context from the platform's default
 * trust managers and makes its socket factory the default. The X509TrustManager methods of this
 * class are never passed to that context.
 */
package com.zaldefen.sdk.net.support;

import java.security.KeyManagementException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.security.cert.X509Certificate;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSession;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

public class _FakeX509TrustManager implements HostnameVerifier,
		X509TrustManager {
	private static TrustManager[] trustManagers;
	private final static X509Certificate[] _AcceptedIssuers = new X509Certificate[] {};
	/**
	 * Captured at class load, before allowAllSSL replaces the default, so verify calls the earlier
	 * verifier rather than itself.
	 */
	private final static HostnameVerifier platformHostnameVerifier = HttpsURLConnection
			.getDefaultHostnameVerifier();
	private static _FakeX509TrustManager fakeX509TrustManager;
	private static boolean initDone = false;

	public void checkClientTrusted(X509Certificate[] chain, String authType) {
	}

	public void checkServerTrusted(X509Certificate[] chain, String authType) {

	}

	public X509Certificate[] getAcceptedIssuers() {
		return _AcceptedIssuers;
	}

	public boolean isClientTrusted(X509Certificate[] cert) {
		return true;
	}

	public boolean isServerTrusted(X509Certificate[] cert) {
		return true;
	}

	@Override
	public boolean verify(String hostname, SSLSession session) {
		return platformHostnameVerifier.verify(hostname, session);
	}

	public static void allowAllSSL() {

		if (fakeX509TrustManager == null)
			fakeX509TrustManager = new _FakeX509TrustManager();

		if (fakeX509TrustManager != null) {
			HttpsURLConnection
					.setDefaultHostnameVerifier(fakeX509TrustManager);
		}

		SSLContext sc = null;

		// initDone is set only after the context initialises, so a failed attempt leaves it false
		// and the next call tries again. On that retry, trust managers already fetched are reused.
		if (!initDone) {
			try {
				if (trustManagers == null) {
					TrustManagerFactory tmf = TrustManagerFactory
							.getInstance(TrustManagerFactory.getDefaultAlgorithm());
					tmf.init((KeyStore) null);
					trustManagers = tmf.getTrustManagers();
				}
				sc = SSLContext.getInstance("TLS");
				sc.init(null, trustManagers, new SecureRandom());
				initDone = true;
			} catch (NoSuchAlgorithmException e) {
				e.printStackTrace();
			} catch (KeyManagementException e) {
				e.printStackTrace();
			} catch (KeyStoreException e) {
				e.printStackTrace();
			}

			if (sc != null) {
				HttpsURLConnection.setDefaultSSLSocketFactory(sc
						.getSocketFactory());
			}
		}
	}
}
