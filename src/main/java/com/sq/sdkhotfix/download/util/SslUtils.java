/*
 * Holds one SSL socket factory, built from the platform's default key material, and the platform's
 * default hostname verifier. Both are reached through Holder.INSTANCE, which the JVM creates once,
 * on first access to Holder.
 */
package com.sq.sdkhotfix.download.util;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocketFactory;

public class SslUtils {

    public SSLSocketFactory sslSocketFactory;
    public HostnameVerifier hostnameVerifier;

    public static final class Holder {
        public static final SslUtils INSTANCE = new SslUtils();
    }

    public SslUtils() {
        if (hostnameVerifier == null) {
            hostnameVerifier = HttpsURLConnection.getDefaultHostnameVerifier();
        }
        init();
    }

    /**
     * Does nothing once a factory exists. If building the context fails, the error is printed and
     * sslSocketFactory stays null.
     */
    public final void init() {
        if (sslSocketFactory == null) {
            try {
                SSLContext context = SSLContext.getInstance("SSL");
                // null trust managers: use the platform's default certificate validation
                context.init(null, null, null);
                sslSocketFactory = context.getSocketFactory();
            } catch (Throwable e) {
                e.printStackTrace();
            }
        }
    }

}
