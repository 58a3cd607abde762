package com.quaberix.baselibrary.utils;

import static com.quaberix.baselibrary.TestSupport.serve;
import static com.quaberix.baselibrary.TestSupport.url;
import static com.quaberix.baselibrary.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;

import com.sun.net.httpserver.HttpServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

@RunWith(RobolectricTestRunner.class)
public class DownloadFileTest {

    /** A download that fails (a file the server lacks) calls onError and not onDownload (the chat's downloads are the job tests). */
    @Test
    public void downloadFile_missingFile_callsOnError() throws Exception {
        HttpServer server = serve("%PDF".getBytes());
        List<String> events = new CopyOnWriteArrayList<>();
        DownloadFile.DownloadFileListener listener = new DownloadFile.DownloadFileListener() {
            @Override
            public void onDownload(String path) {
                events.add("download " + path);
            }

            @Override
            public void onError(String msg) {
                events.add("error");
            }
        };
        try {
            new DownloadFile(listener, url(server, "/missing/menu.pdf"), new File(RuntimeEnvironment.getApplication().getCacheDir(), "x").getPath(), true).execute();
            waitFor(() -> !events.isEmpty());
            assertEquals(List.of("error"), events);
        } finally {
            server.stop(0);
        }
    }
}
