/*
 * Builds an own post in the state the editor leaves it and follows it through the profile gallery.
 * ownPost signs the post meta, takes the post id from the signature, writes the signed meta and
 * the clip under DIR_POST/<id>, and inserts its database row; ProfilePostTestFragmentTest reuses
 * it for seeding. The test waits for the thumbnail, opens the popup and starts playback, and then
 * deletes the post in two taps. A CflvSyncUp against a ReplacementServer must then remove the post
 * folder, the uploaded zip and the row, while keeping a copy in DIR_DELETED.
 */
package com.telnotia.android.profile.components;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.media.MediaPlayer;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.VideoView;

import com.telnotia.android.HostMedia;
import com.telnotia.android.AppHarness;
import com.telnotia.android.R;
import com.telnotia.android.UnifiedActivity;
import com.telnotia.android.adm.CflvSyncUp;
import com.telnotia.android.adm.JsonSign;
import com.telnotia.android.db.DBinitializer;
import com.telnotia.android.db.postDB.PostDBManager;
import com.telnotia.android.db.postDB.PostDBShim;
import com.telnotia.android.db.postHistoryDB.PostHistoryDBShim;
import com.telnotia.android.file.InternalFileHandler;
import com.telnotia.android.profile.Profile;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowVideoView;

import java.io.File;
import java.nio.file.Files;

