/*
 * Uploads one of the user's undeleted posts, picked at random. The chosen post is moved to the
 * send stage by Post, after which the code reads its zip from the internal send-temp folder. It
 * logs that file's size and starts a PostUploaderTask with the zip path and the upload endpoint.
 */
package com.telnotia.android.test;

import android.content.Context;
import android.widget.LinearLayout;

import com.telnotia.android.Log.Log;
import com.telnotia.android.db.postDB.PostDBShim;
import com.telnotia.android.file.InternalFileHandler;
import com.telnotia.android.post.Post;
import com.telnotia.android.post.PostUploaderTask;
import com.telnotia.android.settings.SettingKey;
import com.telnotia.android.settings.Settings;
import com.telnotia.android.utils.RandomNumberUtil;

import java.util.ArrayList;

public class UploadAPostTest {
    private static String TAG = "UploadAPostTest";

    public static void runTests(Context context, LinearLayout linearLayout){
        PostDBShim postDBShim=new PostDBShim(context);
        ArrayList<String> myPostsId=postDBShim.getAllMyUndeletedPostsSortByReceiveTime();
        // With no such posts, nothing runs.
        if(myPostsId.size()>0){
            String postId=myPostsId.get(RandomNumberUtil.randomNumberBetween(0,myPostsId.size()));

            uploadAPost(context,linearLayout,postId);
        }

    }

    private static void uploadAPost(Context context, LinearLayout linearLayout, String postId) {
        Log.d(linearLayout,TAG,"Uploading post : "+postId);

        Post post=new Post(context);
        InternalFileHandler internalFileHandler=new InternalFileHandler(context);

        // The zip path below is used only after this move succeeds, so the upload is skipped
        // otherwise.
        boolean movedToSend=post.movePostToSend(postId);
        if(movedToSend){
            String[] arr = new String[2];
            // The array order is fixed. Index 0 is the local zip path, and index 1 is the
            // endpoint, built from the POSTS_HOST setting (read with POSTS_HOST_DEF as its
            // default) plus the upload path.
            arr[0] = internalFileHandler.getInternalDirPath()+"/"+internalFileHandler.DIR_SEND_TEMP+"/"+postId+".zip";
            arr[1] = Settings.getSetting(context, SettingKey.POSTS_HOST, SettingKey.POSTS_HOST_DEF) + "/api/v1/uploadPost/";

            long fileSize=internalFileHandler.getFileSize(internalFileHandler.DIR_SEND_TEMP,postId+".zip");

            Log.d(linearLayout,TAG,"Uploading post : "+postId+".zip "+fileSize);

            // The upload's outcome is not logged here.
            new PostUploaderTask().execute(arr);


        }else{
            Log.d(TAG,"failed to move to send");
        }

    }
}
