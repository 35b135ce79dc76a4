/*
 * Asks the server about locally stored posts and acts on its replies. triggerContentSyncUp queues
 * undeleted posts whose last recorded sync is older than the configured interval. A timer then
 * sends one contSync request per post after a random delay. Each reply is handled in
 * onGetJsonResponse, which schedules the next request, and the chain stops once startContentSync
 * finds the queue empty. A verified reply is saved as contSync.json beside the post, and it may
 * delete the post or start an upload check.
 */
package com.telnotia.android.adm;

import android.content.Context;

import com.telnotia.android.Log.Log;
import com.telnotia.android.adm.data.ContSyncData;
import com.telnotia.android.adm.parser.ContSyncPaser;
import com.telnotia.android.db.postDB.PostDBShim;
import com.telnotia.android.db.postHistoryDB.PostHistoryDBShim;
import com.telnotia.android.file.InternalFileHandler;
import com.telnotia.android.online.GetJsonTask;
import com.telnotia.android.post.ContSyncStore;
import com.telnotia.android.post.Post;
import com.telnotia.android.post.PostUploaderTask;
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

public class ContentSyncUp implements GetJsonTask.GetJsonCallback {
    private static String TAG = "ContentSyncUp";
    /**
     * Overwritten on every trigger and read by every later request in the chain, including the
     * upload check, so all queued posts use the most recent trigger's domain.
     */
    String domain = "";
    Context context;
    /**
     * Post IDs waiting for a contSync request; it is refilled only when empty and drained one ID
     * per timer firing, under this object's lock.
     */
    Queue<String> queue;

    ContentSyncUp(Context context) {
        this.context = context;
        queue = new ArrayDeque<String>();
    }

    //asyncron
    public synchronized void triggerContentSyncUp(String _domain){
        this.domain = _domain;
        // The queue is rebuilt only after the previous pass has drained it. A call made while IDs
        // are still waiting adds nothing, but it still schedules one more delayed start below, and
        // that start runs alongside the existing chain.
        if(queue.isEmpty()){
            //sync contents in download and post directory
            Post postobj = new Post(context);
            ArrayList<String> temp = new ArrayList<String>(postobj.getAllUndeletedPost());
            for (String postID : temp) {
                boolean toSync = this.isToSyncNow(postID);
                Log.d(TAG,"postID:"+postID+" "+toSync);
                if(toSync){
                    queue.add(postID);
                }
            }
        }
        // Scheduled even when nothing was queued; the timer then fires, startContentSync finds an
        // empty queue, and nothing further happens.
        startContentSyncWithDelay();
    }

