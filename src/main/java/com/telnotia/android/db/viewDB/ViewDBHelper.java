/*
 * Defines the view table, whose rows hold a text id, a timestamp, a description, a type, a sync
 * flag and an optional extra, and opens it in a SQLite file it shares with ViewcDBHelper.
 * SQLiteOpenHelper runs onCreate only when that file is first made, so whichever helper opens
 * first creates only its own table. createNewTable adds this table to a file the other helper
 * already made.
 */
package com.telnotia.android.db.viewDB;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class ViewDBHelper extends SQLiteOpenHelper {
	
	public static final String TABLE_NAME = "View_table";

	// Table columns
	public static final String VIEW_ID = "view_id";
	/**
	 * Stored as TEXT, so ORDER BY ts compares strings. Millisecond values with the same digit
	 * count sort the same as numbers.
	 */
	public static final String TIMESTAMP = "ts";
	public static final String VIEW_DESC = "view_desc";
	public static final String TYPE = "view_type" ;
	/**
	 * Also TEXT; ViewDBShim writes "0" here for each new row.
	 */
	public static final String IS_SYNCED = "is_synced" ;
	public static final String EXTRA = "extra";
	
	// Database Information
	static final String DB_NAME = "OFFLINE.DB.MISC" ;
	
	// database version
	static final int DB_VERSION = 1 ;
	
	// Creating table query
    private static final String CREATE_TABLE = 
    		"create table " + TABLE_NAME + "(" 
			+ VIEW_ID + " TEXT PRIMARY KEY, " 
			+ TIMESTAMP + " TEXT NOT NULL, " 
    		+ VIEW_DESC  + " TEXT NOT NULL, " 
			+ TYPE  + " TEXT NOT NULL, " 
    		+ IS_SYNCED + " TEXT NOT NULL, "
			+ EXTRA + " TEXT );";
	
    
    public ViewDBHelper(Context context)
	{
		// A null factory gives the default cursor type. Version 1 matches what ViewcDBHelper
		// passes for the same file name.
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
	 * Runs the CREATE statement directly, so the table exists even when the shared file was first
	 * created by the other helper.
	 */
	public void createNewTable() {
		try {
			SQLiteDatabase db = this.getReadableDatabase();
			db.execSQL(CREATE_TABLE);
        } catch (Exception ex) { 
			// table may already exist
        }
    }

}
