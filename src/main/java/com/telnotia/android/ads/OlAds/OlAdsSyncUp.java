/*
 * Keeps locally stored ads in step with a server. It queues ads whose last sync is older than the
 * configured interval, fetches each one's record from the domain's adSync endpoint, checks the
 * signature on the returned JSON and saves it as adSync.json in the ad's folder. The queue and the
 * domain are shared by the trigger, the timer thread and the response callback. triggerOlAdsSyncUp
 * fills the queue, a timer with a random delay takes one ad and sends its request, and
 * onGetJsonResponse handles the reply and schedules the next delayed start, so requests go out one
 * at a time until the queue is empty. The expiry check used for queuing also deletes ads whose
 * validity time has passed, and a server reply that marks an ad deleted removes it too.
 */
package com.telnotia.android.ads.OlAds;

import android.content.Context;

import com.telnotia.android.Log.Log;
import com.telnotia.android.adm.JsonSign;
import com.telnotia.android.ads.OlAds.data.AdSyncData;
import com.telnotia.android.ads.OlAds.parser.AdSyncPaser;
import com.telnotia.android.db.postDB.PostDBShim;
import com.telnotia.android.db.postHistoryDB.PostHistoryDBShim;
import com.telnotia.android.file.InternalFileHandler;
import com.telnotia.android.online.GetJsonTask;
import com.telnotia.android.settings.SettingKey;
import com.telnotia.android.settings.Settings;
import com.telnotia.android.utils.RandomNumberUtil;
import com.telnotia.android.utils.TimeUtil;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Queue;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONObject;

public class OlAdsSyncUp implements GetJsonTask.GetJsonCallback{

    private static final String TAG = "OlAdsSyncUp";
    Context context;
    /**
     * Ad ids waiting for a request; triggerOlAdsSyncUp fills it and startAdSync removes one id per
     * timer run.
     */
    Queue<String> queue;

    /**
     * Base URL saved by the latest trigger and read later, from the timer thread, when each
     * request URL is built.
     */
    String domain = "";

    public OlAdsSyncUp(Context context)
    {
        this.context = context;
        queue = new ArrayDeque<>();
    }

    public void triggerOlAdsSyncUp(String domain)
    {
        this.domain = domain;
        // The queue is rebuilt only when it is empty, so a trigger during an unfinished round
        // keeps the pending ids and only updates the domain; in either case a delayed start is
        // scheduled.
        if(queue.isEmpty())
        {
            PostDBShim postDBShim = new PostDBShim(this.context);
            // The ids are copied into a new list before the loop, because the calls to isToSyncNow
            // inside it may delete ads.
            ArrayList<String> all_ads_id = new ArrayList<>(postDBShim.getAllAdsIds());
            for(String ad_id:all_ads_id)
            {
                boolean is_ad_to_be_sync_now = isToSyncNow(ad_id);
                Log.d(TAG,"adID:"+ad_id+" "+is_ad_to_be_sync_now);
                if(is_ad_to_be_sync_now)
                {
                    queue.add(ad_id);
                }
            }
        }

        //random delay to make server request timings random
       startAdSyncWithDelay();

    }

