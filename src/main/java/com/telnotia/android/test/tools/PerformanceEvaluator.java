/*
 * Measures elapsed time for named code sections on one shared instance. recordEntryTime stores a
 * start timestamp under a name, recordExitTime subtracts it from the exit timestamp and appends
 * the result to that name's history, and showReport logs min, max and average per name. Calls must
 * be paired by the same string, entry first.
 */
package com.telnotia.android.test.tools;

import android.widget.LinearLayout;

import com.telnotia.android.Log.Log;
import com.telnotia.android.utils.TimeUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;

public class PerformanceEvaluator {
    private static PerformanceEvaluator instance;

    private static String TAG = PerformanceEvaluator.class.getSimpleName();


    /**
     * Keeps one pending start per name, so a second entry before the exit replaces the first, and
     * overlapping runs under one name time only the latest.
     */
    HashMap<String, Long> openTimeKeeper = new HashMap<>();
    HashMap<String, ArrayList<Long>> runTimeKeeper = new HashMap<>();

    private PerformanceEvaluator(){

    }

    public static PerformanceEvaluator getInstance(){
        if (instance == null){
            instance = new PerformanceEvaluator();
        }
        return instance;
    }

    public void recordEntryTime(String methodName){
        long entryTime = TimeUtil.getTimeStampNanos();
        if (openTimeKeeper == null){
            openTimeKeeper = new HashMap();
        }
        openTimeKeeper.put(methodName, entryTime);
    }

    public void recordExitTime(String methodName){
        long exitTime = TimeUtil.getTimeStampNanos();
        if (runTimeKeeper == null){
            runTimeKeeper = new HashMap<>();
        }
        if (openTimeKeeper == null){
            Log.e(TAG, "nothing in openTimeKeeper");
            openTimeKeeper = new HashMap();
        }
        // An exit with no pending entry is ignored. Removing the start lets the next entry begin a
        // fresh run; e.g. entry 1000 and exit 1750 record 750.
        if (openTimeKeeper.containsKey(methodName)) {
            long currentRunTime = openTimeKeeper.get(methodName);
            openTimeKeeper.remove(methodName);
            long totalRunTime = exitTime - currentRunTime;

            Log.d(TAG, "at exit total run time : " + totalRunTime + " \t" + methodName);
            if (!runTimeKeeper.containsKey(methodName)){
                runTimeKeeper.put(methodName, new ArrayList<>());
            }
            ArrayList<Long> arr = runTimeKeeper.get(methodName);
            arr.add(totalRunTime);
            runTimeKeeper.put(methodName,arr);
        }
    }

    public void showReport(LinearLayout uiView){
        if (runTimeKeeper == null){
            return;
        }
        for (String method : runTimeKeeper.keySet()){
            ArrayList<Long> list = runTimeKeeper.get(method);
            // Each list received an element when it was created, so min and max never see an empty
            // list; the average is cast to long when logged, so 750.6 prints as 750.
            long min = Collections.min(list);
            long max = Collections.max(list);
            double avg = list.stream().mapToLong(i->i).average().orElse(0.0);
            if (uiView == null) {
                Log.d(TAG, "key:" + method + " avg:" + (long) avg + " min to Max:( " + min + " to " + max + ") arr: " + list);
            }
            else{
                Log.d(uiView,TAG, "key:" + method + " avg:" + (long) avg + " min to Max:( " + min + " to " + max + ") arr: " + list);
            }
        }
    }

}
