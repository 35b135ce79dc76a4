/*
 * Wraps the direct device table with insert, lookup, update and delete calls keyed by device_id.
 * Callers must call open first, because it builds the helper and the writable handle that every
 * other method uses. close releases that handle. The shim makes a fresh manager for each operation
 * and runs open, then one call, then close.
 */
package com.telnotia.android.db.directDeviceDB;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import com.telnotia.android.Log.Log;

public class DirectDeviceDBManager {

	// Initialized database variable
	private SQLiteDatabase database;

	private Context context;

	private DirectDeviceDBHelper directDeviceDBHelper;

	String TAG="DirectDeviceDBManager";

	public DirectDeviceDBManager(Context c) {
		context = c;
	}

	/**
	 * Can throw SQLException if the file cannot be opened for writing. Until this runs, database
	 * and directDeviceDBHelper are null.
	 */
	public DirectDeviceDBManager open() throws SQLException {
		directDeviceDBHelper = new DirectDeviceDBHelper(context);
		database = directDeviceDBHelper.getWritableDatabase();
		return this;
	}

	public void createTable() {
		directDeviceDBHelper.createNewTable();
	}

	public void close() {
		directDeviceDBHelper.close();
	}

	/**
	 * Returns the new rowid, or -1 when SQLiteDatabase.insert fails, for example when the
	 * device_id already exists and the PRIMARY KEY rejects it.
	 */
	public long insert(String device_id, long score, long ts, String pubk) {

		ContentValues contentValue = new ContentValues();



		contentValue.put(DirectDeviceDBHelper.DEVICE_ID, device_id);
		contentValue.put(DirectDeviceDBHelper.SCORE, score);
		contentValue.put(DirectDeviceDBHelper.LAST_SYNC_TS, ts);
		contentValue.put(DirectDeviceDBHelper.PUBK, pubk);


		// Insert into database
		long insert_value = database.insert(DirectDeviceDBHelper.TABLE_NAME, null,
				contentValue);

		// Rowids start at 1, so a positive value marks success and -1 marks failure.
		if (insert_value > 0) {
			Log.d(TAG,"direct device data inserted!");

		} else {
			Log.d(TAG,"direct device data not inserted!");
		}
		return insert_value;
	}


	/**
	 * Returns a cursor already moved to its first row, or null if rawQuery throws. device_id is
	 * bound as a parameter, not spliced into the SQL. The caller must close the cursor.
	 */
	public Cursor fetchCol(String device_id){
		Cursor c = null;
		String query = "SELECT * FROM "+
				DirectDeviceDBHelper.TABLE_NAME
				+ " WHERE "
				+ DirectDeviceDBHelper.DEVICE_ID
				+ " = ? ";
		String[] args = new String[] { device_id};
		try{
			c = database.rawQuery(query, args);
		} catch(Exception e){
			e.printStackTrace();
		}
		if(c != null)	{
			c.moveToFirst();
		}

		return c;

	}

	// updating row in db
	public int updateDevice(String device_id, long score, long ts, String pubk) {

		// device_id only selects the row and is not rewritten. The result is 0 when no row has
		// that id, and at most 1 because the id is the primary key.
		ContentValues contentValues = new ContentValues();

		contentValues.put(DirectDeviceDBHelper.SCORE, score);
		contentValues.put(DirectDeviceDBHelper.LAST_SYNC_TS, ts);
		contentValues.put(DirectDeviceDBHelper.PUBK, pubk);

		String where = DirectDeviceDBHelper.DEVICE_ID + " = ? ";
		String[] whereArgs = { device_id};
		return database.update(DirectDeviceDBHelper.TABLE_NAME, contentValues,
				where, whereArgs);

	}


	// deleting row in db
	public int delete(String device_id) {
		// Returns how many rows were removed: 0 for an unknown id, otherwise 1.
		String where = DirectDeviceDBHelper.DEVICE_ID + "= ? ";
		String[] whereArgs = {device_id};

		// Delete from database
		return database.delete(DirectDeviceDBHelper.TABLE_NAME, where, whereArgs);

	}

	/**
	 * Removes every row but keeps the table itself.
	 */
	public int deleteAll() {
		// rows affected
		return database.delete(DirectDeviceDBHelper.TABLE_NAME, null,
				null);
	}


}
