/*
 * Reads and writes the like table for LikeDBShim: insert and update by post, lookup by post,
 * listing of rows whose sync flag is 0, and flag updates by like id. open must be called before
 * anything else, because it creates the helper and the database every method uses.
 */
package com.telnotia.android.db.likeDB;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import com.telnotia.android.Log.Log;

public class LikeDBManager {
    String TAG = "LikeDBManager";

    private SQLiteDatabase database;
    private LikeDBHelper likeDBHelper;
    private Context context;

    public LikeDBManager(Context context){
        this.context = context;
    }

    public LikeDBManager open() throws SQLException {
        likeDBHelper = new LikeDBHelper(context);
        database = likeDBHelper.getWritableDatabase();
        return this;
    }

    public void createTable() {
        likeDBHelper.createNewTable();
    }


    public void close(){
        likeDBHelper.close();

    }

    /**
     * Maps like to 1 and dislike to -1, and returns without writing for any other text. A second
     * row for the same post or like id breaks a constraint, so insert returns -1 instead of
     * writing, and the log line prints either way.
     */
    public void insert(String likeId, String postId, String timestamp, String sign, String likeType, String isSynced,
                       String extra){
        int like_type = 0;
        if(likeType.equals("like"))
            like_type = 1;
        else if(likeType.equals("dislike"))
            like_type = -1;
        if(like_type == 0)
            return;
        ContentValues contentValues = new ContentValues();
        contentValues.put(likeDBHelper.LIKE_ID, likeId);
        contentValues.put(likeDBHelper.POST_ID, postId);
        contentValues.put(likeDBHelper.TIMESTAMP, timestamp);
        contentValues.put(likeDBHelper.SIGN, sign);
        contentValues.put(likeDBHelper.LIKE_TYPE, like_type);
        contentValues.put(likeDBHelper.IS_SYNCED, isSynced);
        contentValues.put(likeDBHelper.EXTRA, extra);
        database.insert(likeDBHelper.TABLE_NAME, null, contentValues);
        Log.d(TAG, "data inserted!");
    }

    /**
     * Returns a cursor on the first of at most one row, since post_id is UNIQUE.
     */
    public Cursor fetchLikeCol(String postId ){
        String raw = "(post_id= ? )";
        String[] selectionArgs = new String[] { postId };
        Cursor res = database.rawQuery("SELECT * FROM "+ LikeDBHelper.TABLE_NAME +" WHERE "+ raw, selectionArgs);
        if(res!=null) res.moveToFirst();
        return res;
    }

    /**
     * Matches by post_id and rewrites like_id, time, sign, type and sync flag, keeping post_id and
     * extra. Returns the number of rows changed.
     */
    public int updateLike(String likeId, String postId, String timestamp, String sign, int likeType, String isSynced) {
        ContentValues values = new ContentValues();
        values.put(likeDBHelper.LIKE_ID, likeId);
        values.put(likeDBHelper.TIMESTAMP, timestamp);
        values.put(likeDBHelper.SIGN, sign);
        values.put(likeDBHelper.LIKE_TYPE, likeType);
        values.put(likeDBHelper.IS_SYNCED, isSynced);
        String where = "post_id = ? ";
        String[] selectionArgs = new String[] { postId };
        return database.update(likeDBHelper.TABLE_NAME, values, where, selectionArgs);
    }

    /**
     * Selects rows whose is_synced text equals 0; rows with a null flag are not returned.
     */
    public Cursor fetchAllUnsyncLikeDislike(){
        String raw = "(is_synced= ? )";
        String[] selectionArgs = new String[] { "0" };
        Cursor res = database.rawQuery("SELECT * FROM "+ LikeDBHelper.TABLE_NAME +" WHERE "+ raw, selectionArgs);
        if(res!=null) res.moveToFirst();
        return res;
    }

    /**
     * Unlike updateLike, this matches by like_id and sets only the sync flag.
     */
    public int updateLikeWhetherSynced(String likeId, String isSynced){
        ContentValues values = new ContentValues();
        values.put(likeDBHelper.IS_SYNCED, isSynced);
        String where = "like_id = ? ";
        String[] selectionArgs = new String[] { likeId };
        return database.update(likeDBHelper.TABLE_NAME, values, where, selectionArgs);
    }
}
