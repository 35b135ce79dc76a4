/*
 * Copies every stored post to the device's picture directory as a zip file. Post ids come ordered
 * by receive time. For each one the code checks the post exists and asks Post to move it to the
 * send stage. On success it copies the resulting zip from the internal send-temp folder to the
 * external location.
 */
package com.telnotia.android.test;

import android.content.Context;
import android.widget.LinearLayout;

import com.telnotia.android.Log.Log;
import com.telnotia.android.db.postDB.PostDBShim;
import com.telnotia.android.file.ExternalFileHandler;
import com.telnotia.android.file.InternalFileHandler;
import com.telnotia.android.post.Post;

import java.util.ArrayList;

public class PostExporterTest {
    private static String TAG = "PostExporterTest";

    public PostExporterTest() {
    }


    public static void exportAllPosts(Context context,LinearLayout linearLayout) {
        PostDBShim postDBShim=new PostDBShim(context);
        ArrayList<String> postIds=postDBShim.getAllPostsSortByReceiveTime();

        Post post=new Post(context);
        for (String postId : postIds) {
            Log.d(linearLayout,TAG,"postId:"+postId);
            // Ids whose post does not exist are skipped without logging a reason.
            if(post.isPostExist(postId)){
                //post exist
                boolean isMovedToSend=post.movePostToSend(postId);
                if(isMovedToSend){
                    // The copy reads the zip from the send-temp folder, so it runs only after
                    // movePostToSend reports success.
                    boolean isSavedToExportLoc=exportFromSend(context,postId);
                    Log.d(linearLayout,TAG,"isExported:"+isSavedToExportLoc);
                }
            }

        }

    }

    private static boolean exportFromSend(Context context,String postId) {
        // The export file is named after the post id, so exporting the same post again targets the
        // same path.
        String exportLocation=ExternalFileHandler.getPictureDirectory().getAbsolutePath()+"/"+postId+".zip";

        InternalFileHandler internalFileHandler=new InternalFileHandler(context);
        String importLocation=internalFileHandler.internalStorageDir.getAbsolutePath()+"/"+internalFileHandler.DIR_SEND_TEMP+"/"+postId+".zip";
        return internalFileHandler.copyFile(importLocation,exportLocation);

    }


}
