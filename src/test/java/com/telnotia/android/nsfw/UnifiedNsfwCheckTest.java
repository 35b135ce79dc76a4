/*
 * Runs UnifiedNsfwCheck on a short video generated with ffmpeg, with MediaMetadataRetriever
 * shadowed so that frame requests return plain bitmaps. The check runs from the application
 * context with no activity or views, and must report "Safe! " within 30 seconds.
 */
package com.telnotia.android.nsfw;

import static org.junit.Assert.assertEquals;

import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;

import com.telnotia.android.HostMedia;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.io.File;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.TimeUnit;

/**
 * Registers DecodingRetriever so that every MediaMetadataRetriever used in this class goes through
 * it.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = UnifiedNsfwCheckTest.DecodingRetriever.class)
public class UnifiedNsfwCheckTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /** The device's part: the frames asked for, decoded. */
    @Implements(MediaMetadataRetriever.class)
    public static class DecodingRetriever extends HostMedia.ProbingRetriever {
        @Implementation
        protected List<Bitmap> getFramesAtIndex(int frameIndex, int numFrames) {
            return Collections.nCopies(numFrames, Bitmap.createBitmap(16, 16, Bitmap.Config.ARGB_8888));
        }
    }

    @Test
    public void sixFramesPerSecondVideoIsCheckedWithoutViews() throws Exception {
        // testsrc at 6 fps for 2 seconds gives a 12-frame, 64x64 H.264 video; ultrafast keeps the
        // encoding quick.
        File video = HostMedia.ffmpeg(new File(tmp.getRoot(), "slow.mp4"), "-f", "lavfi", "-i", "testsrc=size=64x64:rate=6",
                "-t", "2", "-c:v", "libx264", "-preset", "ultrafast");
        UnifiedNsfwCheck check = new UnifiedNsfwCheck(RuntimeEnvironment.getApplication());
        // get waits up to 30 seconds for the check's result and throws TimeoutException if none
        // arrives.
        assertEquals("Safe! ", check.execute(video.getPath()).get(30, TimeUnit.SECONDS));
    }
}
