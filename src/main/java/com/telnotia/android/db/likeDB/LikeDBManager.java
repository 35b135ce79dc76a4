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
     * Accepts only "like" or "dislike", stored as 1 or -1. Any other value returns without
     * writing. A second row for the same post_id breaks the UNIQUE constraint, and insert then
     * returns -1 instead of throwing.
     */
    public void insert(String LIKE_ID, String POST_ID, String TIMESTAMP, String SIGN, String LIKE_TYPE, String IS_SYNCED,
                       String EXTRA){
        int like_type = 0;
        if(LIKE_TYPE.equals("like"))
            like_type = 1;
        else if(LIKE_TYPE.equals("dislike"))
            like_type = -1;
        if(like_type == 0)
            return;
        ContentValues contentValues = new ContentValues();
        contentValues.put(likeDBHelper.LIKE_ID, LIKE_ID);
        contentValues.put(likeDBHelper.POST_ID, POST_ID);
        contentValues.put(likeDBHelper.TIMESTAMP, TIMESTAMP);
        contentValues.put(likeDBHelper.SIGN, SIGN);
        contentValues.put(likeDBHelper.LIKE_TYPE, like_type);
        contentValues.put(likeDBHelper.IS_SYNCED, IS_SYNCED);
        contentValues.put(likeDBHelper.EXTRA, EXTRA);
        database.insert(likeDBHelper.TABLE_NAME, null, contentValues);
        Log.d(TAG, "data inserted!");
    }

    /**
     * Returns at most one row, because post_id is UNIQUE.
     */
    public Cursor fetchLikeCol(String postId ){
        String raw = "(post_id= ? )";
        String[] selectionArgs = new String[] { postId };
        Cursor res = database.rawQuery("SELECT * FROM "+ LikeDBHelper.TABLE_NAME +" WHERE "+ raw, selectionArgs);
        if(res!=null) res.moveToFirst();
        return res;
    }

    /**
     * Matches on post_id, so like_id may change along with the type, ts and sign.
     */
    public int updateLike(String LIKE_ID, String POST_ID, String TIMESTAMP, String SIGN, int LIKE_TYPE, String IS_SYNCED) {
        ContentValues values = new ContentValues();
        values.put(likeDBHelper.LIKE_ID, LIKE_ID);
        values.put(likeDBHelper.TIMESTAMP, TIMESTAMP);
        values.put(likeDBHelper.SIGN, SIGN);
        values.put(likeDBHelper.LIKE_TYPE, LIKE_TYPE);
        values.put(likeDBHelper.IS_SYNCED, IS_SYNCED);
        String where = "post_id = ? ";
        String[] selectionArgs = new String[] { POST_ID };
        return database.update(likeDBHelper.TABLE_NAME, values, where, selectionArgs);
    }

    public Cursor fetchAllUnsyncLikeDislike(){
        // Selects only rows whose is_synced is exactly "0". Rows with NULL is_synced never match.
        String raw = "(is_synced= ? )";
        String[] selectionArgs = new String[] { "0" };
        Cursor res = database.rawQuery("SELECT * FROM "+ LikeDBHelper.TABLE_NAME +" WHERE "+ raw, selectionArgs);
        if(res!=null) res.moveToFirst();
        return res;
    }

    /**
     * Matches on like_id, not post_id.
     */
    public int updateLikeWhetherSynced(String LIKE_ID, String IS_SYNCED){
        ContentValues values = new ContentValues();
        values.put(likeDBHelper.IS_SYNCED, IS_SYNCED);
        String where = "like_id = ? ";
        String[] selectionArgs = new String[] { LIKE_ID };
        return database.update(likeDBHelper.TABLE_NAME, values, where, selectionArgs);
    }
}
