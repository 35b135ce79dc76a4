/*
 * Accumulates elapsed System.nanoTime intervals over repeated start and end pairs, and reports the
 * total, the run count and the average in nanoseconds.
 */
package com.telnotia.android.test;

import com.telnotia.android.Log.Log;

public class TimerForTest {
    private String TAG="TEST_TIMER";

    private long totalTime;
    private long no_of_run;

    private long startTime;
    private long endTime;
    private boolean isRunning;
    public TimerForTest() {
        totalTime=0;
        no_of_run=0;
        isRunning=false;

    }

    public void startTimer(){
        // A second start while running is logged and ignored, keeping the first start time.
        if(!isRunning){
            startTime=System.nanoTime();
            isRunning=true;
        }else{
            Log.e(TAG, "already running");
        }

    }
    public void endTimer(){
        // An end without a start is logged and not counted.
        if(isRunning){
            endTime=System.nanoTime();
            isRunning=false;

            no_of_run++;
            totalTime+=(endTime-startTime);

        }else{
            Log.e(TAG, "No timer running!");
        }

    }

    public long getTotalTime() {
        return totalTime;
    }

    public long getNo_of_run() {
        return no_of_run;
    }

    /**
     * Example: runs of 100 and 300 ns give a total of 400 and an average of 200.0. With no
     * completed runs this is 0/0, which is NaN.
     */
    public double get_avg_time(){
        return (double)totalTime/no_of_run;
    }

    public boolean isRunning() {
        return isRunning;
    }
}
