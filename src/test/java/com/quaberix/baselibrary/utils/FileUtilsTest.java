package com.quaberix.baselibrary.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import androidx.core.content.ContextCompat;

import com.quaberix.baselibrary.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class FileUtilsTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void getMimeType_byExtension_voiceNotesAreAudio_unknownIsOctetStream() {
        assertTrue(FileUtils.getMimeType(new File("voice_1.m4a")).contains("audio"));
        assertEquals("image/jpeg", FileUtils.getMimeType(new File("/spec/Photo.JPG")));
        assertTrue(FileUtils.getMimeType(new File("clip.mp4")).contains("video"));
        assertEquals("application/octet-stream", FileUtils.getMimeType(new File("menu.zzz")));
    }

    @Test
    public void getMimetypeImage_givesAnIconForEveryName() {
        assertEquals(R.drawable.ic_library_file_pdf, FileUtils.getMimetypeImage("Fatura.PDF"));
        assertEquals(R.drawable.ic_library_file_xls, FileUtils.getMimetypeImage("liste.xlsx"));
        assertEquals(R.drawable.ic_library_file_other, FileUtils.getMimetypeImage("README"));
        assertNotNull(ContextCompat.getDrawable(app, FileUtils.getMimetypeImage("README")));
    }
}
