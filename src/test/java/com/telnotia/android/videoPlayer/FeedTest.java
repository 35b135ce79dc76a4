package com.telnotia.android.videoPlayer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager2.widget.ViewPager2;

import com.telnotia.android.AppHarness;
import com.telnotia.android.R;
import com.telnotia.android.UnifiedActivity;
import com.telnotia.android.db.DBinitializer;
import com.telnotia.android.file.InternalFileHandler;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

/** The Videos tab with posts received from two channels. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class FeedTest {
    private final Context ctx = RuntimeEnvironment.getApplication();
    private UnifiedActivity activity;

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
}
