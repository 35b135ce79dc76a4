/*
 * Fetches the list of posts offered by the posts server, downloads each new one as a zip into the
 * download temp directory, checks its size and SHA-256 hash, and installs it. getPostsMeta sends a
 * JSON query through JsonTask. The response comes back through onJsonResponse, which starts one
 * FileDownloader for each accepted entry. Each finished file returns through onPostDownload to
 * postDownloadProcess, which records network usage, hands the zip to Post.movePostToDownload,
 * inserts the post into the database and broadcasts new_post. The setting
 * force_online_download_cnt is shared across these callbacks and lets a set number of downloads go
 * ahead even when the daily net-usage allowance is spent.
 */
package com.telnotia.android.post;

import android.content.Context;

import com.telnotia.android.Log.Log;
import com.telnotia.android.db.netUsage.NetUsageDBShim;
import com.telnotia.android.db.postDB.PostDBManager;
import com.telnotia.android.db.postDB.PostDBShim;
import com.telnotia.android.db.settingDB.SettingDBShim;
import com.telnotia.android.file.InternalFileHandler;
import com.telnotia.android.online.FileDownloader;
import com.telnotia.android.online.InternetUtil;
import com.telnotia.android.online.JsonTask;
import com.telnotia.android.settings.SettingKey;
import com.telnotia.android.settings.Settings;
import com.telnotia.android.utils.ChecksumCalculator;
import com.telnotia.android.utils.LocalBroadcast;
import com.telnotia.android.utils.TimeUtil;
import com.telnotia.android.videoPlayer.ShortsData;

import java.io.File;
import java.io.IOException;

import org.json.JSONArray;
import org.json.JSONObject;

public class PostDownloader implements JsonTask.JsonCallback, FileDownloader.FileDownloaderListener {
    private static String TAG = "PostDownloader";
    InternalFileHandler ifh;
    Context context;
    PostDBShim postDBShim;
    SettingDBShim settingDBShim;
    /**
     * The connectivity check here only logs; it does not stop later requests.
     */
    public PostDownloader(Context context)
    {
        this.context = context;
        ifh = new InternalFileHandler(this.context);
        postDBShim = new PostDBShim(context);
        settingDBShim = new SettingDBShim(context);

        if(InternetUtil.isInternetAvailable(context)) {
            Log.d(TAG, "internet connection available!");
        }
        else{
            Log.d(TAG, "Internet connection not available.");
        }

    }

    /**
     * The force count setting is overwritten on every call, so a zero or negative argument clears
     * any forced downloads left from an earlier call. With the allowance used up and no force
     * count, no request is sent.
     */
    public void getPostsMeta(String tags, String lng, String lat, String[] country, String[] lang, int forceDownloadCount){

        if(forceDownloadCount>0){
            settingDBShim.setSetting("force_online_download_cnt", String.valueOf(forceDownloadCount));
        }
        else {
            settingDBShim.setSetting("force_online_download_cnt", String.valueOf(0));
        }

        if(!NetUsageDBShim.isOnlineDownloadAllowed(context) && forceDownloadCount<=0){
            Log.d(TAG, "not downloading anything from server as daily download quota finished");
            return;
        }
        // Builds JSON string arrays by hand, so country {"IN","US"} becomes ["IN","US" with the
        // closing bracket added when the body is built. Because the opening bracket is already
        // there, a length above one means an element was added before and a comma is needed.
        String country_string = "[";
        String lang_string = "[";
        for (String c :
                country) {
            if(country_string.length()>1){
                country_string += ",";
            }
            country_string += "\"" + c + "\"";
        }
        for (String l :
                lang) {
            if(lang_string.length()>1){
                lang_string += ",";
            }
            lang_string += "\"" + l + "\"";

        }

        // tags is placed between brackets exactly as given, so the caller must pass it already
        // quoted and comma-separated; an empty string gives an empty array. lng and lat are sent
        // as JSON strings.
        new JsonTask(this).execute(Settings.getSetting(context, SettingKey.POSTS_HOST, SettingKey.POSTS_HOST_DEF) + "/api/v1/getposts",
                "{\"tags\":[" + tags + "], " +
                "\"lng\":\"" + lng + "\"," +
                "\"lat\":\"" + lat + "\"," +
                "\"country\":" +        (country_string+"]") + "," +
                "\"lang\":" + (lang_string+"]") + "}");
    }

