/*
 * Collects locally recorded post deletions, likes, favourites, ad views, viewcs and reports, plus
 * a random sample of posts with their channels, into one signed, compressed JSON payload and posts
 * it to the server's cflvUpd endpoint. cflvSyncUp drives the upload: prepareJsonAllCflvupdSync
 * calls one prepare method per kind, joins the non-empty parts, wraps them with a timestamp and
 * the public key, adds a checksum id and a signature, then compresses the text. JsonTask calls
 * back onJsonResponse, which hands the reply to cflvUpdRouter; that unpacks the compressed data
 * echoed by the server, and savedDataRouter dispatches each typed entry to an action method. Those
 * methods mark likes and favourites as synced, delete synced ad view, viewc and report rows, and
 * move deleted posts' files and drop their rows.
 */
package com.telnotia.android.adm;

import android.content.Context;

import com.telnotia.android.Log.Log;
import com.telnotia.android.crypto.CryptoUtils;
import com.telnotia.android.db.favDB.FAV;
import com.telnotia.android.db.favDB.FavDBShim;
import com.telnotia.android.db.likeDB.LIKE;
import com.telnotia.android.db.likeDB.LikeDBShim;
import com.telnotia.android.db.postDB.PostDBShim;
import com.telnotia.android.db.reportDB.ReportDBShim;
import com.telnotia.android.db.viewDB.ViewDBShim;
import com.telnotia.android.db.viewcDB.ViewcDBShim;
import com.telnotia.android.file.InternalFileHandler;
import com.telnotia.android.online.JsonTask;
import com.telnotia.android.post.Post;
import com.telnotia.android.post.data.PostMeta;
import com.telnotia.android.profile.Profile;
import com.telnotia.android.reportPost.ReportPost;
import com.telnotia.android.utils.ChecksumCalculator;
import com.telnotia.android.utils.MetaParser;
import com.telnotia.android.utils.RandomNumberUtil;
import com.telnotia.android.utils.TextCompressor;
import com.telnotia.android.utils.TimeUtil;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Acts as its own JsonTask callback, so the upload and the handling of the reply share the
 * context, file handler and profile set up in the constructor.
 */
public class CflvSyncUp implements JsonTask.JsonCallback {
    Context context;
    InternalFileHandler internalFileHandler;
    /**
     * Public key read once at construction; used as user_id in each like and favourite entry.
     */
    String pubk;
    /**
     * Reused by prepareJsonPostsChsSync to read the user's own channel id, name, logo and
     * description.
     */
    Profile profile;
    private static String TAG = "CflvSyncUp";
    public CflvSyncUp(Context con)
    {
        this.context = con;
        internalFileHandler = new InternalFileHandler(context);
        profile = new Profile(context);
        pubk = profile.getPubKfromStorageB64x();
    }

    /**
     * Builds the payload synchronously and starts a network request only when there is something
     * to send; the reply arrives later through onJsonResponse. The endpoint path is appended to
     * the given server base.
     */
    public void cflvSyncUp(String server )
    {
        String url =server+ "/api/v1/cflvUpd";
        String jsonCFLVUPDDataAllSync = prepareJsonAllCflvupdSync();

        if(!jsonCFLVUPDDataAllSync.equals(""))
        {
            // The compressed payload is placed inside a JSON string under CD, so it travels as one
            // opaque value rather than as nested JSON.
            String allSyncData = "{\"CD\":\"" + jsonCFLVUPDDataAllSync + "\"}";
            Log.d(TAG,"all:" + allSyncData);
            new JsonTask(this).execute(url,allSyncData);

        }
        else
        {
            Log.d(TAG, "all json data is empty!");
        }
    }

