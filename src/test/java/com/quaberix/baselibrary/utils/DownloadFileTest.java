package com.quaberix.baselibrary.utils;

import static com.quaberix.baselibrary.TestSupport.forgetFileProviderRoots;
import static com.quaberix.baselibrary.TestSupport.serve;
import static com.quaberix.baselibrary.TestSupport.url;
import static com.quaberix.baselibrary.TestSupport.waitFor;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Environment;

import com.quaberix.baselibrary.activity.BaseActivityInterface;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.file.Files;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

@RunWith(RobolectricTestRunner.class)
public class DownloadFileTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private final byte[] body = "%PDF-1.4 menu of the day".getBytes();
    private final List<String> events = new CopyOnWriteArrayList<>();
    private HttpServer server;

    @Before
    public void setUp() throws Exception {
        forgetFileProviderRoots();
        server = serve(body);
    }

    @After
    public void tearDown() {
        server.stop(0);
    }

    private final DownloadFile.DownloadFileListener listener = new DownloadFile.DownloadFileListener() {
        @Override
        public void onDownload(String path) {
            events.add("download " + path);
        }

        @Override
        public void onError(String msg) {
            events.add("error");
        }
    };

    @Test
    public void downloadFile_writesThePath_thenCallsOnDownload() throws Exception {
        File out = new File(app.getCacheDir(), "menu.pdf");
        new DownloadFile(listener, url(server, "/files/menu.pdf"), out.getPath(), true).execute();
        waitFor(() -> !events.isEmpty());
        assertEquals(List.of("download " + out.getPath()), events);
        assertArrayEquals(body, Files.readAllBytes(out.toPath()));
    }

    @Test
    public void downloadFile_missingFile_callsOnError() throws Exception {
        new DownloadFile(listener, url(server, "/missing/menu.pdf"), new File(app.getCacheDir(), "x").getPath(), true).execute();
        waitFor(() -> !events.isEmpty());
        assertEquals(List.of("error"), events);
    }

    @Test
    public void downloadFileFromURL_savesApkToExternalRoot_andOpensInstallerThroughFileProvider() throws Exception {
        Intent[] started = {null};
        BaseActivityInterface screen = new BaseActivityInterface() {
            public void showLoading() { events.add("showLoading"); }
            public void closeLoading() { events.add("closeLoading"); }
            public void onSuccess() { events.add("success"); }
            public void onError(String errorMessage) { events.add("error " + errorMessage); }
            public void startActivityWith(Intent intent) { started[0] = intent; }
            public Context getContext() { return app; }
            public String getPackageName() { return app.getPackageName(); }
        };
        new DownloadFileFromURL(screen, url(server, "/files/app-2.0.apk")).execute();
        assertEquals(List.of("showLoading"), events);
        waitFor(() -> events.size() == 3);
        assertEquals(List.of("showLoading", "closeLoading", "success"), events);

        File apk = new File(Environment.getExternalStorageDirectory(), "app-2.0.apk");
        assertArrayEquals(body, Files.readAllBytes(apk.toPath()));
        assertEquals(Intent.ACTION_INSTALL_PACKAGE, started[0].getAction());
        assertEquals("content://com.mellatix.provider/external/app-2.0.apk", started[0].getData().toString());
        assertTrue((started[0].getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
        assertNull(started[0].getType());
    }
}
