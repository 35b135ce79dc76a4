/*
 * Wraps the report table with insert, lookup, update and delete calls. open must run first,
 * because it creates the helper and the writable database that every other method uses; close
 * releases them. Report ids are the primary key and sync state is kept as text, with "0" marking
 * rows not yet synced.
 */
package com.telnotia.android.db.reportDB;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import com.telnotia.android.Log.Log;

public class ReportDBManager {
    private Context context = null;

    private ReportDBHelper reportDBHelper;
    private SQLiteDatabase database;
    String TAG="ReportDBManager";

    public ReportDBManager(Context c) {
        context = c;
    }

    public ReportDBManager open() throws SQLException {
        reportDBHelper = new ReportDBHelper(context);
        database = reportDBHelper.getWritableDatabase();
        return this;
    }

    public void createTable()
    {
        reportDBHelper.createNewTable();
    }

    public void close() {
        reportDBHelper.close();
    }

    /**
     * Returns the new rowid, or -1 when SQLite rejects the row, such as a reportId already
     * present, since the id is the primary key; only a positive result is logged.
     */
    public long insert(String reportId, String post_id, String ts, String details, String is_synced, String extra) {
        ContentValues contentValue = new ContentValues();
        contentValue.put(reportDBHelper.REPORT_ID, reportId);
        contentValue.put(reportDBHelper.POST_ID, post_id);
        contentValue.put(reportDBHelper.TIMESTAMP, ts);
        contentValue.put(reportDBHelper.DETAILS, details);
        contentValue.put(reportDBHelper.IS_SYNCED, is_synced);
        contentValue.put(reportDBHelper.EXTRA, extra);
        long rowId = database.insert(reportDBHelper.TABLE_NAME, null, contentValue);

        if(rowId>0)
        {
            Log.d(TAG,"data inserted!");
        }

        return rowId;


    }



    /**
     * Moves the cursor to its first row before returning it; the caller must close it.
     */
    public Cursor fetchReportCol(String reportId) {

        String[] selectionArgs = {reportId};
        Cursor cursor = database.rawQuery("SELECT * FROM " + ReportDBHelper.TABLE_NAME + " WHERE (" + ReportDBHelper.REPORT_ID + "= ? )",
                selectionArgs);

        if (cursor != null) {
            cursor.moveToFirst();
        }
        return cursor;
    }

    /**
     * Rewrites every column except report_id and extra for the row with that id and returns how
     * many rows changed, 0 when the id is unknown.
     */
    public int updateReport(String reportId, String post_id, String ts,String details, String is_synced)
    {
        ContentValues contentValue = new ContentValues();
        contentValue.put(reportDBHelper.TIMESTAMP, ts);
        contentValue.put(reportDBHelper.POST_ID, post_id);
        contentValue.put(reportDBHelper.DETAILS, details);
        contentValue.put(reportDBHelper.IS_SYNCED, is_synced);

        String[] args_update = { reportId };

        return database.update(reportDBHelper.TABLE_NAME, contentValue,
                ReportDBHelper.REPORT_ID + " = ? ", args_update);
    }


    /**
     * The filter compares text with "0", matching the value saveReport stores; rows marked with
     * any other string are left out.
     */
    public Cursor fetchAllUnsyncReport()
    {
        String[] selectionArgs = {"0"};
        Cursor cursor = database.rawQuery("SELECT * FROM " + ReportDBHelper.TABLE_NAME + " WHERE (" + ReportDBHelper.IS_SYNCED + "= ? )",
                selectionArgs);

        if (cursor != null) {
            cursor.moveToFirst();
        }
        return cursor;
    }

    /**
     * Changes only the sync flag; callers pass the text value to store, and the return is the
     * count of rows updated.
     */
    public int updateReportWhetherSynced(String reportId, String is_synced)
    {
        ContentValues contentValue = new ContentValues();

        contentValue.put(reportDBHelper.IS_SYNCED, is_synced);

        String[] args_update = { reportId };

        return database.update(reportDBHelper.TABLE_NAME, contentValue,
                ReportDBHelper.REPORT_ID + " = ? ", args_update);
    }

    public int deleteMultiple(String[] idsToDelete) {
        if (idsToDelete == null || idsToDelete.length == 0) {
            return 0;
        }

        // Build the WHERE clause dynamically with placeholders
        StringBuilder whereClause = new StringBuilder(reportDBHelper.REPORT_ID + " IN (");
        // One placeholder per id keeps the count equal to the bound arguments; three ids give
        // report_id IN (?, ?, ?).
        for (int i = 0; i < idsToDelete.length; i++) {
            whereClause.append("?");
            if (i < idsToDelete.length - 1) {
                whereClause.append(", ");
            }
        }
        whereClause.append(")");

        // Use the whereClause and idsToDelete in the delete operation
        return database.delete(reportDBHelper.TABLE_NAME, whereClause.toString(), idsToDelete);
    }
}
