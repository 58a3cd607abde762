/*
 * Stand-in for com.androidnetworking.AndroidNetworking (Fast Android Networking, not served by
 * Maven Central). Requests are built here and run by the OkHttpClient each one is given, on a pool
 * of background threads; their listeners are called on the main thread.
 */
package com.androidnetworking;

import android.content.Context;

import com.androidnetworking.common.ANRequest;

public class AndroidNetworking {
    private AndroidNetworking() {
    }

    /** Nothing to set up: every request of the app brings its own OkHttpClient (setOkHttpClient). */
    public static void initialize(Context context) {
    }

    public static ANRequest.PostRequestBuilder post(String url) {
        return new ANRequest.PostRequestBuilder(url);
    }

    public static ANRequest.MultiPartBuilder upload(String url) {
        return new ANRequest.MultiPartBuilder(url);
    }
}
