/*
 * Locates posts on internal storage and moves them between the directories used for downloading,
 * keeping, sending and ads. A post is a folder named by its ID in the download, post or ads
 * directory, holding a meta JSON file also named by the ID. getPostDir finds which of those
 * directories holds it, and most other methods build their paths from that result. Outgoing posts
 * are zipped into the send temp directory and registered in the file semaphore database, while
 * incoming zips in the download temp directory are unpacked, signature-checked and moved into the
 * download directory. getShortsData reads the meta file to build the player's view of a post.
 */
package com.telnotia.android.post;

import android.content.Context;

import com.telnotia.android.Log.Log;
import com.telnotia.android.adm.JsonSign;
import com.telnotia.android.db.fileSemaphoreDB.FileSemaphoreDBShim;
import com.telnotia.android.db.postDB.PostDBShim;
import com.telnotia.android.file.InternalFileHandler;
import com.telnotia.android.utils.MetaParser;
import com.telnotia.android.utils.TimeUtil;
import com.telnotia.android.utils.ZipUtil;
import com.telnotia.android.videoPlayer.ShortsData;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class Post {
    String TAG = "POST";
    InternalFileHandler ifh;
    Context context;
    public Post(Context context)
    {
        this.context = context;
        ifh = new InternalFileHandler(this.context);
    }

    /**
     * Own posts come first in database receive-time order, followed by the entries of the download
     * directory; the two lists are joined without removing duplicates.
     */
    public List<String> getAllPost(){
        List<String>  res = getMyPost();
        res.addAll(getDownloadedPost());

        return res;
    }
    /**
     * Same as getAllPost but takes only the own posts that the database lists as undeleted; the
     * downloaded entries are added in the same way.
     */
    public List<String> getAllUndeletedPost(){
        List<String>  res = getMyUndeletedPost();
        res.addAll(getDownloadedPost());

        return res;
    }

    public List<String> getMyPost(){
        PostDBShim sh = new PostDBShim(this.context);
        ArrayList<String> postIds = sh.getAllMyPostsSortByReceiveTime();
        Log.d(TAG, "GetMyPost: size:"+postIds.size());
        return postIds;
    }
    public List<String> getMyUndeletedPost(){
        PostDBShim sh = new PostDBShim(this.context);
        ArrayList<String> postIds = sh.getAllMyUndeletedPostsSortByReceiveTime();
        Log.d(TAG, "getMyUndeletedPost: size:"+postIds.size());
        return postIds;
    }

    public List<String> getDownloadedPost(){
        // Each entry of the download directory is treated as a post ID by getAllPost and
        // getAllUndeletedPost.
        return ifh.getAllFiles(ifh.DIR_DOWNLOAD, false);
    }

    /**
     * Checks the download directory and then the post directory; unlike getPostDir, the ads
     * directory is not consulted.
     */
    public boolean isPostExist(String postID){
        if(ifh.isExists(ifh.DIR_DOWNLOAD,postID)){
            return true;
        }
        else if(ifh.isExists(ifh.DIR_POST,postID)){
            return true;
        }

        return  false;
    }

    /**
     * A post counts as downloading if its zip is still in the download temp directory, or if a
     * folder of that name is already in the post directory.
     */
    public boolean isPostDownloading(String filename){
        if (ifh.isExists(ifh.DIR_DOWNLOAD_TEMP, filename+".zip")) {
            return true;
        }
        else if (ifh.isExists(ifh.DIR_POST, filename)) {
            return true;
        }
        return false;
    }

    public boolean isPostInSend(String filename){
        return ifh.isExists(ifh.DIR_SEND_TEMP, filename);
    }
    public boolean isPostInAds(String filename){
        return ifh.isExists(ifh.DIR_ADS, filename);

    }

    /**
     * Order matters: a post present in several directories resolves to download first, then post,
     * then ads. Returns the empty string when none holds it, which callers test with equals("")
     * before building paths.
     */
    public String getPostDir(String postID){
        String postDirectoryPath = "";
        if(ifh.isExists(ifh.DIR_DOWNLOAD,postID)){
           postDirectoryPath = ifh.DIR_DOWNLOAD;
        }
        else if(ifh.isExists(ifh.DIR_POST,postID)){
           postDirectoryPath = ifh.DIR_POST;
        }
        else if(ifh.isExists(ifh.DIR_ADS,postID)){
            postDirectoryPath = ifh.DIR_ADS;
        }
        return postDirectoryPath;
    }

    public boolean movePostToSend(String postID){
        FileSemaphoreDBShim sh = new FileSemaphoreDBShim(this.context);
        // If a zip of the post is already waiting in the send temp directory, it is only
        // registered again in the semaphore database, without zipping it again.
        if(ifh.isExists(ifh.DIR_SEND_TEMP,postID+".zip")){
            sh.addNewFile(postID+".zip",ifh.DIR_SEND_TEMP, "1", TimeUtil.getTimeStampMillisString(), "0","sendTemp");
            return true;
        }
        String postDirectoryPath = getPostDir(postID);
        if (!postDirectoryPath.equals("")) {
            // Zips the whole post folder into the send temp directory as <postID>.zip and then
            // registers that zip; false comes back only when getPostDir finds no folder.
            String postPath = ifh.getPath(ifh.internalStorageDir)+"/"+postDirectoryPath+"/"+postID;

            ZipUtil.zipFiles(postPath,
                             ifh.getPath(ifh.internalStorageDir)+"/"+ifh.DIR_SEND_TEMP+"/"+postID+".zip"
                            );
            sh.addNewFile(postID+".zip", ifh.DIR_SEND_TEMP, "1", TimeUtil.getTimeStampMillisString(), "0","sendTemp");

            return true;
        }

        return false;
    }

    /**
     * Like movePostToSend, but it always zips from the ads directory without checking that the
     * folder exists, and every path that completes returns true.
     */
    public boolean moveAdToSend(String postID){
        FileSemaphoreDBShim sh = new FileSemaphoreDBShim(this.context);
        if(ifh.isExists(ifh.DIR_SEND_TEMP,postID+".zip")){
            sh.addNewFile(postID+".zip",ifh.DIR_SEND_TEMP, "1", TimeUtil.getTimeStampMillisString(), "0","sendTemp");
            return true;
        }
        String postDirectoryPath = ifh.DIR_ADS;
        String postPath = ifh.getPath(ifh.internalStorageDir)+"/"+postDirectoryPath+"/"+postID;

        ZipUtil.zipFiles(postPath,
                ifh.getPath(ifh.internalStorageDir)+"/"+ifh.DIR_SEND_TEMP+"/"+postID+".zip"
        );
        sh.addNewFile(postID+".zip", ifh.DIR_SEND_TEMP, "1", TimeUtil.getTimeStampMillisString(), "0","sendTemp");

        return true;
    }

    /**
     * Expects a name ending in a four-character extension such as .zip; the last four characters
     * are cut off to get the post ID, so abc.zip gives abc. The archive is unpacked in place, and
     * the unpacked post folder must hold a meta file named by the post ID.
     */
    public boolean movePostToDownload(String fileNameWithExtension)
    {
        //unzipping the file
        try {
            String sourceObject = ifh.getPath(ifh.internalStorageDir) + "/" + ifh.DIR_DOWNLOAD_TEMP + "/" + fileNameWithExtension;
            ZipUtil.unzip(sourceObject, ifh.getPath(ifh.internalStorageDir) + "/" + ifh.DIR_DOWNLOAD_TEMP);
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }

        //post name is filename without extension
        //filename.zip -> filename
        String postName = fileNameWithExtension.substring(0, fileNameWithExtension.length() - 4);

        //verify the signature
        String postMetaJSONString = ifh.readFromTextFile(ifh.DIR_DOWNLOAD_TEMP + "/" + postName, postName);
        // If the meta text does not parse as JSON, this empty object is what gets passed to the
        // signature check.
        JSONObject postMetaJSONObject = new JSONObject();
        try {
            postMetaJSONObject = new JSONObject(postMetaJSONString);
        } catch (Exception e) {
            Log.e(TAG, "error while post meta to json");
        }
        long isSignatureValid = JsonSign.verifySign(postMetaJSONObject);
        Log.e(TAG, "sign verification res" + isSignatureValid);
        // verifySign returns a long, and only a value above zero counts as a valid signature. With
        // an invalid signature both the zip and the unpacked folder are deleted and false is
        // returned.
        if (isSignatureValid>0) {
            // only if verification is successful the process continues,
            // otherwise the file is discarded
            try {
                String sourceFolderPath = ifh.getPath(ifh.internalStorageDir) + "/" + ifh.DIR_DOWNLOAD_TEMP + "/" + postName;
                String destFolderPath = ifh.getPath(ifh.internalStorageDir) + "/" + ifh.DIR_DOWNLOAD + "/" + postName;
                // A failed move deletes the unpacked folder and the zip and returns false.
                if (!ifh.moveFolder(
                        sourceFolderPath,
                        destFolderPath
                )) {
                    ifh.deleteFolder(ifh.getInternalDirPath() + "/" + ifh.DIR_DOWNLOAD_TEMP + "/" + postName);
                    Log.d(TAG, "Failed to move folder");
                    ifh.deleteFile(ifh.DIR_DOWNLOAD_TEMP, fileNameWithExtension);
                    return false;
                }
            } catch (Exception e) {
                e.printStackTrace();
                return false;

            }
            // On success only the zip is removed, because the unpacked folder has already been
            // moved into the download directory.
            ifh.deleteFile(ifh.DIR_DOWNLOAD_TEMP, fileNameWithExtension);
            return true;
        } else {
            ifh.deleteFile(ifh.DIR_DOWNLOAD_TEMP, fileNameWithExtension);
            ifh.deleteFolder(ifh.getInternalDirPath() + "/" + ifh.DIR_DOWNLOAD_TEMP + "/" + postName);
        }
        return false;
    }

    /**
     * Reads the meta file named by the post ID from the folder that getPostDir finds.
     */
    public String getMetaJSON(String postID){
        String postDirectoryPath = getPostDir(postID);

        return ifh.readFromTextFile(postDirectoryPath + "/"+postID+"/", postID);
    }

    /**
     * Returns null for an empty ID. Otherwise the first entry of the meta files array is taken as
     * the video and an optional second entry as the channel picture, and both file IDs are turned
     * into full paths under the post folder.
     */
    public ShortsData getShortsData(String postID){
        ShortsData shorts = null;
        if(!postID.equals("")){
            shorts = new ShortsData(postID);

            String postMetaJSON = getMetaJSON(postID);
            MetaParser metaParser = new MetaParser(postMetaJSON);
            JSONArray files = metaParser.getFilesArray();
            JSONObject file = metaParser.jsonArrayToObject(files, 0);

            if (files.length() > 1) {
                JSONObject channelDP = metaParser.jsonArrayToObject(files, 1);
                String channelDPPath = metaParser.getFileID(channelDP);
                shorts.setChannelDPPath(channelDPPath);
            }
            String postDirectoryPath = getPostDir(postID);
            shorts.setPostDirectory(postDirectoryPath);
            String fileName = metaParser.getFileID(file);
            String videoPath = ifh.getFullPath(postDirectoryPath+"/"+postID,fileName);
            shorts.setVideoPath(videoPath);

            // The picture ID is expanded to a full path only after the post directory is known,
            // and only when it is non-empty.
            if (!shorts.getChannelDPPath().equals("")) {
                String fullPath = ifh.getFullPath(postDirectoryPath + "/" + postID, shorts.getChannelDPPath());
                Log.d("SF", "fullPath:" + fullPath);
                shorts.setChannelDPPath(fullPath);
            }
            shorts.setChannelName(metaParser.getChannelName());
            shorts.setChannelPubk(metaParser.getChannelID());

            shorts.setVideoDescription(metaParser.getPostDescription());
            // The post date from the meta file is stored as a human-readable string built with the
            // context.
            shorts.setVideoTime(TimeUtil.humanReadableTime(context, metaParser.getPostDate()));
        }
        return shorts;
    }
}
