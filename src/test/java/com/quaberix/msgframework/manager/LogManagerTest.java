package com.quaberix.msgframework.manager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.quaberix.baselibrary.TestSupport;
import com.quaberix.msgframework.MessagingTestSupport;
import com.quaberix.msgframework.utils.Consts;
import com.quaberix.msgframework.utils.Utility;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
public class LogManagerTest {

    /** Entries go to the log file the app's start opens; its upload reaches the settings' address and starts a fresh file. */
    @Test
    public void logEntries_areUploadedToTheSettingsAddress() throws Exception {
        MessagingTestSupport.reset();
        LogManager.addLog("first entry");
        Utility.log("second entry");
        String text = ""; // the file the app's start opened, beside those of earlier starts
        for (File log : new File(Consts.LOCAL_FILE_DIR, "logs").listFiles()) text += new String(Files.readAllBytes(log.toPath()));
        assertTrue(text, text.contains(" -> first entry") && text.contains(" -> second entry"));

        String[] result = new String[1];
        LogManager.zipAndUploadLogFolder(r -> result[0] = r);
        TestSupport.waitFor(() -> result[0] != null);
        assertEquals("Yüklendi.", result[0]);
        File[] logs = new File(Consts.LOCAL_FILE_DIR, "logs").listFiles();
        assertEquals(1, logs.length);
        assertFalse(new String(Files.readAllBytes(logs[0].toPath())).contains("first entry"));
    }

    /** An entry added while the upload is under way stays for the next upload. */
    @Test
    public void entryAddedDuringTheUpload_isKept() throws Exception {
        MessagingTestSupport.reset();
        String[] result = new String[1];
        LogManager.zipAndUploadLogFolder(r -> result[0] = r);
        LogManager.addLog("during upload");
        TestSupport.waitFor(() -> result[0] != null);
        File[] logs = new File(Consts.LOCAL_FILE_DIR, "logs").listFiles();
        assertEquals(1, logs.length);
        assertTrue(new String(Files.readAllBytes(logs[0].toPath())).contains(" -> during upload"));
    }
}
