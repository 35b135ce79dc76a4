/*
 * Fetches a list of ads from the app host, downloads each ad's zip and accepts it only after
 * several checks. triggerDownload sends a request built by getAdsMeta when fewer ads are stored
 * than the retain setting allows and internet is available. onJsonResponse stores up to three
 * entries in the shared AdFileMetaMap and calls downloadAd for each. When a finished zip is
 * reported, onPostDownload hands its ID to processAdsAfterDownload, which checks size and
 * checksum, unpacks the zip, checks the metadata signature and moves the folder into the ads
 * directory. Only then is the ad added to the post and history databases; failed checks delete the
 * zip or its unpacked folder.
 */
package com.telnotia.android.ads.OlAds;

import android.content.Context;

import com.telnotia.android.Log.Log;
import com.telnotia.android.adm.JsonSign;
import com.telnotia.android.ads.AdsSettingKey;
import com.telnotia.android.db.netUsage.NetUsageDBShim;
import com.telnotia.android.db.postDB.PostDBShim;
import com.telnotia.android.db.postHistoryDB.PostHistoryDBShim;
import com.telnotia.android.file.InternalFileHandler;
import com.telnotia.android.online.FileDownloader;
import com.telnotia.android.online.InternetUtil;
import com.telnotia.android.online.JsonTask;
import com.telnotia.android.post.Post;
import com.telnotia.android.settings.SettingKey;
import com.telnotia.android.settings.Settings;
import com.telnotia.android.utils.ChecksumCalculator;
import com.telnotia.android.utils.MetaParser;
import com.telnotia.android.utils.TimeUtil;
import com.telnotia.android.utils.ZipUtil;
import com.telnotia.android.videoPlayer.ShortsData;

import java.io.File;
import java.util.ArrayList;

import org.json.JSONObject;

public class OLAdsDownloader implements JsonTask.JsonCallback, FileDownloader.FileDownloaderListener {
    private static final String TAG = "OLAdsDownloader";
    Context context;

    InternalFileHandler ifh;
    /**
     * The process-wide map, so metadata stored when the list arrives is still there when the
     * download callback runs.
     */
    AdFileMetaMap adFileMetaMap;

    public OLAdsDownloader(Context context) {
        this.context = context;
        ifh = new InternalFileHandler(context);
        adFileMetaMap = AdFileMetaMap.getInstance();
    }

    public void triggerDownload() {
        PostDBShim postDB = new PostDBShim(context);
        // The retain limit is stored as text and parsed; a non-numeric value throws
        // NumberFormatException.
        long noOfNativeAdToDownload = Long.parseLong(Settings.getSetting(context, AdsSettingKey.MAX_NUMBER_OF_OLADS_TO_RETAIN, AdsSettingKey.MAX_NUMBER_OF_OLADS_TO_RETAIN_DEF));
        if (postDB.availableAdsCount() < noOfNativeAdToDownload) {
            if (InternetUtil.isInternetAvailable(context)) {
                Log.d(TAG, "internet connection available!");
                //fetch list of ads to download from network
                String lat = Settings.getSetting(context, "location_last_known_lat", "");
                String lng = Settings.getSetting(context, "location_last_known_lon", "");
                // Tags are fixed here, while location and locale come from stored settings and are
                // empty when never set.
                String appTags = "trekking,offlineApp,App";
                // Country and language are sent as one-element arrays.
                String[] country_code = {Settings.getSetting(context, "locale_country_code", "")};
                String[] languages = {Settings.getSetting(context, "locale_lang_code", "")};
                getAdsMeta(appTags, lng, lat, country_code, languages);
            } else {
                //internet connection not available
                Log.d(TAG, "Internet connection not available.");
            }
        }
    }

