/*
 * Manages the Post table through one writable handle that open creates. open must come before any
 * other call, and close releases the handle. The class stores received posts and lists them by
 * type and receive time. Several queries exclude or select rows whose publisher equals the Base64
 * public key stored in the local Profile. Removal can take two steps: markPostAsDeleted sets a
 * post's status to deleted, and deleteMarkedPost later removes it only if it still has that
 * status. Every method that returns a Cursor moves it to the first row and leaves closing it to
 * the caller.
 */
package com.telnotia.android.db.postDB;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import com.telnotia.android.Log.Log;
import com.telnotia.android.profile.Profile;
import com.telnotia.android.utils.TimeUtil;

public class PostDBManager {
    String TAG = "PostDBManager";
    private Context context;

    private PostDBHelper postDBHelper;

    private SQLiteDatabase database;

    public PostDBManager(Context c)
    {
        context = c;
    }

    public PostDBManager open() throws SQLException
    {
        postDBHelper = new PostDBHelper(context);
        database = postDBHelper.getWritableDatabase();
        return this;
    }

    public void createTable(){
        postDBHelper.createNewTable();
    }

    public void close()
    {
        postDBHelper.close();
    }

    /**
     * sfw_score must parse as a double; otherwise Double.valueOf throws before anything is
     * written. A post_id already present is not inserted again, because insert returns -1 on the
     * key conflict.
     */
    public void insert1PostOnReceive(String post_id, String short_desc,String publisher,String post_ts,String rec_ts,String type,String size,String status,String sfw_score)
    {
        ContentValues contentValue = new ContentValues();

        contentValue.put(PostDBHelper.POST_ID, post_id);
        contentValue.put(PostDBHelper.SHORT_DESC, short_desc);
        contentValue.put(PostDBHelper.PUBLISHER_ID, publisher);
        contentValue.put(PostDBHelper.POST_TIMESTAMP, post_ts);
        contentValue.put(PostDBHelper.RECEIVE_TIMESTAMP, rec_ts);
        contentValue.put(PostDBHelper.SIZE, size);
        contentValue.put(PostDBHelper.TYPE, type);
        // status is the only NOT NULL column, so a null status also makes insert return -1.
        contentValue.put(PostDBHelper.STATUS, status);

        contentValue.put(PostDBHelper.SFW_SCORE, Double.valueOf(sfw_score));

        database.insert(PostDBHelper.TABLE_NAME, null, contentValue);

        Log.d(TAG, "data inserted!");

    }

    public Cursor fetchAllShortsSortByReceiveTime() {

        // The single bound value means only rows whose type is exactly Shorts match. Rows come
        // back latest receive_ts first, with no limit. The sort compares text.
        String[] selectArgs={"Shorts"};
        String query="SELECT * FROM "+PostDBHelper.TABLE_NAME+
                " WHERE "+PostDBHelper.TYPE+" IN (?) " +
                " ORDER BY "+PostDBHelper.RECEIVE_TIMESTAMP + " DESC ";

        Cursor cursor = database.rawQuery(query, selectArgs);

        if (cursor != null) {
            cursor.moveToFirst();
        }

        return cursor;
    }

    public Cursor fetchAllDownloadedShortsSortByReceiveTimeASC() {

        // Reads the local public key so the query can leave out posts this profile published.
        Profile profile = new Profile(context);

        String myProfile = profile.getPubKfromStorageB64x();
        String[] selectArgs={myProfile,"Shorts"};

        // Rows with a NULL publisher are left out too, because a != comparison with NULL is never
        // true in SQL. The sort is ascending, so the oldest-received rows come first.
        String query="SELECT * FROM "+PostDBHelper.TABLE_NAME+
                " WHERE ( "+PostDBHelper.PUBLISHER_ID+" != ? " +
                " AND " + PostDBHelper.TYPE+" IN (?) " + " ) ";
        query+=" ORDER BY "+PostDBHelper.RECEIVE_TIMESTAMP + " ASC ";

        Cursor cursor = database.rawQuery(query, selectArgs);

        if (cursor != null) {
            cursor.moveToFirst();
        }

        return cursor;
    }


    public Cursor fetchLast10AdShortsSortByReceiveTime() {

        String[] selectArgs={"ad_shorts"};
        // Same filter and order as fetchAdShortsSortByReceiveTime, but capped at the first 10
        // rows.
        String query="SELECT * FROM "+PostDBHelper.TABLE_NAME+
                " WHERE "+PostDBHelper.TYPE+" IN (?) " +
                " ORDER BY "+PostDBHelper.RECEIVE_TIMESTAMP + " DESC LIMIT 10 ";

        Cursor cursor = database.rawQuery(query, selectArgs);

        if (cursor != null) {
            cursor.moveToFirst();
        }

        return cursor;
    }


    public Cursor fetchAdShortsSortByReceiveTime() {

        String[] selectArgs={"ad_shorts"};
        String query="SELECT * FROM "+PostDBHelper.TABLE_NAME+
                " WHERE "+PostDBHelper.TYPE+" IN (?) " +
                " ORDER BY "+PostDBHelper.RECEIVE_TIMESTAMP + " DESC ";

        Cursor cursor = database.rawQuery(query, selectArgs);

        if (cursor != null) {
            cursor.moveToFirst();
        }

        return cursor;
    }


