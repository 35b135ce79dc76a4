/*
 * Defines the single report table in its own database file and creates it when the file is first
 * opened, on a version upgrade, or on explicit request.
 */
package com.telnotia.android.db.reportDB;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class ReportDBHelper extends SQLiteOpenHelper {

    /**
     * Raising this makes SQLiteOpenHelper call onUpgrade on existing installs.
     */
    static final int DB_VERSION=1;
    public static final String TABLE_NAME = "report_table";
    public static final String REPORT_ID = "report_id";
    public static final String POST_ID = "post_id";
    public static final String TIMESTAMP = "ts";
    public static final String DETAILS = "details";
    public static final String IS_SYNCED = "is_synced";
    public static final String EXTRA = "extra";

    static final String DB_NAME = "OFFLINE.DB.MISC";

    // Creating table reportDB table
    private static final String CREATE_TABLE = "create table " + TABLE_NAME
            + "(" + REPORT_ID + " TEXT PRIMARY KEY, "
            + POST_ID+ " TEXT NOT NULL, "
            + TIMESTAMP+ " TEXT NOT NULL, "
            + DETAILS + " TEXT NOT NULL, "
            + IS_SYNCED+" TEXT , "
            + EXTRA+" TEXT"+");";


    public ReportDBHelper(Context context)
    {
        super(context, DB_NAME, null, DB_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db)
    {
        db.execSQL(CREATE_TABLE);
    }

    /**
     * Runs the same create statement as a fresh install, with no migration step.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        onCreate(db);
    }


    /**
     * Lets callers create the table on an already open database; if the statement throws, for
     * instance because the table exists, the exception is discarded.
     */
    public void createNewTable()
    {
        try
        {
            SQLiteDatabase db = this.getReadableDatabase();
            db.execSQL(CREATE_TABLE);
        }
        catch(Exception e)
        {

        }
    }
}
