/*
 * Opens the SQLite database file OFFLINE.DB.POSTS at version 1 and defines its Post table.
 * PostDBManager builds every query from this class's column-name constants. The framework runs the
 * create statement when it first creates the database file. createNewTable can issue the same
 * statement again on demand and ignores the error when the table is already there.
 */
package com.telnotia.android.db.postDB;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class PostDBHelper extends SQLiteOpenHelper {

    public static final String TABLE_NAME = "Post";
    public static final String POST_ID = "post_id"; //  id value of the post
    public static final String SHORT_DESC = "short_desc";
    /**
     * Queries compare this column with the profile's public key string to include or exclude the
     * local user's own posts.
     */
    public static final String PUBLISHER_ID = "publisher"; // publisher public key (Base64)
    public static final String POST_TIMESTAMP = "post_ts"; //  ts:timestamp
    public static final String RECEIVE_TIMESTAMP = "receive_ts"; //  ts:timestamp
    public static final String SIZE = "size";
    public static final String TYPE = "type";

    public static final String STATUS = "status"; // status of the post

    public static final String SFW_SCORE = "sfw_score";

    // Database Information
    static final String DB_NAME = "OFFLINE.DB.POSTS";
    static final int DB_VERSION = 1;

    /**
     * post_id is the key and status is the only required column. Both timestamps are stored as
     * TEXT, which is why the time-window queries cast receive_ts to INTEGER before comparing.
     * sfw_score is REAL.
     */
    private static final String CREATE_TABLE = "create table " + TABLE_NAME
            + "(" + POST_ID + " TEXT PRIMARY KEY, "
            + SHORT_DESC + " TEXT , "
            + PUBLISHER_ID + " TEXT , "
            + POST_TIMESTAMP + " TEXT , "
            + RECEIVE_TIMESTAMP + " TEXT , "
            + SIZE + " TEXT , "
            + TYPE + " TEXT , "
            + SFW_SCORE + " REAL , "
            + STATUS + " TEXT NOT NULL "
            + ");";


    public PostDBHelper(Context context)
    {
        // Passing a null factory gives the default cursor. The version number picks onCreate or
        // onUpgrade when the file is opened.
        super(context, DB_NAME, null, DB_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL(CREATE_TABLE);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        onCreate(db);
    }


    public void createNewTable() {
        try {
            // Any exception, from opening the handle or from the create statement, is caught and
            // dropped.
            SQLiteDatabase db = getWritableDatabase();
            db.execSQL(CREATE_TABLE);
        } catch (Exception e) {
            // table already exists
        }

    }

}