    @Override
    public void onJsonResponse(String result) {

        Log.d(TAG,"res:" + result);

        cflvUpdRouter(result);
    }
    /**
     * Returns the compressed, signed payload, or an empty string when no sync kind has data or
     * when compression fails. Each part is a JSON object with a type field; parts are joined with
     * commas inside the data array. Example: with only likes and reports pending, data becomes the
     * likes object, the reports object, then the posts_chs object.
     */
    private String prepareJsonAllCflvupdSync()
    {
        // Reads a fresh profile and key here instead of the fields, so the signed envelope carries
        // the key stored at call time.
        Profile profile = new Profile(context);
        String pubk = profile .getPubKfromStorageB64x();
        String timestamp = TimeUtil.getTimeStampMillisString();

        String jsonDeletionSync = prepareJsonDeletionSync();
        String jsonLikeDislikeSync = prepareJsonLikeDislikeSync();
        String jsonFavunfavSync = prepareJsonFavUnfavSync();
        String jsonAdViewSync = prepareJsonAdViewSync();
        String jsonViewcSync = prepareJsonViewcSync();
        String jsonReportSync = prepareJsonReportSync();
        String jsonPostsChsSync = prepareJsonPostsChsSync();

        String data = "";

        if(!jsonDeletionSync.equals(""))
        {
            data = data + jsonDeletionSync + ",";
        }

        if(!jsonLikeDislikeSync.equals(""))
        {
            data = data + jsonLikeDislikeSync + ",";
        }
        if(!jsonFavunfavSync.equals(""))
        {
            data = data + jsonFavunfavSync + ",";
        }
        if(!jsonAdViewSync.equals(""))
        {
            data = data + jsonAdViewSync + ",";
        }
        if(!jsonViewcSync.equals(""))
        {
            data = data + jsonViewcSync + ",";
        }
        if(!jsonReportSync.equals(""))
        {
            data = data + jsonReportSync + ",";
        }
        // posts/channels are only sent along with other sync data
        if(!jsonPostsChsSync.equals("")  && data.length()>0 )
        {
            // prepareJsonPostsChsSync always lists at least the user's own channel, so it never
            // returns an empty string; the data length check is what keeps a payload made only of
            // posts_chs from being sent on every call.
            data = data + jsonPostsChsSync + ",";
        }

        // Each appended part ends with a comma; the last one is cut so the array is valid, e.g.
        // A,B, becomes A,B.
        if(data.endsWith(","))
            data = data.substring(0,data.length()-1);

        String multiCflvsData = "";

        if(!data.equals(""))
        {

            String syncData = "{\"timestamp\":\""+timestamp+"\""
                    +",\"pubk\":\""+pubk+"\""
                    +",\"data\":["
                    +
                    data
                    +"]}";
            // The id is the checksum of the unsigned envelope, taken before signing, so it covers
            // timestamp, key and data but not the signature.
            String id = ChecksumCalculator.calculateChecksumStringBase64x(syncData,"SHA-256");

            String sign = JsonSign.signJson(context,3L, syncData);
            // The signed JSON's leading brace is dropped and the id field is put in its place,
            // making id the first member of the same object: {"a":1} turns into {"id":"X","a":1}.
            String jsonNewSignPart = sign.substring(1);
            jsonNewSignPart = "{\"id\":\"" + id + "\"," + jsonNewSignPart;


            try {
                // The compressed text is converted from Base64 to the Base64x form; cflvUpdRouter
                // reverses both steps on the reply's CD field. If either step throws, the method
                // returns an empty string and cflvSyncUp sends nothing.
                multiCflvsData = CryptoUtils.base64ToBase64x(TextCompressor.compress(jsonNewSignPart));

                Log.d(TAG, "text Compression: to " + multiCflvsData.length() + " from " + jsonNewSignPart.length() + " B");
                Log.d(TAG, "compressed data: " + multiCflvsData );

            } catch (Exception e) {
                e.printStackTrace();
            }

        }

        return  multiCflvsData;
    }




    /**
     * Wraps the viewc rows from ViewcDBShim under type viewcs, or returns an empty string when the
     * result is two characters or fewer.
     */
    private String prepareJsonViewcSync()
    {
        Log.d(TAG,"prepareJsonViewcSync");
        ViewcDBShim viewcDBShim = new ViewcDBShim(context);
        String viewcsData = viewcDBShim.getOlderNViewcsJson(9);
        String jsonViewc = "";

        // more than an empty json array
        if(viewcsData.length() > 2)
        {
            jsonViewc = "{\"type\":\"viewcs\",\"viewcs\":"+viewcsData+"}";
        }


        Log.d(TAG,"jsonViewc",jsonViewc);
        return jsonViewc;
    }
    /**
     * Same pattern as the viewc part, for reports not yet synced; the server echoes each report's
     * id, which actionOnReportSavedData uses to delete the row.
     */
    private String prepareJsonReportSync()
    {
        Log.d(TAG,"prepareJsonReportSync");
        ReportPost reportPost= new ReportPost(context);
        String reportsData = reportPost.getAllUnsyncReport();
        String jsonReport = "";

        if(reportsData.length() > 2)
        {
            jsonReport = "{\"type\":\"report\",\"reports\":"+reportsData+"}";
        }


        Log.d(TAG,"jsonReport",jsonReport);
        return jsonReport;
    }