    /**
     * Three checks can stop the download first: the ad already exists in the post database, its ID
     * is in post history, or the retain limit is reached. The ID also becomes a file name in the
     * temp folder, so one with a path part is refused: for "a/b", getName gives "b", which
     * differs.
     */
    public void downloadAd(String adHash) {

        //ad id is used as a file name inside the temp download folder
        if (!isPlainFileName(adHash)) {
            Log.e(TAG, "invalid ad id");
            return;
        }

        //before downloading ad check its validity
        PostDBShim pdb = new PostDBShim(context);
        //check if its an old ad or an existing post
        if (pdb.isAdExists(adHash)) {
            Log.e(TAG, "ad already exists");
            return;
        }
        //check if recently deleted by user
        if (new PostHistoryDBShim(context).is_exist_post(adHash)) {
            Log.e(TAG, "ad recently deleted");
            return;
        }

        // The count is checked again for each ad because one response can start several downloads.
        long noOfNativeAdToDownload = Long.parseLong(Settings.getSetting(context, AdsSettingKey.MAX_NUMBER_OF_OLADS_TO_RETAIN, AdsSettingKey.MAX_NUMBER_OF_OLADS_TO_RETAIN_DEF));
        if (pdb.availableAdsCount() >= noOfNativeAdToDownload) {
            return;
        }

        // The zip is fetched from the app host's public ads path and saved as <id>.zip in the temp
        // download folder, the name that onPostDownload later strips back to the ID.
        String downloadUrl = Settings.getSetting(context, SettingKey.APP_HOST, SettingKey.APP_HOST_DEF) + "/public/ads/" + adHash + ".zip";
        Log.d(TAG, "downloadAd:" + downloadUrl);
        String destPath = ifh.getPath(ifh.internalStorageDir) + "/" + ifh.DIR_DOWNLOAD_TEMP + "/" + adHash + ".zip";
        new FileDownloader(this).execute(downloadUrl, destPath);
    }

    private boolean isPlainFileName(String name) {
        return name != null && !name.isEmpty() && !name.equals(".") && !name.equals("..")
                && new File(name).getName().equals(name);
    }

    /**
     * Each array is quoted item by item, with a comma before every item after the first:
     * {"IN","DE"} gives ["IN","DE"] and an empty array gives []. The comma-separated tags are
     * quoted the same way: "a,b" gives ["a","b"].
     */
    public void getAdsMeta(String tags, String lng, String lat, String[] country, String[] langs) {

        String country_string = "[";
        for (String s : country) {
            if (country_string.length() > 1) {
                country_string += ",";
            }
            country_string += "\"" + s + "\"";

        }
        country_string += "]";
        String lang_string = "[";
        for (String s : langs) {
            if (lang_string.length() > 1) {
                lang_string += ",";
            }
            lang_string += "\"" + s + "\"";

        }
        lang_string += "]";

        String network_url = Settings.getSetting(context, SettingKey.APP_HOST, SettingKey.APP_HOST_DEF) + "/api/v1/getads";
        // Example body for tags "a,b", lat "1", lng "2", country {"IN"} and langs {"en"}:
        // {"tags":["a","b"], "lng":"2","lat":"1","country":["IN"],"lang":["en"]}.
        String jsonString = "{" +
                "\"tags\":[\"" + tags.replace(",", "\",\"") + "\"], " +
                "\"lng\":" + "\"" + lng + "\"" + "," +
                "\"lat\":" + "\"" + lat + "\"" + "," +
                "\"country\":" + country_string + "," +
                "\"lang\":" + lang_string + "}";
        JsonTask downloadTask = new JsonTask(this);
        downloadTask.execute(network_url, jsonString);

    } // end of get ads meta

    @Override
    public void onJsonResponse(String jsonString) {
        Log.d(TAG, "response: " + jsonString);
        AdsMeta adsMeta = new AdsMeta(jsonString);
        ArrayList<AdMeta> adMetas = adsMeta.getAdMetas();

        // Only the first three entries are used, and entries with an empty ID are skipped.
        for (int i = 0; i < Math.min(adMetas.size(), 3); i++) {
            AdMeta adMeta = adMetas.get(i);
            Log.d(TAG, "id:" + adMeta.getAdID());
            if (adMeta.getAdID().equals("")) continue;
            // The metadata must be stored before the download starts, because verifyReceivedAdFile
            // looks it up by the same ID when the file arrives.
            adFileMetaMap.addNewToAdMetaMap(adMeta.getAdID(), adMeta);
            downloadAd(adMeta.getAdID());
        }
    }

