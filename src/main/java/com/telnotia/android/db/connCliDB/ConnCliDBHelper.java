/*
 * Opens a separate SQLite file, OFFLINE.DB.NETUTIL, holding conn_cli_table. Each row records one
 * client address and type with its public key, first and last connect times in milliseconds,
 * status and verification flag. ConnCliDBManager builds its queries from these column constants.
 */
package com.telnotia.android.db.connCliDB;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class ConnCliDBHelper extends SQLiteOpenHelper {
    final static String DB_NAME = "OFFLINE.DB.NETUTIL";
    final static int DB_VERSION = 1;
    public static final String IP = "ip";
    public static final String PUBK = "pubk";
    public static final String TOKEN = "token";
    public static final String LAST_CONNECT_TS = "ls_ts";
    public static final String FIRST_CONNECT_TS = "fs_ts";
    public static final String STATUS = "status";
    public static final String CLIENT_TYPE = "type";
    public static final String IS_VERIFIED = "is_verified";
    public static final String EXTRA = "extra";

    public static final String TABLE_NAME = "conn_cli_table";

    /**
     * The autoincrement ID is the only key, so several rows may share an ip and type. ip, pubk,
     * both timestamps, type and status are NOT NULL, so an insert with null in any of them is
     * rejected. ConnCliDBManager never writes token or extra.
     */
    private static final String CREATE_TABLE = "create table " + TABLE_NAME
            + "(" +
            "ID INTEGER PRIMARY KEY AUTOINCREMENT, "
            + IP + " TEXT NOT NULL, "
            + PUBK + " TEXT NOT NULL, "
            + LAST_CONNECT_TS + " INTEGER NOT NULL, "
            + FIRST_CONNECT_TS + " INTEGER NOT NULL, "
            + CLIENT_TYPE + " TEXT NOT NULL, "
            + STATUS + " TEXT NOT NULL, "
            + IS_VERIFIED + " TEXT , "
            + TOKEN + " TEXT , "
            + EXTRA + " TEXT "

            + ");";



    public ConnCliDBHelper(Context context) {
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
            // Exceptions, including the one raised for an existing table, are discarded.
            this.getWritableDatabase().execSQL(CREATE_TABLE);
        }catch (Exception ex) {
        }
    }

}
