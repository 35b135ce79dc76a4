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
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class VideoCropTaskTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Test
    public void cropsAPortraitVideoToSquareWithFfmpeg() throws Exception {
        File in = HostMedia.ffmpeg(new File(tmp.getRoot(), "edited_video.mp4"), "-f", "lavfi", "-i", "testsrc=size=720x1280:rate=30",
                "-f", "lavfi", "-i", "sine", "-t", "1", "-c:v", "libx264", "-c:a", "aac", "-shortest");
        File out = new File(tmp.getRoot(), "cropped_1_1_edited_video.mp4");

        String[] status = new String[1];
        long[] size = new long[2];
        android.content.Context ctx = RuntimeEnvironment.getApplication();
        VideoCropTask task = new VideoCropTask(new ProgressBar(ctx), new RelativeLayout(ctx),
                (w, h, cw, ch, s) -> { status[0] = s; size[0] = cw; size[1] = ch; });
        task.execute(in.getPath(), out.getPath(), "720", "1280", "1", "1");
        assertEquals(Integer.valueOf(1), task.get(120, TimeUnit.SECONDS));
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals("success", status[0]);
        assertEquals(720, size[0]);
        assertEquals(720, size[1]);
        assertTrue(out.length() > 0);
    }
}
