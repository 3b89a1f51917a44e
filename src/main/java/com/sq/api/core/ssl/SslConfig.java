package com.sq.api.core.ssl;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocketFactory;

public class SslConfig {


    public SSLSocketFactory sslSocketFactory;
    public HostnameVerifier hostnameVerifier;


    private void initSocketFactory() {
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

    public void apply(HttpsURLConnection httpsURLConnection) {
        httpsURLConnection.setSSLSocketFactory(sslSocketFactory);
        httpsURLConnection.setHostnameVerifier(hostnameVerifier);
    }


}
