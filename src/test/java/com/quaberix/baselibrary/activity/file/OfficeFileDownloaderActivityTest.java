/*
 * Tests OfficeFileDownloaderActivity against a local HTTP server that serves a 64 KiB zero body
 * under /files/ and answers 404 elsewhere. Each test opens the activity with a url extra and polls
 * the main looper until a viewer intent or a dialog appears. The tests cover a finished download
 * saved under quaberix/ in external storage and opened as a content Uri with a type taken from the
 * extension. They also cover a partial file left from an earlier try being replaced, and a failed
 * download whose error dialog button finishes the activity.
 */
package com.quaberix.baselibrary.activity.file;

import static com.quaberix.baselibrary.TestSupport.serve;
import static com.quaberix.baselibrary.TestSupport.url;
import static com.quaberix.baselibrary.TestSupport.waitFor;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Environment;
import android.view.View;
import android.widget.ProgressBar;

import com.quaberix.baselibrary.R;
import com.quaberix.baselibrary.TestSupport;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
public class OfficeFileDownloaderActivityTest {
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Zero-filled 64 KiB body; it is larger than the 1024-byte partial file, so a file that was
     * not downloaded again would fail the byte comparison.
     */
    private final byte[] body = new byte[64 * 1024];
    /**
     * A new server starts on a free port before each test and stops after it.
     */
    private HttpServer server;

    @Before
    public void setUp() throws Exception {
        server = serve(body);
        // FileProvider caches its roots across tests, but each test gets new storage, so the cache
        // is cleared first.
        TestSupport.forgetFileProviderRoots();
        // Both storage permissions are granted before any activity starts.
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);
    }

    @After
    public void tearDown() {
        // A delay of 0 stops the server at once.
        server.stop(0);
    }

    private OfficeFileDownloaderActivity open(String url) {
        Intent intent = new Intent(app, OfficeFileDownloaderActivity.class).putExtra("url", url);
        // setup runs the activity through create, start and resume.
        return Robolectric.buildActivity(OfficeFileDownloaderActivity.class, intent).setup().get();
    }

    @Test
    public void downloadsToQuaberixFolder_thenOpensViewerByExtension() throws Exception {
        OfficeFileDownloaderActivity activity = open(url(server, "/files/Rapor.xlsx"));
        // Saves screens/office_file_viewer.png, possibly while the download is still running.
        TestSupport.savePng(activity, "office_file_viewer");
        // A one-element array lets the lambda keep the intent it finds.
        Intent[] viewer = {null};
        waitFor(() -> (viewer[0] = shadowOf(activity).getNextStartedActivity()) != null);

        File file = new File(Environment.getExternalStorageDirectory(), "quaberix/Rapor.xlsx");
        assertArrayEquals(body, Files.readAllBytes(file.toPath()));
        assertEquals(Intent.ACTION_VIEW, viewer[0].getAction());
        // The .xlsx extension gives the spreadsheet type application/vnd.ms-excel.
        assertEquals("application/vnd.ms-excel", viewer[0].getType());
        // The file is handed to the viewer as a FileProvider content Uri under the quaberix path,
        // not as a file path.
        assertEquals("content://com.mellatix.provider/quaberix/Rapor.xlsx", viewer[0].getData().toString());
        assertTrue(activity.isFinishing());
        // Progress must have reached 100 when the viewer starts.
        assertEquals(100, ((ProgressBar) activity.findViewById(R.id.downloadingProgressBar)).getProgress());
    }

    /** A file left half written by an earlier try is downloaded again; a name holding "xl" is no spreadsheet. */
    @Test
    public void partialFileFromEarlierTry_isDownloadedAgain_andOpenedByItsExtension() throws Exception {
        File file = new File(Environment.getExternalStorageDirectory(), "quaberix/Pizza_XL.jpg");
        file.getParentFile().mkdirs();
        // Leaves a 1024-byte file where the download will go.
        Files.write(file.toPath(), new byte[1024]);
        OfficeFileDownloaderActivity activity = open(url(server, "/files/Pizza_XL.jpg"));
        Intent[] viewer = {null};
        waitFor(() -> (viewer[0] = shadowOf(activity).getNextStartedActivity()) != null);

        // The partial file is replaced by the full 64 KiB body.
        assertArrayEquals(body, Files.readAllBytes(file.toPath()));
        assertEquals("image/*", viewer[0].getType());
    }

    @Test
    public void failedDownload_showsErrorDialog_whoseButtonCloses() throws Exception {
        // The server answers 404 outside /files/, so this download fails.
        OfficeFileDownloaderActivity activity = open(url(server, "/missing/menu.pdf"));
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("HATA: Dosya indirilemedi..", shadowOf(dialog).getTitle());
        // The progress bar is hidden once the error shows.
        assertEquals(View.GONE, activity.findViewById(R.id.downloadingProgressBar).getVisibility());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The activity may finish in posted work, so the test polls instead of checking once.
        waitFor(activity::isFinishing);
    }
}
