/*
 * Keeps a per-post record of when each post was received and last used, how often it was used, and
 * its status, opening a fresh PostHistoryDBManager for every operation. addNewPost acts as an
 * upsert: it checks is_exist_post, then either bumps the existing row through updatePost or
 * inserts a new one. Lookups first purge rows with status "deleted" received over 30 days ago.
 * Such posts then read as absent, and a later addNewPost inserts them again with a fresh count.
 */
package com.telnotia.android.db.postHistoryDB;

import android.content.Context;
import android.database.Cursor;
import android.text.format.DateUtils;

import com.telnotia.android.utils.TimeUtil;

public class PostHistoryDBShim {
    static String TAG = "PostHistoryDBShim";
    Context context;

    public PostHistoryDBShim(Context newContext) {
        context = newContext;
    }


    public void createTable() {
        PostHistoryDBManager db = new PostHistoryDBManager(context);
        db.open();
        db.createTable();
        db.close();
    }

    /**
     * A new row gets the current time as both receive_ts and lu_ts and a use count of 0. For an
     * existing post, the method returns the updated-row count instead of a row id.
     */
    public long addNewPost(String post_id, String status) {
        if(is_exist_post(post_id))
            return updatePost(post_id, status);
        PostHistoryDBManager db = new PostHistoryDBManager(context);
        db.open();
        long cur_ts = TimeUtil.getTimeStampMillis();
        long response_from_db = db.insert(post_id, cur_ts, cur_ts, 0, status);
        db.close();
        return response_from_db;
    }


    public long updatePost(String postId, String status) {
        PostHistoryDBManager db = new PostHistoryDBManager(context);
        db.open();
        long response_from_db = db.updatePost(postId, status);
        db.close();
        return response_from_db;
    }

    /**
     * post_cnt only records whether the cursor has a first row. A null cursor from a failed query
     * counts as not existing.
     */
    public boolean is_exist_post(String postId) {
        long post_cnt = 0L;
        deleteMonthOldDeletedPost();
        PostHistoryDBManager db = new PostHistoryDBManager(context);
        db.open();
        Cursor cursor = db.fetchCol(postId);
        if (cursor != null)
            if (cursor.moveToFirst())
                post_cnt = 1L;
        if (cursor != null)
            cursor.close();
        db.close();
        return post_cnt > 0;
    }


    /**
     * Returns a POST_HISTORY with default empty and zero fields when no row matches, never null.
     */
    public POST_HISTORY get_post_history(String postId) {
        deleteMonthOldDeletedPost();
        POST_HISTORY post_history = new POST_HISTORY();
        PostHistoryDBManager db = new PostHistoryDBManager(context);
        db.open();
        Cursor cursor = db.fetchCol(postId);
        if (cursor != null)
            if (cursor.moveToFirst()) {
                post_history.post_id = cursor.getString(cursor.getColumnIndex(PostHistoryDBHelper.POST_ID));
                post_history.receive_ts = cursor.getLong(cursor.getColumnIndex(PostHistoryDBHelper.RECEIVE_TS));
                post_history.lu_ts = cursor.getLong(cursor.getColumnIndex(PostHistoryDBHelper.LAST_USED_TS));
                post_history.times_used = cursor.getLong(cursor.getColumnIndex(PostHistoryDBHelper.TIMES_USED));
                post_history.status = cursor.getString(cursor.getColumnIndex(PostHistoryDBHelper.STATUS));
            }
        if (cursor != null)
            cursor.close();
        db.close();
        return post_history;
    }

    public void deleteMonthOldDeletedPost() {
        // 30 days in milliseconds: 30 × 86,400,000 = 2,592,000,000.
        long deletePostsOlderThanMs = 30L * DateUtils.DAY_IN_MILLIS;
        deleteMsOldDeletedPosts(deletePostsOlderThanMs, "deleted");
    }

    /**
     * Converts hours to milliseconds, so 24 hours gives 86,400,000 ms, then purges rows with
     * status "ads_deleted" received before that age.
     */
    public void deleteHrsOldDeletedAdsPost(long hrsOld) {
        long deletePostsOlderThanMs = hrsOld * 60L * 60L * 1000L;
        deleteMsOldDeletedPosts(deletePostsOlderThanMs, "ads_deleted");
    }


    /**
     * The cutoff is now minus the age, measured against receive_ts rather than lu_ts, so a
     * recently used row can still be removed.
     */
    private void deleteMsOldDeletedPosts(long deletePostsOlderThanMs, String status) {
        long timeBefore = TimeUtil.getTimeStampMillis() - deletePostsOlderThanMs;
        PostHistoryDBManager db = new PostHistoryDBManager(context);
        db.open();
        db.deleteOlderPostsFromDBWithStatus(timeBefore, status);
        db.close();
    }

}
