/*
 * Offers one-call like operations, each opening and closing its own LikeDBManager.
 * performLikeDislikeOperation records a reaction with sync flag 0, getAllUnsyncLikeDislike later
 * lists it as a LIKE object, and updateLikeWhetherSynced sets whatever flag the caller passes.
 * getLikeOrDislike turns the stored integer back into like, dislike or an empty string.
 */
package com.telnotia.android.db.likeDB;

import android.content.Context;
import android.database.Cursor;

import com.telnotia.android.Log.Log;
import com.telnotia.android.utils.TimeUtil;

import java.util.ArrayList;

public class LikeDBShim {
    Context context;
    static String TAG = "likeDBShim";

    public LikeDBShim(Context context){
        this.context = context;
    }

    public void createTable(){
        LikeDBManager likeDBManager = new LikeDBManager(context);
        likeDBManager.open();
        likeDBManager.createTable();
        likeDBManager.close();
    }

    public void performLikeDislikeOperation(String like_id, String post_id, String sign, String like_type){
        LikeDBManager likeDBManager = new LikeDBManager(context);
        likeDBManager.open();
        // This time is used only on insert; the update path takes its own timestamp inside
        // updateLike.
        String ts = TimeUtil.getTimeStampMillisString();
        // Inserts only when the post has no row at all, whatever type a row holds (post_id is UNIQUE).
        Cursor cursor = likeDBManager.fetchLikeCol(post_id);
        boolean exists = cursor.getCount() > 0;
        cursor.close();
        if(!exists) {
            likeDBManager.insert(like_id, post_id, ts, sign, like_type, "0", "");
        } else {
            // updateLike opens a second manager on the same database while this one is still open.
            updateLike(like_id, post_id,sign, like_type, "0");
        }
        likeDBManager.close();
    }

    /**
     * Returns an empty string when the post has no row or its stored type is neither 1 nor -1.
     */
    public String getLikeOrDislike(String post_id) {
        LikeDBManager likeDBManager = new LikeDBManager(context);
        likeDBManager.open();
        Cursor cursor = likeDBManager.fetchLikeCol(post_id);
        String result = "";
        if(cursor.moveToFirst()) {
            do {
                int like_type = cursor.getInt(cursor.getColumnIndex(LikeDBHelper.LIKE_TYPE));
                if(like_type == 1)
                    result = "like";
                else if(like_type == -1)
                    result = "dislike";
                Log.d(TAG, " "+post_id+" LIKE:"+like_type+" "+result);
            } while(cursor.moveToNext());
        }
        cursor.close();
        likeDBManager.close();
        return result;
    }

    /**
     * Unlike LikeDBManager.insert, this does not reject an unknown like_type. It stores 0, which
     * getLikeOrDislike later reads as an empty string. The changed-row count, 0 when the post has
     * no row, is only logged.
     */
    public void updateLike(String like_id, String post_id, String sign, String like_type, String isSynced){
        LikeDBManager likeDBManager = new LikeDBManager(context);
        likeDBManager.open();
        int db_like_type = 0;
        if(like_type.equals("like"))
            db_like_type = 1;
        else if(like_type.equals("dislike"))
            db_like_type = -1;
        String ts = TimeUtil.getTimeStampMillisString();
        int rowChanged = likeDBManager.updateLike(like_id, post_id, ts, sign, db_like_type, isSynced);
        Log.d(TAG, "Update like rowChanged:"+rowChanged);
        likeDBManager.close();
    }

    /**
     * Builds one LIKE per row whose sync flag is 0, in cursor order. An empty list means no row
     * has flag 0.
     */
    public ArrayList<LIKE> getAllUnsyncLikeDislike(){
        ArrayList<LIKE> result = new ArrayList<>();
        LikeDBManager likeDBManager = new LikeDBManager(context);
        likeDBManager.open();
        Cursor cursor = likeDBManager.fetchAllUnsyncLikeDislike();
        if(cursor.moveToFirst()) {
            do {
                String like_id = cursor.getString(cursor.getColumnIndex(LikeDBHelper.LIKE_ID));
                String post_id = cursor.getString(cursor.getColumnIndex(LikeDBHelper.POST_ID));
                int like_type = cursor.getInt(cursor.getColumnIndex(LikeDBHelper.LIKE_TYPE));
                String timestamp = cursor.getString(cursor.getColumnIndex(LikeDBHelper.TIMESTAMP));
                String sign = cursor.getString(cursor.getColumnIndex(LikeDBHelper.SIGN));
                String isSynced = cursor.getString(cursor.getColumnIndex(LikeDBHelper.IS_SYNCED));
                LIKE like = new LIKE(like_id, post_id, timestamp, sign, like_type, isSynced);
                result.add(like);
                Log.d(TAG, " "+post_id+" type:"+like_type+" isSynced:"+isSynced);
            } while(cursor.moveToNext());
        }
        cursor.close();
        likeDBManager.close();
        return result;
    }

    // update whether sync field
    public void updateLikeWhetherSynced(String like_id, String isSynced){
        // Matches by like_id, not post_id. The changed-row count, 0 for an unknown id, is only
        // logged.
        LikeDBManager likeDBManager = new LikeDBManager(context);
        likeDBManager.open();
        int rowChanged = likeDBManager.updateLikeWhetherSynced(like_id, isSynced);
        Log.d(TAG, "Update like synced rowChanged:"+rowChanged);
        likeDBManager.close();
    }
}
