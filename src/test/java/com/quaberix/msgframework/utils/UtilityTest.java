/*
 * Checks Utility.uploadFile end to end. It writes a small UTF-8 file to the cache directory,
 * uploads it, and waits for the callback. It then downloads the returned URL over
 * HttpURLConnection and compares the length and the bytes with what was written.
 */
package com.quaberix.msgframework.utils;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.quaberix.baselibrary.TestSupport;
import com.quaberix.msgframework.MessagingTestSupport;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
public class UtilityTest {

    /** An uploaded file gets a URL that serves the same bytes with their length. */
    @Test
    public void uploadFile_givesAUrlServingTheFile() throws Exception {
        MessagingTestSupport.reset();
        byte[] content = "Zeytinyağlı enginar".getBytes(StandardCharsets.UTF_8);
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), "tarif.txt");
        Files.write(file.toPath(), content);
        // A lambda cannot assign locals, so the callback fills this array. result[0] stays null
        // until the callback runs, which is what waitFor polls.
        Object[] result = new Object[2];
        Utility.uploadFile((success, url) -> {
            result[0] = success;
            result[1] = url;
        }, file);
        TestSupport.waitFor(() -> result[0] != null);
        assertEquals(true, result[0]);
        String url = (String) result[1];
        // The URL doubles as the failure message. It must sit under SERVICE_ADDRESS + "files/" and
        // keep the ".txt" extension.
        assertTrue(url, url.startsWith(Consts.SERVICE_ADDRESS + "files/") && url.endsWith(".txt"));

        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        // The length is counted in bytes, not characters. "Zeytinyağlı enginar" has 19 characters,
        // but ğ and ı take two bytes each in UTF-8, so 21 are expected.
        assertEquals(content.length, connection.getContentLength());
        try (InputStream in = connection.getInputStream()) {
            assertArrayEquals(content, in.readAllBytes());
        }
    }
}
