/*
 * Drives the editor tab of the started activity end to end with real videos made by ffmpeg on the
 * host: picking through the content picker, trimming, cropping and posting. Each test opens the
 * editor, then picks a file, which waits for the editor's busy overlay to hide before anything is
 * checked. Results are read from the files themselves through HostMedia.probe, from the editor's
 * fields, and from toasts and notifications through Robolectric's shadows. The posting test then
 * follows the new post to the feed and gallery tabs.
 */
package com.telnotia.android.videoEditor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.VideoView;

import androidx.viewpager2.widget.ViewPager2;

import com.telnotia.android.AppHarness;
import com.telnotia.android.HostMedia;
import com.telnotia.android.R;
import com.telnotia.android.UnifiedActivity;
import com.telnotia.android.adm.JsonSign;
import com.telnotia.android.file.InternalFileHandler;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowNotificationManager;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Native graphics mode gives real bitmaps for screenshots and thumbnails, and the shadow named in
 * Config is active for every test here.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = HostMedia.ProbingRetriever.class)
public class UnifiedEditorFragmentTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /**
     * Both are set by openEditor and used by the helpers below.
     */
    private UnifiedActivity activity;
    private UnifiedEditorFragment editor;

    /**
     * Builds an H.264 test pattern at w by h and 15 frames a second for the given seconds; with
     * audio it adds a 440 Hz tone in AAC, at low bitrates. For example, long.mp4 is 720 by 1280
     * for 40 seconds.
     */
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
        // The editor is whatever fragment the create tab placed in the main container.
        editor = (UnifiedEditorFragment) activity.getSupportFragmentManager().findFragmentById(R.id.unifiedFragmentContainer);
    }

    /** Taps select, hands the file back as the picker's result and waits for the editor's trim. */
    private void pick(File file) {
        AppHarness.tap(activity, R.id.UEFselectVideoButton);
        // The tap must have started an activity for a result; its intent is taken and checked as a
        // video content request.
        Intent asked = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_GET_CONTENT, asked.getAction());
        assertEquals("video/*", asked.getType());
        // The file's URI is returned as that request's result, as a picker would.
        shadowOf(activity).receiveResult(asked, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(file)));
        // Allows up to 60 seconds for the overlay that covers the editor while it works to hide.
        assertTrue(AppHarness.await(() -> activity.findViewById(R.id.overlayLayout).getVisibility() == View.GONE, 60000));
    }

    /**
     * Full path of a name in the post temp folder; an empty name gives the folder itself.
     */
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

        // A 40-second pick draws the toast that only the first 30 seconds were kept.
        assertEquals(activity.getString(R.string.trimmed_first_30_seconds), ShadowToast.getTextOfLatestToast());
        assertEquals("720", editor.videoMetaData.getVideoWidthStr());
        assertEquals("1280", editor.videoMetaData.getVideoHeightStr());
        // The frame count comes from the picked video, 40 seconds at 15 frames a second giving
        // 600, not from the trimmed copy.
        assertEquals("600", editor.videoMetaData.framecntStr);
        JSONObject trimmed = HostMedia.probe(new File(tempPath(editor.videoFileName)));
        // The trimmed file lasts 30 seconds, within 0.2.
        assertEquals(30.0, trimmed.getJSONObject("format").getDouble("duration"), 0.2);
        // Only the trimmed file remains in the temp folder, with no separate copy of the pick.
        assertEquals(1, new File(tempPath("")).list().length);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.UEFVideoView).getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.UEFBottomEditMenu).getVisibility());
    }

    /**
     * The path the video view was last set to play.
     */
    private String playing() {
        return shadowOf((VideoView) activity.findViewById(R.id.UEFVideoView)).getVideoPath();
    }

    @Test
    public void eachCropButtonGivesItsAspectAndOriginalGoesBack() throws Exception {
        openEditor();
        pick(video("clip.mp4", 240, 320, 3, true));
        // Kept to check that the original button returns to it.
        String picked = playing();
        AppHarness.tap(activity, R.id.UEFCropMenuButton);
        AppHarness.screenshot(activity, "editor_crop_menu");
        ViewGroup buttons = activity.findViewById(R.id.UEFBottomSubMenuLinLay);
        // Six buttons: original at 0, then five aspects.
        assertEquals(6, buttons.getChildCount());
        // Width and height of each crop in click order; square is done twice, the second time
        // after 16:9.
        int[][] aspects = {{9, 16}, {3, 4}, {1, 1}, {4, 3}, {16, 9}, {1, 1}};
        for (int[] a : aspects) {
            // The button index is the width's place in 9, 3, 1, 4, 16 plus one, so 9:16 is button
            // 1, 1:1 is button 3 and 16:9 is button 5.
            int i = Arrays.asList(9, 3, 1, 4, 16).indexOf(a[0]) + 1;
            buttons.getChildAt(i).performClick();
            assertTrue(AppHarness.await(() -> activity.findViewById(R.id.overlayLayout).getVisibility() == View.GONE, 60000));
            // Each crop is written to the temp folder as cropped_, width, _, height, _ and the
            // picked name, and that file is the one played.
            assertEquals(tempPath("cropped_" + a[0] + "_" + a[1] + "_" + editor.videoFileName), playing());
            JSONObject v = HostMedia.probe(new File(playing())).getJSONArray("streams").getJSONObject(0);
            // Probed width over height must be within 0.02 of the aspect, e.g. 0.5625 for 9:16.
            assertEquals((double) a[0] / a[1], v.getDouble("width") / v.getDouble("height"), 0.02);
            // The editor's recorded size matches the probed size of the cropped file.
            assertEquals(v.getLong("width"), editor.selectedVideoW);
            assertEquals(v.getLong("height"), editor.selectedVideoH);
        }
        AppHarness.screenshot(activity, "editor_cropped_1_1");

        // The original button is waited on only by idling, not by the overlay; the original path
        // and the 240 by 320 size must be back.
        buttons.getChildAt(0).performClick();
        AppHarness.idle();
        assertEquals(picked, playing());
        assertEquals(editor.videoFileName, editor.editPipeLine.getFileNameAfterCrop());
        assertEquals(240, editor.selectedVideoW);
        assertEquals(320, editor.selectedVideoH);

        // A square choice followed by a new pick must not leave a crop result behind: the file
        // name after crop is the new pick's own.
        buttons.getChildAt(3).performClick();
        AppHarness.idle();
        pick(video("next.mp4", 320, 240, 3, true));
        assertEquals(editor.videoFileName, editor.editPipeLine.getFileNameAfterCrop());
    }

    /**
     * Depth-first, it returns the first image view showing a bitmap 256 pixels wide, skipping all
     * others, or null if there is none.
     */
    private static Bitmap thumbnailShown(View v) {
        if (v instanceof ImageView && ((ImageView) v).getDrawable() instanceof BitmapDrawable) {
            Bitmap b = ((BitmapDrawable) ((ImageView) v).getDrawable()).getBitmap();
            return b.getWidth() == 256 ? b : null;
        }
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            Bitmap b = thumbnailShown(((ViewGroup) v).getChildAt(i));
            if (b != null) return b;
        }
        return null;
    }

    @Test
    public void croppedSquarePostReachesFeedAndGalleryWithSignedJsonAndPlayableFiles() throws Exception {
        openEditor();
        pick(video("long.mp4", 720, 1280, 40, true));
        AppHarness.tap(activity, R.id.UEFCropMenuButton);
        ((ViewGroup) activity.findViewById(R.id.UEFBottomSubMenuLinLay)).getChildAt(3).performClick();
        assertTrue(AppHarness.await(() -> activity.findViewById(R.id.overlayLayout).getVisibility() == View.GONE, 60000));
        ((TextView) activity.findViewById(R.id.UEFVideoDescriptionInput)).setText("square test post");
        AppHarness.tap(activity, R.id.UEFsavePostButton);
        // Half a second of main-looper time lets the posting notification be posted.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        AppHarness.screenshot(activity, "editor_posting");
        ShadowNotificationManager notes = shadowOf((NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE));
        // Exactly one notification with a progress bar is showing, with this title.
        assertEquals("[Posting your videoPlease don't close]", titles(notes, true));

        AppHarness.tab(activity, R.id.action_videos);
        ViewPager2 feed = activity.findViewById(R.id.shortsViewPager);
        // The feed is still empty while the post is being made.
        assertEquals(0, feed.getAdapter().getItemCount());
        InternalFileHandler ifh = new InternalFileHandler(activity);
        File posts = new File(ifh.internalStorageDir, ifh.DIR_POST), posting = new File(ifh.internalStorageDir, ifh.DIR_POSTING);
        // Allows up to 2 minutes for a compressed_ file to appear in the posting folder; by then
        // no _frames folder is left there.
        assertTrue(AppHarness.await(() -> Arrays.stream(posting.list()).anyMatch(n -> n.startsWith("compressed_")), 120000));
        assertFalse(Arrays.stream(posting.list()).anyMatch(n -> n.endsWith("_frames")));
        // Allows up to 5 minutes for the new post to reach the feed.
        assertTrue(AppHarness.await(() -> feed.getAdapter().getItemCount() == 1, 300000));
        AppHarness.screenshot(activity, "feed_new_post");

        // The posts folder holds only this post, so its first entry is the id.
        String id = posts.list()[0];
        JSONObject post = new JSONObject(ifh.readFromTextFile(ifh.DIR_POST + "/" + id, id));
        assertEquals(3, JsonSign.verifySign(post));
        assertEquals("square test post", post.getString("post_description"));
        JSONArray files = post.getJSONArray("files");
        // Each video entry must describe its file: width and height as probed, size as the byte
        // length, and 30 seconds both when probed and as 30000 ms.
        for (int i = 0; i < files.length(); i++) {
            JSONObject f = files.getJSONObject(i);
            if (!f.getString("type").startsWith("video")) continue;
            File file = new File(ifh.getFullPath(ifh.DIR_POST + "/" + id, f.getString("id")));
            JSONObject probed = HostMedia.probe(file);
            JSONObject v = probed.getJSONArray("streams").getJSONObject(0);
            assertEquals(f.getLong("width"), v.getLong("width"));
            assertEquals(f.getLong("height"), v.getLong("height"));
            assertEquals(f.getLong("size"), file.length());
            assertEquals(30.0, probed.getJSONObject("format").getDouble("duration"), 0.2);
            assertEquals(30000, f.getLong("duration"));
        }
        // The full video comes first and the low-quality copy second; the square crop of 720 by
        // 1280 keeps width 720, and the copy is 640 wide.
        assertEquals("[video, videoLQ]", types(files));
        assertEquals(720, files.getJSONObject(0).getLong("width"));
        assertEquals(640, files.getJSONObject(1).getLong("width"));
        // Posting leaves nothing in its folder and no progress notification, while a plain
        // notification carries the success message.
        assertEquals(0, posting.list().length);
        assertEquals("[]", titles(notes, true));
        assertTrue(titles(notes, false).contains(activity.getString(R.string.post_success_msg)));

        AppHarness.tab(activity, R.id.action_profile);
        // The gallery counts as showing the new post once a 256-pixel-wide thumbnail appears,
        // within 30 seconds.
        assertTrue(AppHarness.await(() -> thumbnailShown(activity.findViewById(R.id.UPrVFGalleryScrollLinear)) != null, 30000));
        AppHarness.screenshot(activity, "gallery_new_post");
    }

    /** Titles of the notifications shown, those with a progress bar or the others. */
    private static String titles(ShadowNotificationManager notes, boolean progress) {
        List<String> titles = new ArrayList<>();
        for (Notification n : notes.getAllNotifications()) {
            // A notification counts as progress when its progress maximum is above zero; titles
            // keep the manager's order.
            if ((n.extras.getInt(Notification.EXTRA_PROGRESS_MAX) > 0) == progress) titles.add(n.extras.getString(Notification.EXTRA_TITLE));
        }
        return titles.toString();
    }

    private static String types(JSONArray files) throws Exception {
        List<String> types = new ArrayList<>();
        // Types in the post's file order, joined like [video, videoLQ].
        for (int i = 0; i < files.length(); i++) types.add(files.getJSONObject(i).getString("type"));
        return types.toString();
    }

    @Test
    public void videoWithinTheLowQualitySizeIsPostedWithoutAnLqEntry() throws Exception {
        openEditor();
        // A 360 by 640 clip, posted with no crop.
        pick(video("small.mp4", 360, 640, 3, true));
        AppHarness.tap(activity, R.id.UEFsavePostButton);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        InternalFileHandler ifh = new InternalFileHandler(activity);
        File posts = new File(ifh.internalStorageDir, ifh.DIR_POST);
        assertTrue(AppHarness.await(() -> posts.list().length == 1, 120000));
        String id = posts.list()[0];
        JSONObject post = new JSONObject(ifh.readFromTextFile(ifh.DIR_POST + "/" + id, id));
        // Only the video entry, and a single mp4 in the post folder.
        assertEquals("[video]", types(post.getJSONArray("files")));
        assertEquals(1, new File(posts, id).list((d, n) -> n.endsWith(".mp4")).length);
    }

    @Test
    public void pickChecksWarnOrRefuse() throws Exception {
        openEditor();
        // The clips differ: tall is 64 by 208 with no audio, wide is 208 by 64, and short lasts
        // only 1 second.
        File[] clips = {video("tall.mp4", 64, 208, 3, false), video("wide.mp4", 208, 64, 3, true), video("short.mp4", 64, 64, 1, true)};
        int[][] warnings = {{R.string.video_with_audio_better, R.string.video_too_tall, R.string.video_resolution_too_low},
                {R.string.video_too_wide, R.string.video_resolution_too_low}, {R.string.select_longer_video}};
        for (int i = 0; i < clips.length; i++) {
            // Toasts are cleared before each pick, so the count covers only that clip's warnings.
            ShadowToast.reset();
            pick(clips[i]);
            // The count must match exactly, so no toast beyond those listed may appear.
            assertEquals(warnings[i].length, ShadowToast.shownToastCount());
            for (int text : warnings[i]) assertTrue(ShadowToast.showedToast(activity.getString(text)));
        }
        assertEquals(View.GONE, activity.findViewById(R.id.UEFVideoView).getVisibility());
        assertEquals(0, new File(tempPath("")).list().length);
    }
}
