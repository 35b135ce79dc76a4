/*
 * Gives one-shot operations on the view table. Each method creates a ViewDBManager, opens it, does
 * one step and closes it, so no connection is held between calls. recordNewView stamps a view with
 * the current time and an unsynced flag. The getOlderN methods join the view_desc of the oldest
 * rows into a JSON array string, and the delete methods remove rows by id.
 */
package com.telnotia.android.db.viewDB;

import android.content.Context;
import android.database.Cursor;

import com.telnotia.android.Log.Log;
import com.telnotia.android.utils.TimeUtil;

public class ViewDBShim {
	static String TAG = "viewDBShim";
	
	Context context;

	public ViewDBShim(Context context) {
		this.context = context;
	}
	public void createTable() {
		ViewDBManager mgr = new ViewDBManager(context);
		mgr.open();
		mgr.createTable();
		mgr.close();
	}
	/**
	 * uuid becomes view_id and view becomes view_desc. If any argument is null or empty, it
	 * returns 0 and does not touch the database; otherwise it returns insert's row id, or -1.
	 */
	public long recordNewView(String uuid, String view, String type ){
		long recordId = 0 ;
		String time = TimeUtil.getTimeStampMillisString();
		if( uuid != null && !uuid.equals("") && view != null && !view.equals("") && type != null && !type.equals("")){
			// record the view
			ViewDBManager mgr = new ViewDBManager(context);
			mgr.open();
			recordId = mgr.insert(uuid, time, view, type, "0");
			mgr.close();
		}
		return recordId ;
	}
	/**
	 * Appends each view_desc as it is, followed by a comma. The result is a valid JSON array only
	 * when each description is itself a JSON value. For example, rows {"a":1} and {"b":2} give
	 * [{"a":1},{"b":2}], and no rows give [].
	 */
	public String getOlderNViewsJson(long n) { 
		StringBuilder nViewsJson = new StringBuilder();
		nViewsJson.append('[');
		ViewDBManager mgr = new ViewDBManager(context);
		Cursor cursor = null ;
		mgr.open();
		cursor = mgr.fetchNViewCols(n);
		// The fetch already moved to the first row; calling moveToFirst again returns false for an
		// empty cursor, which skips the loop.
		if(cursor != null && cursor.moveToFirst() ){
			do {	
				String viewDesc = cursor.getString(cursor.getColumnIndex(ViewDBHelper.VIEW_DESC));
				Log.d(TAG, " view_desc:"+viewDesc);
				// viewDesc
				nViewsJson.append(viewDesc);
				nViewsJson.append(",");
			} while( cursor.moveToNext() );
		}
		if(cursor != null)
			cursor.close();
		// After at least one row the last character is a comma, which becomes the closing bracket.
		// With no rows the last character is '[', so ']' is appended.
		if(nViewsJson.charAt(nViewsJson.length()-1) == ','){
			nViewsJson.setCharAt(nViewsJson.length()-1, ']');
		} else {
			nViewsJson.append(']');
		}
		mgr.close();
		return nViewsJson.toString();
	}
	/**
	 * Same as getOlderNViewsJson but limited to "shorts" rows. A failure while closing the cursor
	 * is logged rather than thrown.
	 */
	public String getOlderNShortsViewsJson(long n) { 
		StringBuilder nViewsJson = new StringBuilder();
		nViewsJson.append('[');
		ViewDBManager mgr = new ViewDBManager(context);
		Cursor cursor = null ;
		mgr.open();
		cursor = mgr.fetchNShortsViewCols(n);
		if(cursor != null && cursor.moveToFirst() ){
			do {	
				String viewDesc = cursor.getString(cursor.getColumnIndex(ViewDBHelper.VIEW_DESC));
				Log.d(TAG, " shorts view_desc:"+viewDesc);
				// viewDesc
				nViewsJson.append(viewDesc);
				nViewsJson.append(",");
			} while( cursor.moveToNext() );
		}
		if(cursor != null){
			try{
				cursor.close();
			} catch (Exception e) {
				Log.e(TAG, "error occurred" );
			}
		}
		if(nViewsJson.charAt(nViewsJson.length()-1) == ','){
			nViewsJson.setCharAt(nViewsJson.length()-1, ']');
		} else {
			nViewsJson.append(']');
		}
		mgr.close();
		return nViewsJson.toString();
	}
	/**
	 * Same as getOlderNViewsJson but limited to "ad" rows.
	 */
	public String getOlderNAdViewsJson(long n) { 
		StringBuilder nViewsJson = new StringBuilder();
		nViewsJson.append('[');
		ViewDBManager mgr = new ViewDBManager(context);
		Cursor cursor = null ;
		mgr.open();
		cursor = mgr.fetchNAdViewCols(n);
		if(cursor != null && cursor.moveToFirst() ){
			do {	
				String viewDesc = cursor.getString(cursor.getColumnIndex(ViewDBHelper.VIEW_DESC));
				Log.d(TAG, " ad view_desc:"+viewDesc);
				// viewDesc
				nViewsJson.append(viewDesc);
				nViewsJson.append(",");
			} while( cursor.moveToNext() );
		}
		if(cursor != null)
			cursor.close();
		if(nViewsJson.charAt(nViewsJson.length()-1) == ','){
			nViewsJson.setCharAt(nViewsJson.length()-1, ']');
		} else {
			nViewsJson.append(']');
		}
		mgr.close();
		return nViewsJson.toString();
	}
	/**
	 * Returns 0 for a null or empty id; otherwise it returns the delete count, which is 0 or 1.
	 */
	public long deleteView(String viewId) {
		long count = 0;
		if(viewId != null && !viewId.equals("")){
			ViewDBManager mgr = new ViewDBManager(context);
			mgr.open();
			count = mgr.delete(viewId);
			mgr.close();
		}
		return count;
	}
	/**
	 * Returns 0 for a null or empty array; otherwise it returns the number of rows removed by a
	 * single IN delete.
	 */
	public long deleteViews(String[] viewIds) {
		long count = 0;
		if(viewIds != null && viewIds.length> 0){
			ViewDBManager mgr = new ViewDBManager(context);
			mgr.open();
			count = mgr.deleteMultiple(viewIds);
			mgr.close();
		}
		return count;
	}
}
