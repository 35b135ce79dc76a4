/*
 * Defines the like table, with one row per post since post_id is UNIQUE, the reaction stored as an
 * integer and a text sync flag. Opens it through SQLiteOpenHelper.
 */
package com.telnotia.android.db.likeDB;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class LikeDBHelper extends SQLiteOpenHelper {
    public static final String TABLE_NAME = "Like_table";
    public static final String LIKE_ID = "like_id";
    public static final String POST_ID = "post_id";
    public static final String TIMESTAMP = "ts";
    public static final String SIGN = "sign";
    public static final String LIKE_TYPE = "is_like";
    public static final String IS_SYNCED = "is_synced";
    public static final String EXTRA = "extra";

    /**
     * FileSemaphoreDBHelper uses the same name, so onCreate creates only the table of whichever
     * helper opens the file first.
     */
    static final String DB_NAME = "OFFLINE.DB.MISC";
    static final int DB_VERSION = 1;
    private static final String CREATE_TABLE = "create table "+ TABLE_NAME
            + "("+LIKE_ID+" TEXT PRIMARY KEY, "
            + POST_ID + " TEXT NOT NULL UNIQUE, "
            + TIMESTAMP + " TEXT NOT NULL, "
            + SIGN+ " TEXT NOT NULL, "
            + LIKE_TYPE+ " INT NOT NULL, "
            + IS_SYNCED + " TEXT , "
            + EXTRA + " TEXT);";

    public LikeDBHelper(Context context){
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

    /**
     * Adds the like table to an existing database file. The error execSQL raises when the table
     * already exists is swallowed, along with any other error.
     */
    public void createNewTable(){
        try{
            SQLiteDatabase db = this.getReadableDatabase();
            db.execSQL(CREATE_TABLE);
        }catch(Exception e){

        }
    }
}
