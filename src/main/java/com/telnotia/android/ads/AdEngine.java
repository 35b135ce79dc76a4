/*
 * Singleton that decides whether an ad may be shown now and, if so, picks one of three providers
 * at random. It reads its timing limits from stored settings and starts ad loads as a side effect
 * of checking. It weights the providers that have an ad ready by their stored priorities, shows
 * the chosen one and records the show time. The AdMob, OLAds and MetaAd instances live as long as
 * the singleton and share its first Context. setActivity must be called before AdMob can be
 * chosen.
 */
package com.telnotia.android.ads;

import android.app.Activity;
import android.content.Context;
import android.view.View;

import com.telnotia.android.Log.Log;
import com.telnotia.android.ads.OlAds.OLAds;
import com.telnotia.android.ads.thirdPartyAds.AdMob;
import com.telnotia.android.ads.thirdPartyAds.MetaAd;
import com.telnotia.android.db.settingDB.SettingDBShim;
import com.telnotia.android.online.InternetUtil;
import com.telnotia.android.settings.Settings;
import com.telnotia.android.utils.RandomNumberUtil;
import com.telnotia.android.utils.TimeUtil;

import java.util.ArrayList;

public class AdEngine {

    private static String TAG = "AdEngine";
    /**
     * Needed only for AdMob interstitials; while null, AdMob is left out of the choice.
     */
    Activity activity = null;
    Context context;
    private static AdEngine instance;
    public static boolean isAdPlaying = false;
    public static boolean isLastAdValid = false;
    boolean isPlaying = false;
    OLAds oLAds;
    AdMob adMob;
    MetaAd metaAd;

    /**
     * Starts the AdMob and Meta loads only if the internet is up when the engine is built; later
     * loads happen in isAdToShowNow.
     */
    private AdEngine(Context context) {
        this.context = context;
        oLAds = new OLAds(context);
        adMob = new AdMob(context);
        metaAd = new MetaAd(context);
        if (InternetUtil.isInternetAvailable(context)) {
            Log.d(TAG, "internet available");
            adMob.loadInterstitialAd();
            metaAd.loadAd();
        } else {
            Log.d(TAG, "internet unavailable");
        }
    }

    public void setActivity(Activity activityIn) {
        this.activity = activityIn;
    }

    /**
     * The first caller's Context is kept for the life of the process; the Context passed on later
     * calls is ignored.
     */
    public static synchronized AdEngine getInstance(Context context) {
        if (instance == null) {
            Log.d(TAG, "creating new instance of AdEngine");
            instance = new AdEngine(context);
        }
        return instance;
    }

    /**
     * Besides answering, it starts an AdMob load if none is loaded or loading, and a Meta load if
     * none is ready, each only with internet. Then two gates apply. First, no ad if the app
     * resumed less than the init interval ago. Second, the time since the last ad must exceed the
     * minimum interval. With the defaults, resumeTS=0 and prev=1000 at curr=250000: 250000 ≥
     * 210000 passes the first gate, and 249000 > 240000 gives true.
     */
    public boolean isAdToShowNow() {
        Long curr = TimeUtil.getTimeStampMillis();
        Long prev = Long.parseLong(Settings.getSetting(context, AdsSettingKey.LAST_AD_SHOWN_TS_MS, AdsSettingKey.LAST_AD_SHOWN_TS_MS_DEF));
        long minIntMs = Long.parseLong(Settings.getSetting(context, AdsSettingKey.MIN_AD_INTERVAL_MS, AdsSettingKey.MIN_AD_INTERVAL_MS_DEF));
        long minIniInter = Long.parseLong(Settings.getSetting(context, AdsSettingKey.MIN_AD_INTERVAL_INIT_MS, AdsSettingKey.MIN_AD_INTERVAL_INIT_MS_DEF));
        if (!AdConst.isIntLoaded && !AdConst.isIntLoading) {
            if (InternetUtil.isInternetAvailable(context)) {
                adMob.loadInterstitialAd();
            }
        }
        if (!metaAd.isAdAvailable()) {
            if (InternetUtil.isInternetAvailable(context)) {
                metaAd.loadAd();
            }
        }

        SettingDBShim settingDBShim = new SettingDBShim(context);
        // resumeTS comes from SettingDBShim, not from Settings like the other values.
        long resumeTs = Long.parseLong(settingDBShim.getSetting("resumeTS"));
        if (curr - resumeTs < minIniInter) {
            Log.d(TAG, "app just resumed No Ads");
            return false;
        }
        Log.d(TAG, "curr:" + curr + " prev:" + prev + " minInt:" + minIntMs + " diff:" + (curr - prev));
        return (curr - prev > minIntMs);
    }

