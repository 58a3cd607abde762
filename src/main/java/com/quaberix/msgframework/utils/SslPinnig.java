package com.quaberix.msgframework.utils;

import java.security.KeyStore;

import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

/**
 * The TLS socket factory and trust manager OkHttpHelper gives its clients. No certificate is
 * bundled with the app, so the platform's trusted certificates decide. OkHttp uses them for
 * https only; plain http addresses (the servers on this machine) are not affected.
 */
public class SslPinnig {
    private static SslPinnig instance;
    private SSLSocketFactory sslSocketFactory;
    private X509TrustManager trustManager;

    public static synchronized SslPinnig getInstance() {
        if (instance == null)
            instance = new SslPinnig();
        return instance;
    }

    private SslPinnig() {
        try {
            TrustManagerFactory factory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
            factory.init((KeyStore) null);
            for (TrustManager tm : factory.getTrustManagers()) {
                if (tm instanceof X509TrustManager) {
                    trustManager = (X509TrustManager) tm;
                    break;
                }
            }
            SSLContext sslContext = SSLContext.getInstance("TLS");
            sslContext.init(null, new TrustManager[]{trustManager}, null);
            sslSocketFactory = sslContext.getSocketFactory();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    public SSLSocketFactory getSSLSocketFactory() {
        return sslSocketFactory;
    }

    public X509TrustManager getTrustManager() {
        return trustManager;
    }
}
