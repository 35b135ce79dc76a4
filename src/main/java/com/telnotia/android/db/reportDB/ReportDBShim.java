/*
 * Gives callers one call per report task, each opening its own ReportDBManager, doing the work and
 * closing it before returning. Saved reports start unsynced, and listing the unsynced ones
 * rebuilds each REPORT from its stored JSON details.
 */
package com.telnotia.android.db.reportDB;

import android.content.Context;
import android.database.Cursor;

import com.telnotia.android.Log.Log;

import java.util.ArrayList;

public class ReportDBShim {
    Context context;
    static String TAG="ReportDBShim";
    public ReportDBShim(Context c)

    {
        this.context=c;

    }

    public void createTable()
    {
        ReportDBManager rdb=new ReportDBManager(context);
        rdb.open();
        rdb.createTable();
        rdb.close();


    }
    /**
     * Passes ts and det to insert in that method's order and marks the row unsynced with "0" and
     * an empty extra. It returns the new rowid or -1, not a row count.
     */
    public long saveReport(String report_id, String post_id, String det, String ts)
    {
        long rows_affected=0;
        ReportDBManager rdb=new ReportDBManager(context);
        rdb.open();
        rows_affected=rdb.insert(report_id,post_id,ts,det,"0","");
        Log.d(TAG,"rows_affected:"+rows_affected);
        rdb.close();
        return rows_affected;
    }


    public ArrayList<REPORT> getAllUnsyncReport()

    {

        ArrayList<REPORT> report_list=new ArrayList<REPORT>();

        ReportDBManager rdb=new ReportDBManager(context);
        rdb.open();
        Cursor cursor=rdb.fetchAllUnsyncReport();
        // An empty result skips the loop and returns an empty list. The row's id, post and time
        // columns are read only for logging, since each REPORT takes its fields from the details
        // JSON.
        if (cursor.moveToFirst()) {
            do {
                String report_id=cursor.getString(cursor.getColumnIndex(ReportDBHelper.REPORT_ID));
                String post_id=cursor.getString(cursor.getColumnIndex(ReportDBHelper.POST_ID));
                String ts=cursor.getString(cursor.getColumnIndex(ReportDBHelper.TIMESTAMP));

                String details=cursor.getString(cursor.getColumnIndex(ReportDBHelper.DETAILS));
                REPORT cur_report=new REPORT();
                cur_report.create_from_details(details);

                report_list.add(cur_report);

                Log.d(TAG," "+report_id+" post_id:"+post_id);


            } while (cursor.moveToNext());
        }

        cursor.close();
        rdb.close();
        return report_list;
    }

    /**
     * Null or empty input returns 0 without opening the database.
     */
    public long deleteReports(String[] reportIds) {
        long noOfRowsDeleted = 0;
        if (reportIds != null && reportIds.length > 0) {
            ReportDBManager rdb = new ReportDBManager(context);
            rdb.open();
            noOfRowsDeleted = rdb.deleteMultiple(reportIds);
            rdb.close();
        }
        return noOfRowsDeleted;
    }

}
