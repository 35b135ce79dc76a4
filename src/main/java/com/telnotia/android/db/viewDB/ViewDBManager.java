/*
 * Wraps one connection to the view table. open() must run before every other method, because it
 * builds the helper and the writable database that they all use; close() releases that connection.
 * insert adds one row per view. The three fetch methods return the oldest rows by timestamp,
 * either all rows or only those whose type is "shorts" or "ad". The delete methods remove rows by
 * one id, by a list of ids, or all at once.
 */
package com.telnotia.android.db.viewDB;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import com.telnotia.android.Log.Log;

public class ViewDBManager {
	
	String TAG = "ViewDBManager";
	
	private Context context;
	
	private ViewDBHelper viewDBHelper;
	
	private SQLiteDatabase database;
	
	/* Constructor */
	public ViewDBManager(Context c)
	{
		context = c;
	}
	
	/**
	 * getWritableDatabase creates the file and calls onCreate on first use; it can throw if the
	 * database cannot be opened.
	 */
	public ViewDBManager open() throws SQLException 
	{
    	viewDBHelper = new ViewDBHelper(context);
    	database = viewDBHelper.getWritableDatabase();
    	return this;
	}
	
	public void createTable()
	{
    	viewDBHelper.createNewTable();    
	}
	
	public void close() 
	{
    	viewDBHelper.close();
	}
	
	
	/**
	 * The extra column is never set and stays null. SQLiteDatabase.insert returns the new row id,
	 * or -1 on failure, such as a repeated view_id or a null value for a NOT NULL column.
	 */
	public long insert (String viewID, String timestamp, String vDesc, String type, String isSynced ){
		long retValue = 0 ;
		// Create a new row of values to insert.
		ContentValues newValues = new ContentValues();
		// Assign values for each row.
		newValues.put(ViewDBHelper.VIEW_ID, viewID);
		newValues.put(ViewDBHelper.VIEW_DESC, vDesc);
		newValues.put(ViewDBHelper.TIMESTAMP, timestamp);
		newValues.put(ViewDBHelper.TYPE, type);
		newValues.put(ViewDBHelper.IS_SYNCED, isSynced);
	
		// Insert the row.
		retValue = database.insert(ViewDBHelper.TABLE_NAME, null, newValues);

		// Row ids start at 1, so any positive value is a success and -1 is a failure.
		if( retValue > 0){
			Log.d(TAG, "view data inserted!");
		} else {
			Log.d(TAG, "view data not inserted!");
		}
		return retValue;
	}
	
	/**
	 * Builds "SELECT * FROM View_table WHERE view_type = ? ORDER BY ts ASC LIMIT n". For example,
	 * a rowCount of 25000 gives at most the 25000 oldest shorts rows; in SQLite a negative LIMIT
	 * means no limit. Returns the cursor on its first row, or null if the query throws. The caller
	 * must close it.
	 */
	public Cursor fetchNShortsViewCols(long rowCount){
		String sqlBuilder = "" ;
        String[] whereArgs = {};
        String orderByClause = " ORDER BY " + ViewDBHelper.TIMESTAMP + " ASC ";
        String limitClause = " LIMIT " + rowCount + " " ;
        sqlBuilder = "SELECT * FROM " + ViewDBHelper.TABLE_NAME ;

    	// where clause
    	sqlBuilder += " WHERE " + ViewDBHelper.TYPE + " = ? ";
        // Binds "shorts" to the single placeholder, so the type value is not pasted into the SQL
        // text.
        whereArgs = new String[]{"shorts"};
		
        sqlBuilder += orderByClause;
        sqlBuilder += limitClause;
        Cursor cursor;
        try {
			 cursor = database.rawQuery(sqlBuilder, whereArgs);
		} catch (Exception e) {
			e.printStackTrace();
			cursor = null;
		}
        if (cursor != null){
        	// On an empty result moveToFirst returns false, and the caller still gets the empty
        	// cursor.
        	cursor.moveToFirst();
        }
        return cursor;
	}
	
	/**
	 * Same query as fetchNShortsViewCols, with the placeholder bound to "ad".
	 */
	public Cursor fetchNAdViewCols(long rowCount){
		String sqlBuilder = "" ;
        String[] whereArgs = {};
        String orderByClause = " ORDER BY " + ViewDBHelper.TIMESTAMP + " ASC ";
        String limitClause = " LIMIT " + rowCount + " " ;
        sqlBuilder = "SELECT * FROM " + ViewDBHelper.TABLE_NAME ;
              
    	// where clause
    	sqlBuilder += " WHERE " + ViewDBHelper.TYPE + " = ? ";
        whereArgs = new String[]{"ad"};
		
        sqlBuilder += orderByClause;
        sqlBuilder += limitClause;
        Cursor cursor;
        try {
			 cursor = database.rawQuery(sqlBuilder, whereArgs);
		} catch (Exception e) {
			e.printStackTrace();
			cursor = null;
		}
        if (cursor != null){
        	cursor.moveToFirst();
        }
        return cursor;
	}
	
	/**
	 * Has no WHERE clause, so the empty whereArgs array matches the zero placeholders.
	 */
	public Cursor fetchNViewCols(long rowCount){
		String sqlBuilder = "" ;
        String[] whereArgs = {};
        String orderByClause = " ORDER BY " + ViewDBHelper.TIMESTAMP + " ASC ";
        String limitClause = " LIMIT " + rowCount + " " ;
        sqlBuilder = "SELECT * FROM " + ViewDBHelper.TABLE_NAME ;
		
        sqlBuilder += orderByClause;
        sqlBuilder += limitClause;
        Cursor cursor;
        try {
			 cursor = database.rawQuery(sqlBuilder, whereArgs);
		} catch (Exception e) {
			e.printStackTrace();
			cursor = null;
		}
        if (cursor != null){
        	cursor.moveToFirst();
        }
        return cursor;
	}
	
	/**
	 * view_id is the primary key, so the count returned is 0 or 1.
	 */
	public int delete(String viewID) {    
		String where = ViewDBHelper.VIEW_ID+ "= ? ";
		String[] whereArgs = {viewID};
        return database.delete(ViewDBHelper.TABLE_NAME, where, whereArgs);
    }
	
	/**
	 * Builds one placeholder per id. For example, three ids give "view_id IN (?, ?, ?)", and the
	 * array is bound in order. A null or empty array returns 0 without running a query.
	 */
	public int deleteMultiple(String[] viewIDs) {
		int cnt = 0 ;
		if( viewIDs == null || viewIDs.length == 0){
			return cnt;
		}
		StringBuilder sqlBuilder = new StringBuilder( ViewDBHelper.VIEW_ID + " IN (" );
		for (int i = 0; i < viewIDs.length; i++) {
			sqlBuilder.append("?");
			if (i < viewIDs.length - 1) {
				sqlBuilder.append(", ");
			}
		}
		sqlBuilder.append(")");
		
		cnt = database.delete(ViewDBHelper.TABLE_NAME, sqlBuilder.toString(), viewIDs);
        
		return cnt; 
    }
	
	/**
	 * A null where clause deletes every row and returns how many were removed.
	 */
	public int deleteAll(){
		return database.delete(ViewDBHelper.TABLE_NAME, null, null);
	}
}
