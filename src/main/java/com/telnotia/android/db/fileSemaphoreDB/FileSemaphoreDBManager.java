/*
 * Wraps the file semaphore table with insert, lookup, update and delete calls keyed by file hash.
 * open must run first, because it builds the helper and the writable database that every other
 * method uses. close releases both through the helper.
 */
package com.telnotia.android.db.fileSemaphoreDB;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import com.telnotia.android.Log.Log;
import com.telnotia.android.utils.TimeUtil;

public class FileSemaphoreDBManager {
    String TAG = "FileSemaphoreDBManager";

    private SQLiteDatabase database;
    private FileSemaphoreDBHelper fileSemaphoreDBHelper;
    private Context context;

    public FileSemaphoreDBManager(Context context){
        this.context = context;
    }

    public FileSemaphoreDBManager open() throws SQLException {
        fileSemaphoreDBHelper = new FileSemaphoreDBHelper(context);
        database = fileSemaphoreDBHelper.getWritableDatabase();
        return this;
    }

    public void createTable() {
        fileSemaphoreDBHelper.createNewTable();
    }

    public void close(){
        fileSemaphoreDBHelper.close();

    }

    /**
     * No value is put for extra, so that column stays null. A duplicate file hash makes
     * SQLiteDatabase.insert return -1 instead of throwing, and the result is not checked.
     */
    public void insert(String fileHash, String subdir, String usageCnt,
                       String ts, String isCritical, String type
                        ){
        ContentValues contentValues = new ContentValues();
        contentValues.put(FileSemaphoreDBHelper.FILE_HASH, fileHash);
        contentValues.put(FileSemaphoreDBHelper.SUB_DIR, subdir);
        contentValues.put(FileSemaphoreDBHelper.USAGE_CNT, usageCnt);
        contentValues.put(FileSemaphoreDBHelper.LRU_TS, ts);
        contentValues.put(FileSemaphoreDBHelper.IS_CRITICAL, isCritical);
        contentValues.put(FileSemaphoreDBHelper.TYPE, type);

        database.insert(FileSemaphoreDBHelper.TABLE_NAME, null, contentValues);
        Log.d(TAG, "data inserted!");
    }

    /**
     * Returns a cursor already moved to its first row. It holds at most one row, since filehash is
     * the primary key. If the query throws, the trace is printed and null is returned.
     */
    public Cursor fetchFileRecord(String fileHash ){
        String raw = "(filehash= ? )";
        String[] selectionArgs = new String[] { fileHash };
        Cursor res = null;
        try {
            res = database.rawQuery("SELECT * FROM " + FileSemaphoreDBHelper.TABLE_NAME + " WHERE "+ raw, selectionArgs);

        }catch (Exception e){
            e.printStackTrace();
        }
        if(res!=null) res.moveToFirst();
        return res;
    }

    /**
     * Overwrites every column except filehash and extra on the row with this hash. Returns the
     * number of rows changed, which is 0 when no row matches.
     */
    public int updateFileRecord(String fileHash, String subdir, String usageCnt,
                        String ts, String isCritical, String type) {

        ContentValues values = new ContentValues();
        values.put(FileSemaphoreDBHelper.SUB_DIR, subdir);
        values.put(FileSemaphoreDBHelper.USAGE_CNT, usageCnt);
        values.put(FileSemaphoreDBHelper.LRU_TS, ts);
        values.put(FileSemaphoreDBHelper.IS_CRITICAL, isCritical);
        values.put(FileSemaphoreDBHelper.TYPE, type);

        String where = "filehash = ? ";
        String[] selectionArgs = new String[] { fileHash };
        return database.update(FileSemaphoreDBHelper.TABLE_NAME, values, where, selectionArgs);
    }

    public int deleteFileRecord(String fileHash){
        String[] selectionArgs = {fileHash};
        String where = "filehash = ? ";
        return database.delete(FileSemaphoreDBHelper.TABLE_NAME, where, selectionArgs);
    }

    /**
     * Deletes the row only when its count is the text 0 or its time is over 20 minutes old.
     * 20*60*1000 is 1,200,000 ms, so at now=10,000,000 the cutoff is 8,800,000. lruTs is TEXT and
     * the cutoff is bound as a string, so the comparison is textual and matches numeric order only
     * while both have the same number of digits.
     */
    public int deleteFileRecordIfDeletable(String fileHash){
        String[] selectionArgs = {fileHash, "0", String.valueOf(TimeUtil.getTimeStampMillis()-20*60*1000)};
        String where = "filehash = ? AND ( usage_cnt == ? OR lruTs < ? )";
        return database.delete(FileSemaphoreDBHelper.TABLE_NAME, where, selectionArgs);
    }

}