    private void startContentSyncWithDelay(){
        // A random wait of about 3 to 20 seconds before each request; every call starts a new
        // Timer thread, which ends after its one task.
        int delay = RandomNumberUtil.randomNumberBetween(3000,20000);
        Log.d(TAG,"scheduling cont sync in "+delay+" ms");
        Timer timer = new Timer();
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                timer.cancel();
                Log.d(TAG,"starting content sync "+ TimeUtil.getTimeStampMillis());
                startContentSync();
            }
        }, delay);
    }

    private synchronized void startContentSync(){
        // With an empty queue no request is sent, so no response arrives and no further delay is
        // scheduled; this is how a pass ends.
        if(!queue.isEmpty()){
            String postId = queue.remove();
            Log.d(TAG,"content syncing for "+postId);
            contSyncUp(domain,postId);
        }
    }

    /**
     * Returns true unless a stored contSync.json shows a recent sync. The post folder is looked up
     * under the download directory first, then under the post directory; a post found in neither,
     * or without the file, counts as due. Example: interval 3600000, now 10000000, last sync
     * 9000000; 9000000 > 6400000, so the post is skipped.
     */
    private boolean isToSyncNow(String postID){
        boolean res = true;
        long sync_interval = Long.parseLong(Settings.getSetting(context, SettingKey.CONT_SYNC_INTERVAL, SettingKey.CONT_SYNC_INTERVAL_DEF));
        long now = TimeUtil.getTimeStampMillis();
        InternalFileHandler fileHandler = new InternalFileHandler(context);
        String path = "";
        if(fileHandler.isExists(fileHandler.DIR_DOWNLOAD,postID)){
            path = fileHandler.DIR_DOWNLOAD;
        }else if(fileHandler.isExists(fileHandler.DIR_POST,postID)){
            path = fileHandler.DIR_POST;
        }
        if(!path.equals("")){
            Log.d(TAG,"fetching contSync:");
            if(fileHandler.isExists(path+"/"+postID,"contSync.json")){
                String contSyncData = fileHandler.readFromTextFile(path+"/"+postID,"contSync.json");
                ContSyncData csdObj = ContSyncPaser.parseFromJson(contSyncData);
                long lastSync = csdObj.syncTsMs;
                Log.d(TAG,"content sync time:"+csdObj.syncTsMs);
                //synced recently enough, skip
                if( lastSync > (now-sync_interval) ){
                    res =false;
                }
            }
        }

        return res;
    }
    //asyncron GET to string
    public void contSyncUp(String domain,String contentID){
        // Requests domain/api/v1/contSync/<contentID> asynchronously; the reply reaches this
        // object's onGetJsonResponse, which keeps the queue chain going.
        String url = domain+"/api/v1/contSync";
        url = url+"/"+contentID;
        Log.d(TAG,"Content sync url "+url);
        new GetJsonTask(this).execute(url);
    }

    /**
     * Starts an upload only when the reply names the same ID and its isExists value is exactly the
     * string "0". A missing key, any other value, an empty reply or unparseable JSON leaves the
     * post alone.
     */
    private void uploadIfNotPresent(String response,String domain,String contentID){
        if(!response.equals("")){
            try {
                JSONObject object = new JSONObject(response);
                String id = "";
                String isExists = "";
                if(object.has("id")) id = object.getString("id");
                if(object.has("isExists")) isExists = object.getString("isExists");
                Log.d(TAG,id+": isExists:"+isExists);
                if(id.equals(contentID) && isExists.equals("0")){
                    //if not exists then upload
                    proccessToUploadRequest(domain,contentID);
                }
            }catch (Exception e){
                Log.e(TAG,"json error while upload file check isExists response parsing");
            }
        }
    }

    /**
     * The anonymous callback uses the domain and ID passed to this method, not the field. This
     * reply never reaches onGetJsonResponse, so it does not advance the queue.
     */
    private void checkIfFileAlreadyUploaded(String domain,String contentID){
        String url = domain+"/api/v1/isPostExist";
        url = url+"/"+contentID;
        Log.d(TAG,"Content sync isPostExist url "+url);
        new GetJsonTask(new GetJsonTask.GetJsonCallback() {
            @Override
            public void onGetJsonResponse(String response) {
                Log.d(TAG,"IsPostExistsRes:"+response);
                uploadIfNotPresent(response,domain,contentID);
            }
        }).execute(url);
    }

    @Override
    public void onGetJsonResponse(String response) {
        Log.d(TAG,"res:"+response);
        // Processing comes first and catches its own JSON errors, so the next delayed request is
        // scheduled whatever the reply contained.
        processContentSyncRes(response);
        startContentSyncWithDelay();
    }

    /**
     * Resolves the folder the same way as isToSyncNow, so the next check reads the file written
     * here. If the post is in neither directory nothing is written, but the ContSyncStore entry is
     * still replaced.
     */
    private void saveSyncData(String _contentID,String _syncData){
        //save the sync time
        InternalFileHandler fileHandler = new InternalFileHandler(context);
        String path = "";
        if(fileHandler.isExists(fileHandler.DIR_DOWNLOAD,_contentID)){
            path = fileHandler.DIR_DOWNLOAD;
        }else if(fileHandler.isExists(fileHandler.DIR_POST,_contentID)){
            path = fileHandler.DIR_POST;
        }

        if(!path.equals("")){
            fileHandler.writeToFile(path+"/"+_contentID,"contSync.json",_syncData);
        }
        //update the sync store
        ContSyncStore.getInstance().put(_contentID,ContSyncPaser.parseFromJson(_syncData));
    }

    /**
     * A "success" reply is saved and acted on only when its data payload passes verifySign with
     * the ssign bit set. A "not_found" reply saves a record holding only a sync time, keyed by the
     * top-level id. Any other status is ignored.
     */
    private void processContentSyncRes(String response){
        if(response != null && !response.equals("")){
            try {
                JSONObject object = new JSONObject(response);
                String status = "";
                String contentID = "";
                if(object.has("status")) status = object.getString("status");
                if(object.has("id")) contentID = object.getString("id");
                if(status.equals("success")){
                    //its a valid content
                    String data = object.getString("data");
                    JSONObject data_json = new JSONObject(data);
                    long server_auth = JsonSign.verifySign(data_json);
                    // verifySign returns -1 on failure, otherwise an OR of 1 (sign), 2 (csign) and
                    // 4 (ssign), so 4 to 7 all include a valid ssign; for example, csign plus
                    // ssign gives 6.
                    if( server_auth >= 4 ){
                        //save the sync time
                        String post_id = "";
                        // The saved record and every later step use post_id from the verified
                        // payload, not the top-level id.
                        if( data_json.has("post_id") ) post_id = data_json.getString("post_id");

                        JSONObject obj = new JSONObject();
                        obj.put("sync_time",TimeUtil.getTimeStampMillis() + "");
                        // verifySign drops the temp key before hashing, so adding the local sync
                        // time does not change the id it computes for this data.
                        data_json.put("temp",obj);
                        String sync_data = data_json.toString();
                        Log.d(TAG,"wSyncTime:"+sync_data);
                        saveSyncData(post_id,sync_data);
                        JSONObject del_data = null;
                        JSONObject comments = null;
                        long likeCnt = 0;
                        long dislikeCnt = 0;
                        long favCnt = 0;
                        long toUpload = 0;
                        if( data_json.has("deletion") ) del_data = data_json.getJSONObject("deletion");
                        if( data_json.has("comments") ) comments = data_json.getJSONObject("comments");
                        if( data_json.has("like_cnt") ) likeCnt = data_json.getLong("like_cnt");
                        if( data_json.has("dislike_cnt") ) dislikeCnt = data_json.getLong("dislike_cnt");
                        if( data_json.has("fav_cnt") ) favCnt = data_json.getLong("fav_cnt");
                        if( data_json.has("to_upload") ) toUpload = data_json.getLong("to_upload");
                        if(!post_id.equals("") && del_data!= null){
                            //deleted
                            Log.d(TAG,"delData:"+del_data);
                            processDelData(post_id,del_data);
                        }
                        // The counters and comments are only logged; nothing is stored from them.
                        if(likeCnt != 0 || dislikeCnt != 0 || favCnt != 0){
                            Log.d(TAG,"likecnt:"+likeCnt+" disLikeCnt:"+dislikeCnt+" favCnt:"+favCnt);
                        }
                        if(comments != null){
                            Log.d(TAG,"commentData:"+comments);
                        }
                        // Only an exact to_upload of 1 together with a known post_id starts the
                        // existence check.
                        if(!post_id.equals("") && toUpload == 1 ){
                            Log.d(TAG,"uploading the post to server :"+post_id);
                            this.checkIfFileAlreadyUploaded(domain,post_id);
                        }else{
                            Log.d(TAG,"no need to upload the post to server :"+post_id);
                        }

                    }else{
                        Log.e(TAG,"Server Auth failed");
                    }
                }else if(status.equals("not_found")){
                    JSONObject obj = new JSONObject();
                    obj.put("sync_time",TimeUtil.getTimeStampMillis() + "");
                    JSONObject data_json = new JSONObject();
                    data_json.put("temp",obj);
                    String sync_data = data_json.toString();
                    saveSyncData(contentID,sync_data);
                }
            }catch(Exception e){
                e.printStackTrace();
                Log.e(TAG,"json error: "+e.getMessage());
            }
        }
    }

    /**
     * The zip at <internal dir>/DIR_SEND_TEMP/<id>.zip is handed to PostUploaderTask with the
     * upload URL, but only after movePostToSend succeeds. The file size is read only for the log.
     */
    private void proccessToUploadRequest(String domain,String contentId){
        Log.d(TAG,"Uploading post : "+contentId);
        Post postobj = new Post(context);
        InternalFileHandler fhobj = new InternalFileHandler(context);
        if(postobj.movePostToSend(contentId)){
            String url = domain+"/api/v1/uploadPost/";
            String source_path = fhobj.getInternalDirPath()+"/"+fhobj.DIR_SEND_TEMP+"/"+contentId+".zip";
            long fsize = fhobj.getFileSize(fhobj.DIR_SEND_TEMP,contentId+".zip");
            Log.d(TAG,"Uploading post : "+contentId+".zip"+" "+fsize);
            new PostUploaderTask().execute(source_path,url);
        }else{
            Log.d(TAG,"failed to move to send");
        }
    }

    /**
     * Acts only on a status of exactly "deleted": it removes the database row, deletes the post's
     * folder under the download directory and adds a "deleted" history entry. A folder under the
     * post directory is not touched.
     */
    private void processDelData(String contentID,JSONObject delData){
        try {
            String status = "";
            if(delData.has("status")) status = delData.getString("status");
            if(status.equals("deleted")){
                Log.d(TAG,"deleting deleted post "+contentID);
                PostDBShim postDB = new PostDBShim(context);
                postDB.deleteAPost(contentID);
                InternalFileHandler fh = new InternalFileHandler(context);
                String deldir1 = fh.getInternalDirPath() +"/"+fh.DIR_DOWNLOAD+"/"+contentID;
                fh.deleteFolder(deldir1);
                //mark as deleted in the post history table
                PostHistoryDBShim postHis = new PostHistoryDBShim(context);
                postHis.addNewPost(contentID,"deleted");
            }
        }catch(Exception e){
            Log.e(TAG,"json error: "+e.getMessage());
        }
    }
}
