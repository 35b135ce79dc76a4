package com.telnotia.android.utils;

import android.os.Handler;
import android.os.Looper;

public class DelayedTask {
    private final Handler handler;

    public DelayedTask() {
        // Bound to the main looper, so tasks run on the UI thread whatever thread schedules them.
        this.handler = new Handler(Looper.getMainLooper());
    }

    /**
     * Runs a given task on the main thread after the specified delay.
     *
     * @param task  The Runnable to be executed.
     * @param delayInMillis Delay time in milliseconds.
     */
    public  void runTaskWithDelay(Runnable task, long delayInMillis) {
        handler.postDelayed(task, delayInMillis);
    }
}
