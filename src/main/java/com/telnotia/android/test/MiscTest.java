/*
 * Holds test helpers: one removes all ad data from both internal storage and the post database,
 * and a placeholder test only echoes its input to the screen log.
 */
package com.telnotia.android.test;

import android.content.Context;
import android.widget.LinearLayout;

import com.telnotia.android.Log.Log;
import com.telnotia.android.db.postDB.PostDBShim;
import com.telnotia.android.file.InternalFileHandler;

import java.util.ArrayList;

public class MiscTest {
    private static String TAG = "MiscTest";

    public MiscTest() {
    }

    /**
     * deleteAllAds is destructive: it wipes the ads folder on disk, then removes every ad post
     * record one by one.
     */
    public static void deleteAllAds(Context context) {
        InternalFileHandler internalFileHandler=new InternalFileHandler(context);
        internalFileHandler.deleteFolder(internalFileHandler.getFullPath(internalFileHandler.DIR_ADS,""));

        //create back deleted folder
        internalFileHandler.createRequiredSubDirectory();

        PostDBShim postDBShim=new PostDBShim(context);
        ArrayList<String> allAdsPosts=postDBShim.getAllAdsIds();
        // Each deletion's success is only logged, and a failed delete does not stop the loop.
        for (String id : allAdsPosts) {
            boolean isDelSuccess=postDBShim.deleteAPost(id);
            Log.d(TAG,"isDelSuccess:"+isDelSuccess+" id:"+id);
        }


    }

    public static void runTests(Context context, LinearLayout linearLayout){
        sampleTest1(context,linearLayout,"sample data");

    }


    private static boolean sampleTest1(Context context, LinearLayout linearLayout, String data) {
        boolean result=true;
        Log.d(linearLayout,TAG,"sample data: "+data+" ");

        return result;
    }
}
