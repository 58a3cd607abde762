package com.quaberix.msgframework.manager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.quaberix.baselibrary.TestSupport;
import com.quaberix.msgframework.MessagingTestSupport;
import com.quaberix.msgframework.utils.Consts;
import com.quaberix.msgframework.utils.UserInfo;
import com.quaberix.msgframework.utils.Utility;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
public class LogManagerTest {

    /** Job 11: entries go to the log file; its upload reaches the settings' address and starts a fresh file. */
    @Test
    public void logEntries_areUploadedToTheSettingsAddress() throws Exception {
        MessagingTestSupport.reset();
        UserInfo.myUserID = MessagingTestSupport.AYSE;
        LogManager.createLogFile();
        LogManager.addLog("first entry");
        Utility.log("second entry");
        File[] logs = new File(Consts.LOCAL_FILE_DIR, "logs").listFiles();
        assertEquals(1, logs.length);
        String text = new String(Files.readAllBytes(logs[0].toPath()));
        assertTrue(text, text.contains(" -> first entry") && text.contains(" -> second entry"));

        String[] result = new String[1];
        LogManager.zipAndUploadLogFolder(r -> result[0] = r);
        TestSupport.waitFor(() -> result[0] != null);
        assertEquals("Yüklendi.", result[0]);
        logs = new File(Consts.LOCAL_FILE_DIR, "logs").listFiles();
        assertEquals(1, logs.length);
        assertFalse(new String(Files.readAllBytes(logs[0].toPath())).contains("first entry"));
    }

    @After
    public void stopLogging() throws Exception {
        Field logFile = LogManager.class.getDeclaredField("logFile");
        logFile.setAccessible(true);
        logFile.set(null, null);
    }
}
