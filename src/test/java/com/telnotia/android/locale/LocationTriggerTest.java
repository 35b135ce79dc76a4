/*
 * Starting the app stores the JVM default locale's country and language as settings. Switching the
 * default and triggering again right away leaves them unchanged. After the last-fetch timestamp is
 * moved back 25 hours, the next trigger stores the new locale. The default locale is restored
 * after each test so other tests see the original.
 */
package com.telnotia.android.locale;

import static org.junit.Assert.assertEquals;

import com.telnotia.android.AppHarness;
import com.telnotia.android.UnifiedActivity;
import com.telnotia.android.db.settingDB.SettingDBShim;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Locale;

@RunWith(RobolectricTestRunner.class)
public class LocationTriggerTest {
    /**
     * Captured when the test instance is built, before the test changes the default, so
     * restoreLocale can put it back.
     */
    private final Locale before = Locale.getDefault();

    @After
    public void restoreLocale() {
        Locale.setDefault(before);
    }

    /** Play location reports no fix on this host; the locale is stored at its own interval. */
    @Test
    public void localeIsStoredAtStartAndAgainOnlyAfterItsDay() {
        UnifiedActivity activity = AppHarness.start(true);
        SettingDBShim settings = new SettingDBShim(activity);
        assertEquals(before.getCountry(), settings.getSetting(LocaleSettingKV.LOCALE_COUNTRY_CODE));
        assertEquals(before.getLanguage(), settings.getSetting(LocaleSettingKV.LOCALE_LANG_CODE));

        Locale.setDefault(Locale.FRANCE);
        // Triggered right after start-up, so the interval has not passed and the stored country
        // must stay the old one.
        LocationTrigger.trigger(activity);
        assertEquals(before.getCountry(), settings.getSetting(LocaleSettingKV.LOCALE_COUNTRY_CODE));
        // 25 * 3600000 ms is 90,000,000 ms, 25 hours, so the last fetch now counts as more than a
        // day old.
        settings.setSetting(LocaleSettingKV.LOCALE_LAST_FETCH_TS, String.valueOf(System.currentTimeMillis() - 25 * 3600000L));
        LocationTrigger.trigger(activity);
        assertEquals("FR", settings.getSetting(LocaleSettingKV.LOCALE_COUNTRY_CODE));
        assertEquals("fr", settings.getSetting(LocaleSettingKV.LOCALE_LANG_CODE));
    }
}
