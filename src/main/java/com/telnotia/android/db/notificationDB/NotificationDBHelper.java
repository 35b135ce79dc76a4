/*
 * Opens the SQLite database file OFFLINE.DB.MISC at version 1 and defines the one notification
 * table in it. NotificationDBManager builds its inserts, deletes and queries from this class's
 * column-name constants. The framework runs the create statement when it first creates the
 * database file. createNewTable can issue the same statement again on demand and quietly ignores
 * the error it raises when the table already exists.
 */
package com.telnotia.android.db.notificationDB;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class NotificationDBHelper extends SQLiteOpenHelper {

    /*
    notification_id:[Base64 sha-256 of (desc, long_desc, action, ts)] PK
    ts:[millisecond time string] NN
    noti_desc:[the_short_desc] NN
    noti_long_desc:[the_long_desc] NULL
    noti_action:[action] NULL
    extra: NULL
    */

    public static final String TABLE_NAME = "Notification_table"; // name of table
    public static final String NOTIFICATION_ID = "notification_id"; //  id value of the notification
    public static final String TIMESTAMP = "ts"; //  ts:timestamp
    public static final String DESCRIPTION = "noti_desc";
    public static final String LONG_DESCRIPTION = "noti_long_desc";
    public static final String ACTION = "noti_action";
    public static final String EXTRA = "extra";

    // Database Information
    static final String DB_NAME = "OFFLINE.DB.MISC";
    static final int DB_VERSION = 1;

    /**
     * notification_id is the only key, so a second row with the same id is refused. ts and
     * noti_desc must be non-null, while noti_long_desc, noti_action and extra may stay NULL.
     */
    private static final String CREATE_TABLE = "create table " + TABLE_NAME
            + "(" + NOTIFICATION_ID + " TEXT PRIMARY KEY, "
            + TIMESTAMP + " TEXT NOT NULL, "
            + DESCRIPTION + " TEXT NOT NULL, "
            + LONG_DESCRIPTION + " TEXT, "
            + ACTION + " TEXT , "
            + EXTRA + " TEXT "
            + ");";


    public NotificationDBHelper(Context context)
    {
        // Passing a null factory gives the default cursor factory. The version number decides
        // whether onCreate or onUpgrade runs when the file is opened.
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
            // Getting a handle creates the file and runs onCreate first if the file does not exist
            // yet. Any exception, from opening or from the create statement, is caught and
            // dropped, so callers get no sign of what happened.
            SQLiteDatabase db = this.getReadableDatabase();
            db.execSQL(CREATE_TABLE);
        } catch (Exception e) {
            // table already exists
        }

    }

}
