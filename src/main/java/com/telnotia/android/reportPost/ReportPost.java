/*
 * Stores new post reports through ReportDBShim and reads the unsynced ones back as one bracketed,
 * comma-joined string. Each method opens its own ReportDBShim with the held Context, so the two
 * share no other state.
 */
package com.telnotia.android.reportPost;

import android.content.Context;

import com.telnotia.android.Log.Log;
import com.telnotia.android.db.reportDB.REPORT;
import com.telnotia.android.db.reportDB.ReportDBShim;
import com.telnotia.android.utils.TimeUtil;

import java.util.ArrayList;

public class ReportPost {

    private static String TAG = ReportPost.class.getSimpleName();
    Context context;

    public ReportPost(Context context){
        this.context = context;
    }

    /**
     * Stamps the report with the current time from TimeUtil and returns whatever saveReport yields
     * for the fields create_report_details filled in.
     */
    public long saveNewReportToDB(String postId, String category, String subcategory, String subSubcategory){
        ReportDBShim rds = new ReportDBShim(context);
        REPORT report = new REPORT();
        report.create_report_details(context, postId, TimeUtil.getTimeStampMillisString(), category, subcategory, subSubcategory);

        return rds.saveReport(report.reportId, report.postId, report.details, report.timestamp);
    }

    public String getAllUnsyncReport(){
        ReportDBShim rds = new ReportDBShim(context);
        ArrayList<REPORT> report = rds.getAllUnsyncReport();

        Log.d(TAG, "no of reports : " + report.size());

        // Joins the details with commas inside brackets: details a and b give "[a,b]", and no
        // reports give "[]" because the comma check below finds nothing to trim.
        String reportsArrStr = "[";

        for(REPORT r : report){
            Log.d(TAG, "report:"+r.reportId);

            reportsArrStr += r.details + ",";
        }

        if(reportsArrStr.endsWith(",")){
            reportsArrStr = reportsArrStr.substring(0,reportsArrStr.length()-1);
        }

        reportsArrStr += "]";

        Log.d(TAG,"all reports str : "+reportsArrStr);

        return reportsArrStr;

    }

}
