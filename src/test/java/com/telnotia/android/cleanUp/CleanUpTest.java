/*
 * Calls CleanUp's cleanups directly against the app database and internal storage, which are
 * prepared in @Before as at app start. Each test seeds files, and where needed post rows,
 * semaphore rows or a setting. It then runs one cleanup and compares what is left with the
 * expected names: download limit by receive time, download-temp files by semaphore, and posting
 * files by video name.
 */
package com.telnotia.android.cleanUp;

import static org.junit.Assert.assertEquals;

import android.content.Context;

import com.telnotia.android.db.DBinitializer;
import com.telnotia.android.db.fileSemaphoreDB.FileSemaphoreDBShim;
import com.telnotia.android.db.postDB.PostDBManager;
import com.telnotia.android.db.settingDB.SettingDBShim;
import com.telnotia.android.file.InternalFileHandler;
import com.telnotia.android.post.Post;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Collections;

@RunWith(RobolectricTestRunner.class)
public class CleanUpTest {
    private final Context context = RuntimeEnvironment.getApplication();
    private final InternalFileHandler ifh = new InternalFileHandler(context);

    @Before
    public void startAsTheAppDoes() {
        // Runs the database and directory setup the app performs at start, so the tables and
        // folders written below exist.
        new DBinitializer(context);
        ifh.createRequiredSubDirectory();
    }

    @Test
    public void downloadsOverTheLimitGoOldestFirst() {
        // With a limit of 1 and two downloaded posts, the cleanup has to drop one of them.
        new SettingDBShim(context).setSetting("downloaded_vid_limit", "1");
        PostDBManager db = new PostDBManager(context);
        db.open();
        // Receive times 1000 and 2000: "old" has the smaller one, so with the limit of 1 it is the
        // one removed and only "new" is reported.
        db.insert1PostOnReceive("old", "", "peer", "", "1000", "Shorts", "1", "OnlineDownloaded", "50");
        db.insert1PostOnReceive("new", "", "peer", "", "2000", "Shorts", "1", "OnlineDownloaded", "50");
        db.close();
        // Each downloaded post is a folder named by its id, holding a meta file of the same name.
        ifh.writeToFile(ifh.DIR_DOWNLOAD + "/old", "old", "{}");
        ifh.writeToFile(ifh.DIR_DOWNLOAD + "/new", "new", "{}");

        new CleanUp(context).cleanUpDownload();
        assertEquals(Collections.singletonList("new"), new Post(context).getDownloadedPost());
    }

    @Test
    public void onlyTheReleasedDownloadTempFileIsRemoved() {
        ifh.writeToFile(ifh.DIR_DOWNLOAD_TEMP, "done.zip", "z");
        ifh.writeToFile(ifh.DIR_DOWNLOAD_TEMP, "receiving.zip", "z");
        FileSemaphoreDBShim semaphores = new FileSemaphoreDBShim(context);
        String now = String.valueOf(System.currentTimeMillis());
        // The rows differ only in the third argument; the file with "0" must go and the file with
        // "1" must stay.
        semaphores.addNewFile("done.zip", ifh.DIR_DOWNLOAD_TEMP, "0", now, "0", "downloadTemp");
        semaphores.addNewFile("receiving.zip", ifh.DIR_DOWNLOAD_TEMP, "1", now, "0", "downloadTemp");

        new CleanUp(context).cleanUpDownloadTemp();
        assertEquals(Collections.singletonList("receiving.zip"), ifh.getAllFiles(ifh.DIR_DOWNLOAD_TEMP, false));
    }

    @Test
    public void editFilesAndFramesOfOnePostingAreRemoved() {
        // Three names derive from "v.mp4", the video itself plus its description and compressed
        // copy; "other.mp4" belongs to another posting and must survive.
        for (String name : new String[]{"v.mp4", "v.mp4_desc.txt", "compressed_v.mp4", "other.mp4"}) {
            ifh.writeToFile(ifh.DIR_POSTING, name, "x");
        }
        // Frames sit in a subfolder named after the video; the one-name listing expected below
        // means that folder is removed too.
        ifh.writeToFile(ifh.DIR_POSTING + "/v.mp4_frames", "frame_00001.jpg", "x");

        new CleanUp(context).cleanUpAllVideoEditFiles("v.mp4");
        assertEquals(Collections.singletonList("other.mp4"), ifh.getAllFiles(ifh.DIR_POSTING, false));
    }
}