    @Override
    public void onPostDownload(String dest_path, String filehash, String size) {
        Log.d(TAG,"on Post Downloaded: destination path:" + dest_path);
        postDownloadProcess(dest_path, filehash, size);
    }

    @Override
    public void onJsonResponse(String jsonResponse) {
        Log.d(TAG,"postJsonResponse:"+jsonResponse);
        processPostJsonMeta(jsonResponse);
    }

    /**
     * A null or empty response is ignored. A malformed response, or any entry missing id, url,
     * size or filehash, ends the loop through the catch, and the remaining entries are not
     * processed.
     */
    private void processPostJsonMeta(String jsonResponse){
        if(jsonResponse != null && !jsonResponse.equals("")){
            try {
                JSONArray jsonArray = new JSONArray(jsonResponse);
                int forcedStarts = 0;
                for(int i=0; i<jsonArray.length();i++){
                    JSONObject jsonBody = jsonArray.getJSONObject(i);
                    String id = jsonBody.getString("id");
                    String url = jsonBody.getString("url");
                   long size = Long.parseLong(jsonBody.getString("size"));
                    String filehash = jsonBody.getString("filehash");
                    Log.d(TAG,"id:" + id + " url:" + url);
                    // The force count drops only when a download completes, so the entries of one
                    // response that start on it are counted against it here.
                    String force_count_s = settingDBShim.getSetting("force_online_download_cnt");
                    if(force_count_s.equals("")){
                        force_count_s = "0";
                    }
                    // forcedStarts++ runs only when the allowance check fails, because ||
                    // short-circuits. For example, with a force count of 2 and no allowance, the
                    // first two entries start and the rest are skipped. Entries already stored are
                    // counted too, since the existence check happens later in downloadPost.
                    if(NetUsageDBShim.isOnlineDownloadAllowed(context) || Integer.parseInt(force_count_s) > forcedStarts++ ){
                        downloadPost(id, url, size, filehash);
                    }
                }
            }catch (Exception e){
                e.printStackTrace();
            }
        }
    }

    private void downloadPost(String post_id, String net_url, long size, String filehash){
        // A post already in the database is skipped and no download starts.
        if(postDBShim.isPostExists(post_id)){
            Log.d(TAG,"downlaodPost:"+ post_id + " already exists!");
        }else {
            // When the URL is missing, the download falls back to the public zip path for the ID
            // on the posts host.
            if(net_url == null || net_url.equals("")){
                net_url = Settings.getSetting(context, SettingKey.POSTS_HOST, SettingKey.POSTS_HOST_DEF) + "/public/posts/" + post_id + ".zip";
            }
            String tempDirPath = ifh.getPath(ifh.internalStorageDir)+"/" + ifh.DIR_DOWNLOAD_TEMP;
            String destPath = tempDirPath+"/"+post_id+".zip";
            // The post ID comes from the server response and becomes part of a file path, so an ID
            // whose zip would resolve outside the temp directory (for example one containing
            // separators or ..) is not downloaded.
            if(!isDirectChildOf(tempDirPath, destPath)){
                Log.d(TAG,"downlaodPost: invalid post id "+ post_id);
                return;
            }
            Log.d(TAG,"downlaodPost:"+ net_url);
            FileDownloader fileDownloader = new FileDownloader(this);
            // source URL, destination path, expected hash, expected size
            fileDownloader.execute(net_url,
                    destPath,
                    filehash
                    , String.valueOf(size));
        }
    }

    /**
     * Compares canonical forms, so relative segments and links are resolved before checking that
     * the file's parent is exactly the directory. For example, temp/../x.zip has the parent of
     * temp as its parent and fails. Any I/O error while resolving counts as not a child.
     */
    private static boolean isDirectChildOf(String dirPath, String filePath){
        try {
            File dir = new File(dirPath).getCanonicalFile();
            File parent = new File(filePath).getCanonicalFile().getParentFile();
            return dir.equals(parent);
        } catch (IOException e) {
            return false;
        }
    }

