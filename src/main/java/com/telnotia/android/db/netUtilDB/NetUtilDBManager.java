/*
 * Manages one writable connection to the net-util table, with insert, fetch, update and delete
 * keyed by hash. open must be called first, since it creates the helper and database that every
 * other method uses, and close releases them. Values are bound as query arguments.
 */
package com.telnotia.android.db.netUtilDB;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import com.telnotia.android.Log.Log;

public class NetUtilDBManager {

    private Context context;
    private SQLiteDatabase database;
    private NetUtilDBHelper netUtilDBHelper;
    String TAG = "NetFileDBManager";

    public NetUtilDBManager(Context c) {
        context = c;
    }

    public NetUtilDBManager open() throws SQLException {
        netUtilDBHelper = new NetUtilDBHelper(context);
        database = netUtilDBHelper.getWritableDatabase();
        return this;
    }

    public void createTable() {
        netUtilDBHelper.createNewTable();
    }

    public void close() {
        netUtilDBHelper.close();
    }

    /**
     * The result of database.insert is discarded, so a caller cannot tell whether a row was added.
     * NetUtilDBShim.addNewRecord looks for the hash before calling this.
     */
    public void insert(String hash, String ts, String lockStatus, String type) {
        ContentValues contentValue = new ContentValues();
        contentValue.put(NetUtilDBHelper.HASH, hash);
        contentValue.put(NetUtilDBHelper.TS, ts);
        contentValue.put(NetUtilDBHelper.LOCK_STATUS, lockStatus);
        contentValue.put(NetUtilDBHelper.TYPE, type);

        database.insert(NetUtilDBHelper.TABLE_NAME, null, contentValue);
        Log.d(TAG, "data inserted!");
    }


    /**
     * Returns a cursor moved to its first row, or null if the query threw; the caller must close
     * it. Since hash is the primary key, the cursor holds at most one row.
     */
    public Cursor fetchARecord(String hash) {
        Cursor cursor = null;
        try {
            cursor = database.rawQuery(
                    "SELECT * FROM " + NetUtilDBHelper.TABLE_NAME + " WHERE (" + NetUtilDBHelper.HASH + "= ? )",
                    new String[]{hash});
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (cursor != null) {
            cursor.moveToFirst();
        }
        return cursor;
    }


    /**
     * Rewrites all four columns of the row with this hash; hash is written back with
     * that same value. Returns the rows updated, 0 when none match.
     */
    public int updateARecord(String hash, String ts, String lockStatus, String type) {
        ContentValues contentValue = new ContentValues();
        contentValue.put(NetUtilDBHelper.HASH, hash);
        contentValue.put(NetUtilDBHelper.TS, ts);
        contentValue.put(NetUtilDBHelper.LOCK_STATUS, lockStatus);
        contentValue.put(NetUtilDBHelper.TYPE, type);

        String[] whereArgs = {hash};
        return database.update(NetUtilDBHelper.TABLE_NAME, contentValue,
                NetUtilDBHelper.HASH + " = ? ", whereArgs);
    }


    /**
     * Because hash is the primary key, the count returned is 0 or 1.
     */
    public int deleteARecord(String hash) {
        String[] whereArgs = {hash};
        return database.delete(NetUtilDBHelper.TABLE_NAME, NetUtilDBHelper.HASH + " = ? ", whereArgs);
    }

}
