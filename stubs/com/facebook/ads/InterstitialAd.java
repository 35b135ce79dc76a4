package com.facebook.ads;

import android.content.Context;

/**
 * Stand-in for Meta Audience Network's InterstitialAd (not served). Plain: an ad loads at once,
 * and show() reports it displayed, then dismissed; no ad is fetched or drawn.
 */
public class InterstitialAd implements Ad {
    private boolean loaded;
    private InterstitialAdListener listener;

    public InterstitialAd(Context context, String placementId) {
    }

    public InterstitialAdLoadConfigBuilder buildLoadAdConfig() {
        return new InterstitialAdLoadConfigBuilder();
    }

    /**
     * onAdLoaded fires within this call and nothing is fetched; Audience Network loads
     * asynchronously over the network.
     */
    public void loadAd(InterstitialLoadAdConfig config) {
        listener = config.listener;
        loaded = true;
        if (listener != null) {
            listener.onAdLoaded(this);
        }
    }

    public boolean isAdLoaded() {
        return loaded;
    }

    /**
     * All three callbacks fire at once; Audience Network reports dismissal only when the user
     * closes the ad.
     */
    public boolean show() {
        if (!loaded) {
            return false;
        }
        loaded = false;
        if (listener != null) {
            listener.onInterstitialDisplayed(this);
            listener.onLoggingImpression(this);
            listener.onInterstitialDismissed(this);
        }
        return true;
    }

    public void destroy() {
        loaded = false;
        listener = null;
    }

    public static class InterstitialAdLoadConfigBuilder {
        private InterstitialAdListener listener;

        public InterstitialAdLoadConfigBuilder withAdListener(InterstitialAdListener listener) {
            this.listener = listener;
            return this;
        }

        public InterstitialLoadAdConfig build() {
            return new InterstitialLoadAdConfig(listener);
        }
    }

    public static class InterstitialLoadAdConfig {
        private final InterstitialAdListener listener;

        InterstitialLoadAdConfig(InterstitialAdListener listener) {
            this.listener = listener;
        }
    }
}
