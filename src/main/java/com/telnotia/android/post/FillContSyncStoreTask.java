/*
 * Runs on a background thread to fill the shared singleton store with the parsed contSync.json of
 * each post in the post database, keyed by post ID, in the database's receive-time order. The
 * result string is always empty and onPostExecute does nothing, so callers get no completion
 * signal from it.
 */
package com.telnotia.android.post;

import android.content.Context;
import android.os.AsyncTask;

import com.telnotia.android.adm.data.ContSyncData;
import com.telnotia.android.adm.parser.ContSyncPaser;
import com.telnotia.android.db.postDB.PostDBShim;
import com.telnotia.android.file.InternalFileHandler;

import java.util.ArrayList;

public class FillContSyncStoreTask extends AsyncTask<String, Void, String> {
    private static final String TAG = "FillContSyncStoreTask";
    Context context;

    public FillContSyncStoreTask(Context context) {
        this.context = context;
    }
    @Override
    protected String doInBackground(String... params) {
        StringBuilder sb = new StringBuilder();

        ContSyncStore csStore = ContSyncStore.getInstance();
        PostDBShim postDBShim = new PostDBShim(context);
        InternalFileHandler ifh = new InternalFileHandler(context);

        ArrayList<String> postIds = postDBShim.getAllPostsSortByReceiveTime();
        Post post = new Post(context);

        // load the contSync.json of every stored post into the shared store
        for(String postID: postIds){
            String dir = post.getPostDir(postID);
            // An empty directory means none of the download, post or ads directories holds the
            // post folder, so the post is skipped.
            if(!dir.equals("")){
                if(ifh.isExists(dir+"/"+postID, "contSync.json")){
                    String json = ifh.readFromTextFile(dir+"/"+postID, "contSync.json");
                    ContSyncData cs = ContSyncPaser.parseFromJson(json);
                    // A later put for the same ID replaces the earlier entry.
                    csStore.put(postID, cs);
                }
            }
        }

        return sb.toString();
    }

    @Override
    protected void onPostExecute(String result) {
    }
}
