/*
 * Defines a table that holds, per file hash, a subdirectory, a usage count, a last-use time, a
 * critical flag and a type, and opens it through SQLiteOpenHelper. Every column is TEXT, so counts
 * and timestamps are stored and compared as strings.
 */
package com.telnotia.android.db.fileSemaphoreDB;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class FileSemaphoreDBHelper extends SQLiteOpenHelper {
    public static final String TABLE_NAME = "file_semaphore_table";
    public static final String FILE_HASH = "filehash";
    public static final String SUB_DIR = "subdir";
    public static final String USAGE_CNT = "usage_cnt";
    public static final String LRU_TS= "lruTs";
    public static final String IS_CRITICAL = "isCritical";
    public static final String TYPE = "type";
    public static final String EXTRA = "extra";


    /**
     * LikeDBHelper uses the same file name, so both tables share one database. onCreate runs only
     * for whichever helper opens the file first.
     */
    static final String DB_NAME = "OFFLINE.DB.MISC";
    static final int DB_VERSION = 1;
    private static final String CREATE_TABLE = "create table "+ TABLE_NAME
            + "("+FILE_HASH+" TEXT PRIMARY KEY, "
            + SUB_DIR + " TEXT NOT NULL, "
            + USAGE_CNT+ " TEXT NOT NULL, "
            + LRU_TS+ " TEXT NOT NULL, "
            + IS_CRITICAL+ " TEXT NOT NULL, "
            + TYPE+ " TEXT NOT NULL, "
            + EXTRA + " TEXT );";

    public FileSemaphoreDBHelper(Context context){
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
     * Adds this table to a database file that already exists. execSQL throws when the table is
     * already there, and the empty catch drops that error along with any other.
     */
    public void createNewTable(){
        try{
            SQLiteDatabase db = this.getReadableDatabase();
            db.execSQL(CREATE_TABLE);
        }catch(Exception e){

        }
    }
}
