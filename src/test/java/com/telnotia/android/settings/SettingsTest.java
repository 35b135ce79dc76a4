/*
 * Checks two rules of settings storage. getSetting stores its default the first time a key is
 * missing, so any later default is ignored. setDefaultValues fills only keys that are unset and
 * never writes mainSwitch.
 */
package com.telnotia.android.settings;

import static org.junit.Assert.assertEquals;

import android.content.Context;

import com.telnotia.android.db.settingDB.SettingDBShim;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SettingsTest {
    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void getSettingSeedsItsDefaultOnce() {
        // The first call stores "7" as the value; the second call passes "9" but must still return
        // the stored "7".
        assertEquals("7", Settings.getSetting(context, "maxNumberOfOlAdsToRetain", "7"));
        assertEquals("7", Settings.getSetting(context, "maxNumberOfOlAdsToRetain", "9"));
    }

    @Test
    public void setDefaultValuesKeepsASetValueAndNeverSetsMainSwitch() {
        SettingDBShim shim = new SettingDBShim(context);
        shim.setSetting(SettingKV.SWIPE_DIRECTION, SettingKV.SWIPE_DIRECTION_VAL_H);
        SettingKey.setDefaultValues(context);
        // The swipe direction set to "H" before the call survives it, an unset key gets its
        // default "250", and mainSwitch must read back as an empty string.
        assertEquals("H", shim.getSetting(SettingKV.SWIPE_DIRECTION));
        assertEquals("250", shim.getSetting(SettingKV.DOWNLOADED_VIDEO_NO_LIMIT));
        assertEquals("", shim.getSetting("mainSwitch"));
    }
}
