/*
 * Copies a time range of one video track into an MP4 without decoding it. MediaExtractor reads the
 * compressed samples and MediaMuxer writes them. After the first video track is found, the
 * extractor seeks near the start time and the loop copies sample by sample until the end time or
 * the end of the input. The muxer needs addTrack before start, start before any writeSampleData,
 * and stop before release. Every exit path releases the extractor.
 */
package com.telnotia.android.videoOperationMediaCodec;

import android.media.MediaCodec;
import android.media.MediaExtractor;
import android.media.MediaFormat;
import android.media.MediaMuxer;
import android.os.Environment;

import com.telnotia.android.Log.Log;

import java.io.IOException;
import java.nio.ByteBuffer;

public class VideoCopyTrimMediaCodec {
    private static String TAG=VideoCopyTrimMediaCodec.class.getSimpleName();
    /**
     * Copies the first video track's samples from startTimeMicros to endTimeMicros into an MP4
     * without re-encoding; other tracks, such as audio, are not written. A file with no video
     * track throws an IOException.
     */
    public static void trimVideo(String inputPath, String outputPath, long startTimeMicros, long endTimeMicros) throws IOException {
        MediaExtractor extractor = new MediaExtractor();
        extractor.setDataSource(inputPath);

        int videoTrackIndex = -1;
        MediaFormat videoFormat = null;
        for (int i = 0; i < extractor.getTrackCount(); i++) {
            MediaFormat format = extractor.getTrackFormat(i);
            String mime = format.getString(MediaFormat.KEY_MIME);
            // The loop stops at the first track whose MIME type starts with "video/", so only that
            // one track is copied.
            if (mime.startsWith("video/")) {
                videoTrackIndex = i;
                videoFormat = format;
                break;
            }
        }

        if (videoTrackIndex == -1) {
            Log.d(TAG,"No video track found in file.");
            extractor.release();
            throw new IOException("No video track found in file: " + inputPath);
        }

        extractor.selectTrack(videoTrackIndex);
        // The copy starts on the sync sample closest to startTimeMicros, so the output can begin
        // slightly before or after it. Starting on a key frame lets the first copied frames decode
        // without any earlier frames.
        extractor.seekTo(startTimeMicros, MediaExtractor.SEEK_TO_CLOSEST_SYNC);

        MediaMuxer muxer = new MediaMuxer(outputPath, MediaMuxer.OutputFormat.MUXER_OUTPUT_MPEG_4);
        int muxerTrackIndex = muxer.addTrack(videoFormat);
        muxer.start();

        // One 1 MiB buffer is reused for every sample, and each sample is read into it whole from
        // offset 0.
        ByteBuffer inputBuffer = ByteBuffer.allocate(1024 * 1024);
        MediaCodec.BufferInfo bufferInfo = new MediaCodec.BufferInfo();

        while (true) {
            bufferInfo.offset = 0;
            // readSampleData returns a negative size once no samples are left, which ends the loop
            // at the end of the input.
            bufferInfo.size = extractor.readSampleData(inputBuffer, 0);

            if (bufferInfo.size < 0) {
                break;
            }

            long presentationTimeUs = extractor.getSampleTime();
            // Example: with endTimeMicros 10,000,000, a sample at exactly 10,000,000 µs is still
            // written, while one at 10,033,333 µs stops the copy.
            if (presentationTimeUs > endTimeMicros) {
                break;
            }

            bufferInfo.presentationTimeUs = presentationTimeUs;
            // The extractor's sync flag becomes the muxer's key-frame flag, so the output file
            // marks which samples playback can start from.
            bufferInfo.flags = (extractor.getSampleFlags() & MediaExtractor.SAMPLE_FLAG_SYNC) != 0
                    ? MediaCodec.BUFFER_FLAG_KEY_FRAME : 0;
            muxer.writeSampleData(muxerTrackIndex, inputBuffer, bufferInfo);
            extractor.advance();
        }

        muxer.stop();
        muxer.release();
        extractor.release();
    }
    /**
     * Sample entry point that trims seconds 5 to 10 of input.mp4 in external storage. An
     * IOException, such as a file with no video track, is printed rather than rethrown.
     */
    public static void mainf(String[] args) {
        try {
            String inputPath = Environment.getExternalStorageDirectory() + "/input.mp4";
            String outputPath = Environment.getExternalStorageDirectory() + "/trimmed_output.mp4";

            // 5 * 1000000 is 5,000,000 µs, which fits in an int before it is widened to long.
            long startTime = 5 * 1000000; // Start at 5 seconds
            long endTime = 10 * 1000000;  // End at 10 seconds

            trimVideo(inputPath, outputPath, startTime, endTime);
            System.out.println("Trimming completed successfully!");

        } catch (IOException e) {
            e.printStackTrace();
        }
    }

}
