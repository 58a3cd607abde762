/*
 * Each compressVideoHigh call starts one AsyncTask. The task copies every track of the source into
 * a MediaMuxer in the order the extractor reads samples, and measures progress by each sample's
 * timestamp against the longest declared track duration. The extractor and muxer are released in a
 * finally block, before the listener receives the result.
 */
package com.quaberix.baselibrary.videocompress;

import android.media.MediaCodec;
import android.media.MediaExtractor;
import android.media.MediaFormat;
import android.media.MediaMuxer;
import android.os.AsyncTask;

import java.nio.ByteBuffer;

/**
 * Writes a video into a new MP4 file in the background with Android's MediaExtractor and MediaMuxer, and reports
 * onStart, onProgress (0..100), then onSuccess or onFail on the main thread. "High" keeps the source's quality:
 * its audio and video streams are copied as they are (no re-encoding); only the container is rewritten.
 */
public class VideoCompress {

    public static void compressVideoHigh(String srcPath, String destPath, CompressListener listener) {
        // AsyncTask.execute runs tasks one after another on a shared background executor, so a
        // second call waits until the first conversion ends.
        new VideoCompressTask(listener).execute(srcPath, destPath);
    }

    public interface CompressListener {
        void onStart();

        void onSuccess();

        void onFail();

        void onProgress(float percent);
    }

    private static class VideoCompressTask extends AsyncTask<String, Float, Boolean> {
        private CompressListener listener;

        VideoCompressTask(CompressListener listener) {
            this.listener = listener;
        }

        @Override
        protected void onPreExecute() {
            listener.onStart();
        }

        @Override
        protected Boolean doInBackground(String... paths) {
            MediaExtractor extractor = new MediaExtractor();
            MediaMuxer muxer = null;
            try {
                // paths[0] is the source and paths[1] the destination, in the order
                // compressVideoHigh passes them.
                extractor.setDataSource(paths[0]);
                muxer = new MediaMuxer(paths[1], MediaMuxer.OutputFormat.MUXER_OUTPUT_MPEG_4);
                // Maps each extractor track index to the muxer's track index, which is used when
                // writing each sample.
                int[] tracks = new int[extractor.getTrackCount()];
                long durationUs = 0;
                // The buffer starts at 1 MiB and grows to the largest KEY_MAX_INPUT_SIZE any track
                // declares, so it can hold any single sample.
                int bufferSize = 1 << 20;
                for (int i = 0; i < tracks.length; i++) {
                    MediaFormat format = extractor.getTrackFormat(i);
                    // Every track is selected, so readSampleData returns the samples of all tracks
                    // interleaved in file order.
                    extractor.selectTrack(i);
                    tracks[i] = muxer.addTrack(format);
                    // Progress is measured against the longest track. If no track declares a
                    // duration, durationUs stays 0 and no progress is published.
                    if (format.containsKey(MediaFormat.KEY_DURATION))
                        durationUs = Math.max(durationUs, format.getLong(MediaFormat.KEY_DURATION));
                    if (format.containsKey(MediaFormat.KEY_MAX_INPUT_SIZE))
                        bufferSize = Math.max(bufferSize, format.getInteger(MediaFormat.KEY_MAX_INPUT_SIZE));
                    // The rotation must be set before muxer.start(); it keeps videos recorded in
                    // portrait upright in the new file.
                    if (format.containsKey(MediaFormat.KEY_ROTATION))
                        muxer.setOrientationHint(format.getInteger(MediaFormat.KEY_ROTATION));
                }
                muxer.start();
                ByteBuffer buffer = ByteBuffer.allocate(bufferSize);
                MediaCodec.BufferInfo info = new MediaCodec.BufferInfo();
                // readSampleData returns the sample size, or -1 once every selected track is
                // exhausted, which ends the loop.
                while ((info.size = extractor.readSampleData(buffer, 0)) >= 0) {
                    info.offset = 0;
                    info.presentationTimeUs = extractor.getSampleTime();
                    // Only the sync flag is carried over, mapped to the key-frame flag, so players
                    // can still seek in the output.
                    info.flags = (extractor.getSampleFlags() & MediaExtractor.SAMPLE_FLAG_SYNC) != 0 ? MediaCodec.BUFFER_FLAG_KEY_FRAME : 0;
                    muxer.writeSampleData(tracks[extractor.getSampleTrackIndex()], buffer, info);
                    // A sample at 4,500,000 us in a 9,000,000 us video reports 50. The min keeps
                    // timestamps beyond the declared duration at 100.
                    if (durationUs > 0)
                        publishProgress(Math.min(100f, info.presentationTimeUs * 100f / durationUs));
                    extractor.advance();
                }
                // stop finishes the file, and only after it does the run count as a success.
                muxer.stop();
                return true;
            } catch (Exception e) {
                e.printStackTrace();
                return false;
            } finally {
                // Runs on success and on failure; muxer is still null only when its constructor
                // failed.
                extractor.release();
                if (muxer != null)
                    muxer.release();
            }
        }

        @Override
        protected void onProgressUpdate(Float... percent) {
            listener.onProgress(percent[0]);
        }

        @Override
        protected void onPostExecute(Boolean success) {
            // success is never null here, because doInBackground returns only true or false.
            if (success)
                listener.onSuccess();
            else
                listener.onFail();
        }
    }
}