    //verify size and checksum of the downloaded ad file
    public long verifyReceivedAdFile(String adHash) {
        //ad meta file checksum & size verification
        AdMeta adMeta = adFileMetaMap.getAdmeta(adHash);
        // Return codes: -3 means no stored metadata, -1 a size mismatch, -2 a missing or different
        // checksum, and 1 a verified file.
        if (adMeta == null) return -3;
        String receivedFileHash = adMeta.getFileHash();
        Log.d(TAG, "post____ ____hash:" + adHash);
        // Sizes are compared as text: the file length in decimal must equal the metadata's size
        // field exactly, so 1024 matches "1024" but not "1024.0".
        String adSize = String.valueOf(ifh.getFileSize(ifh.DIR_DOWNLOAD_TEMP, adHash + ".zip"));
        String receivedSize = adMeta.getSizeInBytes();
        //received ad file size does not match with expected size
        //file received may be corrupted or may not be intended file
        Log.d(TAG, "filesize:" + adSize);
        if (!adSize.equals(receivedSize)) {
            return -1;
        }


        String fileTocheck = ifh.getInternalDir().getAbsolutePath() + "/" + ifh.DIR_DOWNLOAD_TEMP + "/" + adHash + ".zip";
        File fileHandler = new File(fileTocheck);
        String calculatedChecksum = "";
        try {
            // A failed checksum calculation leaves the empty string, which is treated as a
            // mismatch below.
            calculatedChecksum = ChecksumCalculator.calculateChecksumFileBase64x(fileHandler, "SHA-256");
        } catch (Exception e) {
            e.printStackTrace();
        }

        Log.d(TAG, "received checksum:" + receivedFileHash);
        Log.d(TAG, "calculat checksum:" + calculatedChecksum);
        if (calculatedChecksum.equals("")) {
            return -2;
        }
        // An empty expected hash fails too, so metadata without a filehash field never verifies.
        if (receivedFileHash.equals("") || !receivedFileHash.equals(calculatedChecksum)) {
            return -2;
        }
        return 1;
    }

    private void saveNetUsage(String ad_hash, boolean fromInternet) {
        // Reads the zip's size in the temp folder and records it as ad traffic, marked as an
        // online download or an offline transfer by the flag.
        long sizeInBytes = ifh.getFileSize(ifh.DIR_DOWNLOAD_TEMP, ad_hash + ".zip");
        String netUsageData = ad_hash + " " + TimeUtil.getTimeStampMillisString();
        Log.d(TAG, "ad downloaded. net usage inserted " + new NetUsageDBShim(context).addNewData(netUsageData, "ad", sizeInBytes, fromInternet ? "online_download" : "offline_transfer", "success"));
    }

    public boolean processAdsAfterDownload(String new_ad_id, boolean is_from_server) {

        // Usage is recorded before verification, so downloads that then fail are counted too. The
        // method returns true only when the ad passed every check, was moved and was written to
        // the databases.
        saveNetUsage(new_ad_id, is_from_server);
        long res = verifyReceivedAdFile(new_ad_id);
        // The metadata entry is dropped whatever the result, so a later file with this ID gets -3
        // unless a new response stores it again.
        adFileMetaMap.delAdmeta(new_ad_id);
        //if file verification fails then delete that ad .. and user cant see it
        if (res < 0) {
            Log.e(TAG, "ad file verification failed!" + res);
            //verification failed. stop processing further.
            //delete file
            ifh.deleteFile(ifh.DIR_DOWNLOAD_TEMP, new_ad_id + ".zip");
            return false;
        }
        Log.d("ADS", "file operation completes");
        //pass file name with compression extension.
        // For example 6sfsvhd8svjo3vjzcsx78yuisf.zip
        boolean success = moveAdToAds(new_ad_id + ".zip");

        if (success) {
            Post p = new Post(context);
            // The SFW score is read from the moved ad's metadata and stored with the new post row.
            MetaParser mp = new MetaParser(p.getMetaJSON(new_ad_id));
            long SFWScore = mp.getSFWScore();

            //ad is valid and moved, write in db.
            PostDBShim postDB = new PostDBShim(context);
            postDB.addNewAdToPost(new_ad_id, "ad", "NA", TimeUtil.getTimeStampMillisString(), "size", String.valueOf(SFWScore));
            PostHistoryDBShim phdb = new PostHistoryDBShim(context);
            phdb.addNewPost(new_ad_id, "ad_received");
            return true;
        }

        return false;
    }

