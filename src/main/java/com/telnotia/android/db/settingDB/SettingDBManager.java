/*
 * Wraps one writable handle on the settings database: open must run before createTable, upsert,
 * fetchSetting or close, since each uses the helper or database it sets. Callers own the cursor
 * fetchSetting returns and must close it.
 */
package com.telnotia.android.db.settingDB;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import com.telnotia.android.utils.TimeUtil;

public class SettingDBManager {

	String TAG = "SettingDBManager";

	private Context context;

	private SettingDBHelper settingDBHelper;

	private SQLiteDatabase database;

	public SettingDBManager(Context c)
	{
		context = c;
	}

	public SettingDBManager open() throws SQLException
	{
		settingDBHelper = new SettingDBHelper(context);
		database = settingDBHelper.getWritableDatabase();
		return this;
	}

	public void createTable()
	{
		settingDBHelper.createNewTable();
	}

	public void close()
	{
		settingDBHelper.close();
	}

	/**
	 * Inserts the key or replaces its value. Returns the row id, or -1 on failure.
	 */
	public long upsert(String key, String val) {
		ContentValues values = new ContentValues();
		values.put(SettingDBHelper.KEY, key);
		values.put(SettingDBHelper.VAL, val);
		// The stamp is refreshed on every write, even when the value is unchanged, because a
		// replace rewrites the whole row.
		values.put(SettingDBHelper.TIMESTAMP, TimeUtil.getTimeStampMillisString());
		return database.insertWithOnConflict(SettingDBHelper.TABLE_NAME, null, values, SQLiteDatabase.CONFLICT_REPLACE);
	}

	public Cursor fetchSetting(String key) {
		Cursor cursor = database.query(SettingDBHelper.TABLE_NAME, new String[]{SettingDBHelper.VAL},
				SettingDBHelper.KEY + " = ?", new String[]{key}, null, null, null);
		cursor.moveToFirst();
		return cursor;
	}
}
