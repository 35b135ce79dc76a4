package com.telnotia.android.videoEditor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.VideoView;

import com.telnotia.android.AppHarness;
import com.telnotia.android.HostMedia;
import com.telnotia.android.R;
import com.telnotia.android.UnifiedActivity;
import com.telnotia.android.file.InternalFileHandler;

import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = HostMedia.ProbingRetriever.class)
public class UnifiedEditorFragmentTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private UnifiedActivity activity;
    private UnifiedEditorFragment editor;

    private File video(String name, int w, int h, int seconds, boolean audio) throws Exception {
        String src = "testsrc=size=" + w + "x" + h + ":rate=15";
        File out = new File(tmp.getRoot(), name);
        return audio
                ? HostMedia.ffmpeg(out, "-f", "lavfi", "-i", src, "-f", "lavfi", "-i", "sine=frequency=440", "-t", String.valueOf(seconds),
                        "-c:v", "libx264", "-preset", "ultrafast", "-b:v", "150k", "-c:a", "aac", "-b:a", "32k")
                : HostMedia.ffmpeg(out, "-f", "lavfi", "-i", src, "-t", String.valueOf(seconds), "-c:v", "libx264", "-preset", "ultrafast");
    }

    private void openEditor() {
        activity = AppHarness.start(true);
        AppHarness.tab(activity, R.id.action_create);
        editor = (UnifiedEditorFragment) activity.getSupportFragmentManager().findFragmentById(R.id.unifiedFragmentContainer);
    }

    /** Taps select, hands the file back as the picker's result and waits for the editor's trim. */
    private void pick(File file) {
        AppHarness.tap(activity, R.id.UEFselectVideoButton);
        Intent asked = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_GET_CONTENT, asked.getAction());
        assertEquals("video/*", asked.getType());
        shadowOf(activity).receiveResult(asked, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(file)));
        assertTrue(AppHarness.await(() -> activity.findViewById(R.id.overlayLayout).getVisibility() == View.GONE, 60000));
    }

    private String tempPath(String name) {
        InternalFileHandler ifh = new InternalFileHandler(activity);
        return ifh.getFullPath(ifh.DIR_POST_TEMP, name);
    }

    @Test
    public void pickedFortySecondVideoIsCopiedInAndTrimmedToThirty() throws Exception {
        openEditor();
        AppHarness.screenshot(activity, "editor_empty");
        pick(video("long.mp4", 720, 1280, 40, true));
        AppHarness.screenshot(activity, "editor_picked");

        assertEquals(activity.getString(R.string.trimmed_first_30_seconds), ShadowToast.getTextOfLatestToast());
        assertEquals("720", editor.videoMetaData.getVideoWidthStr());
        assertEquals("1280", editor.videoMetaData.getVideoHeightStr());
        assertEquals("600", editor.videoMetaData.framecntStr);
        JSONObject trimmed = HostMedia.probe(new File(tempPath(editor.videoFileName)));
        assertEquals(30.0, trimmed.getJSONObject("format").getDouble("duration"), 0.2);
        assertEquals(1, new File(tempPath("")).list().length);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.UEFVideoView).getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.UEFBottomEditMenu).getVisibility());
    }

    private String playing() {
        return shadowOf((VideoView) activity.findViewById(R.id.UEFVideoView)).getVideoPath();
    }

    @Test
    public void eachCropButtonGivesItsAspectAndOriginalGoesBack() throws Exception {
        openEditor();
        pick(video("clip.mp4", 240, 320, 3, true));
        String picked = playing();
        AppHarness.tap(activity, R.id.UEFCropMenuButton);
        AppHarness.screenshot(activity, "editor_crop_menu");
        ViewGroup buttons = activity.findViewById(R.id.UEFBottomSubMenuLinLay);
        assertEquals(6, buttons.getChildCount());
        int[][] aspects = {{9, 16}, {3, 4}, {1, 1}, {4, 3}, {16, 9}, {1, 1}};
        for (int[] a : aspects) {
            int i = java.util.Arrays.asList(9, 3, 1, 4, 16).indexOf(a[0]) + 1;
            buttons.getChildAt(i).performClick();
            assertTrue(AppHarness.await(() -> activity.findViewById(R.id.overlayLayout).getVisibility() == View.GONE, 60000));
            assertEquals(tempPath("cropped_" + a[0] + "_" + a[1] + "_" + editor.videoFileName), playing());
            JSONObject v = HostMedia.probe(new File(playing())).getJSONArray("streams").getJSONObject(0);
            assertEquals((double) a[0] / a[1], v.getDouble("width") / v.getDouble("height"), 0.02);
            assertEquals(v.getLong("width"), editor.selectedVideoW);
            assertEquals(v.getLong("height"), editor.selectedVideoH);
        }
        AppHarness.screenshot(activity, "editor_cropped_1_1");

        buttons.getChildAt(0).performClick();
        AppHarness.idle();
        assertEquals(picked, playing());
        assertEquals(editor.videoFileName, editor.editPipeLine.getFileNameAfterCrop());
        assertEquals(240, editor.selectedVideoW);
        assertEquals(320, editor.selectedVideoH);

        buttons.getChildAt(3).performClick();
        AppHarness.idle();
        pick(video("next.mp4", 320, 240, 3, true));
        assertEquals(editor.videoFileName, editor.editPipeLine.getFileNameAfterCrop());
    }
}
