/*
 * Stand-in for com.androidnetworking.common.ANRequest (Fast Android Networking, not served by
 * Maven Central): a built request, run by OkHttp on a background pool (highest Priority first,
 * then in order), its result handed to the listener on the main thread. A status of 400 or more
 * is an error with the answer as errorBody.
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
import java.util.concurrent.PriorityBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicLong;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

public class ANRequest {
    /** Set by AndroidNetworking.initialize; a plain client until then. */
    public static volatile OkHttpClient defaultClient;

    private static final int THREADS = Runtime.getRuntime().availableProcessors() * 2 + 1;
    private static final ThreadPoolExecutor executor = new ThreadPoolExecutor(THREADS, THREADS, 0, TimeUnit.MILLISECONDS,
            new PriorityBlockingQueue<Runnable>(), runnable -> {
        Thread thread = new Thread(runnable, "android-networking");
        thread.setDaemon(true);
        return thread;
    });
    private static final AtomicLong sequence = new AtomicLong();

    /** Runs on the pool thread with the answer. */
    private interface BodyHandler {
        void handle(String body) throws JSONException;
    }

    /** Runs on the main thread. */
    private interface ErrorHandler {
        void handle(ANError error);
    }

    /** A queued request: higher priority first, then first come. */
    private static final class Job implements Runnable, Comparable<Job> {
        final Priority priority;
        final long order = sequence.incrementAndGet();
        final Runnable work;

        Job(Priority priority, Runnable work) {
            this.priority = priority;
            this.work = work;
        }

        @Override
        public void run() {
            work.run();
        }

        @Override
        public int compareTo(Job other) {
            return priority != other.priority ? other.priority.compareTo(priority) : Long.compare(order, other.order);
        }
    }

    private final Request request;
    private final OkHttpClient client;
    private final Priority priority;

    private ANRequest(Request request, OkHttpClient client, Priority priority) {
        this.request = request;
        this.client = client;
        this.priority = priority;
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
        OkHttpClient chosen = client;
        if (chosen == null) {
            if (defaultClient == null) defaultClient = new OkHttpClient();
            chosen = defaultClient;
        }
        final OkHttpClient http = chosen;
        executor.execute(new Job(priority, () -> {
            String body;
            int code;
            try (Response response = http.newCall(request).execute()) {
                code = response.code();
                body = response.body() == null ? "" : response.body().string();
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
        }));
    }

    private static void post(Runnable runnable) {
        new Handler(Looper.getMainLooper()).post(runnable);
    }

    /** What both builders share: headers, priority, client, tag. */
    @SuppressWarnings("unchecked")
    abstract static class Builder<T extends Builder<T>> {
        final Request.Builder request;
        OkHttpClient client;
        Priority priority = Priority.MEDIUM;

        Builder(String url) {
            request = new Request.Builder().url(url);
        }

        public T addHeaders(Map<String, String> headers) {
            if (headers != null) {
                for (Map.Entry<String, String> header : headers.entrySet()) request.addHeader(header.getKey(), header.getValue());
            }
            return (T) this;
        }

        public T setPriority(Priority priority) {
            this.priority = priority;
            return (T) this;
        }

        public T setOkHttpClient(OkHttpClient client) {
            this.client = client;
            return (T) this;
        }

        /** The tag goes on the OkHttp request (it is what requests are cancelled by). */
        public T setTag(Object tag) {
            request.tag(tag);
            return (T) this;
        }

        abstract RequestBody body();

        public ANRequest build() {
            return new ANRequest(request.post(body()).build(), client, priority);
        }
    }

    /** A POST; its body is the JSON object given, or empty. */
    public static class PostRequestBuilder extends Builder<PostRequestBuilder> {
        private String json;

        public PostRequestBuilder(String url) {
            super(url);
        }

        public PostRequestBuilder addJSONObjectBody(JSONObject jsonObject) {
            json = jsonObject == null ? null : jsonObject.toString();
            return this;
        }

        @Override
        RequestBody body() {
            return RequestBody.create(MediaType.get("application/json; charset=utf-8"), json == null ? "" : json);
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
