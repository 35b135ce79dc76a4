/*
 * Each call opens its own SettingDBManager and closes it before returning, so no database handle
 * is held between calls.
 */
package com.telnotia.android.db.settingDB;

import android.content.Context;
import android.database.Cursor;

import com.telnotia.android.Log.Log;

/**
 * Key/value settings, all stored as strings.
 */
public class SettingDBShim {
	static String TAG = "SettingDBShim";

	Context context;

	public SettingDBShim(Context context) {
		this.context = context;
	}

	public void createTable() {
		SettingDBManager mgr = new SettingDBManager(context);
		mgr.open();
		// The create statement uses "if not exists", so repeating it leaves an existing table and
		// its rows alone.
		mgr.createTable();
		mgr.close();
	}

	/**
	 * Returns "" for a key that is not set, never null.
	 */
	public String getSetting(String key) {
		String val = "";
		SettingDBManager mgr = new SettingDBManager(context);
		mgr.open();
		Cursor cursor = mgr.fetchSetting(key);
		// fetchSetting has already moved to the first row; a count of zero means the key is unset.
		if (cursor.getCount() > 0) {
			val = cursor.getString(cursor.getColumnIndexOrThrow(SettingDBHelper.VAL));
		}
		cursor.close();
		mgr.close();
		return val;
	}

	public void setSetting(String key, String val) {
		SettingDBManager mgr = new SettingDBManager(context);
		mgr.open();
		long row = mgr.upsert(key, val);
		mgr.close();
		Log.d(TAG, "set " + key + " row:" + row);
	}
}
