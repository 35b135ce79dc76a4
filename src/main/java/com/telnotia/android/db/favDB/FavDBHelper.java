/*
 * Opens a separate SQLite file for the favourites table and defines its schema. fav_id is the
 * primary key and channel_id is UNIQUE, so each channel has at most one row. The platform runs
 * onCreate on first open, and createNewTable reruns the same statement on demand while ignoring
 * the error an existing table raises.
 */
package com.telnotia.android.db.favDB;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class FavDBHelper extends SQLiteOpenHelper {

	// Table Name
	public static final String TABLE_NAME = "Fav_table";

	// Table columns
	public static final String FAV_ID = "fav_id";
	public static final String CHANNEL_ID = "channel_id";
	/**
	 * The column is named ts even though the Java constant is TIMESTAMP.
	 */
	public static final String TIMESTAMP = "ts";
	public static final String SIGN = "sign";
	public static final String FAV_TYPE = "fav_type";
	/**
	 * The shim writes "0" here for rows not yet synced, and fetchAllUnsyncedFav matches on that
	 * value.
	 */
	public static final String IS_SYNCED="is_synced";
	public static final String EXTRA = "extra";

	// Database Information
	static final String DB_NAME = "OFFLINE.DB.MISC";





	// database version
	static final int DB_VERSION = 1;

	// Creating fav table query
	private static final String CREATE_TABLE = "create table "
			+ TABLE_NAME
			+ "(" + FAV_ID
			+ " TEXT PRIMARY KEY, "
			+ CHANNEL_ID
			+ " TEXT NOT NULL UNIQUE, "
			+ FAV_TYPE
			+ " TEXT NOT NULL, "
			+ TIMESTAMP
			+ " TEXT NOT NULL, "
			+ SIGN
			+ " TEXT NOT NULL, "
			+ IS_SYNCED
			+ " TEXT , "
			+ EXTRA
			+ " TEXT "
			+ ");";


	public FavDBHelper(Context context) {
		super(context, DB_NAME, null, DB_VERSION);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL(CREATE_TABLE);
	}

	/**
	 * Called only when DB_VERSION rises above the stored version. It reruns the create statement
	 * on the existing file.
	 */
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		onCreate(db);
	}


	public void createNewTable() {
		SQLiteDatabase sqLiteDatabase;

		try{

			sqLiteDatabase = FavDBHelper.this.getWritableDatabase();

			// Exceptions from this statement are swallowed, including the one for an existing
			// table.
			sqLiteDatabase.execSQL(CREATE_TABLE);


		}catch (Exception e){
			// table already exists
		}

	}
}