    /**
     * Same pattern for ad views; the server's echo of each view_id later deletes those rows in
     * actionOnAdViewSavedData.
     */
    private String prepareJsonAdViewSync()
    {
        Log.d(TAG,"prepareJsonAdViewSync");
        ViewDBShim viewDBShim = new ViewDBShim(context);
        String adViewsData = viewDBShim.getOlderNAdViewsJson(15*60);
        String jsonAdViews = "";

        if(adViewsData.length() > 2)
        {
            jsonAdViews = "{\"type\":\"ad_views\",\"ad_views\":"+adViewsData+"}";
        }


        Log.d(TAG,"jsonAdView",jsonAdViews);
        return jsonAdViews;
    }

    /**
     * Builds one JSON object per unsynced favourite or unfavourite, with the stored signature
     * inserted as raw JSON and every other value as a quoted string; returns an empty string when
     * there are none. Values are concatenated without escaping, so ids, timestamps and the sync
     * flag must hold no quote or backslash characters.
     */
    private String prepareJsonFavUnfavSync()
    {
        Log.d(TAG,"prepareJsonFavUnfavSync");
        FavDBShim favDBShim = new FavDBShim(context);
        ArrayList<FAV> favUnfavs = favDBShim.getAllUnsyncFavUnfav();


        String jsonFavs = "";
        for (int i = 0; i < favUnfavs.size(); i++) {

            FAV singleFav = favUnfavs.get(i);

            String fav_id = singleFav.Fav_Id;
            String channel_id = singleFav.Channel_Id;
            String ts = singleFav.Timestamp;
            String sign = singleFav.Sign;
            int fav_type = singleFav.Fav_type;
            String is_synced = singleFav.Is_synced;

            // sign is already json, so it is not quoted
            String singleJsonFav = "{\"fav_id\":\"" + fav_id + "\"," +
                    "\"channel_id\":\"" + channel_id + "\"," +
                    "\"user_id\":\"" + pubk + "\"," +
                    "\"ts\":\"" + ts + "\"," +
                    "\"sign\":" + sign + "," +
                    "\"fav_type\":\"" + fav_type + "\"," +
                    "\"is_sync\":\"" + is_synced + "\"}";

            jsonFavs = jsonFavs + singleJsonFav + ",";
        }


        if(jsonFavs.endsWith(","))
            jsonFavs = jsonFavs.substring(0,jsonFavs.length()-1);

        String jsonFavUnfav = "";

        if(!jsonFavs.equals(""))
            jsonFavUnfav = "{\"type\":\"fav\",\"favs\":["+ jsonFavs +"]}";

        return jsonFavUnfav;
    }

    /**
     * Same layout as the favourite part, for likes and dislikes keyed by post_id; the server
     * echoes like_id, which actionOnLikeDislikeSavedData uses to set the synced flag.
     */
    private String prepareJsonLikeDislikeSync()
    {
        Log.d(TAG,"prepareJsonLikeDislikeSync");
        LikeDBShim likeDBShim = new LikeDBShim(context);
        ArrayList<LIKE> likeDislikes = likeDBShim.getAllUnsyncLikeDislike();


        String jsonLikes = "";

        for (int i = 0; i < likeDislikes.size(); i++) {

            LIKE singleLike = likeDislikes.get(i);

            String like_id = singleLike.LikeId;
            String post_id = singleLike.PostId;
            String ts = singleLike.Timestamp;
            String sign = singleLike.Sign;
            int like_type = singleLike.Like_type;
            String is_sync = singleLike.is_synced;

            String singleJsonLike = "{\"like_id\":\"" + like_id + "\"," +
                    "\"post_id\":\"" + post_id + "\"," +
                    "\"user_id\":\"" + pubk + "\"," +
                    "\"ts\":\"" + ts + "\"," +
                    "\"sign\":" + sign + "," +
                    "\"like_type\":\"" + like_type + "\"," +
                    "\"is_sync\":\"" + is_sync + "\"}";

            jsonLikes = jsonLikes + singleJsonLike + ",";
        }



        if(jsonLikes.endsWith(","))
            jsonLikes = jsonLikes.substring(0,jsonLikes.length()-1);

        String jsonLikeDislike = "";

        if(!jsonLikes.equals(""))
            jsonLikeDislike = "{\"type\":\"like_dislike\",\"likes\":["+ jsonLikes +"]}";

        return jsonLikeDislike;
    }




