package com.telnotia.android.db.settingDB;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * Settings live in their own database file, so onCreate always builds this table and the store
 * works before DBinitializer has run.
 */
public class SettingDBHelper extends SQLiteOpenHelper {

	public static final String TABLE_NAME = "setting_table";

	// Table columns
	public static final String KEY = "key";
	public static final String VAL = "val";
	public static final String TIMESTAMP = "ts";

	// Database Information
	static final String DB_NAME = "OFFLINE.DB.SETTING";

	// database version
	static final int DB_VERSION = 1;

	// Creating table query
	private static final String CREATE_TABLE =
			"create table if not exists " + TABLE_NAME + "("
			+ KEY + " TEXT PRIMARY KEY, "
			+ VAL + " TEXT NOT NULL, "
			+ TIMESTAMP + " TEXT );";

	public SettingDBHelper(Context context)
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

	public void createNewTable() {
		SQLiteDatabase db = this.getWritableDatabase();
		db.execSQL(CREATE_TABLE);
	}
}
