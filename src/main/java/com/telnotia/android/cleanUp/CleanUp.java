/*
 * Deletes leftover app files and database rows in several storage areas: the send, chat and
 * download temp folders, thumbnails, per-post video editing outputs, and downloaded posts beyond a
 * configured limit. Each method runs independently, and all of them use the one
 * InternalFileHandler built in the constructor for paths and deletion. In the temp folders a file
 * is removed from disk only after the file semaphore database agrees to delete its own record. Ad
 * and editor cleanup are handed to their own helpers.
 */
package com.telnotia.android.cleanUp;

import android.content.Context;

import com.telnotia.android.Log.Log;
import com.telnotia.android.ads.OlAds.OlAdsCleanup;
import com.telnotia.android.db.fileSemaphoreDB.FileSemaphoreDBShim;
import com.telnotia.android.db.postDB.PostDBShim;
import com.telnotia.android.db.settingDB.SettingDBShim;
import com.telnotia.android.file.InternalFileHandler;
import com.telnotia.android.videoEditor.EditorCleanUp;

import java.util.List;

public class CleanUp {
    private static final String TAG = "CleanUp";
    Context context;
    InternalFileHandler ifh;

    public CleanUp(Context context){
        this.context = context;
        ifh = new InternalFileHandler(context);
    }

    /**
     * Runs three ad cleanup passes in a fixed order: excess ads, then deleted ads using the 2L
     * span, then expired ads.
     */
    public void cleanUpOlAds(){
        Log.d(TAG,"cleanUpOlAds");
        OlAdsCleanup adsCleanup = new OlAdsCleanup(this.context);
        adsCleanup.cleanUpExcessAds();
        adsCleanup.cleanUpDeletedXHrsAds(2L);
        adsCleanup.cleanUpExpiredAds();
    }

    public void cleanUpThumbnails(){
        Log.d(TAG,"Cleaning up thubmnails");
        // An empty directory yields an empty list, so nothing is deleted.
        List<String> fileNames = ifh.getAllFiles(ifh.DIR_THUMBNAIL,false);
        for(String fileName:fileNames){
            Log.d(TAG,"deleteing:"+fileName);
            ifh.deleteFile(ifh.DIR_THUMBNAIL,fileName);
        }
    }

    /**
     * Removes the whole <postId>_frames folder under the posting directory; for post abc the path
     * ends in /<posting dir>/abc_frames/. A failure is only logged.
     */
    public void cleanUpGeneratedFrames(String postId){
        String postPath = postId+"_frames";
        Log.d(TAG,"postPath:"+postPath);
        if(ifh.deleteFolder(ifh.internalStorageDir.getAbsolutePath()+"/"+ifh.DIR_POSTING+"/"+postPath+"/")){
            Log.d(TAG,"frame deletion successful");
        }else{
            Log.d(TAG,"frame deletion failed");
        }
    }

    public void cleanUpEditorFiles(){
        new EditorCleanUp(context).triggerAllCleanup();
    }

    /**
     * Deletes every per-post output in the posting directory: the four text side files, the file
     * named by the post ID, its compressed_ and lQ_ copies, and then the frames folder. Return
     * values are ignored, so a missing file does not stop the rest.
     */
    public void cleanUpAllVideoEditFiles(String postId){
        ifh.deleteFile(ifh.DIR_POSTING,postId+"_desc.txt");
        ifh.deleteFile(ifh.DIR_POSTING,postId+"_ts.txt");
        ifh.deleteFile(ifh.DIR_POSTING,postId+"_sfwArr.txt");
        ifh.deleteFile(ifh.DIR_POSTING,postId+"_sfwScore.txt");
        ifh.deleteFile(ifh.DIR_POSTING,postId);
        ifh.deleteFile(ifh.DIR_POSTING,"compressed_"+postId);
        ifh.deleteFile(ifh.DIR_POSTING,"lQ_"+postId);
        cleanUpGeneratedFrames(postId);
    }

    /**
     * Deletes only the file named exactly by the post ID; the compressed_ and lQ_ copies and the
     * side files stay in place.
     */
    public void cleanUpLQVideoFile(String postId){
        ifh.deleteFile(ifh.DIR_POSTING,postId);
    }

