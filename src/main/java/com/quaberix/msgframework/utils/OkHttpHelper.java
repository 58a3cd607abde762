/*
 * Builds OkHttp clients that use the SslPinnig singleton's socket factory and trust manager when
 * Config.isSslPinnigActive is set, and OkHttp's default TLS setup otherwise. Each call returns a
 * new client.
 */
package com.quaberix.msgframework.utils;

import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;

public class OkHttpHelper {

    public static OkHttpClient getOkHttpWithSsl() {

        OkHttpClient work;

        if (Config.isSslPinnigActive) {

            SslPinnig sslInstance = SslPinnig.getInstance();

            work = new OkHttpClient.Builder()
                    .sslSocketFactory(sslInstance.getSSLSocketFactory(), sslInstance.getTrustManager())
                    .build();

        } else {
            work = new OkHttpClient();
        }

        return work;
    }

    /**
     * time is in seconds and is applied equally to the connect, read and write timeouts; for
     * example, 30 gives 30 seconds for each.
     */
    public static OkHttpClient getOkHttpWithSsl(long time) {
        OkHttpClient work;

        if (Config.isSslPinnigActive) {

            OkHttpClient.Builder builder = new OkHttpClient.Builder();
            SslPinnig sslInstance = SslPinnig.getInstance();
            builder
                    .sslSocketFactory(sslInstance.getSSLSocketFactory(), sslInstance.getTrustManager())
                    .connectTimeout(time, TimeUnit.SECONDS)
                    .readTimeout(time, TimeUnit.SECONDS)
                    .writeTimeout(time, TimeUnit.SECONDS);

            work = builder.build();

        } else {
            // newBuilder starts from the default client's settings, so only the three timeouts
            // change.
            work = new OkHttpClient().newBuilder()
                    .connectTimeout(time, TimeUnit.SECONDS)
                    .readTimeout(time, TimeUnit.SECONDS)
                    .writeTimeout(time, TimeUnit.SECONDS)
                    .build();
        }

        return work;
    }
}