    /**
     * Returns a post_deletion part carrying the full meta JSON of each post the user has deleted
     * locally, or an empty string when there are none. The server echoes these metas and
     * actionOnDeletionSavedData reads the post id back out of them.
     */
    public String prepareJsonDeletionSync()
    {
        PostDBShim postDBShim = new PostDBShim(context);
        ArrayList<String> deletedPostIds = postDBShim.getMyDeletedPosts();


        if(deletedPostIds.size()==0)
        {
            return "" ;
        }

        Post post = new Post(context);

        String jsonDeletedPostMetas = "";
        for (int i = 0; i < deletedPostIds.size() ; i++) {

            String deletePostId = deletedPostIds.get(i);

            // The meta JSON is inserted as-is, so getMetaJSON must return a complete object for
            // the array to stay valid.
            String jsonDeletedPostMeta = post.getMetaJSON(deletePostId);
            jsonDeletedPostMetas = jsonDeletedPostMetas+jsonDeletedPostMeta+",";

        }

        if(jsonDeletedPostMetas.endsWith(","))
            jsonDeletedPostMetas = jsonDeletedPostMetas.substring(0,jsonDeletedPostMetas.length()-1);

        String jsonDeletion = "";

        if(!jsonDeletedPostMetas.equals(""))
            jsonDeletion = "{\"type\":\"post_deletion\",\"deleted_posts\":["+ jsonDeletedPostMetas +"]}";


        return jsonDeletion;
    }


