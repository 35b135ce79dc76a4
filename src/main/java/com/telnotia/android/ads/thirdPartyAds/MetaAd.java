/*
 * Wraps a Meta Audience Network interstitial for the app's ad engine. The constructor initializes
 * the SDK, and loadAd creates a fresh interstitial. Its listener copies the ad's state into the
 * shared static flags AdConst.isMetaAdIntLoaded and AdEngine.isAdPlaying. showAd displays the ad
 * only once it has loaded. After each dismissal the listener calls loadAd again, so the next ad
 * starts preparing without the caller asking.
 */
package com.telnotia.android.ads.thirdPartyAds;

import android.content.Context;
import android.util.Log;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.AudienceNetworkAds;
import com.facebook.ads.InterstitialAd;
import com.facebook.ads.InterstitialAdListener;
import com.telnotia.android.ads.AdConst;
import com.telnotia.android.ads.AdEngine;

public class MetaAd {

    private static final String TAG = "MetaAd";
    private Context context;

    public static final String adProviderName = "MetaAd";
    public static long adProviderDefaultPrio =  20;
    private final String placementId = "YOUR_META_PLACEMENT_ID";
    private InterstitialAd interstitialAd;

    public MetaAd(Context context) {
        this.context = context;


        // Initialization runs on every construction, before any load is attempted.
        AudienceNetworkAds.initialize(context);
    }


    public void loadAd() {

        // Every call replaces the held interstitial, so isAdAvailable and showAd only see the
        // newest one. The one replaced is destroyed first.
        if (interstitialAd != null) interstitialAd.destroy();
        interstitialAd = new InterstitialAd(context, placementId);

        InterstitialAdListener adListener = new InterstitialAdListener() {

            @Override
            public void onInterstitialDisplayed(Ad ad) {

                Log.d(TAG, "Ad displayed.");
                // A displayed interstitial is used up, so the loaded flag stays down until the
                // next onAdLoaded.
                AdConst.isMetaAdIntLoaded = false;
                AdEngine.isAdPlaying = true;
            }
            @Override
            public void onInterstitialDismissed(Ad ad) {

                Log.d(TAG, "Ad dismissed.");
                AdConst.isMetaAdIntLoaded = false;
                AdEngine.isAdPlaying = false;
                // Reloading here destroys the dismissed instance and starts the next load.
                loadAd();

            }
            @Override
            public void onError(Ad ad, AdError adError) {

                Log.e(TAG, "Ad failed to load: " + adError.getErrorMessage());
                // A failed load leaves isAdPlaying untouched and does not retry; another ad
                // appears only after a later loadAd call.
                AdConst.isMetaAdIntLoaded = false;
            }

            @Override
            public void onAdLoaded(Ad ad) {

                Log.d(TAG, "Ad loaded successfully.");
                AdConst.isMetaAdIntLoaded = true;
            }

            @Override
            public void onAdClicked(Ad ad) {

                Log.d(TAG, "Ad clicked.");
            }

            @Override
            public void onLoggingImpression(Ad ad) {

                Log.d(TAG, "Ad impression logged.");
            }

        };

        interstitialAd.loadAd(
                interstitialAd.buildLoadAdConfig()
                        .withAdListener(adListener)
                        .build());
    }


    public boolean isAdAvailable() {
        if (interstitialAd != null && interstitialAd.isAdLoaded()) {
            // The shared flag is raised when the SDK reports a loaded ad, but the other branch
            // does not lower it; the listener callbacks do that.
            AdConst.isMetaAdIntLoaded = true;
            return true;

        } else {
            return false;
        }
    }


    public void showAd() {
        if (interstitialAd != null && interstitialAd.isAdLoaded()) {
            // Showing fires onInterstitialDisplayed, which marks the ad as playing.
            interstitialAd.show();
        } else {
            Log.d(TAG, "Ad not ready yet.");
        }
    }
}
