/*
 * Drives UnifiedActivity under Robolectric with native graphics and checks which fragment fills
 * the top-level container and, on the profile screen, its nested container, saving a screenshot at
 * each step. The helper shown reads the outer container and page reads the inner one, so page only
 * works once the fragment shown has that child container. With AppHarness.start(false) the
 * restricted screen must stay up even after a tab press, and it must show the reason stored in
 * settings. With start(true) each tab and three profile sub-pages are opened in turn.
 */
package com.telnotia.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.telnotia.android.adm.UnifiedRestricted;
import com.telnotia.android.db.settingDB.SettingDBShim;
import com.telnotia.android.profile.UnifiedProfileFragment;
import com.telnotia.android.profile.components.ProfileNotificationFragment;
import com.telnotia.android.profile.components.ProfilePostSettingFragment;
import com.telnotia.android.profile.components.ProfilePostTestFragment;
import com.telnotia.android.profile.components.ProfilePostsGalleryFragment;
import com.telnotia.android.videoEditor.UnifiedEditorFragment;
import com.telnotia.android.videoPlayer.UnifiedShortsFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStartTest {

    /**
     * Returns null when no fragment is in the top-level container.
     */
    private static Fragment shown(UnifiedActivity activity) {
        return activity.getSupportFragmentManager().findFragmentById(R.id.unifiedFragmentContainer);
    }

    private static Fragment page(UnifiedActivity activity) {
        // Goes through the shown fragment's child manager, so it throws NullPointerException if
        // nothing is shown and returns null if that fragment has no UPrFFragmentContainer.
        return shown(activity).getChildFragmentManager().findFragmentById(R.id.UPrFFragmentContainer);
    }

    @Test
    public void freshStartShowsTheRestrictedScreenWithTheStoredReason() throws Exception {
        UnifiedActivity activity = AppHarness.start(false);
        assertTrue(shown(activity) instanceof UnifiedRestricted);
        // A tab press must not replace the restricted screen.
        AppHarness.tab(activity, R.id.action_create);
        assertTrue(shown(activity) instanceof UnifiedRestricted);
        AppHarness.screenshot(activity, "restricted");

        // The reason is written only after the first activity has drawn its screen, so only the
        // second start can read it from settings.
        new SettingDBShim(activity).setSetting("resReason", "Paused for maintenance");
        UnifiedActivity again = AppHarness.start(false);
        assertEquals("Paused for maintenance", ((TextView) again.findViewById(R.id.restrictedMsg2Id)).getText().toString());
    }

    @Test
    public void eachTabOpensBehindTheGate() throws Exception {
        UnifiedActivity activity = AppHarness.start(true);
        assertTrue(shown(activity) instanceof UnifiedShortsFragment);
        AppHarness.screenshot(activity, "videos_empty");

        AppHarness.tab(activity, R.id.action_create);
        assertTrue(shown(activity) instanceof UnifiedEditorFragment);
        AppHarness.screenshot(activity, "create");

        AppHarness.tab(activity, R.id.action_profile);
        assertTrue(shown(activity) instanceof UnifiedProfileFragment);
        assertTrue(page(activity) instanceof ProfilePostsGalleryFragment);
        AppHarness.screenshot(activity, "profile_gallery");
        // Parallel arrays: button i must lead to the page class at index i, so both arrays need
        // the same length.
        int[] buttons = {R.id.UPrVLB5, R.id.UPrVLB6, R.id.UPrVLB7};
        Class<?>[] pages = {ProfilePostSettingFragment.class, ProfilePostTestFragment.class, ProfileNotificationFragment.class};
        for (int i = 0; i < buttons.length; i++) {
            AppHarness.tap(activity, buttons[i]);
            // Compares exact classes, so a subclass of the expected page would fail.
            assertEquals(pages[i], page(activity).getClass());
            AppHarness.screenshot(activity, pages[i].getSimpleName());
        }
    }
}