    /**
     * Samples posts at random indexes, sends each post id with its channel id, and collects one
     * description per channel, taken from the sampled post with the newest post date. The user's
     * own channel is added from the profile when no sampled post belongs to it.
     */
    public  String prepareJsonPostsChsSync()
    {

        PostDBShim postDBShim = new PostDBShim(context);
        ArrayList<String> allPostSortReceiveTimeDesc =  postDBShim.getAllUndeletedPostsSortByReceiveTime();

        // The indexes are used directly with get on this list, so each must lie below its size; an
        // empty post list must yield no indexes.
        ArrayList<Integer> indexes = RandomNumberUtil.getMrandomLessthanN(allPostSortReceiveTimeDesc.size(),25);


        // newest post date seen per channel, and the channel json belonging to it
        HashMap<String,Long> chIds = new HashMap<>();
        HashMap<String,String> chMetas = new HashMap<>();

        Post post = new Post(context);
        String postsOfPostsChsSync = "";
        for (int indx:indexes) {

            String postId = allPostSortReceiveTimeDesc.get(indx);
            String postMeta = post.getMetaJSON(postId);

            MetaParser metaParser = new MetaParser(postMeta);
            String ch_id = metaParser.getChannelID();


            String postJson = "{\"post\":\""+postId+"\",\"ch_id\":\""+ch_id+"\"},";
            postsOfPostsChsSync = postsOfPostsChsSync + postJson;
            Long ch_ts = metaParser.getPostDate();
            String ch_name = metaParser.getChannelName();

            // Channel name and description go through JSONObject.quote, which adds quotes and
            // escapes; id, logo and timestamp are inserted raw inside quotes.
            String ch_json = "{\"ch_id\":\""+ch_id+"\"" +
                    ",\"ch_desc\":"+JSONObject.quote(metaParser.getChannelDescription()) +
                    ",\"ch_name\":"+JSONObject.quote(ch_name) +
                    ",\"ch_logo\":\""+metaParser.getChannelLogo()+"\"" +
                    ",\"ch_ts\":\""+ch_ts+"\"}";

            // Keeps the newest description per channel: if channel X is met with post dates 100,
            // 250, then 180, the entry is replaced at 250 and kept at 180.
            if(chIds.containsKey(ch_id))
            {
                if(chIds.get(ch_id)<ch_ts)
                {
                    chIds.put(ch_id,ch_ts);
                    chMetas.put(ch_id,ch_json);
                }
            }
            else
            {
                chIds.put(ch_id,ch_ts);
                chMetas.put(ch_id,ch_json);
            }


        }

        // The own channel is stored in chMetas only, not in chIds, and its ch_ts is the current
        // time rather than a post date.
        if(!chIds.containsKey(profile.getPubKfromStorageB64x()))
        {
            String ch_id = profile.getPubKfromStorageB64x();
            String ch_name =profile.getChannelName() ;
            String ch_logo = profile.getChannelLogoFileName();
            String ch_desc = profile.getChannelDescription();
            long ch_ts = TimeUtil.getTimeStampMillis();

            String ch_json = "{\"ch_id\":\""+ch_id+"\"" +
                    ",\"ch_desc\":"+JSONObject.quote(ch_desc) +
                    ",\"ch_name\":"+JSONObject.quote(ch_name) +
                    ",\"ch_logo\":\""+ch_logo+"\"" +
                    ",\"ch_ts\":\""+ch_ts+"\"}";

            chMetas.put(profile.getPubKfromStorageB64x(),ch_json);

        }
        String chsOfPostsChsSync = "";
        // HashMap iteration order is unspecified, so the order of channels in the chs array can
        // differ between calls.
        for (String ch_id:chMetas.keySet()) {

            Log.d(TAG,"ch_id:"+ch_id);
            String ch_json = chMetas.get(ch_id);

            chsOfPostsChsSync = chsOfPostsChsSync + ch_json+",";

        }




        if(postsOfPostsChsSync.endsWith(","))
            postsOfPostsChsSync = postsOfPostsChsSync.substring(0,postsOfPostsChsSync.length()-1);

        if(chsOfPostsChsSync.endsWith(","))
            chsOfPostsChsSync = chsOfPostsChsSync.substring(0,chsOfPostsChsSync.length()-1);


        String jsonPostsChsSync = "";

        // chMetas holds the own channel at this point, so chsOfPostsChsSync is non-empty and the
        // part is always built.
        if(!postsOfPostsChsSync.equals("") || !chsOfPostsChsSync.equals(""))
            jsonPostsChsSync = "{\"type\":\"posts_chs\"" +
                    ",\"posts\":["+ postsOfPostsChsSync +"]" +
                    ",\"chs\":["+ chsOfPostsChsSync +"]}";

        return jsonPostsChsSync;
    }


    /**
     * Handles the server's echo of post_deletion metas: for each, moves the post's file from the
     * post folder to the deleted folder, removes the folder at the post path, then deletes the
     * database row. An id that fails any path check is logged and skipped; a JSON error stops the
     * loop but keeps the work done for earlier entries.
     */
    private void actionOnDeletionSavedData( JSONObject singleSyncData)
    {
        String type;

        try {

            type = "deleted_posts";

            JSONArray deletedPosts = singleSyncData.getJSONArray(type);


            for (int i = 0; i < deletedPosts.length(); i++) {

                JSONObject deletedMeta = deletedPosts.getJSONObject(i);
                Log.d(TAG, "deletedMeta:" + deletedMeta);


                PostMeta deletedPostMeta = new PostMeta(deletedMeta);
                Log.d(TAG, "deleted:" + deletedPostMeta.getPostId() + " \n meta:" + deletedPostMeta);

                String deletePostId = deletedPostMeta.getPostId();
                // The id is joined into file paths, so it is checked against both forms of the
                // post folder path and against the deleted folder; each check must resolve to a
                // child of that folder.
                if (!isInsideDir(internalFileHandler.internalStorageDir.getAbsolutePath() + "/" + internalFileHandler.DIR_POST, deletePostId)
                        || !isInsideDir(internalFileHandler.getInternalDirPath() + "/" + internalFileHandler.DIR_POST, deletePostId)
                        || !isInsideDir(internalFileHandler.internalStorageDir.getAbsolutePath() + "/" + internalFileHandler.DIR_DELETED, deletePostId)) {
                    Log.e(TAG, "invalid post id: " + deletePostId);
                    continue;
                }


                // The move is attempted before the folder delete and the database delete, so the
                // file is sent to the deleted folder before anything at the post path is removed.
                internalFileHandler.moveFile(
                        internalFileHandler.internalStorageDir.getAbsolutePath() + "/" + internalFileHandler.DIR_POST + "/" + deletedPostMeta.getPostId() /* cflv subfile id locating in post folder*/,
                        internalFileHandler.internalStorageDir.getAbsolutePath() + "/" + internalFileHandler.DIR_DELETED /*deleted folder id */
                        , deletedPostMeta.getPostId()/*file name*/
                );

                internalFileHandler.deleteFolder(internalFileHandler.getInternalDirPath() + "/" + internalFileHandler.DIR_POST + "/" + deletedPostMeta.getPostId());


                PostDBShim postDBShim = new PostDBShim(context);
                postDBShim.deleteAPost(deletedPostMeta.getPostId());



            }
        } catch (final Exception e) {
            Log.e(TAG, "json error: " + e.getMessage());

        }
    }

