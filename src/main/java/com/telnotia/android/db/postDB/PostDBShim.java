/*
 * Gives the rest of the app one-call access to the post table through PostDBManager. Every method
 * builds a new manager, opens it, runs one query or write and closes it again, so no connection or
 * cursor outlives a call and the class keeps no state besides the Context. Reading methods walk
 * the returned cursor and collect post_id values, skipping empty ids and, depending on the method,
 * rows at or under the age-restriction score from SettingDBShim, rows not published with the key
 * from Profile, or rows with status "deleted". Two methods add up the size column instead of
 * collecting ids.
 */
package com.telnotia.android.db.postDB;

import android.content.Context;
import android.database.Cursor;

import com.telnotia.android.Log.Log;
import com.telnotia.android.db.settingDB.SettingDBShim;
import com.telnotia.android.nsfw.SfwUtils;
import com.telnotia.android.profile.Profile;
import com.telnotia.android.utils.RandomNumberUtil;
import com.telnotia.android.utils.TimeUtil;

import java.util.ArrayList;
import java.util.Objects;

public class PostDBShim {


    private static String TAG = "PostDBShim";
    Context context;

    public PostDBShim(Context newContext) {
        context = newContext;
    }

    /**
     * Opens the database only long enough for the manager to create the table, and reports nothing
     * back to the caller.
     */
    public void createTable() {
        PostDBManager db = new PostDBManager(context);
        db.open();
        db.createTable();
        db.close();
    }

    /**
     * Stores a received ad as a post. Besides the caller's values, the manager gets the current
     * time in milliseconds as a string, the fixed type "ad_shorts" and the status "downloaded".
     */
    public void addNewAdToPost(String adId, String shortDesc, String publisher, String postTs, String size, String sfwScore) {
        PostDBManager db = new PostDBManager(context);
        db.open();
        db.insert1PostOnReceive(adId, shortDesc, publisher, postTs, TimeUtil.getTimeStampMillisString(), "ad_shorts", size, "downloaded", sfwScore);
        db.close();
    }


    /**
     * Collects non-empty ad ids from fetchLast10AdShortsSortByReceiveTime in cursor order, then
     * picks one at random. The cursor and the database are closed before the pick, so neither is
     * left open on either return path.
     */
    public String getAdToShow() {
        ArrayList<String> advertisementList = new ArrayList<>();
        PostDBManager db = new PostDBManager(context);
        db.open();
        Cursor post_cursor = db.fetchLast10AdShortsSortByReceiveTime();
        if (post_cursor.moveToFirst()) {
            do {
                String adIdReceived = post_cursor.getString(post_cursor.getColumnIndex("post_id"));
                // In a do-while, continue jumps to the moveToNext() condition, so a skipped row
                // still advances the cursor and does not loop on itself.
                if (adIdReceived == null || adIdReceived.equals(""))
                    continue;
                advertisementList.add(adIdReceived);
            } while (post_cursor.moveToNext());
        }
        post_cursor.close();
        db.close();
        // A result of -1 is taken as no pick and gives an empty string. Any other value is used
        // directly as a list index, so it must lie in 0..size-1.
        int rand = RandomNumberUtil.randomNumberBetween(0, advertisementList.size());
        if (rand == -1) {
            return "";
        } else {
            String adId = advertisementList.get(rand);
            Log.d(TAG, "adId:" + adId);
            return adId;
        }
    }

    /**
     * Builds the same list as getAdToShow but returns all of it, in cursor order. When the query
     * has no rows, the list is empty.
     */
    public ArrayList<String> get10LatestAdsToShow() {
        ArrayList<String> advertisementList = new ArrayList<>();
        PostDBManager db = new PostDBManager(context);
        db.open();
        Cursor post_cursor = db.fetchLast10AdShortsSortByReceiveTime();
        if (post_cursor.moveToFirst()) {
            do {
                String adIdReceived = post_cursor.getString(post_cursor.getColumnIndex("post_id"));
                if (adIdReceived == null || adIdReceived.equals(""))
                    continue;
                advertisementList.add(adIdReceived);
            } while (post_cursor.moveToNext());
        }
        post_cursor.close();
        db.close();
        return advertisementList;
    }

    /**
     * Widens the manager's int count to long. No rows are read here.
     */
    public long availableAdsCount() {
        PostDBManager db = new PostDBManager(context);
        db.open();
        int totalAvailableAds = db.countAvailableAds();
        db.close();
        return totalAvailableAds;
    }


    /**
     * Same collection as get10LatestAdsToShow, but the rows come from
     * fetchAdShortsSortByReceiveTime instead of the last-10 query.
     */
    public ArrayList<String> getAllAdsIds() {
        ArrayList<String> advertisementList = new ArrayList<>();
        PostDBManager db = new PostDBManager(context);
        db.open();
        Cursor post_cursor = db.fetchAdShortsSortByReceiveTime();
        if (post_cursor.moveToFirst()) {
            do {
                String adIdReceived = post_cursor.getString(post_cursor.getColumnIndex("post_id"));
                if (adIdReceived == null || adIdReceived.equals(""))
                    continue;
                advertisementList.add(adIdReceived);
            } while (post_cursor.moveToNext());
        }
        post_cursor.close();
        db.close();
        return advertisementList;
    }

