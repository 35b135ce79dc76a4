/*
 * Gives callers one-call access to the direct device table, opening and closing a
 * DirectDeviceDBManager around each operation so no handle outlives the call. addNewDevice works
 * as an upsert: it asks is_exist_device, then either updates the row or inserts one, stamping the
 * current time in both cases. get_direct_device copies the matching row onto a DIRECT_DEVICE.
 */
package com.telnotia.android.db.directDeviceDB;

import android.content.Context;
import android.database.Cursor;

import com.telnotia.android.utils.TimeUtil;

public class DirectDeviceDBShim {

    static String TAG="DirectDeviceDBShim";
    Context context;

    public DirectDeviceDBShim(Context context) {
        this.context = context;
    }

    public void createTable() {

        DirectDeviceDBManager directDeviceDBManager=new DirectDeviceDBManager(context);
        directDeviceDBManager.open().createTable();
        directDeviceDBManager.close();
    }


    /**
     * The long result means different things on each path. For a known device it is the count of
     * changed rows (1). For a new device it is the new rowid, or -1 if the insert failed.
     */
    public long addNewDevice(String device_id, long score, String pubk){

        // The sync time is taken here rather than from the caller, so each add or refresh records
        // when it ran.
        long current_ts = TimeUtil.getTimeStampMillis();
        if (is_exist_device(device_id)) {
            return updateDevice(device_id,score,current_ts,pubk);
        } else {

            DirectDeviceDBManager directDeviceDBManager=new DirectDeviceDBManager(context);
            directDeviceDBManager.open();
            long id = directDeviceDBManager.insert(device_id, score, current_ts, pubk);
            directDeviceDBManager.close();

            return id;

        }

    }

    public  long updateDevice(String device_id, long score, long ts, String pubk){

        DirectDeviceDBManager directDeviceDBManager=new DirectDeviceDBManager(context);
        directDeviceDBManager.open();
        long rowsChanged =  directDeviceDBManager.updateDevice(device_id, score, ts, pubk);
        directDeviceDBManager.close();
        return rowsChanged;
    }


    /**
     * A row counts as present if the lookup cursor has a first row. A null cursor from a failed
     * query counts as absent.
     */
    public boolean is_exist_device(String device_id) {

        long count = 0;


        DirectDeviceDBManager directDeviceDBManager=new DirectDeviceDBManager(context);
        directDeviceDBManager.open();

        Cursor c = directDeviceDBManager.fetchCol(device_id);


        // fetchCol has already moved to the first row. Calling moveToFirst again does no harm and
        // returns false on an empty result.
        if (c != null && c.moveToFirst()) {
            count = 1;
        }
        // close cursor
        if (c != null) {
            c.close();
        }

        directDeviceDBManager.close();

        return count>0;

    }


    /**
     * When no row matches, this returns the no-argument DIRECT_DEVICE, with null strings and zero
     * numbers, rather than null. Callers can tell the cases apart by a null device_id.
     */
    public DIRECT_DEVICE get_direct_device(String device_id) {

        DIRECT_DEVICE directdevice = new DIRECT_DEVICE();


        DirectDeviceDBManager directDeviceDBManager=new DirectDeviceDBManager(context);
        directDeviceDBManager.open();

        Cursor c = directDeviceDBManager.fetchCol(device_id);


        if (c != null && c.moveToFirst()) {
            // getColumnIndex finds each column by name, so these reads do not depend on the column
            // order of SELECT *.
            directdevice.device_id = c.getString(c
                    .getColumnIndex(DirectDeviceDBHelper.DEVICE_ID));
            directdevice.score = c.getLong(c
                    .getColumnIndex(DirectDeviceDBHelper.SCORE));
            directdevice.last_sync_ts = c.getLong(c
                    .getColumnIndex(DirectDeviceDBHelper.LAST_SYNC_TS));
            directdevice.pubk = c.getString(c
                    .getColumnIndex(DirectDeviceDBHelper.PUBK));
        }
        // close cursor
        if (c != null) {
            c.close();
        }

        directDeviceDBManager.close();

        return directdevice;

    }



}