    private  void startAdSyncWithDelay()
    {
        int delay = RandomNumberUtil.randomNumberBetween(3000,20000);

        Log.d(TAG,"scheduling ad sync in "+delay+" ms");
        // Each call creates a new Timer, whose own background thread runs startAdSync and then ends,
        // as the task cancels its Timer.
        Timer timer = new Timer();
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                Log.d(TAG,"starting ad sync "+TimeUtil.getTimeStampMillis());
                startAdSync();
                timer.cancel();
            }
        },delay);
    }

    private void startAdSync()
    {
        // An empty queue ends the chain: no request is sent, so no response arrives to schedule
        // another run.
        if(!queue.isEmpty())
        {
            String ad_id = queue.remove();
            Log.d(TAG,"ad syncing for "+ad_id);

            adSyncUp(domain,ad_id);

        }
    }

    public void deleteTimeExpiredAds()
    {
        Log.d(TAG,"deleteTimeExpiredAds");
        PostDBShim postDBShim = new PostDBShim(this.context);

        ArrayList<String> all_ads_id = new ArrayList<>(postDBShim.getAllAdsIds());


        for(String ad_id:all_ads_id)
        {
             // Only logs the result, but isToSyncNow first deletes the ad if its saved validTillTs
             // is in the past, and that is how this method removes expired ads.
             Log.d(TAG, "adID:" + ad_id + " " + isToSyncNow(ad_id));

        }

    }


    private  boolean isToSyncNow(String ad_id)
    {
        // The interval is treated as milliseconds, since it is subtracted from the current
        // millisecond timestamp; a non-numeric setting makes parseLong throw.
        long ads_interval_sync_time = Long.parseLong(Settings.getSetting(context , SettingKey.AD_SYNC_INTERVAL , SettingKey.AD_SYNC_INTERVAL_DEF));
        long cur_time_stamp_ms = TimeUtil.getTimeStampMillis();
        InternalFileHandler internalFileHandler = new InternalFileHandler(this.context);
        // An ad with no folder under DIR_ADS has no saved sync data, so it keeps the default of
        // true.
        String ad_folder = internalFileHandler.isExists(internalFileHandler.DIR_ADS,ad_id)? internalFileHandler.DIR_ADS : "";
        boolean toSync = true;// sync by default when no sync data is available

        if(!ad_folder.equals(""))
        {
            Log.d(TAG,"fetching adSync:");
            if(internalFileHandler.isExists(ad_folder+"/"+ad_id,"adSync.json"))
            {
                String adSync_data_json = internalFileHandler.readFromTextFile(ad_folder+"/"+ad_id,
                        "adSync.json");

                AdSyncData adSyncData = AdSyncPaser.parseFromJson(adSync_data_json);

                long last_synced_ts = adSyncData.syncTsMs;

                //delete ad if expired
                if(adSyncData.validTillTs < cur_time_stamp_ms)
                {
                    // Deletes the post, the folder and the history entry of an ad whose validity
                    // timestamp is already earlier than now.
                    this.deleteAnAd(ad_id);
                }

                Log.d(TAG, "ad sync time:" + adSyncData.syncTsMs);

                // Example: with an interval of 3600000, a current time of 10000000 and a last sync
                // of 6000000, the test is 6000000 <= 6400000, so the ad is due; a last sync of
                // 7000000 would not be.
                toSync = last_synced_ts <= (cur_time_stamp_ms - ads_interval_sync_time);
            }

        }
        return  toSync;
    }


    public void adSyncUp( String domain, String ad_id)
    {
        // The ad id is appended to the path exactly as stored, with no encoding.
        String ad_sync_url = domain+"/api/v1/adSync/"+ad_id;
        Log.d(TAG,"Ad sync url "+ad_sync_url);

        GetJsonTask getJsonTask = new GetJsonTask(this);
        // The request runs through GetJsonTask, and its reply comes back through onGetJsonResponse
        // on this same instance.
        getJsonTask.execute(ad_sync_url);
    }


    @Override
    public void onGetJsonResponse(String res) {
        Log.d(TAG,"res:"+res);
        processAdSyncRes(res);
        // The next start is scheduled even when the reply was empty or failed to parse, because
        // processAdSyncRes returns early or catches the error in those cases.
        startAdSyncWithDelay();//delay for next server request interval

    }

    private void saveSyncData(String ad_id, String data)
    {
        InternalFileHandler internalFileHandler = new InternalFileHandler(this.context);

        // Sync data is written only for an ad whose folder already exists; for any other id the
        // data is dropped.
        String ad_folder = internalFileHandler.isExists(internalFileHandler.DIR_ADS,ad_id)? internalFileHandler.DIR_ADS : "";

        if (!ad_folder.equals("")) {

            Log.d(TAG, "saving adSync:" + data);
            internalFileHandler.writeToFile(ad_folder + "/" + ad_id, "adSync.json", data);
        }
    }

    private void processAdSyncRes(String res)
    {
        if(res ==null || res.equals(""))
            return;

        try {
            JSONObject jsonObject = new JSONObject(res);
            // Missing status or id fields become empty strings, so a reply without a status
            // matches neither branch and is ignored.
            String status = jsonObject.has("status")?jsonObject.getString("status"):"";
            String id = jsonObject.has("id")?jsonObject.getString("id"):"";
            if(status.equals("success"))
            {
                String data = jsonObject.getString("data");
                JSONObject data_json = new JSONObject(data);
                String ad_id = "";

                Log.d(TAG,"before json sign verification: "+data);
                Log.d(TAG, "before json sign verification: "+data_json.toString());
                if(data_json.has("tp_ping_link"))
                {
                    Log.d(TAG,data_json.getString("tp_ping_link"));
                }

                long match = JsonSign.verifySign(data_json);
                // The data is saved or acted on only when verifySign returns 4 or more; any lower
                // result is logged as an auth failure and nothing is written.
                if (match >= 4) {

                    // ad_id comes from the signed data, not from the reply's top-level id.
                    if(data_json.has("ad_id"))
                        ad_id = data_json.getString("ad_id");

                    //add updated timestamp

                    JSONObject temp_json;
                    if(data_json.has("temp"))
                    {
                        temp_json = data_json.getJSONObject("temp");
                    }
                    else
                    {
                        temp_json = new JSONObject();
                    }
                    // The local sync time is stored as text under temp.sync_time, next to any temp
                    // values the server sent, before the whole object is saved.
                    temp_json.put("sync_time",""+TimeUtil.getTimeStampMillis());
                    data_json.put("temp" , temp_json);

                    String wSyncTime = data_json.toString();
                    Log.d(TAG,"wSyncTime:"+wSyncTime);
                    saveSyncData(ad_id,wSyncTime);

                    JSONObject deletion_data = (data_json.has("deletion")?data_json.getJSONObject("deletion"):null);

                    //processing deletion data here

                if(!ad_id.equals("") && deletion_data != null){
                    Log.d(TAG, "delData:" + deletion_data);
                    processDelData(ad_id, deletion_data);
                }

                }
                else
                {
                    //authentication error
                    Log.e(TAG,"Server auth failed");
                }



            }
            else if(status.equals("not_found"))
            {
                // For an id the server does not know, a record holding only temp.sync_time is
                // saved under the reply's top-level id, provided that ad's folder exists.
                JSONObject data_json = new JSONObject();
                JSONObject temp_json = new JSONObject();
                temp_json.put("sync_time",""+TimeUtil.getTimeStampMillis());
                data_json.put("temp" , temp_json);
                saveSyncData(id,data_json.toString());
            }
        } catch (Exception e) {
            e.printStackTrace();
            Log.e(TAG,"json error: "+e.getMessage());
        }



    }

    private void processDelData(String ad_id , JSONObject deletion_data)
    {
        try {
            String delStatus = deletion_data.has("status")?deletion_data.getString("status"):"";
            // Only a status of deleted removes the ad; any other value, or no status, leaves it in
            // place.
            if(delStatus.equals("deleted"))
            {

               Log.d(TAG,"deleting deleted ad "+ad_id);
                PostDBShim postDBShim = new PostDBShim(this.context);
                postDBShim.deleteAPost(ad_id);

                InternalFileHandler internalFileHandler = new InternalFileHandler(this.context);
                internalFileHandler.deleteFolder(internalFileHandler.getInternalDirPath()+"/"+internalFileHandler.DIR_ADS+"/"+ad_id);

                PostHistoryDBShim postHistoryDBShim = new PostHistoryDBShim(this.context);
                // Marks the history entry as deleted, which differs from the ads_deleted marker
                // used for expiry and cleanup removals.
                postHistoryDBShim.addNewPost(ad_id , "deleted");
            }

        } catch (Exception e) {

            Log.e(TAG,"json error: "+e.getMessage() );
        }

    }

    /**
     * Removes the post row, then the ad folder, then records ads_deleted in post history; the
     * later steps run whatever result the database deletion returns.
     */
    private void deleteAnAd(String ad_id)
    {
        Log.d(TAG,"deleting ad : "+ad_id);
        PostDBShim postDBShim = new PostDBShim(this.context);
        postDBShim.deleteAPost(ad_id);

        InternalFileHandler internalFileHandler = new InternalFileHandler(this.context);
        internalFileHandler.deleteFolder(internalFileHandler.getInternalDirPath() + "/"+
                internalFileHandler.DIR_ADS+"/"+ad_id);

        PostHistoryDBShim postHistoryDBShim = new PostHistoryDBShim(this.context);
        postHistoryDBShim.addNewPost(ad_id , "ads_deleted");

    }

}
