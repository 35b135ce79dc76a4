/*
 * Removes ads stored on the device in three ways: it asks PostHistoryDBShim to purge deleted ads
 * older than a number of hours, it runs the expiry check in OlAdsSyncUp, and it trims the stored
 * ads down to a maximum set in settings. Trimming sorts each ad into seen or unseen by its post
 * history, then removes ads one at a time through deleteAnAd. Each removal deletes the post row
 * and the ad's folder under the internal ads directory, and records the removal in post history.
 * Each method builds its own database and file helpers from the shared context, so the methods can
 * be called in any order.
 */
package com.telnotia.android.ads.OlAds;

import android.content.Context;

import com.telnotia.android.Log.Log;
import com.telnotia.android.ads.AdsSettingKey;
import com.telnotia.android.db.postDB.PostDBShim;
import com.telnotia.android.db.postHistoryDB.POST_HISTORY;
import com.telnotia.android.db.postHistoryDB.PostHistoryDBShim;
import com.telnotia.android.ds.Pair;
import com.telnotia.android.ds.PairUtil;
import com.telnotia.android.file.InternalFileHandler;
import com.telnotia.android.settings.Settings;

import java.util.ArrayList;

public class OlAdsCleanup {

    Context context;

    private static final String TAG = "OlAdsCleanup";

    public OlAdsCleanup(Context context) {
        this.context = context;
    }

    public void cleanUpDeletedXHrsAds(long maxDeletedHrs)
    {
       PostHistoryDBShim postHistoryDBShim = new PostHistoryDBShim(this.context);
        // maxDeletedHrs is passed through unchanged; the age test happens inside
        // PostHistoryDBShim.
        postHistoryDBShim.deleteHrsOldDeletedAdsPost(maxDeletedHrs);
    }

    public void cleanUpExpiredAds()
    {
        Log.d(TAG,"cleaning up expired ads ");

        OlAdsSyncUp olAdsSyncUp = new OlAdsSyncUp(this.context);
        // Expired ads are removed as a side effect: deleteTimeExpiredAds runs each stored ad
        // through the expiry check in OlAdsSyncUp, and that check deletes any ad whose saved
        // validTillTs has passed.
        olAdsSyncUp.deleteTimeExpiredAds();



    }
    //already seen ads are deleted first, oldest first
    public void cleanUpExcessAds()
    {
        PostDBShim postDBShim = new PostDBShim(this.context);
        PostHistoryDBShim postHistoryDBShim = new PostHistoryDBShim(this.context);
        // The limit is read from settings as text; Long.parseLong throws NumberFormatException if
        // it is not a whole number, and nothing here catches it.
        long maxAdsNos = Long.parseLong(Settings.getSetting(context,AdsSettingKey.MAX_NUMBER_OF_OLADS_TO_RETAIN,AdsSettingKey.MAX_NUMBER_OF_OLADS_TO_RETAIN_DEF));

        if(!(postDBShim.availableAdsCount() > maxAdsNos))
        {
            Log.d(TAG,"nothing to delete in OlAds");
            return;
        }

        ArrayList<Pair<String,Long>> already_seen_ads = new ArrayList<>();
        ArrayList<Pair<String,Long>> already_not_seen_ads = new ArrayList<>();

        ArrayList<String> all_ads_id = postDBShim.getAllAdsIds();
        Log.d(TAG,"allAdIds size:"+all_ads_id.size());
        for(String ad_id:all_ads_id)
        {
            Log.d(TAG,"ad_id:"+ad_id);
            POST_HISTORY post_history = postHistoryDBShim.get_post_history(ad_id);
            post_history.print_all();
            // A times_used above zero marks an ad as seen; zero or less puts it in the unseen
            // list, which is only drawn from once no seen ads remain.
            if(post_history.times_used >0)//already seen ad
            {
                already_seen_ads.add(new Pair<String, Long>(ad_id,post_history.receive_ts));
            }
            else{
                already_not_seen_ads.add(new Pair<String, Long>(ad_id,post_history.receive_ts));
            }
        }

        PairUtil.sortBySecond(already_seen_ads);
        PairUtil.sortBySecond(already_not_seen_ads);

        for(Pair<String,Long> each : already_seen_ads)
        {
            Log.d(TAG,"already seen:"+each.second+" "+each.first);
        }

        for(Pair<String,Long> each : already_not_seen_ads)
        {
            Log.d(TAG,"already not seen:"+each.second+" "+each.first);
        }

        // The count is queried again on every pass, so the loop stops as soon as the deletions
        // reach the limit. Example: with 12 ads, a limit of 10, three seen ads and one unseen ad,
        // the first two seen ads in sorted order are deleted and the unseen ad is kept.
        while ( postDBShim.availableAdsCount() > maxAdsNos )
        {
            if(already_seen_ads.size() >0) {
                deleteAnAd(already_seen_ads.get(0).first);
                already_seen_ads.remove(0);
            }
            else
            {
                deleteAnAd(already_not_seen_ads.get(0).first);
                already_not_seen_ads.remove(0);
            }
        }



    }

    public boolean deleteAnAd(String ad_id)
    {
        Log.d(TAG,"deleting ADs : ad_id:"+ad_id);
        PostDBShim postDBShim = new PostDBShim(this.context);
        InternalFileHandler internalFileHandler = new InternalFileHandler(this.context);
        PostHistoryDBShim postHistoryDBShim = new PostHistoryDBShim(this.context);


        // The folder and the history entry are only touched when the database deletion reports
        // success.
        if(postDBShim.deleteAPost(ad_id))
        {
            String AdFolderPath = internalFileHandler.internalStorageDir.getAbsolutePath()+"/"+
                    internalFileHandler.DIR_ADS+"/"+ad_id;

            internalFileHandler.deleteFolder(AdFolderPath);

            // Records the ad under the ads_deleted marker, the same marker OlAdsSyncUp uses when
            // it removes expired ads.
            postHistoryDBShim.addNewPost(ad_id,"ads_deleted");

        }

        return  false;
    }



}
