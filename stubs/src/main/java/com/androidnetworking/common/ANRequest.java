/*
 * Stand-in for com.androidnetworking.common.ANRequest (Fast Android Networking, not served by
 * Maven Central): a built request, run by its OkHttpClient on a background pool in the order the
 * requests are made, its result handed to the listener on the main thread. A status of 400 or
 * more is an error with the answer as errorBody.
 */
package com.androidnetworking.common;

import android.os.Handler;
import android.os.Looper;

import com.androidnetworking.error.ANError;
import com.androidnetworking.interfaces.JSONObjectRequestListener;
import com.androidnetworking.interfaces.StringRequestListener;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.io.IOException;
import java.net.URLConnection;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

public class ANRequest {
    private static final ExecutorService executor = Executors.newFixedThreadPool(
            Runtime.getRuntime().availableProcessors() * 2 + 1, runnable -> {
                Thread thread = new Thread(runnable, "android-networking");
                thread.setDaemon(true);
                return thread;
            });

    /** Runs on the pool thread with the answer. */
    private interface BodyHandler {
        void handle(String body) throws JSONException;
    }

    /** Runs on the main thread. */
    private interface ErrorHandler {
        void handle(ANError error);
    }

    private final Request request;
    private final OkHttpClient client;

    private ANRequest(Request request, OkHttpClient client) {
        this.request = request;
        this.client = client;
    }

    public void getAsString(final StringRequestListener listener) {
        execute(body -> post(() -> listener.onResponse(body)), listener::onError);
    }

    public void getAsJSONObject(final JSONObjectRequestListener listener) {
        execute(body -> {
            final JSONObject json = new JSONObject(body);
            post(() -> listener.onResponse(json));
        }, listener::onError);
    }

    private void execute(final BodyHandler onBody, final ErrorHandler onError) {
        executor.execute(() -> {
            String body;
            int code;
            try (Response response = client.newCall(request).execute()) {
                code = response.code();
                body = response.body().string();
            } catch (IOException e) {
                final ANError error = new ANError("connectionError", null, e);
                post(() -> onError.handle(error));
                return;
            }
            if (code >= 400) {
                final ANError error = new ANError("responseFromServerError", body, null);
                post(() -> onError.handle(error));
                return;
            }
            try {
                onBody.handle(body);
            } catch (JSONException e) {
                final ANError error = new ANError("parseError", body, e);
                post(() -> onError.handle(error));
            }
        });
    }

    private static void post(Runnable runnable) {
        new Handler(Looper.getMainLooper()).post(runnable);
    }

    /** What both builders share: headers, priority, client, tag. */
    @SuppressWarnings("unchecked")
    abstract static class Builder<T extends Builder<T>> {
        final Request.Builder request;
        OkHttpClient client;

        Builder(String url) {
            request = new Request.Builder().url(url);
        }

        public T addHeaders(Map<String, String> headers) {
            for (Map.Entry<String, String> header : headers.entrySet()) request.addHeader(header.getKey(), header.getValue());
            return (T) this;
        }

        /** Every request is HIGH (see Priority): they start in the order they are made. */
        public T setPriority(Priority priority) {
            return (T) this;
        }

        public T setOkHttpClient(OkHttpClient client) {
            this.client = client;
            return (T) this;
        }

        /** The tag goes on the OkHttp request. */
        public T setTag(Object tag) {
            request.tag(tag);
            return (T) this;
        }

        abstract RequestBody body();

        public ANRequest build() {
            return new ANRequest(request.post(body()).build(), client);
        }
    }

    /** A POST of the JSON object given. */
    public static class PostRequestBuilder extends Builder<PostRequestBuilder> {
        private JSONObject json;

        public PostRequestBuilder(String url) {
            super(url);
        }

        public PostRequestBuilder addJSONObjectBody(JSONObject jsonObject) {
            json = jsonObject;
            return this;
        }

        @Override
        RequestBody body() {
            return RequestBody.create(MediaType.get("application/json; charset=utf-8"), json.toString());
        }
    }

    /** A multipart/form-data POST of files, each typed by its name's extension. */
    public static class MultiPartBuilder extends Builder<MultiPartBuilder> {
        private final MultipartBody.Builder parts = new MultipartBody.Builder().setType(MultipartBody.FORM);

        public MultiPartBuilder(String url) {
            super(url);
        }

        public MultiPartBuilder addMultipartFile(String key, File file) {
            String type = URLConnection.getFileNameMap().getContentTypeFor(file.getName());
            parts.addFormDataPart(key, file.getName(),
                    RequestBody.create(MediaType.get(type == null ? "application/octet-stream" : type), file));
            return this;
        }

        @Override
        RequestBody body() {
            return parts.build();
        }
    }
}
