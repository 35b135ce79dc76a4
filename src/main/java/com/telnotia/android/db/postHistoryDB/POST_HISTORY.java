/*
 * Holds one row of the post history table as public fields; PostHistoryDBShim.get_post_history
 * fills it, and print_all logs it.
 */
package com.telnotia.android.db.postHistoryDB;

import com.telnotia.android.Log.Log;

public class POST_HISTORY {

    private static String TAG = "POST_HISTORY";
    public String post_id;
    public Long receive_ts;
    public Long lu_ts;
    public Long times_used;
    public String status;

    /**
     * The defaults of empty strings and zeros let a lookup with no matching row still return a
     * usable object instead of null.
     */
    public POST_HISTORY() {
        this.post_id = "";
        this.status = "";
        this.receive_ts = 0L;
        this.lu_ts = 0L;
        this.times_used = 0L;
    }

    public POST_HISTORY(String post_id, String status, Long receive_ts, Long lu_ts, Long times_used) {
        Log.d(TAG, post_id + " " + status + " " + receive_ts + " " + lu_ts + " " + times_used);
        this.post_id = post_id;
        this.status = status;
        this.receive_ts = receive_ts;
        this.lu_ts = lu_ts;
        this.times_used = times_used;
    }

    public void print_all() {
        Log.d(TAG, post_id + " " + status + " " + receive_ts + " " + lu_ts + " " + times_used);
    }
}