    /**
     * Resolves both paths canonically, which removes . and .. parts and follows symbolic links,
     * then requires the target to start with the base path plus a separator. Examples: abc gives
     * base/abc and passes; ../abc resolves outside base and fails; . resolves to base itself and
     * fails for lack of the separator. Null or empty names and I/O errors return false.
     */
    private static boolean isInsideDir(String baseDir, String name)
    {
        if (name == null || name.isEmpty())
            return false;
        try {
            File base = new File(baseDir).getCanonicalFile();
            File target = new File(base, name).getCanonicalFile();
            return target.getPath().startsWith(base.getPath() + File.separator);
        } catch (IOException e) {
            return false;
        }
    }

    /**
     * Sets the synced flag to "1" for each echoed fav_id; updates run inside the loop, so entries
     * before a malformed one stay updated.
     */
    private void actionOnFavSavedData( JSONObject singleSyncData)
    {
        String type;

        try {

            type = "favs";

            JSONArray favUnfavs = singleSyncData.getJSONArray(type);


            for (int i = 0; i < favUnfavs.length(); i++) {

                JSONObject favUnfavInfo = favUnfavs.getJSONObject(i);
                Log.d(TAG, "favInfo:" + favUnfavInfo);

                String favId = favUnfavInfo.getString("fav_id");

                FavDBShim favDBShim = new FavDBShim(context);
                favDBShim.updateFavSyncStatus(favId,"1");

            }
        } catch (final Exception e) {
            Log.e(TAG, "json error: " + e.getMessage());

        }
    }

    /**
     * Same as the favourite handler, for echoed like_id values.
     */
    private void actionOnLikeDislikeSavedData( JSONObject singleSyncData)
    {
        String type;

        try {

            type = "likes";

            JSONArray likes = singleSyncData.getJSONArray(type);


            for (int i = 0; i < likes.length(); i++) {

                JSONObject likeInfo = likes.getJSONObject(i);
                Log.d(TAG, "likeInfo:" + likeInfo);

                String likeId = likeInfo.getString("like_id");

                LikeDBShim likeDBShim = new LikeDBShim(context);
                likeDBShim.updateLikeWhetherSynced(likeId,"1");

            }
        } catch (final Exception e) {
            Log.e(TAG, "json error: " + e.getMessage());

        }
    }
    /**
     * Collects every echoed view_id first and deletes them in one call in the finally block, so
     * ids read before a JSON error are still deleted; nothing is deleted when none were read.
     */
    private void actionOnAdViewSavedData( JSONObject singleSyncData)
    {
        String type;

        ArrayList<String> views = new ArrayList<>();

        try {

            type = "ad_views";

            JSONArray adViews = singleSyncData.getJSONArray(type);


            for (int i = 0; i < adViews.length(); i++) {

                JSONObject adViewInfo = adViews.getJSONObject(i);
                Log.d(TAG, "adViewInfo:" + adViewInfo);

                String view_id = adViewInfo.getString("view_id");
                views.add(view_id);

            }
        } catch (final Exception e) {
            Log.e(TAG, "json error: " + e.getMessage());

        }
        finally {

            if(views.size()>0)
            {
                String[] viewIdsToDelete = views.toArray(new String[0]);

                long rowsAdViewDeleted = new ViewDBShim(context).deleteViews(viewIdsToDelete);
                Log.d(TAG, rowsAdViewDeleted + " ad view rows deleted ");
            }

        }
    }
    /**
     * Same collect-then-delete pattern as ad views, keyed by the msg inside each echoed sign
     * object.
     */
    private void actionOnViewcSavedData( JSONObject singleSyncData)
    {
        String type;

        ArrayList<String> viewcSignMsgIds = new ArrayList<>();

        try {

            type = "viewcs";

            JSONArray viewcs = singleSyncData.getJSONArray(type);


            for (int i = 0; i < viewcs.length(); i++) {

                JSONObject viewcInfo = viewcs.getJSONObject(i);
                Log.d(TAG, "viewcInfo:" + viewcInfo);

                // a viewc row is identified by the msg of its sign
                String msg = viewcInfo.getJSONObject("sign").getString("msg");

                viewcSignMsgIds.add(msg);

            }
        } catch (final Exception e) {
            Log.e(TAG, "json error: " + e.getMessage());

        }
        finally {

            if(viewcSignMsgIds.size()>0)
            {
                String[] viewcSignMsgIdsToDelete = viewcSignMsgIds.toArray(new String[0]);


                long rowsDeleted = new ViewcDBShim(context).deleteViewcs(viewcSignMsgIdsToDelete);

                Log.d(TAG, rowsDeleted + " viewc rows deleted ");

            }

        }
    }


