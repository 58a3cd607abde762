package com.quaberix.baselibrary.videocompress;

import static com.quaberix.baselibrary.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.media.MediaFormat;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaExtractor;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

@RunWith(RobolectricTestRunner.class)
public class VideoCompressTest {
    private final List<String> events = new CopyOnWriteArrayList<>();
    private final VideoCompress.CompressListener listener = new VideoCompress.CompressListener() {
        public void onStart() { events.add("start"); }
        public void onSuccess() { events.add("success"); }
        public void onFail() { events.add("fail"); }
        public void onProgress(float percent) { }
    };

    @Test
    public void compressVideoHigh_writesTheVideoToOutput_andReportsSuccess() throws Exception {
        File dir = RuntimeEnvironment.getApplication().getCacheDir();
        String input = new File(dir, "video.mp4").getPath(), output = new File(dir, "video_compressed.mp4").getPath();
        MediaFormat format = MediaFormat.createVideoFormat(MediaFormat.MIMETYPE_VIDEO_AVC, 320, 240);
        ShadowMediaExtractor.addTrack(DataSource.toDataSource(input), format, new byte[4096]);

        VideoCompress.compressVideoHigh(input, output, listener);
        waitFor(() -> events.size() == 2);
        assertEquals(List.of("start", "success"), events);
        assertTrue(new File(output).length() >= 4096);
    }

    @Test
    public void compressVideoHigh_unreadableInput_reportsFail() throws Exception {
        VideoCompress.compressVideoHigh("/no/such/video.mp4", "/no/such/out.mp4", listener);
        waitFor(() -> events.size() == 2);
        assertEquals(List.of("start", "fail"), events);
    }
}
