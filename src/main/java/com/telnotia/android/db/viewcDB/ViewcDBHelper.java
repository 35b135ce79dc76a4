/*
 * Defines the viewc table, which has the view table's columns except the sync flag, and opens it
 * in the same SQLite file as ViewDBHelper. onCreate runs only when that shared file is first
 * created. createNewTable therefore adds this table when ViewDBHelper made the file first.
 */
package com.telnotia.android.db.viewcDB;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class ViewcDBHelper extends SQLiteOpenHelper {
	
	public static final String TABLE_NAME = "Viewc_table";

	// Table columns
	public static final String VIEW_ID = "view_id";
	/**
	 * Stored as TEXT, so ordering by ts compares strings.
	 */
	public static final String TIMESTAMP = "ts";
	public static final String VIEW_DESC = "view_desc";
	public static final String TYPE = "view_type" ;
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
			+ EXTRA + " TEXT );";
	
    
    public ViewcDBHelper(Context context)
	{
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
	 * Runs CREATE directly so the table exists in a file first created by the view helper.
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
