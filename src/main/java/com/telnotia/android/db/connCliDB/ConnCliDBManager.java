/*
 * Performs the row-level work on conn_cli_table: inserting a client record, looking rows up by ip,
 * by ip plus type or by pubk, updating them, and deleting by ip, by pubk or by age. open() must
 * run before any other call, because it creates the helper and the writable database those methods
 * share. Lookups return cursors already moved to their first row, and the caller must close them.
 * Updates and deletes act on every matching row, since the table has no unique key besides ID.
 */
package com.telnotia.android.db.connCliDB;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import com.telnotia.android.Log.Log;
import com.telnotia.android.utils.TimeUtil;

public class ConnCliDBManager {
    private Context context;
    private ConnCliDBHelper connCliDBHelper;
    private SQLiteDatabase database;
    String TAG = "ConnCliDBManager";

    public ConnCliDBManager(Context c) {
        context = c;
    }

    /**
     * Until this runs, connCliDBHelper and database are null.
     */
    public ConnCliDBManager open() throws SQLException {
        connCliDBHelper = new ConnCliDBHelper(context);
        database = connCliDBHelper.getWritableDatabase();
        return this;
    }

    public void createTable() {
        connCliDBHelper.createNewTable();
    }

    public void close() {
        connCliDBHelper.close();
    }

    public void insert(String ip ,String pubk,long first_ts,long last_ts,String is_online,String type,String is_verified) {
        ContentValues contentValue = new ContentValues();
        contentValue.put(ConnCliDBHelper.IP, ip);
        contentValue.put(ConnCliDBHelper.PUBK, pubk);
        contentValue.put(ConnCliDBHelper.FIRST_CONNECT_TS, first_ts);
        contentValue.put(ConnCliDBHelper.LAST_CONNECT_TS, last_ts);
        contentValue.put(ConnCliDBHelper.STATUS, is_online);
        contentValue.put(ConnCliDBHelper.CLIENT_TYPE, type);
        contentValue.put(ConnCliDBHelper.IS_VERIFIED, is_verified);
        // SQLiteDatabase.insert returns -1 instead of throwing when a NOT NULL column gets null;
        // the result is discarded here, and token and extra stay NULL.
        database.insert(ConnCliDBHelper.TABLE_NAME, null, contentValue);
        Log.d(TAG,"data inserted!");
    }


    //To fetch the clients with the given ip
    public Cursor fetchCliColByIP(String ip) {
        Cursor cursor = null;
        // A query failure is printed and leaves cursor null, so callers of each of the three fetch
        // methods can receive null.
        try {
            cursor = database.rawQuery("SELECT * FROM " + ConnCliDBHelper.TABLE_NAME+" WHERE ("+ ConnCliDBHelper.IP +"= ? )",
                    new String[]{ip});
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        if (cursor != null) {
            cursor.moveToFirst();
        }
        return cursor;
    }

    //To fetch the clients with the given ip and type
    public Cursor fetchCliColByIpType(String ip,String type) {
        Cursor cursor = null;
        try {
        cursor = database.rawQuery("SELECT * FROM " + ConnCliDBHelper.TABLE_NAME+" WHERE ("+ ConnCliDBHelper.IP +"= ? AND "+ ConnCliDBHelper.CLIENT_TYPE+"= ? )",
                new String[]{ip,type});
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        if (cursor != null) {
            cursor.moveToFirst();
        }
        return cursor;
    }
    //To fetch the clients with the given pubk
    public Cursor fetchCliColByPubk(String pubk) {
        Cursor cursor = null;
        try {
            cursor = database.rawQuery("SELECT * FROM " + ConnCliDBHelper.TABLE_NAME+" WHERE ("+ ConnCliDBHelper.PUBK +"= ? )",
                    new String[]{pubk});
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        if (cursor != null) {
            cursor.moveToFirst();
        }
        return cursor;
    }
    //To update a client by ip and type; ip and type themselves are left unchanged
    public int updateCliByIpType(String ip ,String pubk,long first_ts,long last_ts,String is_online,String type,String is_verified) {
        ContentValues contentValue = new ContentValues();
        // ip and type serve only as match keys; pubk, both timestamps, status and is_verified are
        // overwritten on every row with that ip and type.
        contentValue.put(ConnCliDBHelper.PUBK, pubk);
        contentValue.put(ConnCliDBHelper.FIRST_CONNECT_TS, first_ts);
        contentValue.put(ConnCliDBHelper.LAST_CONNECT_TS, last_ts);
        contentValue.put(ConnCliDBHelper.STATUS, is_online);
        contentValue.put(ConnCliDBHelper.IS_VERIFIED, is_verified);

        // Returns the number of rows changed, which is 0 when no row matches.
        int i = database.update(ConnCliDBHelper.TABLE_NAME, contentValue,
                ConnCliDBHelper.IP + " = ? AND "+ConnCliDBHelper.CLIENT_TYPE+" = ? ", new String[]{ip,type});
        Log.d(TAG,"data updated!"+i);

        return i;
    }

    //To update the pubk
    public int updateCliPubk(String ip ,String pubk) {
        ContentValues contentValue = new ContentValues();
        contentValue.put(ConnCliDBHelper.PUBK, pubk);

        // Matches on ip alone, so rows of every type for that address get the new pubk.
        int i = database.update(ConnCliDBHelper.TABLE_NAME, contentValue,
                ConnCliDBHelper.IP + " = ? ", new String[]{ip});
        Log.d(TAG,"data updated!"+i);

        return i;
    }

    //if we have to delete the data
    public void deleteByIp(String ip) {
        // Removes every row for the ip, whatever its type.
        database.delete(ConnCliDBHelper.TABLE_NAME, " ( "+ConnCliDBHelper.IP +"= ? )",
        new String[]{ip});
    }
    //if we have to delete the data by PUBK
    public void deleteByPubk(String pubk) {
        database.delete(ConnCliDBHelper.TABLE_NAME, " ( "+ConnCliDBHelper.PUBK +"= ? )",
        new String[]{pubk});
    }

    //to delete entries whose last connect timestamp is older than the given number of minutes
    public void deleteOlderThanXminutes(long minutes) {
        // Example: 9 minutes and a current time of 1,000,000,000 ms give 1,000,000,000 - 540,000 =
        // 999,460,000, and rows whose ls_ts is below that are deleted. minutes is a long, so the
        // multiplication is done in long arithmetic.
        String cutoffTs = String.valueOf(TimeUtil.getTimeStampMillis()-(minutes*60*1000));
        // The cutoff is bound as text, but the INTEGER affinity of ls_ts makes SQLite compare it
        // as a number.
        database.delete(ConnCliDBHelper.TABLE_NAME, " ( "+ConnCliDBHelper.LAST_CONNECT_TS +"< ? )",
        new String[]{cutoffTs});
    }



}
