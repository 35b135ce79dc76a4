/*
 * Provides row operations on the fav table over a writable handle that open sets up and close
 * releases, so open must come before any other call. Rows are read either by channel_id or by the
 * is_synced flag. An update rewrites a whole row found by channel_id, or only its sync flag found
 * by fav_id. Query methods return cursors already placed on their first row, and the caller owns
 * and closes them.
 */
package com.telnotia.android.db.favDB;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import com.telnotia.android.Log.Log;

public class FavDBManager {

	// Initialized database variable
	private SQLiteDatabase database;

	private Context context;

	private FavDBHelper favDBHelper;

	String TAG="FavDBManager";

	public FavDBManager(Context c) {
		context = c;
	}

	/**
	 * Can throw SQLException. Until it runs, database and favDBHelper are null.
	 */
	public FavDBManager open() throws SQLException {
		favDBHelper = new FavDBHelper(context);
		database = favDBHelper.getWritableDatabase();
		return this;
	}

	public void createTable() {
		favDBHelper.createNewTable();
	}

	public void close() {
		favDBHelper.close();
	}

	/**
	 * Returns the new row id, or -1 when the row is not stored (a repeated fav_id or channel_id).
	 */
	public long insert(String fav_id, String channel_id, String timestamp, String sign, String fav_type, String is_synced) {

		ContentValues contentValue = new ContentValues();



		contentValue.put(FavDBHelper.FAV_ID, fav_id);
		contentValue.put(FavDBHelper.CHANNEL_ID, channel_id);
		contentValue.put(FavDBHelper.TIMESTAMP, timestamp);
		contentValue.put(FavDBHelper.SIGN, sign);
		contentValue.put(FavDBHelper.FAV_TYPE, fav_type);
		contentValue.put(FavDBHelper.IS_SYNCED, is_synced);


		// Insert into database
		long row = database.insert(FavDBHelper.TABLE_NAME, null, contentValue);
		Log.d(TAG, row == -1 ? "data not inserted!" : "data inserted!");
		return row;
	}


	/**
	 * Because channel_id is UNIQUE, this cursor holds at most one row. It is null only if rawQuery
	 * throws.
	 */
	public Cursor fetchFavCol(String channel_id){
		Cursor c = null;
		String get_channel_query = "SELECT * FROM "+
				FavDBHelper.TABLE_NAME
				+ " WHERE ("
				+ FavDBHelper.CHANNEL_ID
				+ "= ? )";
		String[] args = new String[] { channel_id};
		try{
			c = database.rawQuery(get_channel_query, args);
		} catch(Exception e){
			e.printStackTrace();
		}
		if(c != null)	{
			c.moveToFirst();
		}


		return c;

	}

	// updating row in db
	public int updateFav(String fav_id, String channel_id, String timestamp, String sign, String fav_type, String is_synced) {

		// All six columns are written, fav_id included, so the row found by channel_id takes
		// whatever fav_id is passed in.
		ContentValues contentValues = new ContentValues();

		contentValues.put(FavDBHelper.FAV_ID, fav_id);
		contentValues.put(FavDBHelper.CHANNEL_ID, channel_id);
		contentValues.put(FavDBHelper.TIMESTAMP, timestamp);
		contentValues.put(FavDBHelper.SIGN, sign);
		contentValues.put(FavDBHelper.FAV_TYPE, fav_type);
		contentValues.put(FavDBHelper.IS_SYNCED, is_synced);




		String where = FavDBHelper.CHANNEL_ID + " = ? ";
		String[] whereArgs = { channel_id};
		return database.update(FavDBHelper.TABLE_NAME, contentValues,
				where, whereArgs);

	}

	/**
	 * Selects rows whose is_synced is the string "0". Rows with NULL or any other value are left
	 * out.
	 */
	public Cursor fetchAllUnsyncedFav(){
		Cursor c = null;
		String get_channel_query = "SELECT * FROM "+
				FavDBHelper.TABLE_NAME
				+ " WHERE ("
				+ FavDBHelper.IS_SYNCED
				+ "= ? )";
		String[] args = new String[] { "0"};
		try{
			c = database.rawQuery(get_channel_query, args);
		} catch(Exception e){
			e.printStackTrace();
		}
		if(c != null)	{
			c.moveToFirst();
		}


		return c;

	}

	// updating row in db
	public int updateFavWhetherSynced( String fav_id, String is_synced) {

		// Changes only is_synced, finding the row by primary key. Returns 1 when the fav_id exists
		// and 0 otherwise.
		ContentValues contentValues = new ContentValues();

		contentValues.put(FavDBHelper.IS_SYNCED, is_synced);



		String where = FavDBHelper.FAV_ID+ " = ? ";
		String[] whereArgs = { fav_id};
		return database.update(FavDBHelper.TABLE_NAME, contentValues,
				where, whereArgs);

	}


}
