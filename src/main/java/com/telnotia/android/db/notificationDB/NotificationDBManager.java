/*
 * Wraps a writable handle on the notification database for inserting, listing and deleting
 * notification rows. open must be called before any other method, because it builds both the
 * helper and the database handle that the other methods use. close releases them afterwards.
 * NotificationDBShim makes a new manager for each single operation.
 */
package com.telnotia.android.db.notificationDB;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import com.telnotia.android.Log.Log;

public class NotificationDBManager {

    String TAG = "NotificationDBManager";
    private Context context;

    private NotificationDBHelper notificationDBHelper;

    private SQLiteDatabase database;

    public NotificationDBManager(Context c)
    {
        context = c;
    }

    public NotificationDBManager open() throws SQLException
    {
        notificationDBHelper = new NotificationDBHelper(context);
        // On first use getWritableDatabase creates the file and runs the helper's onCreate.
        database = notificationDBHelper.getWritableDatabase();
        return this;
    }

    public void createTable(){
        notificationDBHelper.createNewTable();
    }

    public void close()
    {
        // Closing the helper also closes the handle taken in open, so the manager can't run
        // queries again until open is called.
        notificationDBHelper.close();
    }

    public void insert(String notificationId, String ts, String desc, String longDesc, String action)
    {
        ContentValues contentValue = new ContentValues();
        contentValue.put(NotificationDBHelper.NOTIFICATION_ID, notificationId);
        contentValue.put(NotificationDBHelper.DESCRIPTION, desc);
        // An empty long description or action is left out, so that column stays NULL. A null
        // argument throws here instead, because equals is called on it.
        if(!longDesc.equals(""))
        {
            contentValue.put(NotificationDBHelper.LONG_DESCRIPTION, longDesc);
        }
        if(!action.equals(""))
        {
            contentValue.put(NotificationDBHelper.ACTION, action);
        }
        contentValue.put(NotificationDBHelper.TIMESTAMP,ts);

        // SQLiteDatabase.insert returns -1 instead of throwing when the id already exists or a NOT
        // NULL column is missing. That result is ignored, and the log line below runs in every
        // case.
        database.insert(NotificationDBHelper.TABLE_NAME, null, contentValue);

        Log.d(TAG, "data inserted!");

    }

    public Cursor fetchNotificationCols() {

        Cursor cursor=null;
        String[] selectArgs={};
        try {
            // ts holds millisecond strings, so ORDER BY compares them as text. That equals
            // newest-first only while the values have the same number of digits. At most 60 rows
            // are returned.
            String query="SELECT * FROM Notification_table ORDER BY ts DESC  LIMIT 60 ";
            cursor = database.rawQuery(query, selectArgs);
        } catch (Exception e) {
            // If the query throws, the stack trace is printed and the method returns null.
            e.printStackTrace();
        }

        if (cursor != null) {
            // The cursor is moved to its first row before it is returned. For an empty result it
            // has no current row.
            cursor.moveToFirst();
        }

        return cursor;
    }


    public int delete(String notificationId)
    {
        // Returns how many rows were removed: 0 if no row has that id, and at most 1 because the
        // id is the key.
        return database.delete(NotificationDBHelper.TABLE_NAME, NotificationDBHelper.NOTIFICATION_ID + " = ? ", new String[]{notificationId});
    }


    public int deleteAll()
    {
        // A null where clause removes every row, and the count of removed rows is returned.
        return database.delete(NotificationDBHelper.TABLE_NAME,null,null);
    }

}
