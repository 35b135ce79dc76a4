/*
 * Runs the SQL for the post history table on behalf of PostHistoryDBShim. open() must be called
 * first: it builds the helper and the writable database that every other method uses, and close()
 * releases them through the helper, so each manager serves one open–use–close cycle. Lookups are
 * parameterised by post_id and return cursors already moved to the first row. Updates and deletes
 * return SQLite's affected-row counts. updatePost reads the current use count through
 * fetchPostUseCnt before writing, so both run on the same open database.
 */
package com.telnotia.android.db.postHistoryDB;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import com.telnotia.android.Log.Log;
import com.telnotia.android.utils.TimeUtil;

public class PostHistoryDBManager {
    String TAG = "PostHistoryDBManager";
    private Context context;
    private PostHistoryDBHelper postHistoryDBHelper;
    private SQLiteDatabase database;

    public PostHistoryDBManager(Context c) {
        context = c;
    }


    public PostHistoryDBManager open() throws SQLException {
        postHistoryDBHelper = new PostHistoryDBHelper(context);
        database = postHistoryDBHelper.getWritableDatabase();
        return this;
    }

    public void createTable() {
        postHistoryDBHelper.createNewTable();
    }

    public void close() {
        postHistoryDBHelper.close();
    }

    /**
     * SQLiteDatabase.insert returns the new row id, or -1 when the insert fails, for instance on a
     * duplicate post_id primary key. The log reports success only for positive ids.
     */
    public long insert(String post_id, long receive_ts, long lu_ts, long times_used, String status) {
        ContentValues contentValue = new ContentValues();
        contentValue.put(PostHistoryDBHelper.POST_ID, post_id);
        contentValue.put(PostHistoryDBHelper.RECEIVE_TS, receive_ts);
        contentValue.put(PostHistoryDBHelper.LAST_USED_TS, lu_ts);
        contentValue.put(PostHistoryDBHelper.TIMES_USED, times_used);
        contentValue.put(PostHistoryDBHelper.STATUS, status);
        long res_status = database.insert(PostHistoryDBHelper.TABLE_NAME, null, contentValue);
        if (res_status > 0) {
            Log.d(TAG, "post history data inserted!");
        } else {
            Log.d(TAG, "post history data not inserted!");
        }

        return res_status;
    }

    /**
     * Returns null if the query throws, otherwise a cursor at its first row. Because post_id is
     * the primary key, the cursor holds at most one row.
     */
    public Cursor fetchCol(String post_id) {
        Cursor cursor = null;
        String querySelect = "SELECT * FROM " + PostHistoryDBHelper.TABLE_NAME + " WHERE " + PostHistoryDBHelper.POST_ID + " = ? ";
        String[] args = {post_id};
        try {
            cursor = database.rawQuery(querySelect, args);
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (cursor != null)
            cursor.moveToFirst();
        return cursor;
    }

    /**
     * Gives -1 when no row matches post_id, otherwise the stored times_used count.
     */
    public long fetchPostUseCnt(String post_id) {
        long res = -1;
        Cursor cursor = fetchCol(post_id);
        if (cursor.moveToFirst())
            res = cursor.getLong(cursor.getColumnIndex(PostHistoryDBHelper.TIMES_USED));
        cursor.close();
        return res;
    }

    /**
     * Returns up to 600 rows ordered by lu_ts, the most recently used first.
     */
    public Cursor fetch600ViewCols() {
        Cursor cursor = null;
        String querySelect = "SELECT * FROM " + PostHistoryDBHelper.TABLE_NAME + " ORDER BY " + PostHistoryDBHelper.LAST_USED_TS + " DESC " + " LIMIT 600 ";
        String[] args = {};
        try {
            cursor = database.rawQuery(querySelect, args);
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (cursor != null)
            cursor.moveToFirst();
        return cursor;
    }

    /**
     * Sets lu_ts to now and times_used to the stored count plus one, so 3 becomes 4. An empty
     * status leaves the stored status unchanged. Returns the number of rows updated, which is 0
     * when no row has that id.
     */
    public int updatePost(String post_id, String status) {
        ContentValues contentValue = new ContentValues();
        contentValue.put(PostHistoryDBHelper.LAST_USED_TS, TimeUtil.getTimeStampMillis());
        contentValue.put(PostHistoryDBHelper.TIMES_USED, fetchPostUseCnt(post_id) + 1);
        if(!status.equals(""))
            contentValue.put(PostHistoryDBHelper.STATUS, status);
        String QueryClause = PostHistoryDBHelper.POST_ID + " = ? ";
        String[] QueryArgs = {post_id};
        return database.update(PostHistoryDBHelper.TABLE_NAME, contentValue, QueryClause, QueryArgs);
    }

    /**
     * Shortcut that applies the age cutoff to rows with status "deleted".
     */
    public int deleteOlderPostsFromDB(long timeBefore) {
        return deleteOlderPostsFromDBWithStatus(timeBefore, "deleted");
    }

    /**
     * Removes rows with the given status whose receive_ts is before beforeTime. The time is passed
     * as a string, and the INTEGER affinity of the column makes SQLite compare it numerically.
     */
    public int deleteOlderPostsFromDBWithStatus(long beforeTime, String status) {
        String query = PostHistoryDBHelper.STATUS + " = ? AND " + PostHistoryDBHelper.RECEIVE_TS + " < ? ";
        String[] args = {status, String.valueOf(beforeTime)};
        return database.delete(PostHistoryDBHelper.TABLE_NAME, query, args);
    }

    /**
     * Returns the number of rows removed, 0 or 1 because post_id is the primary key.
     */
    public int delete(String post_id) {
        String query = PostHistoryDBHelper.POST_ID + "= ? ";
        String[] args = {post_id};
        return database.delete(PostHistoryDBHelper.TABLE_NAME, query, args);
    }

    /**
     * A null where clause deletes every row; the method returns how many were removed.
     */
    public int deleteAll() {
        return database.delete(PostHistoryDBHelper.TABLE_NAME, null, null);
    }

}
