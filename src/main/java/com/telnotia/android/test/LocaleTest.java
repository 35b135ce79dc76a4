/*
 * Prints every value LocaleUtil exposes, one per line, to the on-screen log. These are the default
 * and system country and language, their display forms, the system locale, and the lists of
 * available countries, languages and locales. Nothing is compared, so the output is checked by
 * reading it.
 */
package com.telnotia.android.test;

import android.content.Context;
import android.widget.LinearLayout;

import com.telnotia.android.Log.Log;
import com.telnotia.android.locale.LocaleUtil;

public class LocaleTest {
    private static String TAG = "LocaleTest";

    public LocaleTest() {
    }

    public static void runTests(Context context, LinearLayout linearLayout){
        sampleTest1(context,linearLayout,"sample data");

    }

    private static boolean sampleTest1(Context context, LinearLayout linearLayout, String data) {
        // result is never changed, so the method always returns true.
        boolean result=true;


        Log.d(linearLayout,TAG,"sample: "+LocaleUtil.getDefaultCountry()+" ");
        Log.d(linearLayout,TAG,"sample: "+LocaleUtil.getDefaultDisplayCountry()+" ");
        Log.d(linearLayout,TAG,"sample: "+LocaleUtil.getDefaultLanguage()+" ");
        Log.d(linearLayout,TAG,"sample: "+LocaleUtil.getDefaultDisplayLanguage()+" ");
        Log.d(linearLayout,TAG,"sample: "+LocaleUtil.getSystemCountry()+" ");
        Log.d(linearLayout,TAG,"sample: "+LocaleUtil.getSystemLanguage()+" ");
        Log.d(linearLayout,TAG,"sample: "+LocaleUtil.getSystemLocale()+" ");
        Log.d(linearLayout,TAG,"sample: "+LocaleUtil.getAllAvailableCountries()+" ");
        Log.d(linearLayout,TAG,"sample: "+LocaleUtil.getAllAvailableLangs()+" ");
        Log.d(linearLayout,TAG,"sample: "+LocaleUtil.getAllAvailableLocales()+" ");
        Log.d(linearLayout,TAG,"sample: "+data+" ");
        return result;
    }
}