    public ShortsData createShortsData(String adId) {
        // Points playback at ad_video.mp4 in the ad's folder under the ads directory, with fixed
        // placeholder channel and description values.
        ShortsData shortsData = new ShortsData(adId);
        shortsData.setVideoPath(ifh.getFullPath(ifh.DIR_ADS, adId) + "/ad_video.mp4");
        shortsData.setPostDirectory(ifh.getFullPath(ifh.DIR_ADS, adId));
        shortsData.setChannelDescription("No Channel description for ads");
        shortsData.setChannelPubk("01034924");
        shortsData.setChannelName("no channel name");
        shortsData.setVideoDescription("no video description");

        return shortsData;
    }

    public boolean moveAdToAds(String fileWithCompression) {

        try {

            // The zip is unpacked inside the temp folder; any exception deletes the zip and stops.
            String zipFile = ifh.getPath(ifh.internalStorageDir) + "/" + ifh.DIR_DOWNLOAD_TEMP + "/" + fileWithCompression;
            String destDir = ifh.getPath(ifh.internalStorageDir) + "/" + ifh.DIR_DOWNLOAD_TEMP;
            ZipUtil.unzip(zipFile, destDir);


        } catch (Exception e) {
            ifh.deleteFile(ifh.DIR_DOWNLOAD_TEMP, fileWithCompression);
            Log.e(TAG, "failed to unzip ad file.. deleting");
            e.printStackTrace();
            return false;
        }

        // Dropping the four-character ".zip" turns "abc.zip" into the ID "abc".
        String post_id = fileWithCompression.substring(0, fileWithCompression.length() - 4);
        // The metadata text is read from the unpacked folder named after the ID. Text that fails
        // to parse leaves an empty JSON object, which is still passed to the signature check.
        String meta_json_string = ifh.readFromTextFile(ifh.DIR_DOWNLOAD_TEMP + "/" + post_id, post_id);
        JSONObject metaJson = new JSONObject();
        try {
            metaJson = new JSONObject(meta_json_string);
        } catch (Exception es) {
            Log.e(TAG, "error while post ad meta to json");
        }
        long sign_val = JsonSign.verifySign(metaJson);

        Log.e(TAG, "ad sign verification res" + sign_val);
        // Only results of 4 or more move the ad, and a failed move deletes the unpacked folder. A
        // lower result deletes both the zip and the unpacked folder.
        if (sign_val >= 4) {
            try {
                if (!ifh.moveFolder(ifh.getPath(ifh.internalStorageDir) + "/" + ifh.DIR_DOWNLOAD_TEMP + "/" + post_id, ifh.getPath(ifh.internalStorageDir) + "/" + ifh.DIR_ADS + "/" + post_id)) {
                    ifh.deleteFolder(ifh.getInternalDirPath() + "/" + ifh.DIR_DOWNLOAD_TEMP + "/" + post_id);
                    Log.d(TAG, "Failed to move folder.. deleting");
                    return false;
                }


            } catch (Exception e) {
                // An exception while moving deletes only the zip, not the unpacked folder.
                e.printStackTrace();
                ifh.deleteFile(ifh.DIR_DOWNLOAD_TEMP, fileWithCompression);
                return false;
            }//end try catch

            //delete ad zip file once moved
            ifh.deleteFile(ifh.DIR_DOWNLOAD_TEMP, fileWithCompression);

            return true;
        } //if signature value is not valid, ad signature fails

        ifh.deleteFile(ifh.DIR_DOWNLOAD_TEMP, fileWithCompression);
        ifh.deleteFolder(ifh.getInternalDirPath() + "/" + ifh.DIR_DOWNLOAD_TEMP + "/" + post_id);
        return false;


    }

    @Override
    public void onPostDownload(String destPath, String fileHash, String size) {
        Log.d(TAG, "onAdPostDownload", "destination path:" + destPath);
        File destinationFile = new File(destPath);
        String file_name = destinationFile.getName();
        Log.d(TAG, "onAdPostDownload", "filename:" + file_name);
        // Only files ending in .zip are handled; the ID is the file name without that suffix, and
        // the download is marked as coming from the server.
        if (file_name.endsWith(".zip")) {
            String ad_hash = file_name.substring(0, file_name.length() - 4);
            Log.d(TAG, "onAdPostDownload", "adHash:" + ad_hash);
            processAdsAfterDownload(ad_hash, true);
        }
    }
}
