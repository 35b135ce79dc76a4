package com.telnotia.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.widget.FrameLayout;

import androidx.cardview.widget.CardView;
import androidx.viewpager2.widget.ViewPager2;

import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.telnotia.android.ui.UIUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class LayoutsInflateTest {

    @Test
    public void everyScreenLayoutInflatesUnderTheAppTheme() {
        ContextThemeWrapper ctx = new ContextThemeWrapper(RuntimeEnvironment.getApplication(), R.style.Theme_Offline);
        LayoutInflater inflater = LayoutInflater.from(ctx);
        int[] layouts = {R.layout.initial_screen, R.layout.activity_unified, R.layout.fragment_shorts, R.layout.item_shorts,
                R.layout.fragment_channel_description, R.layout.full_screen_base, R.layout.full_screen_fragment_base,
                R.layout.report_post_view, R.layout.ad_full_screen_layout, R.layout.single_notification_layout,
                R.layout.fragment_unified_editor, R.layout.fragment_unified_profile, R.layout.fragment_profile_posts_gallery,
                R.layout.profile_single_post_layout, R.layout.fragment_profile_post_setting,
                R.layout.fragment_profile_notification, R.layout.fragment_profile_stats, R.layout.fragment_profile_post_test,
                R.layout.fragment_unified_restricted};
        FrameLayout parent = new FrameLayout(ctx);
        for (int layout : layouts) {
            assertTrue(ctx.getResources().getResourceEntryName(layout), inflater.inflate(layout, parent, false) != null);
        }
        BottomNavigationView nav = inflater.inflate(R.layout.activity_unified, parent, false).findViewById(R.id.unifiedBottomNavBar);
        assertEquals(3, nav.getMenu().size());
        assertTrue(nav.getMenu().findItem(R.id.action_videos) != null);
        assertTrue(inflater.inflate(R.layout.fragment_shorts, parent, false).findViewById(R.id.shortsViewPager) instanceof ViewPager2);
        assertTrue(inflater.inflate(R.layout.item_shorts, parent, false).findViewById(R.id.SVInfoPillLike) instanceof CardView);
        assertNotEquals(0, UIUtil.getThemeColor(ctx, R.attr.profileNameColor));
        assertEquals("Videos", ctx.getString(R.string.uf_videos));
    }
}
