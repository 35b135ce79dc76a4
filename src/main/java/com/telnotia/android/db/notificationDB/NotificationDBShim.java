/*
 * Gives callers one-call operations on the notification store. Each public method opens its own
 * NotificationDBManager, does one thing and closes it again. setNotification stamps a new
 * notification with the current millisecond time, derives its id as a Base64 SHA-256 checksum of
 * the fields plus that time, stores the row and then sends a local broadcast. setAllNotification
 * reads back up to 60 rows, newest first, and rebuilds the given layout with one view per row
 * built by NotificationView.
 */
package com.telnotia.android.db.notificationDB;

import android.content.Context;
import android.database.Cursor;
import android.widget.LinearLayout;

import com.telnotia.android.Log.Log;
import com.telnotia.android.notification.NotificationView;
import com.telnotia.android.utils.ChecksumCalculator;
import com.telnotia.android.utils.LocalBroadcast;
import com.telnotia.android.utils.TimeUtil;

public class NotificationDBShim {

    static String TAG = "notificationDBShim";
    Context context;
    NotificationView notificationView;

    public NotificationDBShim(Context c)
    {
        this.context = c;
        // One NotificationView is made per shim and reused for every row that setAllNotification
        // renders.
        notificationView = new NotificationView(context);
    }


    public void createTable(){
        NotificationDBManager db = new NotificationDBManager(context);

        db.open();
        db.createTable();
        db.close();
    }

    public void setAllNotification(LinearLayout parentLayout)
    {

        NotificationDBManager dbManager = new NotificationDBManager(context);
        dbManager.open();
        // The layout is cleared before reading, so an empty table leaves it with no children.
        parentLayout.removeAllViews();


        Cursor cursor = dbManager.fetchNotificationCols();

        String notId, desc, longDesc,ts;
        String action;
        // moveToFirst returns false when there are no rows, so the loop is skipped. Rows arrive in
        // ts-descending order and views are appended in that order.
        if (cursor.moveToFirst()) {
            do {
                notId = cursor.getString(cursor.getColumnIndex("notification_id"));
                desc = cursor.getString(cursor.getColumnIndex("noti_desc"));
                // noti_long_desc and noti_action come back null for rows that were stored with
                // those fields empty.
                longDesc = cursor.getString(cursor.getColumnIndex("noti_long_desc"));
                ts = cursor.getString(cursor.getColumnIndex("ts"));
                action = cursor.getString(cursor.getColumnIndex("noti_action"));

                parentLayout.addView(
                        notificationView.createSingleNotificationView(notId, desc, longDesc, ts, action));//set notification

                Log.d(TAG," n_id:" + notId + " desc:"+desc);
            } while (cursor.moveToNext());
        }
        cursor.close();
        dbManager.close();
    }


    // the notification id is the Base64 SHA-256 of desc, long desc, action and timestamp
    public void setNotification(String desc,String longDesc,String action)
    {
        Log.d(TAG,"setNotification:"+desc+" :"+longDesc+" :"+action);
        String ts = TimeUtil.getTimeStampMillisString();
        // The checksum input is a JSON-shaped string built by plain concatenation of the three
        // fields and the timestamp. Because the timestamp is part of it, the same text saved in a
        // different millisecond gets a different id.
        String notificationId = ChecksumCalculator.calculateChecksumStringBase64x("{\"desc\":\""+desc+"\",\"long_desc\":\""+longDesc+"\",\"action\":\""+action+"\",\"timestamp\":\""+ts+"\"}", "SHA-256");

        NotificationDBManager dbManager = new NotificationDBManager(context);
        dbManager.open();
        // longDesc and action must be non-null, since insert calls equals on them. Pass empty
        // strings to leave those columns NULL.
        dbManager.insert(notificationId, ts,desc,longDesc, action);
        dbManager.close();

        // The broadcast is sent only after the insert call has returned and the handle is closed.
        LocalBroadcast.sendLocalBroadcast(context,"NewNotification", "notification","na");
    }


    public void deleteAllNotification()
    {
        NotificationDBManager db = new NotificationDBManager(context);
        db.open();
        db.deleteAll();
        db.close();
    }

}
