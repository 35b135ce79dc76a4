/*
 * Static entry points that start a post download from the posts server, using location and locale
 * from settings. sync_posts checks the database for downloaded posts. When there are none, it
 * starts a forced download of five posts that ignores the net-usage limit; otherwise it runs a
 * normal download that stops once the limit is exceeded.
 */
package com.telnotia.android.post;

import android.content.Context;

import com.telnotia.android.Log.Log;
import com.telnotia.android.db.netUsage.NetUsageDBShim;
import com.telnotia.android.db.postDB.PostDBShim;
import com.telnotia.android.settings.Settings;

import java.util.ArrayList;

public class PostOnlineDownloaderShim {
    private static String TAG="PostOnlineDownloaderShim";
    public static void sync_posts(Context context){

        //check if any post is available on device,
        if(force_download_iff_nothing_in_device(context)==0){
            //do normal download
            download_posts_from_server(context,0);
        }
    }

    public static void download_posts_from_server(Context context, int force_download){
        if(force_download==0 && !NetUsageDBShim.isOnlineDownloadAllowed(context)){
            Log.d(TAG,"Not downloading post, as net usage exceeded the limit.");
            return;
        }
        PostDownloader downloader = new PostDownloader(context);
        // When these settings are unset, country and language default to IN and en, and the last
        // known longitude and latitude default to 88.7 and 22.7.
        String[] country = new String[]{Settings.getSetting(context,"locale_country_code","IN")};
        String[] lang = new String[]{Settings.getSetting(context,"locale_lang_code","en")};
        downloader.getPostsMeta("",
                Settings.getSetting(context,"location_last_known_lon","88.7"),
                Settings.getSetting(context,"location_last_known_lat","22.7"),
                country,
                lang,
                force_download
        );
        Log.d(TAG,"getPostsMeta called!");
    }

    private static int force_download_iff_nothing_in_device(Context context) {
        PostDBShim postDBShim = new PostDBShim(context);
        ArrayList<String> posts = postDBShim.getAllDownloadedPostsSortByReceiveTimeASC();
        if(posts.size()==0){
            // Returning 1 tells sync_posts that a forced download has already started, so the
            // normal download is skipped.
            download_posts_from_server(context,5);
            return 1;
        }
        return 0;
    }

}
