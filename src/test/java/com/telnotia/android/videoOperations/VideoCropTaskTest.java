/*
 * Runs the crop, trim, compress and low-quality tasks on files on the host and reads their results
 * from the callbacks they were given. Each test waits on the task's result, then idles the main
 * looper before reading what the callbacks captured.
 */
package com.telnotia.android.videoOperations;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.telnotia.android.HostMedia;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class VideoCropTaskTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Test
    public void cropsAPortraitVideoToSquareWithFfmpeg() throws Exception {
        // The folder name has a space, to check that paths reach ffmpeg intact.
        File dir = tmp.newFolder("my videos");
        File in = HostMedia.ffmpeg(new File(dir, "edited_video.mp4"), "-f", "lavfi", "-i", "testsrc=size=720x1280:rate=30",
                "-f", "lavfi", "-i", "sine", "-t", "1", "-c:v", "libx264", "-c:a", "aac", "-shortest");
        File out = new File(dir, "cropped_1_1_edited_video.mp4");

        // Single-element arrays let the lambda store values the test reads afterwards.
        String[] status = new String[1];
        long[] size = new long[2];
        android.content.Context ctx = RuntimeEnvironment.getApplication();
        VideoCropTask task = new VideoCropTask(new ProgressBar(ctx), new RelativeLayout(ctx),
                (w, h, cw, ch, s) -> { status[0] = s; size[0] = cw; size[1] = ch; });
        // Input, output, source width and height, then a 1:1 aspect.
        task.execute(in.getPath(), out.getPath(), "720", "1280", "1", "1");
        // The task must finish within 2 minutes with result 1.
        assertEquals(Integer.valueOf(1), task.get(120, TimeUnit.SECONDS));
        // Idling lets callback work queued on the main looper run before the captured values are
        // read.
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals("success", status[0]);
        // A square crop of a 720 by 1280 video keeps the full width, giving 720 by 720.
        assertEquals(720, size[0]);
        assertEquals(720, size[1]);
        assertTrue(out.length() > 0);
    }

    @Test
    public void trimAndCompressTakePathsWithSpaces() throws Exception {
        File dir = tmp.newFolder("my videos");
        // Both the folder and the file names contain spaces.
        File in = HostMedia.clip(new File(dir, "picked clip.mp4"));
        File logo = HostMedia.ffmpeg(new File(dir, "water mark.png"), "-f", "lavfi", "-i", "color=red:size=32x32", "-frames:v", "1");
        android.content.Context ctx = RuntimeEnvironment.getApplication();
        List<String> done = new ArrayList<>();
        VideoTrimmerTask trim = new VideoTrimmerTask(new ProgressBar(ctx), new RelativeLayout(ctx), (s, name, path) -> done.add(s));
        // Input, output, picked name, and 1000 as the last argument.
        trim.execute(in.getPath(), new File(dir, "trimmed clip.mp4").getPath(), "picked clip.mp4", "1000");
        assertEquals(Integer.valueOf(1), trim.get(120, TimeUnit.SECONDS));
        VideoCompressorTask compress = new VideoCompressorTask((w, h, s, name) -> done.add(s));
        // The compressor gets a 360 by 640 size and the watermark image, also from a path with
        // spaces.
        compress.execute(in.getPath(), new File(dir, "compressed clip.mp4").getPath(), "picked clip.mp4", "360", "640", logo.getPath());
        assertEquals(Integer.valueOf(1), compress.get(120, TimeUnit.SECONDS));
        shadowOf(Looper.getMainLooper()).idle();
        // Statuses are listed in the order the callbacks ran, trim first.
        assertEquals("[success, success]", done.toString());
    }

    @Test
    public void lowQualityCopyOfAVideoWithinItsSizeIsTheCompressedOne() throws Exception {
        String[] got = new String[3];
        VideoLQGenTask lq = new VideoLQGenTask((s, name, path, lqName, w, h, lqW, lqH) -> { got[0] = s; got[1] = lqName; got[2] = lqW + "x" + lqH; });
        // None of these paths is created by the test; the size given is 360 by 640.
        lq.execute("/posting/compressed_v.mp4", "/posting/lQ_v.mp4", "v.mp4", "360", "640");
        lq.get(10, TimeUnit.SECONDS);
        shadowOf(Looper.getMainLooper()).idle();
        // For a video already at 360 by 640, the low-quality copy is named after the compressed
        // file and keeps its size.
        assertEquals("[success, compressed_v.mp4, 360x640]", java.util.Arrays.toString(got));
    }
}