    /**
     * Same pattern for reports; entries without an id, or with an empty one, are skipped instead
     * of failing the loop.
     */
    private void actionOnReportSavedData( JSONObject singleSyncData)
    {
        String type;

        ArrayList<String> reportIds = new ArrayList<>();

        try {

            type = "reports";

            JSONArray reports = singleSyncData.getJSONArray(type);


            for (int i = 0; i < reports.length(); i++) {

                JSONObject reportInfo = reports.getJSONObject(i);
                Log.d(TAG, "report:" + reportInfo);


                String reportId = "";
                if(reportInfo.has("id"))
                 reportId = reportInfo.getString("id");

                if(!reportId.equals(""))
                {
                    reportIds.add(reportId);
                }


            }
        } catch (final Exception e) {
            Log.e(TAG, "json error: " + e.getMessage());

        }
        finally {

            if(reportIds.size()>0)
            {
                String[] reportIdsToDelete = reportIds.toArray(new String[0]);


                long rowsDeleted = new ReportDBShim(context).deleteReports(reportIdsToDelete);

                Log.d(TAG, rowsDeleted + " report rows deleted ");

            }

        }
    }


    /**
     * Parses the decompressed reply as an object whose data array holds typed entries mirroring
     * the parts sent up, maps each type to an action code and calls the matching handler. Types
     * without a case, such as posts_chs, get code -1 and are ignored. An entry without a type
     * string throws and stops processing of the entries after it.
     */
    private void savedDataRouter(String res)
    {

        Log.d(TAG,"saved data router: syncData:"+res);

        String syncDataTag = "data";
        String type;

        // These codes are used only by the second switch below; their values just need to differ
        // from each other and from -1.
        final int ACTION_CODE_ADVIEWS_SYNC = 0;
        final int ACTION_CODE_LIKE_DISLIKE_SYNC = 1;
        final int ACTION_CODE_DELETE_SYNC = 2;
        final int ACTION_CODE_FAV_SYNC = 3;
        final int ACTION_CODE_REPORT_SYNC = 4;
        final int ACTION_CODE_VIEWC_SYNC = 5;

        int code;
        try {
            JSONObject saveDataJsonOb = new JSONObject(res);


            JSONArray jsonSyncDataArr = saveDataJsonOb.getJSONArray(syncDataTag);

            Log.d(TAG,"jsonSyncDataArr:"+jsonSyncDataArr);


            for (int i = 0; i < jsonSyncDataArr.length(); i++) {

                JSONObject singleSyncData = jsonSyncDataArr.getJSONObject(i);
                Log.d(TAG,"singleSyncData:"+singleSyncData);

                type = singleSyncData.getString("type");
                Log.d(TAG,"type:"+type);
                switch(type) {

                    case "post_deletion":
                        code= ACTION_CODE_DELETE_SYNC;
                        break;

                    case "like_dislike":
                        code= ACTION_CODE_LIKE_DISLIKE_SYNC;
                        break;

                    case "fav":
                        code= ACTION_CODE_FAV_SYNC;
                        break;
                    case "ad_views":
                        code= ACTION_CODE_ADVIEWS_SYNC;
                        break;
                    case "report":
                        code= ACTION_CODE_REPORT_SYNC;
                        break;
                    case "viewcs":
                        code= ACTION_CODE_VIEWC_SYNC;
                        break;
                    default:
                        code = -1;
                }

                switch (code)
                {
                    case ACTION_CODE_ADVIEWS_SYNC:
                        actionOnAdViewSavedData(singleSyncData);
                        break;
                    case ACTION_CODE_VIEWC_SYNC:
                        actionOnViewcSavedData(singleSyncData);
                        break;
                    case ACTION_CODE_DELETE_SYNC:
                        actionOnDeletionSavedData(singleSyncData);
                        break;
                    case ACTION_CODE_LIKE_DISLIKE_SYNC:
                        actionOnLikeDislikeSavedData(singleSyncData);
                        break;
                    case ACTION_CODE_FAV_SYNC:
                        actionOnFavSavedData(singleSyncData);
                        break;
                    case ACTION_CODE_REPORT_SYNC:
                        actionOnReportSavedData(singleSyncData);
                        break;
                }
            }

        }
        catch (final Exception e) {
            Log.e(TAG, "json error: " + e.getMessage());
        }


    }




