/*
 * Defines a second SQLite database with one table keyed by a text hash, holding a timestamp, a
 * lock status, a type and an optional extra, all stored as text. onCreate builds the table on
 * first open, and createNewTable reissues the same statement on demand.
 */
package com.telnotia.android.db.netUtilDB;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class NetUtilDBHelper extends SQLiteOpenHelper {
    static final String DB_NAME = "OFFLINE.DB.NETUTIL";
    static final int DB_VERSION = 1;
    public static final String TABLE_NAME = "net_util_table";
    public static final String HASH = "hash";
    public static final String TS = "ts";
    public static final String LOCK_STATUS = "lock_status";
    public static final String TYPE = "type";
    public static final String EXTRA = "extra";

    /**
     * TS is TEXT here, unlike the INTEGER timestamp in the net-usage table, so any ordering on it
     * compares strings.
     */
    private final static String CREATE_TABLE = "create table "
            + TABLE_NAME + "(" +
            HASH + " TEXT PRIMARY KEY, " +
            TS + " TEXT NOT NULL, " +
            LOCK_STATUS + " TEXT NOT NULL, " +
            TYPE + " TEXT NOT NULL, " +
            EXTRA + " TEXT " +
            ");";


    public NetUtilDBHelper(Context context) {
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
            SQLiteDatabase db = this.getReadableDatabase();
            // Without IF NOT EXISTS this fails whenever the table already exists, and the empty
            // catch discards the error.
            db.execSQL(CREATE_TABLE);
        } catch (Exception e) {

        }

    }
}
