/*
 * Checks FileUtils' lookups from file names and its resolution of a picked document URI to a file
 * path. MIME types and icons are chosen from the extension regardless of case, with a generic
 * fallback for unknown or missing extensions. The getPath test registers a media documents
 * provider with the package manager and installs MediaFiles under the media store authority. The
 * expected path can only come from MediaFiles, so the test proves FileUtils turned the document
 * URI into a query on the external files table.
 */
package com.quaberix.baselibrary.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.IntentFilter;
import android.content.pm.ProviderInfo;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.DocumentsContract;
import android.provider.MediaStore;

import androidx.core.content.ContextCompat;

import com.quaberix.baselibrary.R;
import com.quaberix.baselibrary.TestSupport;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class FileUtilsTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void getMimeType_byExtension_voiceNotesAreAudio_unknownIsOctetStream() {
        // .m4a is only required to contain "audio" and .mp4 only "video", so the exact subtype is
        // left open.
        assertTrue(FileUtils.getMimeType(new File("voice_1.m4a")).contains("audio"));
        // An upper-case extension behind directories still maps to image/jpeg, so the extension is
        // matched case-insensitively.
        assertEquals("image/jpeg", FileUtils.getMimeType(new File("/spec/Photo.JPG")));
        assertTrue(FileUtils.getMimeType(new File("clip.mp4")).contains("video"));
        assertEquals("application/octet-stream", FileUtils.getMimeType(new File("menu.zzz")));
    }

    @Test
    public void getMimetypeImage_givesAnIconForEveryName() {
        assertEquals(R.drawable.ic_library_file_pdf, FileUtils.getMimetypeImage("Fatura.PDF"));
        assertEquals(R.drawable.ic_library_file_xls, FileUtils.getMimetypeImage("liste.xlsx"));
        // A name with no extension falls back to the generic icon; the next line shows that
        // drawable id resolves to a real drawable.
        assertEquals(R.drawable.ic_library_file_other, FileUtils.getMimetypeImage("README"));
        assertNotNull(ContextCompat.getDrawable(app, FileUtils.getMimetypeImage("README")));
    }

    /** The media store's files table: the path of each document it holds (its other tables hold none here). */
    public static class MediaFiles extends TestSupport.Provider {
        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            MatrixCursor cursor = new MatrixCursor(new String[]{MediaStore.MediaColumns.DATA});
            if (uri.equals(MediaStore.Files.getContentUri("external"))) cursor.addRow(new Object[]{"/sdcard/Documents/Fatura-" + args[0] + ".pdf"});
            return cursor;
        }
    }

    /** A PDF picked in the media documents provider's Documents category is found in the files table. */
    @Test
    public void getPath_documentFromMediaDocuments_isTheFilesPath() throws Exception {
        // A provider entry plus an intent filter for DocumentsContract.PROVIDER_INTERFACE make the
        // package manager report this authority as a documents provider, so the URI built below is
        // recognised as a document URI.
        ProviderInfo documents = new ProviderInfo();
        documents.authority = "com.android.providers.media.documents";
        documents.packageName = "com.android.providers.media";
        documents.name = "MediaDocumentsProvider";
        shadowOf(app.getPackageManager()).addOrUpdateProvider(documents);
        shadowOf(app.getPackageManager()).addIntentFilterForProvider(new ComponentName(documents.packageName, documents.name),
                new IntentFilter(DocumentsContract.PROVIDER_INTERFACE));
        Robolectric.setupContentProvider(MediaFiles.class, MediaStore.AUTHORITY);
        // The document id "document:42" holds a type prefix and the numeric id, separated by a
        // colon.
        Uri picked = DocumentsContract.buildDocumentUri(documents.authority, "document:42");
        // This path comes out only if FileUtils queried the external files URI with 42 as its
        // first selection argument, as MediaFiles shows.
        assertEquals("/sdcard/Documents/Fatura-42.pdf", FileUtils.getPath(app, picked));
    }
}
