/*
 * Starts the app through the harness, finds the intent it used to start CleanUpService, and seeds
 * send-temp files with semaphore rows plus one editor file in post temp. It then runs the service
 * while watching Robolectric's log stream for the thread that logs "cleanUpFiles". The test checks
 * that the service stops itself, that this logging happened on a thread other than the test's, and
 * that only the released send-temp file and the post-temp file are gone.
 */
package com.telnotia.android.cleanUp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.telnotia.android.AppHarness;
import com.telnotia.android.UnifiedActivity;
import com.telnotia.android.db.fileSemaphoreDB.FileSemaphoreDBShim;
import com.telnotia.android.file.InternalFileHandler;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowLog;

import java.io.OutputStream;
import java.io.PrintStream;

@RunWith(RobolectricTestRunner.class)
public class CleanUpServiceTest {

    @Test
    public void appStartsTheCleanUpWhichClearsReleasedAndEditorFilesOffTheMainThreadThenStops() {
        UnifiedActivity activity = AppHarness.start(true);
        Intent cleanUp = null;
        // Drains every service the activity started; if several name CleanUpService, the last one
        // is kept.
        for (Intent i; (i = shadowOf(activity).getNextStartedService()) != null; ) {
            if (CleanUpService.class.getName().equals(i.getComponent().getClassName())) cleanUp = i;
        }
        assertNotNull(cleanUp);
        InternalFileHandler ifh = new InternalFileHandler(activity);
        ifh.writeToFile(ifh.DIR_SEND_TEMP, "sent.zip", "z");
        ifh.writeToFile(ifh.DIR_SEND_TEMP, "sending.zip", "z");
        FileSemaphoreDBShim semaphores = new FileSemaphoreDBShim(activity);
        // The two rows differ only in the third argument; the assertions below expect the "0" file
        // to be removed and the "1" file to stay.
        semaphores.addNewFile("sent.zip", ifh.DIR_SEND_TEMP, "0", String.valueOf(System.currentTimeMillis()), "0", "sendTemp");
        semaphores.addNewFile("sending.zip", ifh.DIR_SEND_TEMP, "1", String.valueOf(System.currentTimeMillis()), "0", "sendTemp");
        ifh.writeToFile(ifh.DIR_POST_TEMP, "edited.mp4", "v");

        // A one-element array lets the anonymous stream below record a thread, because the local
        // it writes to must be effectively final.
        Thread[] cleanedOn = new Thread[1];
        PrintStream logs = ShadowLog.stream;
        // Every line Robolectric logs passes through this println; only the thread that logs
        // "cleanUpFiles" is kept, and the output itself is discarded.
        ShadowLog.stream = new PrintStream(OutputStream.nullOutputStream()) {
            @Override
            public void println(String line) {
                if (line.contains("cleanUpFiles")) cleanedOn[0] = Thread.currentThread();
            }
        };
        // create() runs onCreate, then startCommand delivers the intent with flags 0 and start id
        // 1.
        ServiceController<CleanUpService> service = Robolectric.buildService(CleanUpService.class, cleanUp).create().startCommand(0, 1);
        // Polls for up to 10000 ms until the service has called stopSelf, so the work has finished
        // before the files are checked.
        assertTrue(AppHarness.await(() -> shadowOf(service.get()).isStoppedBySelf(), 10000));
        ShadowLog.stream = logs;
        assertNotNull(cleanedOn[0]);
        // The logging thread must differ from the test thread, so the cleanup did not run on the
        // main thread.
        assertNotSame(Thread.currentThread(), cleanedOn[0]);
        assertFalse(ifh.isExists(ifh.DIR_SEND_TEMP, "sent.zip"));
        assertTrue(ifh.isExists(ifh.DIR_SEND_TEMP, "sending.zip"));
        assertEquals(0, ifh.getAllFiles(ifh.DIR_POST_TEMP, false).size());
    }
}
