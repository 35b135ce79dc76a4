/*
 * Records a post view: addNewViewAnalytics builds a signed VIEW, stores it through ViewDBShim and
 * returns the result of recordNewView. addNewViewAnalyticsTrigger runs the same work on a new
 * thread.
 */
package com.telnotia.android.analytics;

import android.content.Context;

import com.telnotia.android.analytics.data.VIEW;
import com.telnotia.android.db.viewDB.ViewDBShim;

public class ViewAnalytics {


    public static long maxAllowedViewDuration = 142 * 1000;


    Context context;

    public ViewAnalytics(Context context) {


        this.context = context;
    }

    public static long addNewViewAnalytics(final Context context, final String post_id, final String duration, final String type)
    {


            // Constructing the VIEW does the signing, so its id and full description are ready
            // here.
            VIEW view = new VIEW(context, post_id, duration, type);

            ViewDBShim viewDBShim = new ViewDBShim(context);

            return viewDBShim.recordNewView(view.view_id, view.view_desc, view.type);


    }

    public static void addNewViewAnalyticsTrigger(final Context context, final String post_id, final String duration, final String type) {
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                ViewAnalytics.addNewViewAnalytics(context,post_id,duration,type);
            }
        });
        // The thread is started but never joined, so the caller neither waits nor sees the
        // returned value or any exception.
        thread.start();

    }

}
