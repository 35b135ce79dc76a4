package com.telnotia.android.videoPlayer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager2.widget.ViewPager2;

import com.telnotia.android.AppHarness;
import com.telnotia.android.R;
import com.telnotia.android.UnifiedActivity;
import com.telnotia.android.db.DBinitializer;
import com.telnotia.android.db.likeDB.LIKE;
import com.telnotia.android.db.likeDB.LikeDBShim;
import com.telnotia.android.profile.Profile;
import com.telnotia.android.file.InternalFileHandler;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowMediaPlayer;

/** The Videos tab with posts received from two channels. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class FeedTest {
    private final Context ctx = RuntimeEnvironment.getApplication();
    private UnifiedActivity activity;

    /** The device plays every media source it is given (the like sounds, the videos) for a second. */
    @Before
    public void mediaPlays() {
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1000, 0));
    }

    private String[] startWithTwoPosts() throws Exception {
        new DBinitializer(ctx);
        new InternalFileHandler(ctx).createRequiredSubDirectory();
        long now = System.currentTimeMillis();
        String older = FeedPosts.receive(ctx, "Alpine", "Snow on the ridge", now - 3 * 3600000L, now - 2000);
        String newer = FeedPosts.receive(ctx, "Harbour", "Boats at dawn", now - 2 * 86400000L, now - 1000);
        activity = AppHarness.start(true);
        return new String[]{newer, older};
    }

    private ViewPager2 pager() {
        return activity.findViewById(R.id.shortsViewPager);
    }

    private View page(int position) {
        RecyclerView rv = (RecyclerView) pager().getChildAt(0);
        RecyclerView.ViewHolder h = rv.findViewHolderForAdapterPosition(position);
        return h == null ? null : h.itemView;
    }

    private static String text(View page, int id) {
        return ((TextView) page.findViewById(id)).getText().toString();
    }

    @Test
    public void feedShowsThePostsNewestReceivedFirstAndDpadMoves() throws Exception {
        startWithTwoPosts();
        assertEquals(2, pager().getAdapter().getItemCount());
        assertEquals(ViewPager2.ORIENTATION_VERTICAL, pager().getOrientation());
        assertTrue(AppHarness.await(() -> page(0) != null && text(page(0), R.id.SVchannelNameID).equals("Harbour"), 5000));
        View first = page(0);
        assertEquals("Boats at dawn", text(first, R.id.SVvideoDescriptionID));
        assertEquals("2 days ago", text(first, R.id.SVpostDateID));
        assertEquals(View.VISIBLE, first.findViewById(R.id.SVInfoPillG).getVisibility());
        AppHarness.screenshot(activity, "feed_first");

        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_DOWN));
        assertTrue(AppHarness.await(() -> pager().getCurrentItem() == 1, 5000));
        assertTrue(AppHarness.await(() -> text(page(1), R.id.SVchannelNameID).equals("Alpine"), 5000));
        assertEquals("3 hours ago", text(page(1), R.id.SVpostDateID));
        AppHarness.screenshot(activity, "feed_second");
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_UP));
        assertTrue(AppHarness.await(() -> pager().getCurrentItem() == 0, 5000));
    }

    @Test
    public void likeDislikeAndDoubleTapAreStoredSignedAndShown() throws Exception {
        String id = startWithTwoPosts()[0];
        assertTrue(AppHarness.await(() -> page(0) != null, 5000));
        ImageView like = page(0).findViewById(R.id.SVlikeButtonID), dislike = page(0).findViewById(R.id.SVdislikeButtonID);
        LikeDBShim likes = new LikeDBShim(ctx);

        like.performClick();
        assertEquals("like", likes.getLikeOrDislike(id));
        assertEquals(R.drawable.heart_filled_blue, shadowOf(like.getDrawable()).getCreatedFromResId());
        LIKE row = likes.getAllUnsyncLikeDislike().get(0);
        String me = new Profile(ctx).getPubKfromStorageB64x();
        assertTrue(new Profile(ctx).validateMessage(row.Sign, me));

        dislike.performClick();
        assertEquals("dislike", likes.getLikeOrDislike(id));
        assertEquals(R.drawable.heart_broken_filled_blue, shadowOf(dislike.getDrawable()).getCreatedFromResId());
        assertEquals(R.drawable.heart_hollow_gray_f4, shadowOf(like.getDrawable()).getCreatedFromResId());

        View container = page(0).findViewById(R.id.shortsContainerView);
        container.performClick();
        container.performClick();
        assertEquals("like", likes.getLikeOrDislike(id));
        assertEquals(1, likes.getAllUnsyncLikeDislike().size());
    }
}
