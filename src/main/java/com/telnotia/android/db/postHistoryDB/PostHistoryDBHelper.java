/*
 * Defines the post history table, whose column constants PostHistoryDBManager uses to build its
 * queries. It opens the OFFLINE.DB.MISC database through SQLiteOpenHelper, which runs onCreate the
 * first time a database is requested.
 */
package com.telnotia.android.db.postHistoryDB;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class PostHistoryDBHelper extends SQLiteOpenHelper {
    public static final String TABLE_NAME = "post_history_table";
    public static final String POST_ID = "post_id"; // post id - primary key
    public static final String RECEIVE_TS = "receive_ts"; // time stamp of receive date
    public static final String LAST_USED_TS = "lu_ts"; // time stamp of last use
    public static final String TIMES_USED = "times_used"; // number of times the row was used
    public static final String EXTRA = "extra";
    public static final String STATUS = "status"; // status of the post
    static final String DB_NAME = "OFFLINE.DB.MISC";
    /**
     * Passed to SQLiteOpenHelper; raising it makes onUpgrade run on databases created with the
     * older version.
     */
    static final int DB_VERSION = 1;
    // Creating table query
    private static final String CREATE_TABLE = "create table " + TABLE_NAME +
            "(" + POST_ID + " TEXT PRIMARY KEY, "
            + RECEIVE_TS + " INTEGER NOT NULL, "
            + LAST_USED_TS + " INTEGER NOT NULL, "
            + TIMES_USED + " INTEGER NOT NULL, "
            + STATUS + " TEXT NOT NULL, "
            + EXTRA + " TEXT );";


    public PostHistoryDBHelper(Context context) {
        super(context, DB_NAME, null, DB_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase sqLiteDatabase) {
        sqLiteDatabase.execSQL(CREATE_TABLE);
    }

    /**
     * Only reruns the create statement; nothing is dropped or migrated.
     */
    @Override
    public void onUpgrade(SQLiteDatabase sqLiteDatabase, int oldVersion, int newVersion) {
        onCreate(sqLiteDatabase);
    }

    /**
     * Runs the create statement again on demand and swallows any exception. One example is the
     * error SQLite raises when the table already exists because onCreate made it on first open.
     */
    public void createNewTable() {
        try {
            SQLiteDatabase sq = this.getWritableDatabase();
            sq.execSQL(CREATE_TABLE);
        } catch (Exception e) {
        }
    }
}