    public void showAnAd(View view) {

        // isAdToShowNow runs twice here, once for this log and once for the check, so its load
        // side effects can fire twice.
        Log.d(TAG, "isAdToShow? " + isAdToShowNow());
        if (!isAdToShowNow()) {
            return;
        }
        // These two lists stay aligned: index i in adDistribution is the weight for the provider
        // named at index i in adName.
        ArrayList<Long> adDistribution = new ArrayList<>();
        ArrayList<String> adName = new ArrayList<>();
        if (AdConst.isIntLoaded&&activity!=null) {
            long priority = Long.parseLong(Settings.getSetting(context, "AdMobpriority", AdMob.adProviderDefaultPrio + ""));
            adDistribution.add(priority);
            adName.add("AdMob");
        }
        if (oLAds.isAdAvailable()) {
            long priority = Long.parseLong(Settings.getSetting(context, "OLAdspriority", OLAds.adProviderDefaultPrio + ""));
            adDistribution.add(priority);
            adName.add("OLAds");
        }

        if (metaAd.isAdAvailable()) {
            long priority = Long.parseLong(Settings.getSetting(context, "MetaAdpriority", MetaAd.adProviderDefaultPrio + ""));
            adDistribution.add(priority);
            adName.add("MetaAd");
        }

        if (adDistribution.size() > 0) {
            long adDist[] = new long[adDistribution.size()];
            for (int i = 0; i < adDistribution.size(); i++) {
                adDist[i] = adDistribution.get(i);
                Log.d(TAG, "available ad providers:" + adName.get(i));
            }
            // The providers' priorities serve as weights. A negative index becomes an empty name
            // and falls through to the default case, so nothing is shown.
            int selectedAdIndex = RandomNumberUtil.weightedRandomNumber(adDist, adDist.length);
            String selectedAd = selectedAdIndex < 0 ? "" : adName.get(selectedAdIndex);
            Log.d(TAG, "choosen ad: " + selectedAd);
            switch (selectedAd) {
                case "OLAds":{
                    oLAds.show_ad(view);
                    // Recording the show time here starts the minimum interval counting at once,
                    // even before the ad closes.
                    Settings.setSetting(context, AdsSettingKey.LAST_AD_SHOWN_TS_MS, TimeUtil.getTimeStampMillisString());
                    isLastAdValid = true;
                    break;
                }
                case "AdMob":{
                    adMob.showInterstitialAd(activity);
                    Settings.setSetting(context, AdsSettingKey.LAST_AD_SHOWN_TS_MS, TimeUtil.getTimeStampMillisString());
                    isLastAdValid = true;
                    break;
                }
                case "MetaAd":{
                    metaAd.showAd();
                    Settings.setSetting(context, AdsSettingKey.LAST_AD_SHOWN_TS_MS, TimeUtil.getTimeStampMillisString());
                    isLastAdValid = true;
                    break;
                }
                default:{
                    Log.e(TAG, "choosing some other unlisted provider");
                    isAdPlaying = false;
                }
            }
        } else {
            isAdPlaying = false;
            isLastAdValid = false;
        }
    }

    /**
     * Restarts the interval at close time, so a long ad does not eat into the gap before the next
     * one. Nothing is written when the last call showed no ad.
     */
    public void adClosed() {
        Log.d(TAG, "Ad closed callled!");
        if (isLastAdValid) {
            Settings.setSetting(context, AdsSettingKey.LAST_AD_SHOWN_TS_MS, TimeUtil.getTimeStampMillisString());
        }
    }

    public ArrayList<String> getAllAvailableOLAds() {
        return oLAds.getAllAvailableAdIds();
    }
}