import server.ReplacementServer;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ProfilePostsGalleryFragmentTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /** An own post as the editor leaves it: signed meta and the video in DIR_POST/<id>, and its row. */
    public static String ownPost(String description) throws Exception {
        android.content.Context ctx = RuntimeEnvironment.getApplication();
        // Constructed only for its side effect of setting up the databases before any shim or
        // manager uses them.
        new DBinitializer(ctx);
        InternalFileHandler ifh = new InternalFileHandler(ctx);
        ifh.createRequiredSubDirectory();
        AppHarness.resetProfileKeys();
        String me = new Profile(ctx).getPubKfromStorageB64x();
        JSONObject meta = new JSONObject().put("channel_id", me).put("post_description", description)
                .put("post_date", System.currentTimeMillis() - 60000).put("post_type", "Shorts")
                .put("files", new JSONArray().put(new JSONObject().put("id", "v.mp4").put("type", "video")));
        String signed = JsonSign.signJson(ctx, 3, meta.toString());
        String id = new JSONObject(signed).getJSONObject("sign").getString("msg");
        ifh.writeToFile(ifh.DIR_POST + "/" + id, id, signed);
        // The clip's name v.mp4 matches the id of the single files entry in the meta, and it sits
        // in the same folder as the signed meta.
        HostMedia.clip(new File(ifh.getFullPath(ifh.DIR_POST + "/" + id, "v.mp4")));
        PostDBManager db = new PostDBManager(ctx);
        db.open();
        // The row is inserted with status "posted", as an own published post.
        db.insert1PostOnReceive(id, description, me, "", String.valueOf(System.currentTimeMillis()), "Shorts", "1", "posted", "90");
        db.close();
        return id;
    }

    @Test
    public void ownPostShowsItsFfmpegThumbnailPlaysInThePopupAndIsDeletedOnTheSecondTapThenRemovedOnceCflvUpdConfirms() throws Exception {
        String id = ownPost("river at dusk");
        UnifiedActivity activity = AppHarness.start(true);
        AppHarness.tab(activity, R.id.action_profile);
        InternalFileHandler ifh = new InternalFileHandler(activity);
        LinearLayout grid = activity.findViewById(R.id.UPrVFGalleryScrollLinear);
        // A one-element array lets the lambda store the found cell, because lambdas may capture
        // only effectively final locals.
        ImageView[] cell = new ImageView[1];
        // Waits up to 15 s for a 256-pixel-wide bitmap to appear in the grid; the thumbnail file
        // takes the file id plus "_thumb.jpg" as its name in DIR_THUMBNAIL.
        assertTrue(AppHarness.await(() -> (cell[0] = thumbnailShown(grid)) != null, 15000));
        assertTrue(new File(ifh.getFullPath(ifh.DIR_THUMBNAIL, "v.mp4_thumb.jpg")).length() > 0);
        AppHarness.screenshot(activity, "profile_gallery_post");

        cell[0].performClick();
        AppHarness.idle();
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        View content = popup.getContentView();
        assertTrue(popup.isShowing());
        assertEquals("id " + id, ((TextView) content.findViewById(R.id.PSPTitle)).getText().toString());
        VideoView video = (VideoView) ((ViewGroup) content.findViewById(R.id.PSPVideoHolder)).getChildAt(0);
        ShadowVideoView player = shadowOf(video);
        assertEquals(ifh.getFullPath(ifh.DIR_POST + "/" + id, "v.mp4"), player.getVideoPath());
        // Robolectric's VideoView loads no media, so the prepared listener is called by hand with
        // a new MediaPlayer; the popup's listener must then start playback.
        player.getOnPreparedListener().onPrepared(new MediaPlayer());
        assertEquals(ShadowVideoView.START, player.getCurrentVideoState());
        AppHarness.screenshot(content.getRootView(), "profile_post_popup");

        // The first delete tap only reveals the confirm button and message; nothing is recorded as
        // deleted yet.
        content.findViewById(R.id.PSPbtnDelete).performClick();
        assertEquals(View.VISIBLE, content.findViewById(R.id.PSPbtnDeleteConfirm).getVisibility());
        assertEquals(activity.getString(R.string.post_delete_msg), ((TextView) content.findViewById(R.id.PSPbtnMsg)).getText().toString());
        assertTrue(new PostDBShim(activity).getMyDeletedPosts().isEmpty());

        // After the confirm tap and a fixed 500 ms wait, the popup must be closed. The post must
        // be listed as deleted, its history status must be "deleted", and the grid must be empty.
        content.findViewById(R.id.PSPbtnDeleteConfirm).performClick();
        AppHarness.await(() -> false, 500);
        assertFalse(popup.isShowing());
        assertEquals(id, new PostDBShim(activity).getMyDeletedPosts().get(0));
        assertEquals("deleted", new PostHistoryDBShim(activity).get_post_history(id).status);
        assertEquals(0, grid.getChildCount());
        // each grid build's row thread ends once its rows are posted
        assertTrue(AppHarness.await(() -> Thread.getAllStackTraces().keySet().stream()
                .noneMatch(t -> t.getName().startsWith("create_rows")), 5000));

        // the server holds the uploaded post until cflvUpd brings the deletion
        File data = tmp.newFolder("server"), zip = new File(data, "posts/" + id + ".zip");
        ReplacementServer server = new ReplacementServer(data);
        // A one-byte file at posts/<id>.zip gives the server an uploaded copy of the post to drop.
        zip.getParentFile().mkdirs();
        Files.write(zip.toPath(), new byte[]{1});
        try {
            new CflvSyncUp(activity).cflvSyncUp("http://127.0.0.1:" + server.start(0));
            // Waits up to 10 s for DIR_POST/<id> to disappear. Afterwards the zip must be gone, a
            // copy must exist in DIR_DELETED, and the row must be gone.
            assertTrue(AppHarness.await(() -> !ifh.isExists(ifh.DIR_POST, id), 10000));
        } finally {
            server.stop();
        }
        assertFalse(zip.exists());
        assertTrue(ifh.isExists(ifh.DIR_DELETED, id));
        assertFalse(new PostDBShim(activity).isPostExists(id));
    }

    /**
     * Depth-first search for the first ImageView that shows a bitmap exactly 256 pixels wide. An
     * ImageView with a bitmap of another width yields null, so the search moves on to its
     * siblings; it returns null when none is found.
     */
    private static ImageView thumbnailShown(View v) {
        if (v instanceof ImageView && ((ImageView) v).getDrawable() instanceof BitmapDrawable) {
            Bitmap b = ((BitmapDrawable) ((ImageView) v).getDrawable()).getBitmap();
            return b.getWidth() == 256 ? (ImageView) v : null;
        }
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            ImageView found = thumbnailShown(((ViewGroup) v).getChildAt(i));
            if (found != null) return found;
        }
        return null;
    }
}
