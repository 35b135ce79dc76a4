/*
 * Wraps the channels table with insert, update, an existence check and a single-row fetch, all
 * keyed by channel_id. open() must be called first, because it creates the helper and the writable
 * database that every other method uses; close() closes that helper. ChannelInfoDBShim builds a
 * fresh manager for each operation and uses isTheChannelExists to choose between insert and
 * update.
 */
package com.telnotia.android.db.channelInfoDB;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import com.telnotia.android.Log.Log;

public class ChannelInfoDBManager {

    private Context context;
    private ChannelInfoDBHelper channelInfoDBHelper;
    private SQLiteDatabase database;
    String TAG = "ChannelInfoDBManager";

    public ChannelInfoDBManager(Context c) {
        context = c;
    }

    /**
     * Until this runs, channelInfoDBHelper and database are null, so createTable, close and every
     * query depend on it.
     */
    public ChannelInfoDBManager open() throws SQLException {
        channelInfoDBHelper = new ChannelInfoDBHelper(context);
        database = channelInfoDBHelper.getWritableDatabase();
        return this;
    }

    public void createTable() {
        channelInfoDBHelper.createNewTable();
    }

    public void close() {
        channelInfoDBHelper.close();
    }

    public void insertChannelInfo(String channelID, String name, String desc, String updatedTimestamp, String dp) {
        ContentValues contentValue = new ContentValues();
        contentValue.put(ChannelInfoDBHelper.CHANNEL_ID, channelID);
        contentValue.put(ChannelInfoDBHelper.CHANNEL_DESC, desc);
        contentValue.put(ChannelInfoDBHelper.CHANNEL_NAME, name);
        contentValue.put(ChannelInfoDBHelper.UPDATED_TIMESTAMP, updatedTimestamp);
        contentValue.put(ChannelInfoDBHelper.DP_PATH, dp);

        // SQLiteDatabase.insert reports a rejected row, such as a duplicate channel_id, by
        // returning -1 rather than throwing; the return value is discarded here.
        database.insert(ChannelInfoDBHelper.TABLE_NAME, null, contentValue);
        Log.d(TAG,"data inserted!");
    }

    //To update the info of a single channel
    public int updateChannelInfo(String channelID, String name, String desc, String updatedTimestamp, String dp) {
        ContentValues contentValue = new ContentValues();
        // channel_id is rewritten with the same value it is matched on, so the key never changes.
        contentValue.put(ChannelInfoDBHelper.CHANNEL_ID, channelID);
        contentValue.put(ChannelInfoDBHelper.CHANNEL_DESC, desc);
        contentValue.put(ChannelInfoDBHelper.CHANNEL_NAME, name);
        contentValue.put(ChannelInfoDBHelper.UPDATED_TIMESTAMP, updatedTimestamp);
        contentValue.put(ChannelInfoDBHelper.DP_PATH, dp);

        // Returns the number of rows changed: 1 when the channel exists and 0 otherwise, since
        // channel_id is unique.
        return database.update(ChannelInfoDBHelper.TABLE_NAME, contentValue,
                ChannelInfoDBHelper.CHANNEL_ID + " = ?", new String[]{channelID});
    }

    public boolean isTheChannelExists(String channelID){
        Cursor channelIDCursor = database.rawQuery("SELECT "+ ChannelInfoDBHelper.CHANNEL_ID+" FROM "+
                ChannelInfoDBHelper.TABLE_NAME+" WHERE "+ChannelInfoDBHelper.CHANNEL_ID+" = ? ",
                new String[]{channelID});
        boolean rc = false;
        if(channelIDCursor != null) {
            // moveToFirst is true only when the query returned at least one row; unlike the cursor
            // from fetchAChannelInfo, this one is closed here.
            rc = channelIDCursor.moveToFirst();
            channelIDCursor.close();
        }
        return  rc;
    }
    public Cursor fetchAChannelInfo(String channelID) {
        Cursor channelCursor = database.rawQuery("SELECT * FROM "+ ChannelInfoDBHelper.TABLE_NAME+" WHERE "+ ChannelInfoDBHelper.CHANNEL_ID +" = ? ",
                new String[]{ channelID});
        if (channelCursor != null) {
            // The cursor is left on its first row, if there is one, and stays open; the caller
            // must close it.
            channelCursor.moveToFirst();
        }
        return channelCursor;
    }
}