    /**
     * This method and isPostExists both call the same isThePostExists lookup, so ad ids and post
     * ids are checked the same way.
     */
    public boolean isAdExists(String ad_id) {
        PostDBManager db = new PostDBManager(context);
        db.open();
        boolean isThePostExists = db.isThePostExists(ad_id);
        db.close();
        return isThePostExists;
    }


    public boolean isPostExists(String postId) {
        PostDBManager db = new PostDBManager(context);
        db.open();
        boolean isThePostExists = db.isThePostExists(postId);
        db.close();
        return isThePostExists;
    }

    /**
     * Reads the age_restriction setting once per call and turns it into a minimum score with
     * SfwUtils. The loop then keeps ids in cursor order. For example, with a minimum of 0.5 a row
     * scored 0.5 is skipped and one scored 0.51 is kept.
     */
    public ArrayList<String> getAllPostsSortByReceiveTime() {
        ArrayList<String> postsList = new ArrayList<>();
        SettingDBShim settingDBShim = new SettingDBShim(context);
        String age_restriction = settingDBShim.getSetting("age_restriction");
        double minSfwScore = SfwUtils.ageResShort2MinScore(age_restriction);
        PostDBManager db = new PostDBManager(context);
        db.open();
        Cursor post_cursor = db.fetchAllShortsSortByReceiveTime();
        if (post_cursor.moveToFirst()) {

            do {
                String postId = post_cursor.getString(post_cursor.getColumnIndex("post_id"));
                double cur_sfw_s = post_cursor.getDouble(post_cursor.getColumnIndex("sfw_score"));
                if (Objects.equals(postId, ""))
                    continue;
                if (postId == null)
                    continue;

                // skip posts not above the age restriction's minimum score
                if (cur_sfw_s <= minSfwScore)
                    continue;

                postsList.add(postId);
            } while (post_cursor.moveToNext());
        }
        post_cursor.close();
        db.close();
        return postsList;
    }

    /**
     * Applies the same id and score filters as getAllPostsSortByReceiveTime and also drops rows
     * whose status equals "deleted". Such rows stay in the table but are left out of this list.
     */
    public ArrayList<String> getAllUndeletedPostsSortByReceiveTime() {
        ArrayList<String> postsList = new ArrayList<>();
        SettingDBShim settingDBShim = new SettingDBShim(context);
        String age_restriction = settingDBShim.getSetting("age_restriction");
        double minSfwScore = SfwUtils.ageResShort2MinScore(age_restriction);
        PostDBManager db = new PostDBManager(context);
        db.open();
        Cursor post_cursor = db.fetchAllShortsSortByReceiveTime();
        if (post_cursor.moveToFirst()) {

            do {
                String postId = post_cursor.getString(post_cursor.getColumnIndex("post_id"));
                double cur_sfw_s = post_cursor.getDouble(post_cursor.getColumnIndex("sfw_score"));
                String cur_status = post_cursor.getString(post_cursor.getColumnIndex("status"));
                if (postId == null || postId.equals(""))
                    continue;
                if (cur_sfw_s <= minSfwScore)
                    continue;
                if (cur_status.equals("deleted"))
                    continue;

                postsList.add(postId);
            } while (post_cursor.moveToNext());
        }
        post_cursor.close();
        db.close();
        return postsList;
    }

    /**
     * Loads the local public key from Profile once, then keeps only rows whose publisher column
     * equals it exactly as a string. Unlike getAllPostsSortByReceiveTime, no age-restriction
     * filter is applied here.
     */
    public ArrayList<String> getAllMyPostsSortByReceiveTime() {
        ArrayList<String> postsList = new ArrayList<>();
        Profile profileLoader = new Profile(context);
        String myKey = profileLoader.getPubKfromStorageB64x();
        PostDBManager db = new PostDBManager(context);
        db.open();
        Cursor cursor = db.fetchAllShortsSortByReceiveTime();
        if (cursor.moveToFirst()) {

            do {
                String postId = cursor.getString(cursor.getColumnIndex("post_id"));
                String cur_postBy_Key = cursor.getString(cursor.getColumnIndex("publisher"));

                if (postId == null || postId.equals(""))
                    continue;
                // only posts published with my key
                if (!cur_postBy_Key.equals(myKey))
                    continue;

                postsList.add(postId);
            } while (cursor.moveToNext());
        }
        cursor.close();
        db.close();
        return postsList;
    }

