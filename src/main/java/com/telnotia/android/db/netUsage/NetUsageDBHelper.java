/*
 * Defines the SQLite database that records network transfers, with one table keyed by a text hash
 * and holding a type, an integer timestamp and size, a transfer type, a status and an optional
 * extra. SQLiteOpenHelper runs onCreate the first time the database is opened. createNewTable
 * issues the same create statement again on demand.
 */
package com.telnotia.android.db.netUsage;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class NetUsageDBHelper extends SQLiteOpenHelper {
    static final String DB_NAME = "OFFLINE.DB.NET";
    static final int DB_VERSION = 1;
    public static final String TABLE_NAME = "net_usage_table";
    public static final String HASH_ID = "hash_id";
    public static final String HASH_TYPE = "hash_type";
    public static final String TRANSFER_TS = "transfer_ts";
    public static final String TRANSFER_SIZE = "transfer_size";
    public static final String TRANSFER_TYPE = "transfer_type";
    public static final String STATUS = "status";
    public static final String EXTRA = "extra";


    /**
     * Timestamp and size are INTEGER, so the manager's range comparisons and SUM work on numbers,
     * not text. EXTRA is the only nullable column, and the manager's insert never sets it.
     */
    private final static String CREATE_TABLE = "create table "
            + TABLE_NAME + "(" +
            HASH_ID + " TEXT PRIMARY KEY, " +
            HASH_TYPE + " TEXT NOT NULL, " +
            TRANSFER_TS + " INTEGER NOT NULL, " +
            TRANSFER_SIZE + " INTEGER NOT NULL, " +
            TRANSFER_TYPE + " TEXT NOT NULL, " +
            STATUS + " TEXT NOT NULL, " +
            EXTRA + " TEXT " +
            ");";


    public NetUsageDBHelper (Context context) {
        super(context, DB_NAME, null, DB_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL(CREATE_TABLE);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // The create statement has no IF NOT EXISTS, so this only succeeds when the table is
        // absent.
        onCreate(db);
    }

    public void createNewTable() {
        try {
            SQLiteDatabase db = this.getWritableDatabase();
            // On a database where onCreate already built the table, this raises an SQL error,
            // which the empty catch discards.
            db.execSQL(CREATE_TABLE);
        } catch (Exception e) {

        }

    }
}
