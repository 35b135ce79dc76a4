/*
 * Wraps one writable connection to the net-usage database. It inserts transfer rows, sums their
 * sizes after a timestamp, and deletes rows by age, status, hash or all at once. open must run
 * before any other method, because it creates the helper and database fields they all use; close
 * releases the helper. Values are bound as query arguments, while table and column names come from
 * the helper's constants.
 */
package com.telnotia.android.db.netUsage;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import com.telnotia.android.Log.Log;

public class NetUsageDBManager {

    private Context context;
    private SQLiteDatabase database;
    private NetUsageDBHelper netUsageDBHelper;
    String TAG = "NetUsageDBManager";

    public NetUsageDBManager(Context c) {
        context = c;
    }

    /**
     * The helper is built here and not in the constructor, so calling insert, a query or a delete
     * before open hits null fields.
     */
    public NetUsageDBManager open() throws SQLException {
        netUsageDBHelper = new NetUsageDBHelper(context);
        database = netUsageDBHelper.getWritableDatabase();
        return this;
    }

    public void createTable() {
        netUsageDBHelper.createNewTable();
    }

    public void close() {
        netUsageDBHelper.close();
    }

    /**
     * SQLiteDatabase.insert returns the new row id, or -1 on failure, such as a hash that is
     * already stored as primary key. The log branches on result > 0.
     */
    public long insert(String hashID, String hashType, long transferTs, String transferType, long transferSize, String status) {
        ContentValues contentValue = new ContentValues();
        contentValue.put(NetUsageDBHelper.HASH_ID, hashID);
        contentValue.put(NetUsageDBHelper.HASH_TYPE, hashType);
        contentValue.put(NetUsageDBHelper.TRANSFER_TS, transferTs);
        contentValue.put(NetUsageDBHelper.TRANSFER_TYPE, transferType);
        contentValue.put(NetUsageDBHelper.TRANSFER_SIZE, transferSize);
        contentValue.put(NetUsageDBHelper.STATUS, status);

        long result = database.insert(NetUsageDBHelper.TABLE_NAME, null, contentValue);
        if (result > 0) {
            Log.d(TAG, "post history data inserted!");
        } else {
            Log.d(TAG, "post history data not inserted!");
        }

        return result;
    }

    /**
     * Sums sizes of rows strictly newer than transferTs whose status and type both match. An
     * aggregate query returns a single row even when nothing matches, in which case SUM is null.
     * If the query throws, the trace is printed and result stays 0.
     */
    public long getTotalTransferSize(long transferTs, String status, String transferType) {
        Cursor cursor = null;
        long result = 0;
        try {
            cursor = database.rawQuery(
                    "SELECT SUM(" + NetUsageDBHelper.TRANSFER_SIZE + ") FROM " + NetUsageDBHelper.TABLE_NAME + " WHERE " +
                            NetUsageDBHelper.TRANSFER_TS + " > ? AND "
                            + NetUsageDBHelper.STATUS + " = ? AND "
                            + NetUsageDBHelper.TRANSFER_TYPE + " = ?", new String[]{String.valueOf(transferTs), status, transferType});

            // The null check and moveToFirst guard the read, so result stays 0 when there is no
            // row to read.
            if (cursor != null && cursor.moveToFirst()) {
                result = cursor.getLong(0);
            }
        }
        catch (Exception e) {
            e.printStackTrace();
        }
        finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return result;
    }

    /**
     * Same sum as the three-argument version, but without the status filter, so rows of every
     * status count.
     */
    public long getTotalTransferSize(long transferTs, String transferType) {
        Cursor cursor = null;
        long result = 0;
        try {
            cursor = database.rawQuery(
                    "SELECT SUM(" + NetUsageDBHelper.TRANSFER_SIZE + ") FROM " + NetUsageDBHelper.TABLE_NAME + " WHERE " +
                            NetUsageDBHelper.TRANSFER_TS + " > ? AND "
                            + NetUsageDBHelper.TRANSFER_TYPE + " = ?", new String[]{String.valueOf(transferTs), transferType});

            if (cursor != null && cursor.moveToFirst()) {
                result = cursor.getLong(0);
            }
        }
        catch (Exception e) {
            e.printStackTrace();
        }
        finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return result;
    }

    /**
     * Uses strict <, while the sums use strict >. With the same cutoff, a row stamped exactly at
     * cutoffTs is neither deleted here nor counted there.
     */
    public int deleteOlderDataFromDB(long cutoffTs) {
        String[] whereArgs = {String.valueOf(cutoffTs)};
        return database.delete(NetUsageDBHelper.TABLE_NAME, NetUsageDBHelper.TRANSFER_TS + " < ? ", whereArgs);
    }

    public int deleteOlderPostsFromDBWithStatus(long cutoffTs, String status) {
        // The argument order must follow the placeholders: status binds to the first ?, the
        // timestamp to the second.
        String[] whereArgs = {status, String.valueOf(cutoffTs)};
        return database.delete(NetUsageDBHelper.TABLE_NAME,
                NetUsageDBHelper.STATUS + " = ? AND " + NetUsageDBHelper.TRANSFER_TS + " < ? ", whereArgs);
    }

    /**
     * hash_id is the primary key, so this removes at most one row and returns 0 or 1.
     */
    public int delete(String hashID) {
        String[] whereArgs = {hashID};
        return database.delete(NetUsageDBHelper.TABLE_NAME, NetUsageDBHelper.HASH_ID + "= ? ", whereArgs);
    }

    /**
     * A null where clause matches every row of the table.
     */
    public int deleteAll() {
        return database.delete(NetUsageDBHelper.TABLE_NAME, null, null);
    }
}
