/*
 * Wraps one connection to the viewc table. open() must come before every other call, because it
 * sets the helper and the writable database they use, and close() ends it. Rows are added one at a
 * time, read back oldest first by timestamp, and removed by id, by a list of ids, or all together.
 */
package com.telnotia.android.db.viewcDB;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import com.telnotia.android.Log.Log;

public class ViewcDBManager {
	
	String TAG = "ViewcDBManager";
	
	private Context context;
	
	private ViewcDBHelper viewcDBHelper;
	
	private SQLiteDatabase database;
	
	/* Constructor */
	public ViewcDBManager(Context c)
	{
		context = c;
	}
	
	public ViewcDBManager open() throws SQLException 
	{
    	viewcDBHelper = new ViewcDBHelper(context);
    	database = viewcDBHelper.getWritableDatabase();
    	return this;
	}
	
	public void createTable()
	{
    	viewcDBHelper.createNewTable();    
	}
	
	public void close() 
	{
    	viewcDBHelper.close();
	}
	
	
	/**
	 * Leaves the extra column null. Returns the new row id, or -1 on failure, such as a repeated
	 * view_id.
	 */
	public long insert (String viewID, String timestamp, String vDesc, String type ){
		long retValue = 0 ;
		// Create a new row of values to insert.
		ContentValues newValues = new ContentValues();
		// Assign values for each row.
		newValues.put(ViewcDBHelper.VIEW_ID, viewID);
		newValues.put(ViewcDBHelper.VIEW_DESC, vDesc);
		newValues.put(ViewcDBHelper.TIMESTAMP, timestamp);
		newValues.put(ViewcDBHelper.TYPE, type);
	
		// Insert the row.
		retValue = database.insert(ViewcDBHelper.TABLE_NAME, null, newValues);

		if( retValue > 0){
			Log.d(TAG, "view data inserted!");
		} else {
			Log.d(TAG, "view data not inserted!");
		}
		return retValue;
	}
	
	/**
	 * Builds "SELECT * FROM Viewc_table ORDER BY ts ASC LIMIT n" with no placeholders. Returns the
	 * cursor on its first row, or null if the query throws; the caller closes it.
	 */
	public Cursor fetchNViewCols(long rowCount){
		String sqlBuilder = "" ;
        String[] whereArgs = {};
        String orderByClause = " ORDER BY " + ViewcDBHelper.TIMESTAMP + " ASC ";
        String limitClause = " LIMIT " + rowCount + " " ;
        sqlBuilder = "SELECT * FROM " + ViewcDBHelper.TABLE_NAME ;
		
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
	 * view_id is the primary key, so at most one row is removed.
	 */
	public int delete(String viewID) {    
		String where = ViewcDBHelper.VIEW_ID+ "= ? ";
		String[] whereArgs = {viewID};
        return database.delete(ViewcDBHelper.TABLE_NAME, where, whereArgs);
    }
	
	/**
	 * Builds one "?" per id, for example "view_id IN (?, ?)" for two ids. A null or empty array
	 * returns 0 with no query.
	 */
	public int deleteMultiple(String[] viewIDs) {
		int cnt = 0 ;
		if( viewIDs == null || viewIDs.length == 0){
			return cnt;
		}
		StringBuilder sqlBuilder = new StringBuilder( ViewcDBHelper.VIEW_ID + " IN (" );
		for (int i = 0; i < viewIDs.length; i++) {
			sqlBuilder.append("?");
			if (i < viewIDs.length - 1) {
				sqlBuilder.append(", ");
			}
		}
		sqlBuilder.append(")");
		
		cnt = database.delete(ViewcDBHelper.TABLE_NAME, sqlBuilder.toString(), viewIDs);
        
		return cnt; 
    }
	
	public int deleteAll(){
		return database.delete(ViewcDBHelper.TABLE_NAME, null, null);
	}
}