    public void cleanUpSendTemp(){
        FileSemaphoreDBShim semaphoreDBShim = new FileSemaphoreDBShim(context);
        List<String> fileNames = ifh.getAllFiles(ifh.DIR_SEND_TEMP,false);
        for(String fileName:fileNames){
            boolean isDBDeleted=false,isFSDeleted=false;

            // The database decides first: if deleteFileIfDeletable returns false, the file is left
            // on disk for a later run.
            isDBDeleted = semaphoreDBShim.deleteFileIfDeletable(fileName);
            if(isDBDeleted){
                isFSDeleted=ifh.deleteFile(ifh.DIR_SEND_TEMP,fileName);
            }

            // isFileDeletable is queried again after the delete, so the logged value shows the
            // database state afterwards.
            Log.d(TAG,"cleanupSendTempFile:"+fileName+" isDeletable:"+ semaphoreDBShim.isFileDeletable(fileName)+" deleted?DB:"+isDBDeleted+" FS:"+isFSDeleted);
        }
    }
    /**
     * Uses the same semaphore-gated deletion as cleanUpSendTemp, applied to the chat temp
     * directory.
     */
    public void cleanUpChatTemp(){
        FileSemaphoreDBShim semaphoreDBShim = new FileSemaphoreDBShim(context);
        List<String> fileNames = ifh.getAllFiles(ifh.DIR_CHAT_TEMP,false);
        for(String fileName:fileNames){
            boolean isDBDeleted=false,isFSDeleted=false;
            isDBDeleted = semaphoreDBShim.deleteFileIfDeletable(fileName);
            if(isDBDeleted){
                isFSDeleted=ifh.deleteFile(ifh.DIR_CHAT_TEMP,fileName);
            }
            Log.d(TAG,"cleanUpChatTempFile:"+fileName+" isDeletable:"+ semaphoreDBShim.isFileDeletable(fileName)+" deleted?DB:"+isDBDeleted+" FS:"+isFSDeleted);
        }
    }

    public void cleanUpDownloadTemp(){
        FileSemaphoreDBShim semaphoreDBShim = new FileSemaphoreDBShim(context);
        List<String> fileNames = ifh.getAllFiles(ifh.DIR_DOWNLOAD_TEMP,false);
        for(String fileName:fileNames){
            boolean isDBDeleted=false,isFSDeleted=false;
            isDBDeleted = semaphoreDBShim.deleteFileIfDeletable(fileName);
            if(isDBDeleted){
                // Download temp entries are removed with deleteFolder on the full path, unlike the
                // other temp folders, which use deleteFile with a directory name.
                isFSDeleted=ifh.deleteFolder(ifh.internalStorageDir.getAbsolutePath()+"/"+ifh.DIR_DOWNLOAD_TEMP+"/"+fileName);
            }
            Log.d(TAG,"cleanUpDownloadTempFile:"+fileName+" isDeletable:"+ semaphoreDBShim.isFileDeletable(fileName)+" deleted?DB:"+isDBDeleted+" FS:"+isFSDeleted);
        }
    }

    /**
     * Trims downloaded posts to the downloaded_vid_limit setting, oldest first, because the IDs
     * come sorted by receive time ascending.
     */
    public void cleanUpDownload(){
        PostDBShim postDBShim = new PostDBShim(context);
        List<String> postIDs = postDBShim.getAllDownloadedPostsSortByReceiveTimeASC();
        SettingDBShim settingDBShim = new SettingDBShim(context);
        String maxDownloadedPostsLimit = settingDBShim.getSetting("downloaded_vid_limit");
        // If the setting is missing or not a number, parsing fails and the limit stays 0, so every
        // downloaded post is deleted.
        Long maxPostLimit = 0L;
        try{
            maxPostLimit = Long.parseLong(maxDownloadedPostsLimit);
        }catch (Exception e){
            e.printStackTrace();
        }
        // Example: 12 downloaded posts with a limit of 10 gives 2, so the first two (oldest) IDs
        // are removed; a zero or negative difference deletes nothing.
        long difference = postIDs.size() - maxPostLimit;
        Log.d(TAG,"deleting download post diff:"+difference);
        if(difference>0){
            for(int i=0;i<difference;i++){
                Log.d(TAG,"deleting downloaded post as exceed number : "+postIDs.get(i));
                boolean isDeleted = postDBShim.deleteAPost(postIDs.get(i));
                // The post's download folder is removed only after its database row was deleted,
                // which keeps disk and database in step.
                if(isDeleted){
                    ifh.deleteFolder(ifh.internalStorageDir.getAbsolutePath()+"/"+ifh.DIR_DOWNLOAD+"/"+postIDs.get(i));
                }
            }
        }

    }

}
