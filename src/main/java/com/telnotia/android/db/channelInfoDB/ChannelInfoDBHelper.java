/*
 * Opens the OFFLINE.DB.CHANNEL SQLite database and defines the channels table: one row per
 * channel, keyed by channel_id, with name, description, update timestamp and dp stored as text.
 * ChannelInfoDBManager and ChannelInfoDBShim build their queries from these column-name constants.
 */
package com.telnotia.android.db.channelInfoDB;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class ChannelInfoDBHelper extends SQLiteOpenHelper {

    final static String DB_NAME = "OFFLINE.DB.CHANNEL";
    final static int DB_VERSION = 1;
    public static final String CHANNEL_ID = "channel_id";
    public static final String UPDATED_TIMESTAMP = "updated_ts";
    public static final String CHANNEL_NAME = "name";
    public static final String CHANNEL_DESC = "description";
    public static final String DP_PATH = "dp";
    public static final String TABLE_NAME = "channels";
    /**
     * channel_id is the primary key, so a second row with the same id is rejected; every other
     * column may be NULL.
     */
    private static final String CREATE_TABLE = "create table " + TABLE_NAME
            + "(" +
            CHANNEL_ID + " TEXT PRIMARY KEY, "
            + CHANNEL_NAME + " TEXT , "
            + CHANNEL_DESC + " TEXT , "
            + UPDATED_TIMESTAMP + " TEXT , "
            + DP_PATH + " TEXT "
            + ");";



    public ChannelInfoDBHelper(Context context) {
        super(context, DB_NAME, null, DB_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL(CREATE_TABLE);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Runs the same create statement as onCreate; nothing is dropped beforehand.
        onCreate(db);
    }

    public void createNewTable() {
        // Any exception, such as the one raised when the table already exists, is discarded, so
        // callers get no signal of the outcome.
        try {
            this.getWritableDatabase().execSQL(CREATE_TABLE);

        }catch (Exception ex) {
        }
    }

}