    /**
     * Combines the publisher filter of getAllMyPostsSortByReceiveTime with the "deleted" status
     * filter. The score filter is not applied.
     */
    public ArrayList<String> getAllMyUndeletedPostsSortByReceiveTime() {
        ArrayList<String> postsList = new ArrayList<>();
        Profile profileLoader = new Profile(context);
        String myKey = profileLoader.getPubKfromStorageB64x();
        PostDBManager db = new PostDBManager(context);
        db.open();
        Cursor post_cursor = db.fetchAllShortsSortByReceiveTime();
        if (post_cursor.moveToFirst()) {

            do {
                String postId = post_cursor.getString(post_cursor.getColumnIndex("post_id"));
                String cur_postBy_Key = post_cursor.getString(post_cursor.getColumnIndex("publisher"));
                String cur_status = post_cursor.getString(post_cursor.getColumnIndex("status"));

                if (postId == null || postId.equals(""))
                    continue;
                // only posts published with my key
                if (!cur_postBy_Key.equals(myKey))
                    continue;
                if (cur_status.equals("deleted"))
                    continue;

                postsList.add(postId);
            } while (post_cursor.moveToNext());
        }
        post_cursor.close();
        db.close();
        return postsList;
    }


    /**
     * Uses the ascending downloaded-shorts query, so the oldest received post comes first. Only an
     * id equal to the empty string is skipped; there is no score, publisher or status check.
     */
    public ArrayList<String> getAllDownloadedPostsSortByReceiveTimeASC() {
        ArrayList<String> postsList = new ArrayList<>();
        PostDBManager db = new PostDBManager(context);
        db.open();
        Cursor post_cursor = db.fetchAllDownloadedShortsSortByReceiveTimeASC();
        if (post_cursor.moveToFirst()) {

            do {
                String postId = post_cursor.getString(post_cursor.getColumnIndex("post_id"));

                if (Objects.equals(postId, ""))
                    continue;

                postsList.add(postId);
            } while (post_cursor.moveToNext());
        }
        post_cursor.close();
        db.close();
        return postsList;
    }


    /**
     * Sums post sizes from the last hrs hours in whole megabytes. Each size is read as bytes,
     * divided by 1,000,000 and rounded up on its own, so "1500000" and "200" give 2 + 1 = 3, not
     * 2.
     */
    public int getLastXHoursMBSaved(long hrs) {
        PostDBManager db = new PostDBManager(context);
        db.open();
        Cursor cursor = db.fetchAllReceivedPostsInLastXHours(context, hrs);
        int totalMbSaved = 0;
        if (cursor.moveToFirst()) {
            do {
                String postSize = cursor.getString(cursor.getColumnIndex("size"));
                if (postSize == null || postSize.equals(""))
                    continue;
                // Sizes with anything besides digits and dots, such as "1.5MB", are ignored rather
                // than parsed. The += on an int truncates the double sum back to int.
                if (postSize.matches("[0-9.]+"))
                    totalMbSaved += Math.ceil((Double.parseDouble(postSize) / (1000000)));
            } while (cursor.moveToNext());
        }
        cursor.close();
        db.close();
        return totalMbSaved;
    }

    /**
     * Sums the raw byte sizes of posts downloaded online in the last hrs hours. The compound +=
     * casts each running total back to int, so a size of "1500.7" adds 1500.
     */
    public int getLastXHoursBytesPostOnlineDownloaded(long hrs) {
        PostDBManager db = new PostDBManager(context);
        db.open();
        Cursor cursor = db.fetchAllOnlineDownloadedPostsInLastXHours(context, hrs);
        int totalBytesOnline = 0;
        if (cursor.moveToFirst()) {
            do {
                String postSize = cursor.getString(cursor.getColumnIndex("size"));
                if (postSize == null || postSize.equals(""))
                    continue;
                if (postSize.matches("[0-9.]+"))
                    totalBytesOnline += Double.parseDouble(postSize);
            } while (cursor.moveToNext());
        }
        cursor.close();
        db.close();
        return totalBytesOnline;
    }


    /**
     * Returns ids from fetchAllMyDeletedPost in its order, skipping null and empty ids, with no
     * further filter.
     */
    public ArrayList<String> getMyDeletedPosts() {
        ArrayList<String> postsList = new ArrayList<>();
        PostDBManager db = new PostDBManager(context);
        db.open();
        Cursor post_cursor = db.fetchAllMyDeletedPost();
        if (post_cursor.moveToFirst()) {

            do {
                String postId = post_cursor.getString(post_cursor.getColumnIndex("post_id"));
                if (postId == null || postId.equals(""))
                    continue;
                postsList.add(postId);
            } while (post_cursor.moveToNext());
        }
        post_cursor.close();
        db.close();
        return postsList;
    }

    /**
     * This method and the two delete methods below each open a manager for one call and return its
     * boolean unchanged.
     */
    public boolean markAPostAsDeleted(String postId) {
        PostDBManager db = new PostDBManager(context);
        db.open();
        boolean deleteOldPost = db.markPostAsDeleted(postId);
        db.close();
        return deleteOldPost;
    }

    public boolean deleteMarkedPost(String postId) {
        PostDBManager db = new PostDBManager(context);
        db.open();
        boolean deleteOldPost = db.deleteMarkedPost(postId);
        db.close();
        return deleteOldPost;
    }

    public boolean deleteAPost(String postId) {
        PostDBManager db = new PostDBManager(context);
        db.open();
        boolean deleteOldPost = db.deleteAPost(postId);
        db.close();
        return deleteOldPost;
    }
}
