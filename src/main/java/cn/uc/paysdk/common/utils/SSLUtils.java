/*
 * Provides TLS helpers for HTTPS connections. setCertificate gives an HttpsURLConnection a socket
 * factory whose trust manager hands server checks to the platform's default X509 trust manager.
 * payCenterHostVerifier requires the host to contain a fixed payment domain before it applies the
 * browser-compatible hostname check. TlsSocketFactory adapts the Apache SSLSocketFactory so that
 * its sockets come from its own TLS context. That context accepts a chain if a supplied trust
 * store or, failing that, the system store accepts it.
 */
package cn.uc.paysdk.common.utils;

import java.io.IOException;
import java.net.Socket;
import java.net.UnknownHostException;
import java.security.KeyManagementException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.security.UnrecoverableKeyException;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLException;
import javax.net.ssl.SSLSession;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.conn.ssl.X509HostnameVerifier;

public class SSLUtils {

	public static void setCertificate(HttpsURLConnection connection) {
		try {
			// A fresh context is built on every call, with the custom trust manager as its only
			// one; failures are just printed, and the connection keeps its previous factory.
			SSLContext sslContext = SSLContext.getInstance("SSL");
			sslContext.init(null, new TrustManager[] { serverTrustManager },
					new SecureRandom());
			javax.net.ssl.SSLSocketFactory sslSocketFactory = sslContext.getSocketFactory();
			connection.setSSLSocketFactory(sslSocketFactory);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private static TrustManager serverTrustManager = new X509TrustManager() {

		@Override
		public X509Certificate[] getAcceptedIssuers() {
			final X509Certificate[] _AcceptedIssuers = new X509Certificate[] {};
			return _AcceptedIssuers;
		}

		@Override
		public void checkServerTrusted(X509Certificate[] chain, String authType)
				throws CertificateException {
			// 交由系统默认的信任管理器校验服务器证书
			try {
				// A new default factory is created for each server check, and init with a null
				// KeyStore loads the system CA store. The first X509TrustManager found decides,
				// and its CertificateException aborts the handshake.
				TrustManagerFactory factory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
				factory.init((KeyStore) null);
				for (TrustManager manager : factory.getTrustManagers()) {
					if (manager instanceof X509TrustManager) {
						((X509TrustManager) manager).checkServerTrusted(chain, authType);
						return;
					}
				}
			} catch (NoSuchAlgorithmException e) {
				// Lookup errors are wrapped as CertificateException, so the handshake fails
				// instead of going ahead.
				throw new CertificateException(e);
			} catch (KeyStoreException e) {
				throw new CertificateException(e);
			}
			// Reached only when the platform offers no X509TrustManager, so the chain is rejected.
			throw new CertificateException("no default X509TrustManager");
		}

		@Override
		public void checkClientTrusted(X509Certificate[] chain, String authType)
				throws CertificateException {
		}
	};

	// 守卫,当前主机名须包含支付中心域名并与服务器证书匹配才通过验证;
	private static X509HostnameVerifier payCenterHostVerifier = new X509HostnameVerifier() {

		@Override
		public boolean verify(String host, SSLSession session) {
			// A null or empty host is rejected at once.
			if (host == null || host.length() == 0)
				return false;
			// A host whose name does not contain the payment domain text anywhere is refused
			// before any certificate check; a host that passes must still match its certificate
			// below.
			int index = host.indexOf("payments.example");
			if (index < 0) {
				return false;
			}
			return SSLSocketFactory.BROWSER_COMPATIBLE_HOSTNAME_VERIFIER.verify(host, session);
		}

		@Override
		public void verify(String host, SSLSocket ssl) throws IOException {
			// The socket and certificate overloads skip the domain test and apply only the
			// browser-compatible check, which throws on a mismatch.
			SSLSocketFactory.BROWSER_COMPATIBLE_HOSTNAME_VERIFIER.verify(host, ssl);
		}

		@Override
		public void verify(String host, X509Certificate cert)
				throws SSLException {
			SSLSocketFactory.BROWSER_COMPATIBLE_HOSTNAME_VERIFIER.verify(host, cert);
		}

		@Override
		public void verify(String host, String[] cns, String[] subjectAlts)
				throws SSLException {
			SSLSocketFactory.BROWSER_COMPATIBLE_HOSTNAME_VERIFIER.verify(host, cns, subjectAlts);
		}
	};

	/**
	 * Passing null selects the system CA store; the method returns null if the factory yields no
	 * X509TrustManager.
	 */
	private static X509TrustManager findX509TrustManager(KeyStore keyStore)
			throws NoSuchAlgorithmException, KeyStoreException {
		TrustManagerFactory factory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
		factory.init(keyStore);
		for (TrustManager manager : factory.getTrustManagers()) {
			if (manager instanceof X509TrustManager) {
				return (X509TrustManager) manager;
			}
		}
		return null;
	}

	private static class TlsSocketFactory extends SSLSocketFactory {
		/**
		 * The field initializer runs before the constructor body, so getInstance's
		 * NoSuchAlgorithmException is covered by the constructor's throws clause.
		 */
		SSLContext sslContext = SSLContext.getInstance("TLS");

		public TlsSocketFactory(KeyStore truststore)
				throws NoSuchAlgorithmException, KeyManagementException,
				KeyStoreException, UnrecoverableKeyException {
			// The superclass receives the trust store, but both createSocket overrides below go
			// through this class's own TLS context.
			super(truststore);

			final X509TrustManager primary = findX509TrustManager(truststore);
			final X509TrustManager fallback = findX509TrustManager(null);

			TrustManager tm = new X509TrustManager() {

				private X509TrustManager primaryManager = primary;
				private X509TrustManager fallbackManager = fallback;

				/**
				 * 由证书库校验服务器证书,失败时交由系统默认的信任管理器校验
				 */
				@Override
				public void checkServerTrusted(X509Certificate[] chain,
						String authType) throws CertificateException {
					CertificateException failure = null;
					// The primary manager is tried first. If it rejects the chain, the fallback
					// decides, and the fallback's own exception is the one that escapes. The
					// stored failure is thrown only when there is no fallback.
					if (primaryManager != null) {
						try {
							primaryManager.checkServerTrusted(chain, authType);
							return;
						} catch (CertificateException e) {
							failure = e;
						}
					}
					if (fallbackManager != null) {
						fallbackManager.checkServerTrusted(chain, authType);
						return;
					}
					if (failure != null) {
						throw failure;
					}
					// With both managers absent, the chain is rejected.
					throw new CertificateException("no X509TrustManager");
				}

				@Override
				public void checkClientTrusted(X509Certificate[] chain,
						String authType) throws CertificateException {
				}

				@Override
				public X509Certificate[] getAcceptedIssuers() {
					return new X509Certificate[0];
				}

			};
			// No key managers are given, so no client certificate is offered; a null SecureRandom
			// selects the default source.
			sslContext.init(null, new TrustManager[] { tm }, null);
		}

		@Override
		public Socket createSocket(Socket socket, String host, int port,
				boolean autoClose) throws IOException, UnknownHostException {
			// Layers TLS for the given host and port over an already connected socket, e.g. one
			// opened through a proxy.
			return sslContext.getSocketFactory().createSocket(socket, host,
					port, autoClose);
		}

		@Override
		public Socket createSocket() throws IOException {
			return sslContext.getSocketFactory().createSocket();
		}
	}
}
