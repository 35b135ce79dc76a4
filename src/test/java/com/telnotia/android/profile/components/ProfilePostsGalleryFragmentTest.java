package com.telnotia.android.profile.components;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.fragment.app.FragmentActivity;

import com.telnotia.android.R;
import com.telnotia.android.db.DBinitializer;
import com.telnotia.android.db.postDB.PostDBManager;
import com.telnotia.android.file.InternalFileHandler;
import com.telnotia.android.profile.Profile;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class ProfilePostsGalleryFragmentTest {

    @Test
    public void ownPostGetsAThumbnailMadeByFfmpeg() throws Exception {
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        activity.setTheme(R.style.Theme_Offline);
        Context context = activity;
        new DBinitializer(context);
        InternalFileHandler ifh = new InternalFileHandler(context);
        ifh.createRequiredSubDirectory();
        String myKey = new Profile(context).getPubKfromStorageB64x();
        ifh.writeToFile(ifh.DIR_POST + "/p1", "p1", "{\"files\":[{\"id\":\"v.mp4\",\"type\":\"video\"}]}");
        Process ffmpeg = new ProcessBuilder("ffmpeg", "-v", "error", "-y", "-f", "lavfi", "-i", "testsrc=size=320x240:rate=10",
                "-t", "1", ifh.getFullPath(ifh.DIR_POST + "/p1", "v.mp4")).inheritIO().start();
        assertEquals(0, ffmpeg.waitFor());
        PostDBManager db = new PostDBManager(context);
        db.open();
        db.insert1PostOnReceive("p1", "", myKey, "", "1000", "Shorts", "1", "posted", "90");
        db.close();

        ProfilePostsGalleryFragment gallery = new ProfilePostsGalleryFragment();
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, gallery).commitNow();
        File thumb = new File(ifh.getFullPath(ifh.DIR_THUMBNAIL, "v.mp4_thumb.jpg"));
        Bitmap shown = null;
        for (int i = 0; i < 400 && shown == null; i++) {
            Thread.sleep(25);
            shadowOf(Looper.getMainLooper()).idle();
            shown = thumbnailShown(gallery.getView());
        }
        assertTrue(thumb.length() > 0);
        assertEquals(256, shown.getWidth());
    }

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
}
