/*
 * Drives DownloadFile and DownloadFileFromURL against a local HTTP server from TestSupport. For
 * each listener call, it records whether that call ran on the main thread. Callbacks arrive
 * asynchronously, so each test polls with waitFor until enough events exist. It then compares the
 * whole list, which also proves that no extra callback such as onDownload or onSuccess was
 * recorded. Each server is stopped in a finally block, so a failing assertion does not leave it
 * running.
 */
package com.quaberix.baselibrary.utils;

import static com.quaberix.baselibrary.TestSupport.serve;
import static com.quaberix.baselibrary.TestSupport.url;
import static com.quaberix.baselibrary.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import com.quaberix.baselibrary.activity.BaseActivityInterface;
import com.sun.net.httpserver.HttpServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.IOException;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

@RunWith(RobolectricTestRunner.class)
public class DownloadFileTest {
    /**
     * Copy-on-write list, because the callbacks may be recorded on another thread than the one
     * that polls and reads it.
     */
    private final List<String> events = new CopyOnWriteArrayList<>();

    /** Where the listener was called: a screen may change its views on the main thread only. */
    private void record(String event) {
        // Gives entries such as "error on main" when the current looper is the main one, so each
        // assertion checks the thread as well as the event.
        events.add(event + (Looper.myLooper() == Looper.getMainLooper() ? " on main" : " off main"));
    }

    /** A download that fails (a file the server lacks) calls onError, on the main thread, and not onDownload. */
    @Test
    public void downloadFile_missingFile_callsOnErrorOnMainThread() throws Exception {
        HttpServer server = serve("%PDF".getBytes());
        DownloadFile.DownloadFileListener listener = new DownloadFile.DownloadFileListener() {
            @Override
            public void onDownload(String path) {
                record("download " + path);
            }

            @Override
            public void onError(String msg) {
                record("error");
            }
        };
        try {
            // The request goes under /missing/, a path the server does not serve, so only onError
            // may fire; the target is a file named x in the app's cache directory.
            new DownloadFile(listener, url(server, "/missing/menu.pdf"), new File(RuntimeEnvironment.getApplication().getCacheDir(), "x").getPath(), true).execute();
            waitFor(() -> !events.isEmpty());
            assertEquals(List.of("error on main"), events);
        } finally {
            server.stop(0);
        }
    }

    /** A download cut off midway calls onError and leaves no file that a caller (the chat's media) would reuse as finished. */
    @Test
    public void downloadFile_cutOffMidway_leavesNoPartialFile() throws Exception {
        HttpServer server = serve(new byte[0]);
        // Length 0 in sendResponseHeaders means a chunked body of unknown length. The handler
        // writes and flushes 4096 bytes so they reach the client, then throws, ending the
        // connection before the body is complete.
        server.createContext("/cut/", exchange -> {
            exchange.sendResponseHeaders(200, 0);
            exchange.getResponseBody().write(new byte[4096]);
            exchange.getResponseBody().flush();
            throw new IOException("connection lost");
        });
        File out = new File(RuntimeEnvironment.getApplication().getCacheDir(), "clip.mp4");
        DownloadFile.DownloadFileListener listener = new DownloadFile.DownloadFileListener() {
            public void onDownload(String path) { record("download"); }
            public void onError(String msg) { record("error"); }
        };
        try {
            new DownloadFile(listener, url(server, "/cut/clip.mp4"), out.getPath(), false).execute();
            waitFor(() -> !events.isEmpty());
            assertEquals(List.of("error on main"), events);
            // The partly written file must be gone, so a later existence check cannot take it for
            // a finished download.
            assertFalse(out.exists());
        } finally {
            server.stop(0);
        }
    }

    /** A failed update download reports onError once, on the main thread: no installer, no onSuccess. */
    @Test
    public void downloadFileFromURL_missingFile_startsNoInstaller() throws Exception {
        HttpServer server = serve("PK".getBytes());
        // showLoading is not recorded, so the expected list holds only closeLoading and the error;
        // a "start" entry would mean an installer intent was launched.
        BaseActivityInterface screen = new BaseActivityInterface() {
            public void showLoading() {}
            public void closeLoading() { record("closeLoading"); }
            public void onSuccess() { record("success"); }
            public void onError(String errorMessage) { record("error"); }
            public void startActivityWith(Intent intent) { record("start " + intent.getAction()); }
            public Context getContext() { return RuntimeEnvironment.getApplication(); }
            public String getPackageName() { return RuntimeEnvironment.getApplication().getPackageName(); }
        };
        try {
            new DownloadFileFromURL(screen, url(server, "/missing/app.apk")).execute();
            // Waits for two events because closeLoading comes first; checking after one event
            // would miss the error or a stray success.
            waitFor(() -> events.size() >= 2);
            assertEquals(List.of("closeLoading on main", "error on main"), events);
        } finally {
            server.stop(0);
        }
    }
}
