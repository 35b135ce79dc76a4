/*
 * Checks that trimming a file with no video track fails with an IOException and writes no output.
 */
package com.telnotia.android.videoOperationMediaCodec;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertThrows;

import android.media.MediaFormat;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaExtractor;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.IOException;

@RunWith(RobolectricTestRunner.class)
public class VideoCopyTrimMediaCodecTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Test
    public void audioOnlyFileIsRefusedWithoutOutput() throws Exception {
        String in = new File(tmp.getRoot(), "voice.m4a").getPath();
        // The extractor shadow is given one mono AAC track at 44.1 kHz for that path, so the only
        // track the trim can find is audio; no file is written there.
        ShadowMediaExtractor.addTrack(DataSource.toDataSource(in), MediaFormat.createAudioFormat(MediaFormat.MIMETYPE_AUDIO_AAC, 44100, 1), new byte[64]);
        File out = new File(tmp.getRoot(), "trimmed.mp4");
        assertThrows(IOException.class, () -> VideoCopyTrimMediaCodec.trimVideo(in, out.getPath(), 0, 1000000));
        // The failure leaves no output file behind.
        assertFalse(out.exists());
    }
}
