/*
 * Holds the socket factory and hostname verifier applied to HTTPS connections. One shared instance
 * is created on first getInstance call through the nested holder, and construction runs init. init
 * fills in the platform default hostname verifier and a factory from an SSL context with default
 * key and trust managers. apply copies both onto a connection. disableVerification instead
 * installs TrustAllManager and TrustAllHostnameVerifier, so every certificate and host name is
 * accepted.
 */
package com.sq.api.core.ssl;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManager;

public class SslConfig {


    public SSLSocketFactory sslSocketFactory;
    public HostnameVerifier hostnameVerifier;


    private void initSocketFactory() {
        // A factory already set on the public field is kept when init runs again.
        if (sslSocketFactory != null) {
            return;
        }
        try {
            SSLContext sc = SSLContext.getInstance("SSL");
            // 使用系统默认的证书校验
            sc.init(null, null, null);
            sslSocketFactory = sc.getSocketFactory();
        } catch (Throwable t) {
            t.printStackTrace();
        }
    }


    /**
     * Class initialisation of this holder creates the instance on first use and runs only once
     * across threads.
     */
    public static final class Holder {
        public static final SslConfig INSTANCE = new SslConfig();

        public static SslConfig getInstance() {
            return INSTANCE;
        }
    }

    public static SslConfig getInstance() {
        return Holder.getInstance();
    }

    public void init() {
        if (hostnameVerifier == null) {
            hostnameVerifier = HttpsURLConnection.getDefaultHostnameVerifier();
        }
        initSocketFactory();
    }

    public SslConfig() {
        init();
    }

    /**
     * 关闭证书与域名校验（DefaultHttpClient.verify 为 false 时）
     */
    public void disableVerification(HttpsURLConnection httpsURLConnection) {
        try {
            SSLContext sc = SSLContext.getInstance("SSL");
            sc.init(null, new TrustManager[]{new TrustAllManager()}, null);
            httpsURLConnection.setSSLSocketFactory(sc.getSocketFactory());
        } catch (Throwable t) {
            t.printStackTrace();
        }
        // Set outside the try, so host names are accepted even when building the trust-all context
        // fails.
        httpsURLConnection.setHostnameVerifier(new TrustAllHostnameVerifier());
    }

    public void apply(HttpsURLConnection httpsURLConnection) {
        httpsURLConnection.setSSLSocketFactory(sslSocketFactory);
        httpsURLConnection.setHostnameVerifier(hostnameVerifier);
    }


}
