/*
 * Gives one-shot operations on the viewc table. Each method opens its own ViewcDBManager, does one
 * step and closes it. Stored entries are stamped with the current time, read back as a JSON array
 * built from their view_desc text, and removed by id.
 */
package com.telnotia.android.db.viewcDB;

import android.content.Context;
import android.database.Cursor;

import com.telnotia.android.Log.Log;
import com.telnotia.android.utils.TimeUtil;

public class ViewcDBShim {
	static String TAG = "viewcDBShim";
	
	Context context;

	public ViewcDBShim(Context context) {
		this.context = context;
	}
	public void createTable() {
		ViewcDBManager mgr = new ViewcDBManager(context);
		mgr.open();
		mgr.createTable();
		mgr.close();
	}
	
	/**
	 * Returns 0 without writing if any argument is null or empty; otherwise it returns the row id,
	 * or -1.
	 */
	public long recordNewViewc(String uuid, String view, String type ){
		long recordId = 0 ;
		String time = TimeUtil.getTimeStampMillisString();
		if( uuid != null && !uuid.equals("") && view != null && !view.equals("") && type != null && !type.equals("")){
			// record the view
			ViewcDBManager mgr = new ViewcDBManager(context);
			mgr.open();
			recordId = mgr.insert(uuid, time, view, type);
			mgr.close();
		}
		return recordId ;
	}
	/**
	 * Joins up to n of the oldest view_desc values with commas inside brackets, and returns "[]"
	 * when there are no rows. The result is valid JSON only if each stored value is JSON.
	 */
	public String getOlderNViewcsJson(long n) { 
		StringBuilder nViewsJson = new StringBuilder();
		nViewsJson.append('[');
		ViewcDBManager mgr = new ViewcDBManager(context);
		Cursor cursor = null ;
		mgr.open();
		cursor = mgr.fetchNViewCols(n);
		if(cursor != null && cursor.moveToFirst() ){
			do {	
				String viewDesc = cursor.getString(cursor.getColumnIndex(ViewcDBHelper.VIEW_DESC));
				Log.d(TAG, " view_desc:"+viewDesc);
				// viewDesc
				nViewsJson.append(viewDesc);
				nViewsJson.append(",");
			} while( cursor.moveToNext() );
		}
		if(cursor != null)
			cursor.close();
		// Replaces the trailing comma with ']', or appends ']' after a bare '['.
		if(nViewsJson.charAt(nViewsJson.length()-1) == ','){
			nViewsJson.setCharAt(nViewsJson.length()-1, ']');
		} else {
			nViewsJson.append(']');
		}
		mgr.close();
		return nViewsJson.toString();
	}
	/**
	 * Returns 0 for a null or empty id.
	 */
	public long deleteViewc(String msgId) {
		long count = 0;
		if(msgId != null && !msgId.equals("")){
			ViewcDBManager mgr = new ViewcDBManager(context);
			mgr.open();
			count = mgr.delete(msgId);
			mgr.close();
		}
		return count;
	}
	/**
	 * Returns 0 for a null or empty array.
	 */
	public long deleteViewcs(String[] msgIds) {
		long count = 0;
		if(msgIds != null && msgIds.length> 0){
			ViewcDBManager mgr = new ViewcDBManager(context);
			mgr.open();
			count = mgr.deleteMultiple(msgIds);
			mgr.close();
		}
		return count;
	}
}