    /**
     * Expects a reply with syncName, a syncData array of sub-sync entries and a top-level data
     * string holding a JSON object with CD. Only savedData entries whose subSyncAction is done
     * lead to processing; data is read from the top level, not from the entry, so each such entry
     * processes the same data again.
     */
    private void cflvUpdRouter(String res)
    {

        String syncNameTag = "syncName";
        String syncDataTag = "syncData";
        String dataTag = "data";
        String cdTag = "CD";
        String actionTag = "subSyncAction";
        String subSyncNameTag = "subSyncName";

        final String subSyncName_SavedData = "savedData";

        String syncName;


        JSONArray syncData;
        String data;

        // Local to this method; the value only needs to differ from the -1 used for unknown
        // sub-sync names.
        final int ACTION_CODE_SAVE_SYNC = 9999;


        int code = -1;


        try {
            JSONObject resJsonObj = new JSONObject(res);

            syncName = resJsonObj.getString(syncNameTag);
            Log.d(TAG,"syncName:"+syncName);

            syncData = resJsonObj.getJSONArray(syncDataTag);
            Log.d(TAG,"Syncdata:"+ syncData );


            for (int i = 0; i < syncData.length(); i++) {

                JSONObject singleSyncData = syncData.getJSONObject(i);

                String subSyncName = singleSyncData.getString(subSyncNameTag);
                String subSyncAction = singleSyncData.getString(actionTag);

                switch(subSyncName) {
                    case subSyncName_SavedData:
                        code= ACTION_CODE_SAVE_SYNC;
                        break;

                    default:
                        code = -1;
                }


                switch (code)
                {
                    case ACTION_CODE_SAVE_SYNC:
                    {
                        if(subSyncAction.equals("done"))
                        {
                            data = resJsonObj.getString(dataTag);
                            Log.d(TAG,"data:"+ data );

                            JSONObject dataJsonObj = new JSONObject(data);

                            String cd_base64x = dataJsonObj.getString(cdTag);

                            try {

                                // Newlines are stripped from CD before converting back from
                                // Base64x and decompressing, reversing the steps in
                                // prepareJsonAllCflvupdSync. Failures here are caught locally, so
                                // the loop goes on with the next entry.
                                String cd_base64 = CryptoUtils.base64xToBase64(cd_base64x.replaceAll("\n",""));
                                String decomp_data = TextCompressor.decompress(cd_base64);

                                Log.d(TAG,"decomp_data:"+ decomp_data );

                                savedDataRouter(decomp_data);

                            } catch (Exception e) {
                                e.printStackTrace();
                            }

                        }
                    }

                    break;
                }


            }
        }
        catch (final Exception e) {
            Log.e(TAG, "json error: " + e.getMessage());


        }


    }


}
