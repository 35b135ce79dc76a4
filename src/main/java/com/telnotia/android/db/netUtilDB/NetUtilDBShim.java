package com.telnotia.android.db.netUtilDB;

import android.content.Context;
import android.database.Cursor;

import com.telnotia.android.Log.Log;

/**
 * Each method opens a fresh manager and closes it before returning.
 */
public class NetUtilDBShim {
    Context context;
    static String TAG = "NetFileDBShim";

    public NetUtilDBShim(Context context) {
        this.context = context;
    }

    public void createTable() {
        NetUtilDBManager scopedStorageDB = new NetUtilDBManager(context);
        scopedStorageDB.open();
        scopedStorageDB.createTable();
        scopedStorageDB.close();
    }


    public boolean isAlreadyExists(String fileTS) {
        NetUtilDBManager netUtilDBManager = new NetUtilDBManager(context);
        netUtilDBManager.open();
        Cursor cursor = netUtilDBManager.fetchARecord(fileTS);
        // True only when a row with this hash exists.
        boolean result = cursor.moveToFirst();
        cursor.close();
        netUtilDBManager.close();
        return result;
    }

    public boolean deleteFromDB(String fileTime) {
        NetUtilDBManager netUtilDBManager = new NetUtilDBManager(context);
        netUtilDBManager.open();
        int result = netUtilDBManager.deleteARecord(fileTime);
        netUtilDBManager.close();
        return (result>0);
    }


    /**
     * Inserts only when no row has this hash yet. Returns true when it inserted, false when a row
     * was already present.
     */
    public boolean addNewRecord(String fileTS, String ts, String lockStatus, String type) {
        String ts_res = "";
        NetUtilDBManager netUtilDBManager = new NetUtilDBManager(context);
        netUtilDBManager.open();
        Cursor cursor = netUtilDBManager.fetchARecord(fileTS);
        if(cursor.moveToFirst()) {
            // hash is the primary key, so this loop sees at most one row, and ts_res takes its ts.
            do {
                String latestTS = cursor.getString(cursor.getColumnIndex(NetUtilDBHelper.TS));
                String latestLockStatus = cursor.getString(cursor.getColumnIndex(NetUtilDBHelper.LOCK_STATUS));
                String latestType = cursor.getString(cursor.getColumnIndex(NetUtilDBHelper.TYPE));
                Log.d(TAG, " " + latestTS + ":" + latestLockStatus + ":" + latestType);
                ts_res = latestTS;
            } while (cursor.moveToNext());
        }
        cursor.close();

        // An empty ts_res means the lookup found no row.
        if(ts_res.equals("")) {
            netUtilDBManager.insert(fileTS, ts, lockStatus, type);
        }
        netUtilDBManager.close();
        return ts_res.equals("");
    }
}