    /**
     * Records each received post as a successful net-usage row of type post, with an ID made of
     * the file name and the current millisecond timestamp; the flag only chooses between
     * online_download and offline_transfer.
     */
    private void saveNetUsage(String dataName, long dataSize, boolean isOnlineDownload){
        String date = TimeUtil.getTimeStampMillisString();
        String data_id = dataName + " " + date;
        String data_type = "post";
        String data_send_type = "";
        if(isOnlineDownload){
            data_send_type = "online_download";
        }
        else{
            data_send_type = "offline_transfer";
        }
        String status = "success";
        NetUsageDBShim netUsageDBShim =  new NetUsageDBShim(context);
        long row_id = netUsageDBShim.addNewData(data_id,data_type,dataSize,data_send_type,status);
        Log.d(TAG,"post downloaded. net usage inserted "+row_id);
    }

    /**
     * Uses one unit of the force count for each finished download before any checks are made, so a
     * download that later fails its size or hash test still consumes it.
     */
    private boolean postDownloadProcess(String dest_path, String filehash, String size) {
        String force_count_s = settingDBShim.getSetting("force_online_download_cnt");
        int forceDownloadCount = Integer.parseInt(force_count_s);
        if(forceDownloadCount>0){
            forceDownloadCount = forceDownloadCount-1;
            settingDBShim.setSetting("force_online_download_cnt", String.valueOf(forceDownloadCount));
        }
        Log.d(TAG,"postDownloadProcess: dest_path:" + dest_path);
        Post post = new Post(context);
        String DIR_DOWNLOAD_TEMP_PATH = ifh.getPath(ifh.internalStorageDir) + "/" + ifh.DIR_DOWNLOAD_TEMP+"/";

        boolean movedPost = false;

        // A path outside the download temp directory skips everything below and returns false.
        if(dest_path.startsWith(
                DIR_DOWNLOAD_TEMP_PATH
        )){
            // Cutting off the temp directory prefix from <internal>/<temp>/abc.zip leaves abc.zip.
            String filename = dest_path.substring(DIR_DOWNLOAD_TEMP_PATH.length());

            long downloaded_size = ifh.getFileSize(ifh.DIR_DOWNLOAD_TEMP, filename);
            String download_hash = "";
            try {
                File f = new File(dest_path);
                // If hashing throws, the hash stays empty and cannot equal the expected hash,
                // which the check below requires to be non-empty.
                download_hash = ChecksumCalculator.calculateChecksumFileBase64x(f, "SHA-256");
            } catch (Exception e) {
                e.printStackTrace();
            }
            // The usage row is written before verification, so downloads that fail the checks also
            // get one.
            saveNetUsage(filename, downloaded_size, true);
            // If either expected value is missing, the file is neither verified nor installed, and
            // false is returned.
            if(!size.equals("") && !filehash.equals("")){
                long provided_size = Long.parseLong(size);
                // Both must match exactly; the expected hash is compared as a string against the
                // checksum computed above.
                if(provided_size== downloaded_size && filehash.equals(download_hash)){
                    Log.e(TAG,"file size and hash matched");

                    Log.d(TAG,"moving post to download:" + downloaded_size + "\t" + filename);
                    movedPost = post.movePostToDownload(filename);
                    Log.d(TAG,"moving post to download status: isMovedSuccess? " + movedPost);
                    if(movedPost){
                        // Drops the .zip suffix to get the post ID, in the same way
                        // movePostToDownload does.
                        String post_id = filename.substring(0, filename.length() - 4);
                        ShortsData sd = ShortsData.fillShortsData(post_id, context);
                        PostDBManager postDBManager = new PostDBManager(context);
                        postDBManager.open();
                        // Stores the post with three empty string fields, the current time, type
                        // Shorts, the downloaded size, source OnlineDownloaded and the SFW score
                        // read from the installed post.
                        postDBManager.insert1PostOnReceive(
                                post_id,//post id
                                "",
                                "",
                                "",
                                TimeUtil.getTimeStampMillisString(),
                                "Shorts",
                                String.valueOf(downloaded_size),//size
                                "OnlineDownloaded",
                                sd.getSfwScore().toString()
                        );
                        postDBManager.close();
                        // Sent after the insert, carrying the post ID under new_post_key.
                        LocalBroadcast.sendLocalBroadcast(context, "new_post", "new_post_key", post_id);
                    }
                }else{
                    // A mismatched download is neither moved nor deleted here, so its zip stays in
                    // the temp directory.
                    Log.d(TAG,"either file size or hash didn't matched : "+ provided_size  +" <-> "+ downloaded_size + " "+ filehash+ "<->"+download_hash);
                    return false;
                }
            }else{
                Log.e(TAG," fail to get post file meta info "+  size + " " + filehash);
            }
        }
        return movedPost;
    }

}