    public int countAvailableAds() {

        String[] selectionArgs = {"ad_shorts"};
        // COUNT(*) gives exactly one row, and the count is read from its column 0. If no row can
        // be read, count stays 0.
        String query = "SELECT COUNT(*) FROM " + PostDBHelper.TABLE_NAME + " WHERE " + PostDBHelper.TYPE + " = ?";

        Cursor cursor = database.rawQuery(query, selectionArgs);

        int count = 0;
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                count = cursor.getInt(0);
            }
            cursor.close();
        }

        return count;
    }


    public Cursor fetchAllReceivedPostsInLastXHours(Context context, long diff) {

        long curT = TimeUtil.getTimeStampMillis();
        // diff is a number of hours. For diff 24 the cutoff is now minus 24*60*60*1000 =
        // 86,400,000 ms. The math is done in long because diff is long.
        long cutoffTs = curT - (diff * 60 * 60 * 1000);

        Profile profile = new Profile(context);

        String myProfile = profile.getPubKfromStorageB64x();

        String[] selectArgs={myProfile};

        // The cutoff is written into the SQL as a number, and receive_ts is cast so the comparison
        // is numeric rather than textual. In SQLite, text with no leading digits casts to 0 and so
        // drops out of the window.
        String query="SELECT * FROM "+PostDBHelper.TABLE_NAME+
                " WHERE CAST("+PostDBHelper.RECEIVE_TIMESTAMP+" AS INTEGER) > " + cutoffTs +
                " AND " + PostDBHelper.PUBLISHER_ID+" != ? ";

        Cursor cursor = database.rawQuery(query, selectArgs);

        if (cursor != null) {
            cursor.moveToFirst();
        }

        return cursor;
    }


    public boolean isThePostExists(String postId) {

        String[] selectArgs={postId};

        String query="SELECT "+PostDBHelper.POST_ID+" FROM "+PostDBHelper.TABLE_NAME+
                " WHERE "+PostDBHelper.POST_ID+" = ? ";
        boolean found=false;
        Cursor cursor = database.rawQuery(query, selectArgs);

        if (cursor != null) {
            // moveToFirst is true only when some row has this id. The cursor is closed before the
            // result is returned.
            found=cursor.moveToFirst();
            cursor.close();
        }

        return found;
    }


    public boolean markPostAsDeleted(String postId) {

        String[] selectArgs={postId};

        ContentValues contentValues = new ContentValues();
        contentValues.put(PostDBHelper.STATUS, "deleted");

        // Only the status column changes. The row and its other values stay until deleteMarkedPost
        // or deleteAPost removes it.
        int i = database.update(PostDBHelper.TABLE_NAME, contentValues ,
                PostDBHelper.POST_ID+" = ? ", selectArgs);
        // Returns true when a row was updated. Since post_id is the key, at most one row can
        // match.
        return i > 0;
    }


    public Cursor fetchAllMyDeletedPost() {

        Profile profile = new Profile(context);
        String[] selectArgs={ profile.getPubKfromStorageB64x(),"deleted","Shorts" };

        // == is SQLite's equality, the same as =. The query returns only Shorts rows that have the
        // stored profile key as publisher and a status of deleted.
        String query="SELECT * FROM "+PostDBHelper.TABLE_NAME+" " +
                "WHERE ( " +
                    PostDBHelper.PUBLISHER_ID+" == ? " +
                    "AND "+PostDBHelper.STATUS+" == ? "+
                    "AND "+PostDBHelper.TYPE+" IN (?) " +
                ") " ;

        Cursor cursor = database.rawQuery(query, selectArgs);

        if (cursor != null) {
            cursor.moveToFirst();
        }

        return cursor;
    }


    public boolean deleteMarkedPost(String postId) {

        String[] selectArgs={postId,"deleted"};

        // Removes the row only while its status is still deleted. It returns false when the id is
        // missing or the status has changed.
        return database.delete(PostDBHelper.TABLE_NAME, PostDBHelper.POST_ID + " = ? AND "+PostDBHelper.STATUS + " = ? ",
                selectArgs) > 0;
    }

    public boolean deleteAPost(String postID) {
        String[] selectArgs={postID};

        // Removes the row whatever its status is, and returns true only if a row with that id
        // existed.
        return database.delete(PostDBHelper.TABLE_NAME, PostDBHelper.POST_ID + " = ? ",
                selectArgs) > 0;
    }


    public Cursor fetchAllOnlineDownloadedPostsInLastXHours(Context context, long diff) {

        long curT = TimeUtil.getTimeStampMillis();
        // Same hours-to-milliseconds cutoff as fetchAllReceivedPostsInLastXHours. The Context
        // passed in is used instead of the field to read the profile key.
        long cutoffTs = curT - (diff * 60 * 60 * 1000);

        Profile profile = new Profile(context);

        String myProfile = profile.getPubKfromStorageB64x();

        String[] selectArgs={myProfile,"OnlineDownloaded"};

        // Same window and publisher filter as fetchAllReceivedPostsInLastXHours, narrowed to rows
        // whose status is OnlineDownloaded.
        String query="SELECT * FROM "+PostDBHelper.TABLE_NAME+
                " WHERE CAST("+PostDBHelper.RECEIVE_TIMESTAMP+" AS INTEGER) > " + cutoffTs +
                " AND " + PostDBHelper.PUBLISHER_ID+" != ? " +
                " AND " + PostDBHelper.STATUS+" == ? ";

        Cursor cursor = database.rawQuery(query, selectArgs);

        if (cursor != null) {
            cursor.moveToFirst();
        }

        return cursor;
    }
}
