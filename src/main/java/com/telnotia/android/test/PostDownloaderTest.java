/*
 * Starts one PostDownloader.getPostsMeta request for three country codes and three language codes,
 * with empty strings for the first three arguments. It logs only that the call returned, and the
 * response itself is not inspected.
 */
package com.telnotia.android.test;

import android.content.Context;
import android.widget.LinearLayout;

import com.telnotia.android.Log.Log;
import com.telnotia.android.post.PostDownloader;

public class PostDownloaderTest {
    private static String TAG = "PostDownloaderTest";

    public PostDownloaderTest() {
    }

    public static void runPostDownloadTest(Context context,LinearLayout linearLayout){
        (new PostDownloader(context)).getPostsMeta("","","", new String[]{"IN","US","RU"}, new String[]{"EN","HI","BN"},0);
        Log.d(linearLayout, TAG, "getPostsMeta called!");
    }
}
