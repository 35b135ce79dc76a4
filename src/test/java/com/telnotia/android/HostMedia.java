package com.telnotia.android;

import static org.junit.Assert.assertEquals;

import android.media.MediaMetadataRetriever;

import org.json.JSONArray;
import org.json.JSONObject;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** The host's part for videos: makes them with Debian ffmpeg and tells the retriever what ffprobe reads. */
public class HostMedia {

    /** Runs ffmpeg with the given arguments (quiet, overwriting) and fails on a non-zero exit. */
    public static File ffmpeg(File out, String... args) throws Exception {
        List<String> cmd = new ArrayList<>(Arrays.asList("ffmpeg", "-v", "error", "-y"));
        cmd.addAll(Arrays.asList(args));
        cmd.add(out.getPath());
        assertEquals(0, new ProcessBuilder(cmd).inheritIO().start().waitFor());
        return out;
    }

    /** A 1 s 360x640 H.264 clip, the plain video the tests hand the app and its server. */
    public static File clip(File out) throws Exception {
        return ffmpeg(out, "-f", "lavfi", "-i", "testsrc=size=360x640:rate=10", "-t", "1", "-c:v", "libx264", "-pix_fmt", "yuv420p");
    }

    /** ffprobe's view of a file: {"streams":[...], "format":{...}}. */
    public static JSONObject probe(File file) throws Exception {
        Process p = new ProcessBuilder("ffprobe", "-v", "error", "-count_packets", "-show_streams", "-show_format",
                "-of", "json", file.getPath()).redirectErrorStream(true).start();
        String out = new String(p.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
        assertEquals(out, 0, p.waitFor());
        return new JSONObject(out);
    }

    /** Registers for path what the device's retriever would read: size, rotation, length, frames, tracks. */
    public static void register(String path) throws Exception {
        JSONObject info = probe(new File(path));
        JSONArray streams = info.getJSONArray("streams");
        boolean audio = false;
        for (int i = 0; i < streams.length(); i++) {
            JSONObject s = streams.getJSONObject(i);
            if (s.getString("codec_type").equals("audio")) audio = true;
            if (!s.getString("codec_type").equals("video")) continue;
            add(path, MediaMetadataRetriever.METADATA_KEY_HAS_VIDEO, "yes");
            add(path, MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH, s.getString("width"));
            add(path, MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT, s.getString("height"));
            add(path, MediaMetadataRetriever.METADATA_KEY_VIDEO_FRAME_COUNT, s.getString("nb_read_packets"));
            add(path, MediaMetadataRetriever.METADATA_KEY_VIDEO_ROTATION, String.valueOf(rotation(s)));
        }
        if (audio) add(path, MediaMetadataRetriever.METADATA_KEY_HAS_AUDIO, "yes");
        long ms = Math.round(info.getJSONObject("format").getDouble("duration") * 1000);
        add(path, MediaMetadataRetriever.METADATA_KEY_DURATION, String.valueOf(ms));
    }

    /** The retriever as on a device: whatever file it is pointed at, it reads what ffprobe reads. */
    @Implements(MediaMetadataRetriever.class)
    public static class ProbingRetriever extends ShadowMediaMetadataRetriever {
        @Implementation
        @Override
        protected void setDataSource(String path) {
            try {
                register(path);
            } catch (Exception | AssertionError e) {
                throw new IllegalArgumentException(path, e);
            }
            super.setDataSource(path);
        }
    }

    private static int rotation(JSONObject stream) throws Exception {
        if (stream.has("tags") && stream.getJSONObject("tags").has("rotate")) {
            return Integer.parseInt(stream.getJSONObject("tags").getString("rotate"));
        }
        JSONArray side = stream.optJSONArray("side_data_list");
        for (int i = 0; side != null && i < side.length(); i++) {
            if (side.getJSONObject(i).has("rotation")) return (360 - side.getJSONObject(i).getInt("rotation")) % 360;
        }
        return 0;
    }

    private static void add(String path, int key, String value) {
        ShadowMediaMetadataRetriever.addMetadata(path, key, value);
    }
}
