/*
 * Turns a JSON ad-sync response into an AdSyncData record. parseFromJson keeps the raw text and
 * stores the result of JsonSign.verifySign. It always reads the unsigned "temp" block, but reads
 * the ad's own fields only when that result is at least 4. Any parse or type error is caught, so
 * the caller always gets back a record holding whatever was filled in before the failure.
 */
package com.telnotia.android.ads.OlAds.parser;

import com.telnotia.android.adm.JsonSign;
import com.telnotia.android.ads.OlAds.data.AdSyncData;

import org.json.JSONObject;

public class AdSyncPaser
{

    private static String TAG = "AdSyncPaser";

    public static AdSyncData parseFromJson(String jsonData)
    {
        AdSyncData adSyncData = new AdSyncData();

        adSyncData.jsonData = jsonData;
        try
        {
            JSONObject result_obj;
            result_obj = new JSONObject(jsonData);

            // The signature result is stored first because it gates the block of signed fields
            // further down.
            adSyncData.signVal = JsonSign.verifySign(result_obj);

            /////////////////////////////////////////////////////////////////
            // non signed details                          

            if (result_obj.has("temp"))
            {
                JSONObject temp = result_obj.getJSONObject("temp");

                if (temp.has("sync_time"))
                {
                    String sync_time_str = temp.getString("sync_time");
                    // sync_time arrives as a string; a non-numeric value throws here, and through
                    // the catch it skips every field after it, including the signed ones.
                    adSyncData.syncTsMs = Long.parseLong(sync_time_str);
                }

                if (temp.has("my_view"))
                {
                    adSyncData.myViewCnt = temp.getLong("my_view");
                }

            }

            // Each read below is guarded by has(), so a key missing from the JSON leaves that
            // field as AdSyncData set it.
            if (adSyncData.signVal >= 4)
            {

                if (result_obj.has("ad_id"))
                {
                    adSyncData.ad_id = result_obj.getString("ad_id");
                }

                if (result_obj.has("deletion"))
                {
                    JSONObject deletion_status = result_obj.getJSONObject("deletion");
                    if (deletion_status.has("status"))
                        adSyncData.status = deletion_status.getString("status");
                }

                if (result_obj.has("valid_till"))
                {
                    adSyncData.validTillTs = result_obj.getLong("valid_till");
                }

                if (result_obj.has("remaining_views"))
                {
                    adSyncData.remainingViews = result_obj.getLong("remaining_views");
                }

                if (result_obj.has("view_per_user"))
                {
                    adSyncData.viewPerUser = result_obj.getLong("view_per_user");
                }
                if (result_obj.has("tp_ping_link"))
                {
                    adSyncData.tpPingLink = result_obj.getString("tp_ping_link");
                }

            }

        } catch (Exception e)
        {
            // Errors are only printed; the caller can tell a failure only from fields left unset.
            e.printStackTrace();
        }
        return adSyncData;
    }
}
