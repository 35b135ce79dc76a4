/*
 * Logs the device's total and available internal storage, in bytes, each time an Analytics object
 * is constructed.
 */
package com.telnotia.android.analytics;

import com.telnotia.android.Log.Log;

public class Analytics {


    final static String TAG = "Analytics";

    public Analytics()
    {


        long totalInternalStorageBytes = StorageUtil.getTotalInternalStorage();
        long availableInternalStorageBytes = StorageUtil.getAvailableInternalStorage();

        Log.d(TAG,"Total Internal Storage: " + totalInternalStorageBytes + " bytes");
        // Dividing by 1,000,000,000.0 gives decimal gigabytes, e.g. 32,000,000,000 bytes logs as
        // 32.0 GB.
        Log.d(TAG,"Available Internal Storage: " + availableInternalStorageBytes + " bytes " + (availableInternalStorageBytes/1000000000.0) + " GB");

    }
}
