/*
 * Checks that editor cleanup removes leftover editor files only once enough time has passed since
 * the last editor visit, and leaves saved posts alone.
 */
package com.telnotia.android.videoEditor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.telnotia.android.file.InternalFileHandler;
import com.telnotia.android.settings.Settings;
import com.telnotia.android.utils.TimeUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class EditorCleanUpTest {
    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void emptiesEditorFoldersOnlyAfterTheIntervalAndKeepsPosts() {
        InternalFileHandler ifh = new InternalFileHandler(context);
        // One file goes in the temp folder, one in a frames subfolder of the posting folder, and
        // one post JSON in the posts folder.
        ifh.writeToFile(ifh.DIR_POST_TEMP, "edited_videoab12cd.mp4", "v");
        ifh.writeToFile(ifh.DIR_POSTING + "/v_frames", "frame_00001.jpg", "f");
        ifh.writeToFile(ifh.DIR_POST + "/p1", "p1", "{}");

        // A visit stamped now means the interval has not passed, so the first cleanup keeps the
        // temp file.
        Settings.setSetting(context, EditorSetting.LAST_EDITOR_VISIT_TS, TimeUtil.getTimeStampMillisString());
        new EditorCleanUp(context).triggerAllCleanup();
        assertTrue(ifh.isExists(ifh.DIR_POST_TEMP, "edited_videoab12cd.mp4"));

        // A stamp of 0 puts the last visit at the epoch, so the interval has surely passed.
        Settings.setSetting(context, EditorSetting.LAST_EDITOR_VISIT_TS, "0");
        new EditorCleanUp(context).triggerAllCleanup();
        assertEquals(0, ifh.getAllFiles(ifh.DIR_POST_TEMP, false).size());
        assertEquals(0, ifh.getAllFiles(ifh.DIR_POSTING, false).size());
        // The post file keeps its content through the cleanup.
        assertEquals("{}", ifh.readFromTextFile(ifh.DIR_POST + "/p1", "p1"));
    }
}
