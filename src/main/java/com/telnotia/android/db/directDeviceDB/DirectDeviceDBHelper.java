/*
 * Owns the SQLite file that holds the direct device table, and the SQL that creates that table.
 * The platform calls onCreate the first time the file is opened. createNewTable runs the same
 * statement on demand against the open database and swallows the error SQLite raises when the
 * table already exists, so repeated calls do no harm.
 */
package com.telnotia.android.db.directDeviceDB;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class DirectDeviceDBHelper extends SQLiteOpenHelper {

	// Table Name
	public static final String TABLE_NAME = "direct_device_table";

	// Table columns
	public static final String DEVICE_ID = "device_id";
	public static final String SCORE = "score";
	public static final String LAST_SYNC_TS = "last_sync_ts";
	public static final String PUBK = "pubk";
	/**
	 * Declared in the schema, but the manager in this package never puts a value in it, so it
	 * stays null.
	 */
	public static final String EXTRA = "extra";

	// Database Information
	static final String DB_NAME = "OFFLINE.DB.NET";

	// database version
	static final int DB_VERSION = 1;

	// Creating direct device table query
	private static final String CREATE_TABLE = "create table "
			+ TABLE_NAME
			+ "(" + DEVICE_ID
			+ " TEXT PRIMARY KEY, "
			+ SCORE
			+ " INTEGER NOT NULL, "
            + LAST_SYNC_TS
            + " INTEGER NOT NULL, "
			+ PUBK
			+ " TEXT , "
			+ EXTRA
			+ " TEXT "
			+ ");";

	/**
	 * No cursor factory is passed, so the platform's default cursors are used.
	 */
	public DirectDeviceDBHelper(Context context) {
		super(context, DB_NAME, null, DB_VERSION);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL(CREATE_TABLE);
	}

	/**
	 * The platform calls this only when DB_VERSION is higher than the version stored in the file.
	 * It reruns the create statement against the existing file.
	 */
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		onCreate(db);
	}


	public void createNewTable() {
		SQLiteDatabase sqLiteDatabase;

		try{

			sqLiteDatabase = DirectDeviceDBHelper.this.getWritableDatabase();

			// Any exception here is caught and ignored, including the one SQLite throws for an
			// existing table.
			sqLiteDatabase.execSQL(CREATE_TABLE);


		}catch (Exception e){
			// table already exists
		}

	}
}
