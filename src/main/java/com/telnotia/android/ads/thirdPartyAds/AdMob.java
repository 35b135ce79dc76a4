package com.telnotia.android.ads.thirdPartyAds;

import android.app.Activity;
import android.content.Context;

import com.telnotia.android.Log.Log;
import com.telnotia.android.ads.AdConst;
import com.telnotia.android.ads.AdEngine;

/**
 * The app's AdMob interstitial, in MetaAd's shape. Google Mobile Ads is not served here, so this
 * is a plain stand-in: a load succeeds at once and a show is reported displayed, then dismissed;
 * no ad is fetched or drawn. It drives AdConst.isIntLoading/isIntLoaded and AdEngine.isAdPlaying.
 */
public class AdMob {

    private static final String TAG = "AdMob";
    private Context context;

    public static final String adProviderName = "AdMob";
    public static long adProviderDefaultPrio = 20;

    public AdMob(Context context) {
        this.context = context;
    }

    public void loadInterstitialAd() {
        AdConst.isIntLoading = true;
        Log.d(TAG, "Ad loaded successfully.");
        AdConst.isIntLoaded = true;
        AdConst.isIntLoading = false;
    }

    public void showInterstitialAd(Activity activity) {
        if (!AdConst.isIntLoaded || activity == null) {
            Log.d(TAG, "Ad not ready yet.");
            return;
        }
        Log.d(TAG, "Ad displayed.");
        AdConst.isIntLoaded = false;
        AdEngine.isAdPlaying = true;

        Log.d(TAG, "Ad dismissed.");
        AdEngine.isAdPlaying = false;
        loadInterstitialAd();
    }
}
