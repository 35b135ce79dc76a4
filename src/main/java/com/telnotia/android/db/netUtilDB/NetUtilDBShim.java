/*
 * Offers one-call operations on the net-util table, each opening a NetUtilDBManager, doing one
 * operation and closing it. isAlreadyExists and addNewRecord both look up a row by hash through
 * fetchARecord. addNewRecord inserts only when that lookup finds no stored timestamp.
 */
package com.telnotia.android.db.netUtilDB;

import android.content.Context;
import android.database.Cursor;

import com.telnotia.android.Log.Log;

public class NetUtilDBShim {
    Context context;
    static String TAG = "NetFileDBShim";

    public NetUtilDBShim(Context context) {
        this.context = context;
    }

    public void createTable() {
        NetUtilDBManager netUtilDBManager = new NetUtilDBManager(context);
        netUtilDBManager.open();
        netUtilDBManager.createTable();
        netUtilDBManager.close();
    }


    public boolean isAlreadyExists(String hash) {
        NetUtilDBManager netUtilDBManager = new NetUtilDBManager(context);
        netUtilDBManager.open();
        Cursor cursor = netUtilDBManager.fetchARecord(hash);
        // moveToFirst returns true only when a row with this hash exists.
        boolean result = cursor.moveToFirst();
        cursor.close();
        netUtilDBManager.close();
        return result;
    }

    public boolean deleteFromDB(String hash) {
        NetUtilDBManager netUtilDBManager = new NetUtilDBManager(context);
        netUtilDBManager.open();
        int result = netUtilDBManager.deleteARecord(hash);
        netUtilDBManager.close();
        // True when a row was removed.
        return (result>0);
    }


    /**
     * Returns true when no row was found and an insert was issued, and false when the hash is
     * already present. ts_res keeps its empty starting value when no row matches, so a stored row
     * whose TS is itself empty is handled as if absent.
     */
    public boolean addNewRecord(String hash, String ts, String lockStatus, String type) {
        String ts_res = "";
        NetUtilDBManager netUtilDBManager = new NetUtilDBManager(context);
        netUtilDBManager.open();
        Cursor cursor = netUtilDBManager.fetchARecord(hash);
        if(cursor.moveToFirst()) {
            do {
                // Columns are looked up by name, so reads do not depend on the table's column
                // order.
                String latestTS = cursor.getString(cursor.getColumnIndex(NetUtilDBHelper.TS));
                String latestLockStatus = cursor.getString(cursor.getColumnIndex(NetUtilDBHelper.LOCK_STATUS));
                String latestType = cursor.getString(cursor.getColumnIndex(NetUtilDBHelper.TYPE));
                Log.d(TAG, " " + latestTS + ":" + latestLockStatus + ":" + latestType);
                ts_res = latestTS;
            } while (cursor.moveToNext());
        }
        cursor.close();

        if(ts_res.equals("")) {
            netUtilDBManager.insert(hash, ts, lockStatus, type);
        }
        netUtilDBManager.close();
        return ts_res.equals("");
    }
}
